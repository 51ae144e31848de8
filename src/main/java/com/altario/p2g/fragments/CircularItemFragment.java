/*
 * Fills in the product detail screen for one item. onCreateView picks which price, validity and
 * preview views show, based on the item's source, offer end time and stock fields.
 * bindProductDetails chooses how the product image is loaded, and addToList records the item in
 * the shared SpecialsListManager. All of them work on productItem and the views inherited from
 * BaseProductFragment. The last branch of onCreateView and addToList both cast productItem to
 * CircularItem.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

/**
 * Fragment that represents an CircularItem associated with a Product.
 */
public class CircularItemFragment extends BaseProductFragment {
    /**
     * Never scheduled in the code shown; cancelled in onDestroy.
     */
    public Timer timer = new Timer();

    @Override
    public void onDestroy() {
        // Cancels the timer before the base class tears down the fragment, so no task on it can
        // run afterwards.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        TextView price = (TextView) root.findViewById(R.id.productDetails_price);
        TextView priceValidationText = (TextView) root.findViewById(R.id.productDetails_price_validation);
        TextView productNotInStoreView = (TextView) root.findViewById(R.id.productDetails_product_is_not_in_store);
        ImageView imageView = (ImageView) root.findViewById(R.id.productDetails_productImage);

        // Positions 3 and 4 relabel the price label with the valid label; bindProductDetails hides
        // the unit price, store and quantity views for the same positions.
        if (productItem.getPosition() == 3 || productItem.getPosition() == 4) {
            priceLabelView.setText(getString(R.string.productDetail_validLabel));
        }
        String source = productItem.getSource();
        // Recipe ingredients, matched ignoring case, show no price or labels and only a generic
        // ingredient image.
        if (source.equalsIgnoreCase("Recipe")) {
            hideViews(price, priceLabelView, labelShadowView, previewLabelView);
            imageView.setImageResource(R.drawable.generic_image_recipe_ingredient);
        } else if (source.equalsIgnoreCase("ShoppingApp") || source.equalsIgnoreCase("CustomerDefined")) {
            // Shopping-app and customer-defined items keep the price view's space (INVISIBLE) but
            // hide every label and the validity text.
            price.setVisibility(View.INVISIBLE);
            hideViews(priceLabelView, labelShadowView, previewLabelView, priceValidationText);
        } else {
            // Any other source is treated as a CircularItem, so a different item type throws
            // ClassCastException here.
            CircularItem circularItem = (CircularItem) productItem;
            // There are three outcomes: a running offer shows pageNumber in red; an ended offer
            // with blank pageNumber and note shows the not-in-store message; any other ended offer
            // shows the expired message in gray.
            if (isOfferValid(circularItem)) {
                price.setText(((CircularItem) productItem).pageNumber);
                price.setTextColor(getActivity().getResources().getColor(R.color.red));
            } else if (isOutOfStock()) {
                price.setVisibility(View.INVISIBLE);
                hideViews(priceLabelView, priceValidationText);

                productNotInStoreView.setVisibility(View.VISIBLE);
            } else {
                price.setText(R.string.retailerConfig_expiredOfferMessage);
                price.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
                hideViews(priceLabelView, priceValidationText);
            }
            // Items whose sale has not started yet show the preview label, and the content is pushed
            // down to make room for it.
            if (SpecialsListManager.getInstance().isItemCurrent((CircularItem) productItem)) {

                previewLabelView.setVisibility(View.VISIBLE);
                labelShadowView.setVisibility(View.VISIBLE);

                LinearLayout mainContainerLayout = (LinearLayout) root.findViewById(R.id.product_main_content);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainContainerLayout.getLayoutParams();
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.product_details_content_margin_top);
                mainContainerLayout.setLayoutParams(layoutParams);
            } else {
                hideViews(previewLabelView, labelShadowView);
            }
            String validation;
            // The default MM/dd/yy dates are used only when both imageUrl and formattedDate are
            // blank; otherwise formattedDate is the start and imageUrl the end. For example, a
            // blank formattedDate with imageUrl set yields an empty start date.
            boolean shouldUseDefaultDate = DataUtils.isBlank(((CircularItem) productItem).imageUrl) && DataUtils.isBlank(((CircularItem) productItem).formattedDate);
            String startDate = shouldUseDefaultDate ? DateFormatUtils.formatDate(circularItem.startDate, "MM/dd/yy") : circularItem.formattedDate;
            String endDate = shouldUseDefaultDate ? DateFormatUtils.formatDate(circularItem.endDate, "MM/dd/yy") : circularItem.imageUrl;
            validation = getString(R.string.itemListScreen_pricesValidLabel_text, startDate, endDate);
            priceValidationText.setText(validation);
        }
        return root;
    }

    /**
     * Compares the current time with an end time. If pageUrl is filled it is parsed as yyyy-MM-dd
     * HH:mm:ss Z; otherwise endDate is used. An end one hour ahead gives true, while a past end, a
     * null endDate or a parse that yields null gives false.
     */
    private boolean isOfferValid(CircularItem circularItem) {
        boolean isValid = false;
        if (!DataUtils.isBlank(circularItem.pageUrl)) {
            Date endDate = DateFormatUtils.parseDateWithOffset(circularItem.pageUrl, "yyyy-MM-dd HH:mm:ss Z");

            if ((endDate != null) && (Calendar.getInstance().getTime() != null)) {
                isValid = Calendar.getInstance().getTime().before(endDate);
            }
        } else {
            isValid = ((circularItem.endDate != null) && (Calendar.getInstance().getTime() != null)) && Calendar.getInstance().getTime().before(circularItem.endDate);
        }
        return isValid;
    }

    private boolean isOutOfStock() {
        // An item counts as out of stock only when both pageNumber and the note are blank.
        return DataUtils.isBlank(((CircularItem) productItem).pageNumber) && DataUtils.isBlank(productItem.getNote());
    }


    @Override
    protected final void bindProductDetails() {
        super.bindProductDetails();
        if (productItem.getPosition() == 3 || productItem.getPosition() == 4) {
            hideViews(unitPriceText, storeNameText, notInStoreView, quantityButton, quantityHandlerView);
        }
        // In the shopping list the add button collapses. For items whose source is not exactly
        // Recipe and that have a size value, that value is loaded as the image URL over a
        // coming-soon placeholder, which also shows on error. Elsewhere the quantity handler and
        // the regular image load run.
        if (isShoppingList()) {
            collapseAddToListButton();
            if (!productItem.getSource().equals("Recipe")) {
                if (!DataUtils.isBlank(productItem.size)) {
                    productImage.setImageResource(R.drawable.branded_image_coming_soon);
                    Picasso.with(getActivity()).load(productItem.size).error(R.drawable.branded_image_coming_soon).into(productImage, null);
                }
            }
        } else {
            updateQuantityHandler();
            loadProductImage();
        }
    }


    @Override
    protected final void addToList() {
        super.addToList();
        // After the base add, the item is stored on the shared SpecialsListManager instance,
        // replacing any item stored there before.
        SpecialsListManager.getInstance().productItem = (CircularItem) productItem;
    }
}
