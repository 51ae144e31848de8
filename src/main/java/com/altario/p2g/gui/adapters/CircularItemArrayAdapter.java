/*
 * Lists circular products with optional inline ad rows mixed in among them. The products handed in
 * are kept aside, and notifyDataSetChanged rebuilds the adapter's own list from them, inserting
 * cached LinearLayout banner rows by the InlineAdsManager start, interval and cap. Callers must
 * call it after changing the products. Ad rows report view type 1 and are returned as they are,
 * while product rows go through the base class's inflate and bind. getAdjustedPosition turns a
 * list position back into a product index for the click listeners.
 */
package com.altario.p2g.gui.adapters;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.business.InlineAdsManager;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.gui.delegates.ProductRowDelegate;
import com.altario.p2g.gui.misc.ProductListViewHolder;
import com.altario.util.AdParams;
import com.altario.util.AdViewHelper;
import com.altario.util.TintUtils;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

public class CircularItemArrayAdapter<T> extends BaseProductListArrayAdapter<T> {

    /***********
     * Members
     ***********/

    private boolean usesPagesLayout = false;

    private int firstAdPosition;
    private int adInterval;
    private boolean adsEnabled;
    /** The products as handed in; the adapter lists them with the ad rows placed among them. */
    private final List<T> products;
    private final List<LinearLayout> adRows = new ArrayList<>();
    /*************
     * Constructor
     *************/

    public CircularItemArrayAdapter(Activity activity, List<T> list, ProductRowDelegate delegate){
        // The base class gets an empty list of its own, which becomes items; the caller's list
        // stays untouched while ads are mixed into items.
        super(activity, new ArrayList<T>(), delegate);
        products = list;
        usesPagesLayout = (SpecialsListManager.getInstance().circular != null);
        firstAdPosition = InlineAdsManager.getInstance().inLineAdStart;
        adInterval = InlineAdsManager.getInstance().inLineAdRepeat;
        adsEnabled = InlineAdsManager.getInstance().isInlineAdEnabled();
        notifyDataSetChanged();
    }

    /**
     * Lists the products again, with an ad row at each position getAdjustedPosition passes over
     * (every multiple of adInterval after firstAdPosition), at most inLineAdCap of them.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void notifyDataSetChanged() {
        // Rebuilding from scratch keeps ads from piling up on repeated calls, and ad numbering
        // restarts at zero so adRow hands back cached rows.
        items.clear();
        int ads = 0;
        for (T product : products) {
            // An ad goes in before a product when the list so far is longer than firstAdPosition
            // and its length is a multiple of adInterval. With start 2 and interval 4, ads land at
            // indices 4, 8 and 12, and no ad follows the last product. adInterval must not be zero
            // while ads are enabled, or the modulo throws ArithmeticException.
            if (adsEnabled && items.size() > firstAdPosition && items.size() % adInterval == 0
                    && ads < InlineAdsManager.getInstance().inLineAdCap) {
                ((List<Object>) items).add(adRow(ads++));
            }
            items.add(product);
        }
        super.notifyDataSetChanged();
    }

    /**
     * The ad row of this number, made once: a banner of the circular placement, asked for its ad
     * as the screens' other banners are.
     */
    private LinearLayout adRow(int number) {
        // Numbers arrive as 0, 1, 2 on each rebuild, so a number equal to the cache size is the
        // next new row and a smaller one is reused; each banner is created and loaded once.
        if (number == adRows.size()) {
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            AdParams.Builder params = new AdParams.Builder();
            params.pageNumber = 2;
            params.tileIndex = 1;
            params.position = number + 1;
            AdViewHelper adViewHelper = new AdViewHelper();
            // The adapter's context must implement AppEventListener, or this cast throws.
            PublisherAdView adView = adViewHelper.createAdView(getContext(), params.build(), (AppEventListener) getContext());
            row.addView(adView);
            adViewHelper.loadAd(getContext(), adView, params.build());
            adRows.add(row);
        }
        return adRows.get(number);
    }

    @Override
    protected final int getAdjustedPosition(int position) {
        // Subtracts one for every ad interval passed. With start 2 and interval 4, list position 5
        // gives 5 - 1 = 4 and position 9 gives 9 - 2 = 7, the products after the ads at 4 and 8.
        return  (adsEnabled && position >= firstAdPosition + 1) ? position - Math.abs(position / adInterval) : position;
    }

    @Override
    protected final View createView(ViewGroup parent, int position) {
        View view;

        // The ad view item is already instantiated in the items list
        if(getItemViewType(position) ==  1) {
            view = (View) items.get(position);
        } else {
            if(SpecialsListManager.getInstance().circular != null) {
                view = inflater.inflate(R.layout.p2g_circular_pages_product_row, parent, false);
                usesPagesLayout = true;
            } else {
                view = inflater.inflate(R.layout.p2g_product_row, parent, false);
            }

            if (TintUtils.hasTint(getContext().getResources(), R.color.branded_action_button_text)) {
                ImageButton minusButton = (ImageButton) view.findViewById(R.id.productRow_minus_button);
                ImageButton plusButton = (ImageButton) view.findViewById(R.id.productRow_plus_button);

                int tintColor = getContext().getResources().getColor(R.color.branded_action_button_text);

                minusButton.getDrawable().setTint(tintColor);
                plusButton.getDrawable().setTint(tintColor);
            }
        }

        return view;
    }

    @Override
    protected final View bindRow(ProductListViewHolder holder, View convertView, int position) {
        // Ad rows carry no product, so the base bind, which casts the item to ProductItem, is
        // skipped.
        if (getItemViewType(position) == 1) {
            return convertView;
        } else {
            return super.bindRow(holder, convertView, position);
        }
    }

    @Override
    protected final void setPriceValidityVisibility(ProductListViewHolder holder, int resId) {
        if(!usesPagesLayout) {
            holder.salePriceText.setVisibility(resId);
        }
    }

    @Override
    protected final void bindItemDetails(ProductListViewHolder holder, ProductItem item) {

        if(!usesPagesLayout) {
            holder.brandText.setVisibility(View.GONE);
        }

        // Items must be CircularItem for these casts. A current item shows its badge and unit
        // price, with the preview string and date; otherwise both stay in place invisibly and the
        // validation string with date and imageUrl is used.
        if(SpecialsListManager.getInstance().isItemCurrent((CircularItem) item)) {
            holder.badgeImage.setVisibility(View.VISIBLE);
            holder.unitPriceText.setVisibility(View.VISIBLE);
            if(!usesPagesLayout) {
                holder.salePriceText.setVisibility(View.VISIBLE);
                holder.salePriceText.setText(getContext().getString(R.string.circular_pageView_raw_preview_item_date,
                        ((CircularItem) item).formattedDate));
            }
        } else {
            holder.badgeImage.setVisibility(View.INVISIBLE);
            holder.unitPriceText.setVisibility(View.INVISIBLE);
            if(!usesPagesLayout) {
                holder.salePriceText.setVisibility(View.VISIBLE);
                holder.salePriceText.setText(getContext().getString(R.string.circular_pageView_raw_price_validation,
                        ((CircularItem) item).formattedDate,
                        ((CircularItem) item).imageUrl));
            }
        }

        // Runs after the current-item branch so an expired offer can hide the validity text that
        // branch showed.
        if(SpecialsListManager.getInstance().isItemOnSale((CircularItem) item)) {
            holder.sizeText.setText(((CircularItem) item).pageNumber);
            holder.sizeText.setTextColor(getContext().getResources().getColor(R.color.red));
        } else {
            holder.sizeText.setText(R.string.retailerConfig_expiredOfferMessage);
            holder.sizeText.setTextColor(getContext().getResources().getColor(R.color.light_gray));
            if(!usesPagesLayout) {
                holder.salePriceText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected final boolean needsNewView(View convertView, int position) {
        // Ad rows always go through createView, which returns this position's own cached banner,
        // because a recycled type 1 view may belong to another ad.
        return convertView == null || getItemViewType(position) == 1;
    }

    @Override
    public int getItemViewType(int position) {
        // At the given position, we might need to return an Ad view instead
        if(!(items.get(position) instanceof LinearLayout)) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values getItemViewType returns, so product rows and ad rows are recycled
        // separately.
        return 2;
    }
}
