/*
 * Builds the rows of a coupon list and forwards their clicks to a CouponsDelegate. getView
 * recycles rows through a holder in the view's tag, then fills each row from its coupon in a fixed
 * order: HTML texts, target tag, expiration date, clip button and MyMixx image, then the picture.
 * Later steps override earlier ones where needed, as when a visible MyMixx image hides the target
 * tag shown just before.
 */
package com.altario.p2g.gui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.gui.delegates.CouponsDelegate;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CouponsAdapter extends ArrayAdapter<Coupon> {

	private List<Coupon> coupons;
	private int layoutResId;
	private LayoutInflater inflater;
    
    CouponsDelegate delegate;

	public CouponsAdapter(Context context, List<Coupon> items, CouponsDelegate theDelegate) {
		super(context, R.layout.p2g_coupons_row, items);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.coupons = items;
		this.layoutResId = R.layout.p2g_coupons_row;
		
		this.delegate = theDelegate;
	}

	// hides the offer tag and readjusts the relative layout container
    private static void hideOfferTags(CouponsAdapter$ViewHolder holder) {
        holder.targetTag.setVisibility(View.GONE);
        holder.targetLabelShadow.setVisibility(View.GONE);

        // The row layout's parent must be a RelativeLayout for this cast; zero margins give the
        // text block the room the hidden tag frees.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.rowLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        holder.rowLayout.setLayoutParams(layoutParams);
    }
    
    // shows the offer tag and readjusts the relative layout container
    private static void showOfferTags(CouponsAdapter$ViewHolder holder) {
        holder.targetTag.setVisibility(View.VISIBLE);
        holder.targetLabelShadow.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.rowLayout.getLayoutParams();
        // The right margin equals the tag's layout-params width, which is a real size only when
        // the layout gives the tag a fixed width.
        layoutParams.setMargins(0, 0, holder.targetTag.getLayoutParams().width, 0);
        holder.rowLayout.setLayoutParams(layoutParams);
    }
    
	@Override
	public View getView(final int position, final View convertView_p, final ViewGroup parent) {
        // Copied to a local because the parameter is final and the row may still have to be
        // inflated.
        View convertView = convertView_p;
        
		CouponsAdapter$ViewHolder holder;

        // Builds the row
		if (convertView == null) {
			holder = new CouponsAdapter$ViewHolder(this);
			convertView = inflater.inflate(layoutResId, parent, false);
			
			// save references to the important views in this cell
			holder.image = (ImageView) convertView.findViewById(R.id.coupon_image);
			holder.priceTag = (TextView) convertView.findViewById(R.id.coupon_row_price_tag);
			holder.brandTag = (TextView) convertView.findViewById(R.id.coupon_row_brand_tag);
			holder.descriptionTag = (TextView) convertView.findViewById(R.id.coupon_row_description_tag);
			holder.clipButton = (Button) convertView.findViewById(R.id.coupons_clipCoupon_button);
			holder.targetTag = (TextView) convertView.findViewById(R.id.coupon_target_tag);
			holder.expDateTag = (TextView) convertView.findViewById(R.id.coupon_row_exp_date_tag);
			holder.targetLabelShadow = (ImageView) convertView.findViewById(R.id.coupon_target_label_shadow);
			holder.mymixxImage = (ImageView) convertView.findViewById(R.id.coupons_couponMymixxImage_imageView);
			holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.coupon_row_layout);
			
			convertView.setTag(holder);
			
		} else {
			holder = (CouponsAdapter$ViewHolder) convertView.getTag();
		}

        // Populate the row
		holder.position = position;
		final Coupon coupon = coupons.get(position);
        holder.brandTag.setText(Html.fromHtml(coupon.terms));
        holder.descriptionTag.setText(Html.fromHtml(coupon.getNote()));
        holder.priceTag.setText(Html.fromHtml(coupon.offerCode));

        // Display the offer tag
        if(!DataUtils.isBlank(coupon.barcode)) {
            holder.targetTag.setText(coupon.barcode);

            // set color accordingly
            if (coupon.barcode.equalsIgnoreCase(this.getContext().getResources().getString(R.string.coupon_special_tag))) {
                holder.targetTag.setBackgroundColor(getContext().getResources().getColor(R.color.coupons_special_text_color));
                showOfferTags(holder);
            } else if (coupon.barcode.equalsIgnoreCase(this.getContext().getResources().getString(R.string.coupon_forYou_tag))) {
                holder.targetTag.setBackgroundColor(getContext().getResources().getColor(R.color.coupons_for_you_text_color));
                showOfferTags(holder);
            } else {
                hideOfferTags(holder);
            }
        } else {
            hideOfferTags(holder);
        }

        // Display the expiration date
		if(!DataUtils.isBlank(DateFormatUtils.formatDateWithPattern(coupon.expirationDate, "MM/dd/yyyy", null))) {
            String date = DateFormatUtils.formatDateWithPattern(coupon.expirationDate, "MM/dd/yy", null);
			holder.expDateTag.setVisibility(View.VISIBLE);
			holder.expDateTag.setText(getContext().getString(R.string.couponsScreen_expiration_text) + " " + date);
		} else {
			holder.expDateTag.setVisibility(View.INVISIBLE);
		}

        // Find the clip button UI based on the clipped / available status
		if(coupon.state.equals(WSConstants.statusAvailable)) {
			holder.mymixxImage.setVisibility(View.INVISIBLE);
            holder.clipButton.setTextColor(getContext().getResources().getColor(R.color.white));
			holder.clipButton.setText(getContext().getString(R.string.couponsScreen_couponButton_available_text));
            holder.clipButton.setBackgroundResource(R.drawable.branded_action_button_selector);
		} else {
            if(!DataUtils.isBlank(ConfigurationManager.getInstance().getSetting("P2G_MyMixxPosition"))) {
                holder.mymixxImage.setVisibility(View.VISIBLE);
            }

            holder.clipButton.setBackgroundResource(R.drawable.generic_pressed_rounded_shape);
			holder.clipButton.setText(getContext().getString(R.string.couponsScreen_couponButton_taken_text));
		}

		// manage mymixx and hide target label
		if(holder.mymixxImage.getVisibility() == View.VISIBLE) {
			hideOfferTags(holder);
		}

        //load default image
		Picasso.with(getContext()).cancelRequest(holder.image);
		holder.image.setImageResource(R.drawable.branded_image_coming_soon);
		if (!DataUtils.isBlank(coupon.imageUrl)) {
            Picasso.with(getContext()).load(coupon.imageUrl)
                    .placeholder(R.drawable.branded_image_coming_soon)
                    .error(R.drawable.branded_image_coming_soon)
                    .into(holder.image, null);
		}
		
		// clip button on click
		holder.clipButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The coupon is captured at each bind, and setting the listener replaces the old
				// one, so a recycled row reports the coupon it now shows.
				delegate.onCouponClicked(coupon);
			}
		});

        // row click forwards the index to the delegate
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passes the raw list position captured at bind time.
				delegate.onCouponIndexClicked(position);
			}
		});

		return convertView;
	}
}
