/*
 * Shows one coupon's texts, expiration line and image, plus a button that clips the coupon while
 * its state equals statusAvailable. The coupon arrives as a Serializable argument and is read back
 * each time the view is made. A click hands this fragment and the coupon to
 * DigitalCouponManager.addToShoppingList, which answers through the CouponsUpdateDelegate methods.
 * Success marks the coupon taken and refreshes the button; failure shows an alert.
 */
package com.altario.p2g.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.business.DigitalCouponManager;
import com.altario.p2g.business.callbacks.CouponsUpdateDelegate;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.squareup.picasso.Picasso;

/**
 * Detail page of one coupon. While the coupon is still available, its button loads it onto the
 * loyalty card.
 */
public class CouponFragment extends Fragment implements View.OnClickListener, CouponsUpdateDelegate {

    /**
     * Read from the arguments in onCreateView; a successful clip changes its state here.
     */
    private Coupon coupon;
    /**
     * Enabled and labelled from the coupon's state by updateClipButton.
     */
    private Button clipButton;

    public static CouponFragment newInstance(Coupon coupon) {
        CouponFragment fragment = new CouponFragment();
        Bundle args = new Bundle();
        args.putSerializable("coupon", coupon);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        coupon = (Coupon) getArguments().getSerializable("coupon");
        View view = inflater.inflate(R.layout.p2g_coupon_fragment, container, false);

        // Coupon fields: terms holds the brand, title the summary, offerCode the value and the
        // note the description.
        ((TextView) view.findViewById(R.id.coupon_details_brand)).setText(Html.fromHtml(coupon.terms));
        ((TextView) view.findViewById(R.id.coupon_details_value)).setText(Html.fromHtml(coupon.offerCode));
        ((TextView) view.findViewById(R.id.coupon_details_summary)).setText(coupon.title);
        ((TextView) view.findViewById(R.id.coupon_details_description)).setText(Html.fromHtml(coupon.getNote()));
        ((TextView) view.findViewById(R.id.coupon_details_disclaimer)).setText(coupon.disclaimer);
        // The expiration reads as the label, a space and the date as MM/dd/yy, for example "…
        // 12/31/19".
        TextView expiration = (TextView) view.findViewById(R.id.coupon_details_expiration);
        if (coupon.expirationDate != null) {
            expiration.setText(getString(R.string.couponsScreen_expiration_text) + " "
                    + DateFormatUtils.formatDateWithPattern(coupon.expirationDate, "MM/dd/yy", null));
        } else {
            // Without a date the line is removed from the layout rather than left blank.
            expiration.setVisibility(View.GONE);
        }

        ImageView image = (ImageView) view.findViewById(R.id.coupon_details_image);
        // Set first so a coupon with no image URL still shows this drawable; Picasso then uses the
        // same drawable while loading and on failure.
        image.setImageResource(R.drawable.branded_image_coming_soon);
        // A blank URL skips the load and keeps the drawable set above.
        if (!DataUtils.isBlank(coupon.imageUrl)) {
            Picasso.with(getActivity()).load(coupon.imageUrl)
                    .placeholder(R.drawable.branded_image_coming_soon)
                    .error(R.drawable.branded_image_coming_soon)
                    .into(image, null);
        }

        clipButton = (Button) view.findViewById(R.id.coupon_details_clip_button);
        clipButton.setOnClickListener(this);
        updateClipButton();
        return view;
    }

    /**
     * The state field carries the clipped state of a coupon.
     */
    private void updateClipButton() {
        // equals is called on the constant, so a null state counts as not available and disables
        // the button.
        boolean available = WSConstants.statusAvailable.equals(coupon.state);
        clipButton.setEnabled(available);
        clipButton.setText(available ? R.string.couponsScreen_couponButton_available_text : R.string.couponsScreen_couponButton_taken_text);
    }

    @Override
    public void onClick(View v) {
        // The array carries the delegate first and the coupon second; the manager reports the
        // result back to this fragment.
        DigitalCouponManager.getInstance().addToShoppingList(new Object[]{this, coupon});
    }

    @Override
    public void handleCouponUpdateSuccess(Coupon updatedCoupon) {
        // updatedCoupon is not read; the local coupon is set to taken, so the next
        // updateClipButton disables the button and shows the taken label.
        coupon.state = WSConstants.statusTaken;
        // The answer can come after the fragment has left its activity; the guard keeps that from
        // touching the view.
        if (isAdded()) {
            updateClipButton();
        }
    }

    @Override
    public void handleCouponUpdateError() {
        // getActivity is only used while attached, so a late failure shows no dialog.
        if (isAdded()) {
            new AlertDialog.Builder(getActivity()).setMessage(R.string.coupon_clip_error)
                    .setPositiveButton(R.string.alert_ok, null).create().show();
        }
    }
}
