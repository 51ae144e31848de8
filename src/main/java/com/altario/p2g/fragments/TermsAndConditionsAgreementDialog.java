/*
 * Shows the terms and conditions in a shared modal layout that has no title bar, with agree and
 * disagree buttons. The caller sets the two public listener fields after newInstance(). Each
 * button first forwards its click to the matching listener, if one is set, and then dismisses the
 * dialog. onCreateView fills the layout's stub and texts. onCreateDialog only adjusts the bare
 * Dialog that the framework wraps around that view.
 */
package com.altario.p2g.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.altario.ShopRiteCircular.R;

public class TermsAndConditionsAgreementDialog extends DialogFragment
{
    /**
     * Plain public fields, not fragment arguments. A fragment that the framework re-creates from
     * saved state starts with both fields null, so its buttons then only dismiss.
     */
    public View.OnClickListener positiveClickListener;
    public View.OnClickListener negativeClickListener;

    /**
     * The framework re-creates fragments through this empty public constructor, so it must stay.
     */
    public TermsAndConditionsAgreementDialog()
    {
    }

    public static TermsAndConditionsAgreementDialog newInstance()
    {
        TermsAndConditionsAgreementDialog toRet = new TermsAndConditionsAgreementDialog();

        return toRet;
    }


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.p2g_retailer_custom_modal_alert, container, false);

        // This call runs while the view is being built, before any button is wired.
        setStyle(R.style.BenefitDialogTheme, getTheme() );

		// The stub is a placeholder in the shared modal layout. The layout resource must be set
		// before inflate(), which replaces the stub with the terms content.
		ViewStub stub = (ViewStub) view.findViewById(R.id.dialog_stub);
		stub.setLayoutResource(R.layout.common_retailer_terms_and_conditions);
        stub.inflate();

		// Title
		TextView titleText = (TextView) view.findViewById(R.id.retailer_custom_modal_title);
		titleText.setText(R.string.terms_header);

		// Positive button
		Button agreeButton = (Button) view.findViewById(R.id.retailer_custom_modal_positive_button);
		agreeButton.setText(R.string.terms_positive);
		agreeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                // A missing listener is allowed: the button then just closes the dialog.
                if(positiveClickListener != null)
                {
                    positiveClickListener.onClick(v);
                }
                // The listener runs before dismiss(), so it still sees the dialog attached and
                // showing.
                dismiss();
			}
		});

		// Negative button
		Button disagreeButton = (Button) view.findViewById(R.id.retailer_custom_modal_negative_button);
		disagreeButton.setText(R.string.terms_negative);
		disagreeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                if(negativeClickListener != null)
                {
                    negativeClickListener.onClick(v);
                }
                dismiss();
			}
		});

		return view;
	}


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is removed here, before the framework puts the inflated view into the
        // dialog. The layout's own title TextView takes its place.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        return dialog;
    }
}
