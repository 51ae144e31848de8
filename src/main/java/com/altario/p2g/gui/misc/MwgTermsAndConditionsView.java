/*
 * Inflates the agreement layout into this LinearLayout and binds its three text views through
 * ButterKnife. It opens a configured link when the policy or terms text is tapped. The constructor
 * inflates and binds, and onFinishInflate hides the hosted-by line when its text is blank.
 * onFinishInflate also registers this view as the click listener for both links, and onClick picks
 * the URL by the clicked view's id.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.ShopRiteCircular.R;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

public class MwgTermsAndConditionsView  extends LinearLayout implements View.OnClickListener{

    @InjectView(R.id.hosted_by_mwg)
    TextView hostedByMwgTextView;

    @InjectView(R.id.register_mwgPolicy_button)
    TextView policyTextView;

    @InjectView(R.id.register_mwgTerms_button)
    TextView termsTextView;

    public MwgTermsAndConditionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this view as root attaches the layout's children here and returns this
        // view, which ButterKnife then searches by id.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.p2g_mwg_agreement, this);
        ButterKnife.inject(this,layout);
    }

    @Override
    public void onClick(View view) {
        String termsOrPrivacyURL;
        // Any clicked view other than the policy button opens the terms-of-use link, including the
        // terms text.
        if(view.getId() == R.id.register_mwgPolicy_button) {
            termsOrPrivacyURL = ConfigurationManager.getInstance().getString("PrivacyPolicyLink");
        }else {
            termsOrPrivacyURL = ConfigurationManager.getInstance().getString("MWGTermsOfUseLink");
        }
        ActivityUtil.openUrl(getContext(), termsOrPrivacyURL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // When the view is inflated from XML, the constructor has already bound the fields by the
        // time this runs, so they are set here.
        if (DataUtils.isBlank(hostedByMwgTextView.getText().toString())) {
            hostedByMwgTextView.setVisibility(View.GONE);
        }
        policyTextView.setOnClickListener(this);
        termsTextView.setOnClickListener(this);
    }
}
