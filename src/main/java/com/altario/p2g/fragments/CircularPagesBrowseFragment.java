/*
 * Shows a circular one page at a time in two synchronized ViewPagers inside a
 * SlidingUpPanelLayout: a full-size pager and a strip of minimized pages, with a list of the
 * current page's items beside them. onCreateView wires the pagers and panel and asks
 * SpecialsListManager for the pages. handlePagesSuccess then builds both pager adapters, picks the
 * starting page and asks for that page's items. handleItemsSuccess or a cache hit fills the list
 * through showPageItems. Tapping a spot on a page (onCoordinates) moves the matching item to the
 * top of the list, and applySelectedItem later puts it back. The item lists live in a map shared
 * with SpecialsListManager and are changed in place.
 */
package com.altario.p2g.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Circular;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.CircularPage;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.CircularData.p2g.data.enums.ViewTypeEnum;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.activities.CircularPageViewActivity;
import com.altario.p2g.activities.ProductDetailsActivity;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.business.callbacks.CircularItemsDelegate;
import com.altario.p2g.business.callbacks.CircularPagesDelegate;
import com.altario.p2g.gui.adapters.BaseProductListArrayAdapter;
import com.altario.p2g.gui.adapters.CircularItemArrayAdapter;
import com.altario.p2g.gui.delegates.CoordinateProductDelegate;
import com.altario.p2g.gui.delegates.LayoutMeasureDelegate;
import com.altario.p2g.gui.delegates.ProductRowDelegate;
import com.altario.p2g.gui.misc.CacheFragmentStatePagerAdapter;
import com.altario.p2g.gui.misc.ProductListViewHolder;
import com.altario.p2g.gui.misc.SlidingUpPanelLayout;
import com.altario.p2g.gui.misc.TouchImageView;
import com.altario.p2g.gui.misc.ZoomOutPageTransformer;
import com.altario.util.APILevelUtils;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.altario.util.DisplayUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircularPagesBrowseFragment extends Fragment implements CircularItemsDelegate, CircularPagesDelegate,
        CoordinateProductDelegate, LayoutMeasureDelegate, ProductRowDelegate, SlidingUpPanelLayout.PanelSlideListener {
    /**
     * Image view of the current page in the full pager, recorded by onPanelSlide; the minimized
     * pager's listener widens it back to the panel width when the page changes.
     */
    ImageView currentPageImage;
    ProgressBar itemSpinner;
    ViewPager fullPager, minimizedPager;
    SlidingUpPanelLayout slidingPanel;
    ListView itemList;
    private ImageView handleImage;
    private TextView availabilityDateText;
    private TextView pageNumberText;
    CircularPageViewActivity activity;
    /**
     * Width in pixels of a page image at slide offset 0, read from a dimension resource;
     * onPanelSlide grows the image from this width to the panel's layout width.
     */
    private int imageWidth;
    /**
     * Position the tapped item had in its page's list before onCoordinates moved it to index 0;
     * applySelectedItem uses it to put the item back.
     */
    private int selectedItemIndex;
    List<CircularPage> pages;
    /**
     * The same map object that SpecialsListManager holds, keyed by the page id written as a
     * decimal string, so the lists changed here are the manager's lists.
     */
    Map<String, List<CircularItem>> itemsByPage;
    private AlertDialog errorDialog;
    /**
     * The list from itemsByPage for the page that was last tapped; it is the same object, so
     * reordering it reorders the shared data.
     */
    private List<CircularItem> currentItems;
    private BaseProductListArrayAdapter itemAdapter;
    /**
     * Set in onCreateView when the intent carries a "typeNotification" extra and never cleared, so
     * every store lookup by this fragment uses the notification's store.
     */
    private boolean fromNotification;
    private Button addToListButton;

    /**
     * The layout must contain the close area id looked up below, or findViewById returns null and
     * setting the listener throws; tapping that area is the way to dismiss the dialog.
     */
    private void showOverlay(int layoutId) {
        final Dialog pageViewOverlay = new Dialog(activity, R.style.InstructionsOverlayTheme);
        pageViewOverlay.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pageViewOverlay.setContentView(layoutId);
        pageViewOverlay.show();

        RelativeLayout closeScreen = (RelativeLayout) pageViewOverlay.findViewById
                (R.id.circular_overlay_instruction_layout_screen_close);
        closeScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageViewOverlay.dismiss();
            }
        });
    }

    /**
     * Silently does nothing while pages or items are not loaded, the fragment is detached or not
     * added, or the page has no list yet; otherwise it binds a new adapter and swaps the spinner
     * for the list.
     */
    private void showPageItems(final int currentPage) {
        if (itemsByPage == null || pages == null) {
            return;
        }
        if (isDetached()) {
            return;
        }
        // currentPage is a zero-based pager index; the list is looked up by that page's id, not by
        // its position.
        final List<CircularItem> items = itemsByPage.get(Long.toString(pages.get(currentPage).pageId));
        if (items == null || !isAdded()) {
            return;
        }
        itemAdapter = new CircularItemArrayAdapter<>(activity, items, this);
        itemList.setAdapter(itemAdapter);
        itemList.setVisibility(View.VISIBLE);
        itemSpinner.setVisibility(View.GONE);
        // The label reads the full pager's current item, not the parameter, and shows it one-based
        // with the page total, followed by the item count.
        String pageText = String.format(getResources().getString(
                R.string.circular_pageView_pageListing_pageNumber), fullPager.getCurrentItem() + 1, pages.size());
        pageNumberText.setText(pageText + " " + String.format(
                getResources().getString(R.string.circular_pageView_pageListing_itemsNumber), items.size()));
    }

    /**
     * When the fragment was opened from a notification, the store comes from the one the
     * notification or deep link saved and not from the saved "StoreId" preference. An empty
     * string is passed when neither source is set.
     */
    final String getStoreId() {
        return fromNotification ? DataUtils.getProximityStoreId()
                : DataUtils.getAppPreferences().getString("StoreId", "");
    }

    /**
     * Replaces the whole label, so the item count added by showPageItems is gone until that method
     * runs again for the new page.
     */
    final void updatePageNumber() {
        String pageText = String.format(getResources().getString(
                R.string.circular_pageView_pageListing_pageNumber), fullPager.getCurrentItem() + 1, pages.size());
        pageNumberText.setText(pageText);
    }

    /**
     * Undoes the move made in onCoordinates using the item SpecialsListManager holds, then clears
     * it, so a second call returns at once.
     */
    final void applySelectedItem() {
        final SpecialsListManager instance = SpecialsListManager.getInstance();
        final List<CircularItem> temp = currentItems;
        final int index = selectedItemIndex;
        if (instance.circularItem == null || index == -1) {
            return;
        }
        // For example, an item first at index 3 sits at 0 after the tap; adding it at 4 and
        // removing index 0 puts it back at 3 with the other items in their old order.
        temp.add(index + 1, instance.circularItem);
        temp.remove(0);
        // Setting circular item back to null after applying its index.
        SpecialsListManager.getInstance().circularItem = null;
    }

    /**
     * Only the pages the pager has created as children are visited; each child's layout tag holds
     * its page position, and the one equal to the current item gets the outline color.
     */
    final void updateMinimizedHighlight() {
        for (int i = 0; i < minimizedPager.getChildCount(); i++) {
            View temp = minimizedPager.getChildAt(i).findViewById(R.id.circular_minimized_image_layout);
            // Update highlight of minimized page
            if ((Integer) temp.getTag() == minimizedPager.getCurrentItem()) {
                temp.setBackgroundColor(getResources().getColor(
                        R.color.branded_circular_page_outline_color));
            } else {
                temp.setBackgroundColor(getResources().getColor(R.color.black));
            }
        }
    }

    /**
     * Resolves the shared circular and item map, then builds everything only when a circular
     * exists; without one the bare layout is returned and the view fields stay null. Page loading
     * is started last, after all views are found.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        SpecialsListManager instance = SpecialsListManager.getInstance();
        Circular circular = instance.circular;
        View rootView = inflater.inflate(
                R.layout.p2g_circular_full_page_view_pager, container, false);
        imageWidth = getResources().getDimensionPixelSize(
                R.dimen.circular_full_page_view_image_width);
        itemsByPage = SpecialsListManager.getInstance().itemsByPage;
        if (activity.getIntent().getSerializableExtra("typeNotification") != null) {
            fromNotification = true;
        }
        // The rest of the fragment's callbacks use the views found in this block, so they are only
        // set up when a circular has been loaded.
        if (circular != null) {
            ((CircularPageViewActivity) getActivity()).setTitleBar(circular.title);
            // A run date after now marks the circular as not yet running, so the title gets the
            // preview suffix.
            if (circular.runDate.date.after(new Date())) {
                activity.setTitle(circular.title + " " + getString(R.string.circular_pageView_fullPage_preview));
            } else {
                activity.setTitle(circular.title);
            }
            RelativeLayout slideView = (RelativeLayout) rootView.findViewById(R.id.handle);
            handleImage = (ImageView) rootView.findViewById(R.id.handle_pull_image);
            slidingPanel = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
            slidingPanel.setPanelSlideListener(this);
            slidingPanel.setDragView(slideView);
            slidingPanel.setDelegate(this);
            minimizedPager = (ViewPager) rootView.findViewById(R.id.circular_minimized_page_pager);
            fullPager = (ViewPager) rootView.findViewById(R.id.circular_full_page_pager);
            // A negative margin draws neighbouring minimized pages over the current one; with a
            // 1080 px screen and a 600 px frame the margin is -480 px.
            minimizedPager.setPageMargin(
                    -(DisplayUtils.getScreenWidth(activity) - getResources().getDimensionPixelSize(
                            R.dimen.circular_full_page_view_image_frame_width)));
            // Keeps the full pager on the same page without animation and restores any tapped item
            // to its place in the list.
            minimizedPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public final void onPageSelected(final int position) {
                    fullPager.setCurrentItem(position, false);
                    if (currentPageImage != null) {
                        ViewGroup.LayoutParams layoutParams = currentPageImage.getLayoutParams();
                        // The previous image may have been narrowed by onPanelSlide, so it is
                        // widened back to the panel's layout width.
                        if (layoutParams.width < slidingPanel.getLayoutWidth()) {
                            layoutParams.width = slidingPanel.getLayoutWidth();
                            currentPageImage.setLayoutParams(layoutParams);
                        }
                    }
                    updateMinimizedHighlight();
                    applySelectedItem();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Moves the minimized pager along, then shows the new page's items either from the
            // shared map or after loading them.
            fullPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public final void onPageSelected(final int position) {
                    minimizedPager.setCurrentItem(position, false);
                    // Applied only while the minimized pager holds fewer than three children and
                    // the device meets the API level check.
                    if (minimizedPager.getChildCount() < 3 && APILevelUtils.hasMinimumApiLevel()) {
                        CircularPageViewActivity.updatePageZoom(minimizedPager);
                    }
                    updatePageNumber();
                    // The list is hidden and the spinner shown until showPageItems runs, either
                    // directly below or later from handleItemsSuccess.
                    itemList.setVisibility(View.GONE);
                    itemSpinner.setVisibility(View.VISIBLE);

                    if (itemsByPage != null &&
                            itemsByPage.containsKey(Long.toString(pages.get(position).pageId))) {
                        showPageItems(position);
                    } else {
                        SpecialsListManager.getInstance();
                        SpecialsListManager.fetchCircularItems();
                        // Pages are requested by one-based number, so pager index 0 asks for page
                        // 1.
                        SpecialsListManager.getInstance().loadPageItems(CircularPagesBrowseFragment.this,
                                getStoreId(), position + 1);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            itemList = (ListView) rootView.findViewById(R.id.circular_page_view_item_list);
            itemSpinner = (ProgressBar) rootView.findViewById(R.id.circular_page_view_item_list_spinner);
            availabilityDateText = (TextView) rootView
                    .findViewById(R.id.handle_pull_availability_date_text);
            pageNumberText = (TextView) rootView.findViewById(R.id.handle_pull_page_number);
            // The progress dialog is closed again by handlePagesSuccess or handlePagesError.
            ActivityUtil.showProgressDialog(activity);
            SpecialsListManager.getInstance().loadPages(this,
                    getStoreId());
        }
        return rootView;
    }

    /**
     * Scales the full pager's height and the current page image's width linearly with the slide
     * offset, and swaps between the full and minimized pagers at the ends.
     */
    @Override
    public final void onPanelSlide(final float slideOffset) {
        ViewGroup.LayoutParams fullPagePagerParams = fullPager.getLayoutParams();
        // With a minimum height of 300, a maximum of 1500 and an offset of 0.5, the pager gets
        // (1500 - 300) * 0.5 + 300 = 900 px.
        fullPagePagerParams.height = (int) ((slidingPanel.getMaxHeight() - slidingPanel.getMinHeight()) *
                slideOffset + slidingPanel.getMinHeight());
        fullPager.setLayoutParams(fullPagePagerParams);
        // At offset 0 the switch to the minimized pager runs 200 ms later, and it runs only if
        // that pager is still hidden, so repeated zero offsets do not apply the transformer twice.
        if (slideOffset == 0.0F) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (minimizedPager.getVisibility() == View.GONE) {
                        fullPager.setVisibility(View.GONE);
                        minimizedPager.setVisibility(View.VISIBLE);
                        minimizedPager.setPageTransformer(true, new ZoomOutPageTransformer());
                        updateMinimizedHighlight();
                    }
                }
            }, 200L);
        } else if (fullPager.getVisibility() == View.GONE) {
            fullPager.setVisibility(View.VISIBLE);
            minimizedPager.setVisibility(View.GONE);
            minimizedPager.setPageTransformer(false, null);
        }
        // Only the child whose tag equals the current item is resized; its zoom is reset to the
        // minimum first so the resize starts from an unzoomed image.
        for (int i = 0; i < fullPager.getChildCount(); i++) {
            TouchImageView view =
                    (TouchImageView) fullPager.getChildAt(i).findViewById(R.id.circulars_circularPage_imageView);
            if ((Integer) view.getTag() == fullPager.getCurrentItem()) {
                if (view.saveScale != view.minScale) {
                    view.saveScale = view.minScale;
                    view.resetZoom(view.getDrawable());
                }
                currentPageImage = view;
                ViewGroup.LayoutParams imageParams = view.getLayoutParams();
                // With a 1080 px layout width, a 600 px image width and an offset of 0.5, the
                // width is (1080 - 600) * 0.5 + 600 = 840 px.
                imageParams.width = (int) ((slidingPanel.getLayoutWidth() - imageWidth) * slideOffset) + imageWidth;
                view.setLayoutParams(imageParams);
            }
        }
    }

    /**
     * Finds the first item on the current page whose area, scaled by the page's zoom, contains the
     * tap point. It remembers the item and its index, moves it to the top of the list and slides
     * the panel to offset 0.
     */
    @Override
    public final void onCoordinates(final float x, final float y) {
        List<CircularItem> items = itemsByPage.get(Long
                .toString(pages.get(fullPager.getCurrentItem()).pageId));
        CircularPage circularPage = pages.get(fullPager.getCurrentItem());
        if (items != null && circularPage != null) {
            for (int i = 0; i < items.size(); i++) {
                CircularItem item = items.get(i);
                // Areas are stored unscaled; with left 100, right 200 and a zoom of 1.5, x must
                // lie between 150 and 300.
                if (x >= item.area.left * circularPage.zoom && x <= item.area.right *
                        circularPage.zoom && y >= item.area.top * circularPage.zoom &&
                        y <= item.area.bottom * circularPage.zoom) {
                    SpecialsListManager.getInstance().circularItem =
                            item;
                    selectedItemIndex = i;
                    // Move the tapped item to the top of the page listing
                    if (itemsByPage.containsKey(Long.toString(pages.get(fullPager.getCurrentItem()).pageId))) {
                        currentItems = itemsByPage.get(Long.toString(pages.get(fullPager.getCurrentItem()).pageId));
                        currentItems.remove(selectedItemIndex);
                        currentItems.add(0, SpecialsListManager.getInstance().circularItem);
                        if (itemAdapter != null) {
                            itemAdapter.notifyDataSetChanged();
                        }
                    }
                    // Offset 0 shrinks the page pager to the panel's minimum height, and
                    // onPanelSlide then shows the minimized pager.
                    slidingPanel.slideTo(0.0F);
                    break;
                }
            }
        }
    }

    /**
     * Hands the current page's list to SpecialsListManager and opens the product details screen
     * with the product id, the row position and the one-based page number, using request code 1.
     */
    @Override
    public final void onProductQuantityChanged(final int position,
                                               final ProductItem productItem) {
        SpecialsListManager instance = SpecialsListManager.getInstance();
        instance.items = itemsByPage.get(Long.toString(pages.get(fullPager.getCurrentItem()).pageId));
        Intent intent = new Intent(activity, ProductDetailsActivity.class);
        intent.putExtra(ProductItem.class.getCanonicalName(), productItem.getProductId());
        intent.putExtra("Position", position);
        intent.putExtra("page.number", fullPager.getCurrentItem() + 1);
        intent.putExtra("fromScreen", ProductDetailsEnum.CIRCULAR_PAGE);
        startActivityForResult(intent, 1);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The hosting activity must be a CircularPageViewActivity, or this cast throws
     * ClassCastException.
     */
    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.activity = (CircularPageViewActivity) activity;
    }


    /**
     * Logs the add-to-list analytics event, then passes the product to the row's quantity handler.
     */
    @Override
    public final void onProductButtonClicked(final Button button, final ProductListViewHolder holder,
                                             final ProductItem productItem) {
        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
            put("KeyEventCategory", "Circular Page Listing");
            put("KeyEventAction", "Add to List");
            put("KeyEventLabel", "");
            put("KeyEventValue", -1);
        }});
        // The button is kept so that onResume can click it again once a sign-in that interrupted
        // the add has finished.
        addToListButton = button;
        holder.quantityHandlerView.getQuantityHandler().addItem(productItem, productItem.getCategoryId(), holder);
    }

    /**
     * Plus and minus buttons go to different quantity handler calls; buttons with any other id are
     * ignored.
     */
    @Override
    public final void onProductImageButtonClicked(final ImageButton button, final ProductListViewHolder holder,
                                                  final ProductItem productItem) {
        if (button.getId() == R.id.productRow_plus_button) {
            holder.quantityHandlerView.getQuantityHandler().incrementQuantity(productItem, holder, false,
                    "Circular Page Listing");
        } else if (button.getId() == R.id.productRow_minus_button) {
            holder.quantityHandlerView.getQuantityHandler().changeQuantity(productItem,
                    productItem.description, false, null, holder, "Circular Page Listing");
        }
    }

    /**
     * Shows a dialog that is not cancelable, where retry asks for the current page's items again
     * and OK leaves the screen.
     */
    @Override
    public final void handleItemsError(final ErrorMessage errorMessage) {
        // Skipped when the fragment is not added, so no dialog is built against a detached fragment.
        if (!isAdded()) {
            return;
        }
        String tempMessage;
        // Codes 400 and 404 mean the page's items are unavailable; every other code is shown as a
        // connection error.
        if (errorMessage.code == 404 ||
                errorMessage.code == 400) {
            tempMessage = getString(R.string.message_circularPageItemsUnavailable);
        } else {
            tempMessage = getString(R.string.message_connectionError);
        }
        final String message = tempMessage;
        // The item and page errors share one dialog field. It is built again unless it is showing,
        // so each handler's retry action is the one offered; a showing dialog only gets the new
        // message.
        if (errorDialog == null || !errorDialog.isShowing()) {
            errorDialog = new AlertDialog.Builder(activity).setPositiveButton(R.string.retry, new
                    DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, final int which) {
                            // The page is requested one-based from the pager's position at the
                            // time of the click, not the position when the error arrived.
                            SpecialsListManager.getInstance().loadPageItems(CircularPagesBrowseFragment.this,
                                    getStoreId(), fullPager.getCurrentItem() + 1);
                        }
                    }).setNegativeButton(R.string.alert_ok, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                                    activity.onBackPressed();

                }
            }).setMessage(message).setCancelable(false).create();
        } else {
            errorDialog.setMessage(message);
        }
        errorDialog.show();
    }

    /**
     * Stores the pages, builds both pager adapters over the same list, picks the starting page,
     * logs the page view, fills the date label and then asks for that page's items.
     */
    @Override
    public final void handlePagesSuccess(final List<CircularPage> circularPages) {
        ActivityUtil.dismissDialogForActivity(activity);
        pages = circularPages;
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor;
        // The instruction overlay is shown once; the flag is saved right after, so later loads
        // skip it.
        if (!sharedPreferences.getBoolean("fullPage.Instructions", false)) {
            showOverlay(R.layout.p2g_circular_page_view_instruction_overlay_layout);
            editor = sharedPreferences.edit();
            editor.putBoolean("fullPage.Instructions", true);
            editor.apply();
        }
        // Both adapters share the child fragment manager and the same page list and differ only in
        // the view type.
        final CacheFragmentStatePagerAdapter adapter =
                new CacheFragmentStatePagerAdapter(
                        getChildFragmentManager(), ViewTypeEnum.NORMAL, circularPages);
        final CacheFragmentStatePagerAdapter minimizedAdapter =
                new CacheFragmentStatePagerAdapter(getChildFragmentManager(), ViewTypeEnum.MINIMIZED, circularPages);
        minimizedPager.setAdapter(minimizedAdapter);
        minimizedPager.setVisibility(View.GONE);
        fullPager.setAdapter(adapter);
        // The intent extra is a one-based page number; with 5 pages, "3" puts both pagers at index
        // 2 and loads page 3, while "9" falls back to page 1. Without the extra the pagers stay at
        // index 0.
        int currentPage = 1;
        if (!DataUtils.isNullOrEmpty(getActivity().getIntent().getStringExtra
                ("circularPageNumber"))) {
            currentPage = Integer.parseInt(getActivity().getIntent().getStringExtra
                    ("circularPageNumber"));
            if (currentPage > circularPages.size()) {
                currentPage = 1;
            }
            minimizedPager.setCurrentItem(currentPage - 1);
            fullPager.setCurrentItem(currentPage - 1);
        }
        // The circular title and one-based page number are filled into the path template, and the
        // same path is sent as the page view and the dispatched event's screen name.
        final String screenView =
                "/planning/circular/{circular name}/{page#}/".replace("{page#}", Integer.toString(
                        fullPager.getCurrentItem() + 1)).replace("{circular name}",
                        SpecialsListManager.getInstance().circular.title);
        Logger.getInstance().logPageView(screenView);
        Logger.getInstance().dispatch(new HashMap<String, Object>() {{
            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
            put("KeyLotameScreenName", screenView);
            put("KeyLotameChainId", ConfigurationManager.getInstance()
                    .getValue("ChainID"));
        }});

        updatePageNumber();
        // The start date is the circular's run date as MM/dd/yy; the end comes from the run date's
        // label as it stands.
        String startDate = DateFormatUtils.formatDate(SpecialsListManager.getInstance().circular.runDate.date,
                "MM/dd/yy");
        String endDate = SpecialsListManager.getInstance().circular.runDate.label;
        availabilityDateText.setText(String.format(getString(R.string.circular_pageView_availabilityDate, startDate,
                endDate)));
        SpecialsListManager.getInstance().loadPageItems(this, getStoreId(), currentPage);
    }

    /**
     * The measured pixels are not used; the minimized pager takes the panel's minimum height, and
     * its parent must be a LinearLayout for this cast to hold.
     */
    @Override
    public final void onHeightMeasured(final int pixels) {
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) minimizedPager.getLayoutParams();
        layoutParams.height = slidingPanel.getMinHeight();
        minimizedPager.setLayoutParams(layoutParams);
    }

    /**
     * Closes the progress dialog from onCreateView and offers retry or back; retry shows the
     * progress dialog again before asking for the pages once more.
     */
    @Override
    public final void handlePagesError(final ErrorMessage errorMessage) {
        ActivityUtil.dismissDialogForActivity(activity);
        String tempMessage;
        if (errorMessage.code == 404 ||
                errorMessage.code == 400) {
            tempMessage = getString(R.string.circularPageView_pagesError_message);
        } else {
            tempMessage = getString(R.string.message_connectionError);
        }
        final String message = tempMessage;
        if (errorDialog == null || !errorDialog.isShowing()) {
            errorDialog = new AlertDialog.Builder(activity).setPositiveButton(R.string.retry, new
                    DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, final int which) {
                            ActivityUtil.showProgressDialog(activity);
                            SpecialsListManager.getInstance().loadPages(CircularPagesBrowseFragment.this,
                                    getStoreId());
                        }
                    }).setNegativeButton(R.string.alert_ok, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                                    activity.onBackPressed();
                }
            }).setMessage(message).setCancelable(false).create();
        } else {
            errorDialog.setMessage(message);
        }
        errorDialog.show();
    }

    /**
     * Items are always shown for the page the full pager is on now, which may differ from the page
     * that was requested.
     */
    @Override
    public final void handleItemsSuccess() {
        showPageItems(fullPager.getCurrentItem());
    }

        /**
         * Resets the cover fragment's page, finishes an add to list that a sign-in interrupted,
         * and rebinds the item list.
         */
        @Override
        public final void onResume() {
            super.onResume();

        CircularCoverBrowseFragment circularCoverBrowseFragment;
        // Expects the cover fragment to be registered in the activity's fragment manager under its
        // class name; findFragmentByTag returns null otherwise.
        circularCoverBrowseFragment = (CircularCoverBrowseFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag(CircularCoverBrowseFragment.class.getName());
        circularCoverBrowseFragment.setSelectedPage(0);

        if (SignInManager.getInstance().resumeAfterSignIn) {
            SignInManager.getInstance();
            if (SignInManager.isSignedIn()) {
                // User will resume after signing in.
                SignInManager.getInstance().resumeAfterSignIn = false;

                if (addToListButton != null){
                    addToListButton.performClick();
                }
            }
        }

        // A new adapter is built only when one existed before and the current page's list is not
        // empty, so the rows are bound again from the shared list.
        if (itemAdapter != null) {
            List<CircularItem> items = itemsByPage.get(Long.toString(pages.get(fullPager.getCurrentItem()).pageId));
            if (items != null && !items.isEmpty()) {
                itemAdapter = new CircularItemArrayAdapter<>(
                        activity, items, this);
                itemList.setAdapter(itemAdapter);
            }
        }
    }

    /**
     * Logs the page view, puts a tapped item back in its original place, scrolls the list to the
     * top and shows the pull-up handle.
     */
    @Override
    public final void onPanelExpanded() {
        final String screenView =
                "/planning/circular/{circular name}/{page#}/".replace("{page#}", Integer.toString(
                        fullPager.getCurrentItem() + 1)).replace("{circular name}",
                        SpecialsListManager.getInstance().circular.title);
        Logger.getInstance().logPageView(screenView);
        Logger.getInstance().dispatch(new HashMap<String, Object>() {{
            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
            put("KeyLotameScreenName", screenView);
            put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
        }});
        // Skipped until items have been shown once, since applySelectedItem and the list need
        // them.
        if (itemAdapter != null) {
            applySelectedItem();
            itemAdapter.notifyDataSetChanged();
            itemList.setSelectionAfterHeaderView();
        }
        handleImage.setImageResource(R.drawable.brandable_pull_up_circular_list_view);
    }

    /**
     * Logs the listing path for the current page, shows the pull-down handle and, only the first
     * time, the item instruction overlay.
     */
    @Override
    public final void onPanelCollapsed() {
        final String screenView =
                "/planning/circular/{circular name}/listing/{page#}/".replace("{page#}",
                        Integer.toString(fullPager.getCurrentItem() + 1))
                        .replace("{circular name}", SpecialsListManager.getInstance().circular.title);
        Logger.getInstance().logPageView(screenView);
        Logger.getInstance().dispatch(new HashMap<String, Object>() {{
            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
            put("KeyLotameScreenName", screenView);
            put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
        }});
        handleImage.setImageResource(R.drawable.brandable_pull_down_circular_list_view);
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor;
        // This flag is separate from "fullPage.Instructions", so each overlay is shown once, on
        // its own.
        if (!sharedPreferences.getBoolean("item.Instructions", false)) {
            showOverlay(R.layout.p2g_circular_page_view_instruction_secondary_overlay);
            editor = sharedPreferences.edit();
            editor.putBoolean("item.Instructions", true);
            editor.apply();
        }
    }

}
