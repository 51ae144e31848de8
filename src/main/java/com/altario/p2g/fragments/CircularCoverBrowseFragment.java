/*
 * Shows the circular cover pager with a category list below it, and sends taps on either one to
 * the next screen. onCreateView builds the list. When the "FeatureCircularPageEnabled" setting is
 * true, it also puts the pager and arrow buttons in a list header. It then asks
 * SpecialsListManager for circulars and categories, and the manager answers through the
 * handleCirculars and handleCategories callbacks, which fill the pager and the list. Circular and
 * category data live in the SpecialsListManager singleton, which this fragment, its pager adapter
 * and each cover child fragment all read. onAttach must run before anything uses activity, and
 * setupPager needs the headerView and viewPager that onCreateView sets up.
 */
package com.altario.p2g.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.Circular;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.ShopRiteCircular.R;
import com.altario.common.activities.BaseActivity;
import com.altario.p2g.activities.CircularPageViewActivity;
import com.altario.p2g.activities.SpecialsActivity;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.business.callbacks.CircularCategoriesDelegate;
import com.altario.p2g.business.callbacks.CircularsDelegate;
import com.altario.p2g.gui.adapters.CircularCategoriesAdapter;
import com.altario.p2g.gui.misc.ZoomOutPageTransformer;
import com.altario.util.APILevelUtils;
import com.altario.util.ActivityUtil;
import com.altario.util.AdParams;
import com.altario.util.AdViewHelper;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.altario.util.DisplayUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class CircularCoverBrowseFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener,
        AppEventListener,
        CircularCategoriesDelegate, CircularsDelegate {

    /**
     * Circular code taken from the launching intent; handleCircularsSuccess opens that circular
     * directly when a loaded circular has the same code.
     */
    private String circularId;
    /**
     * True only when the intent carried a circular code and the circular page feature is on; it
     * chooses where the store id comes from and adds notification extras to category launches.
     */
    private boolean fromNotification;
    private View rootView;
    private ListView listView;
    private CircularCategoriesAdapter categoriesAdapter;
    BaseActivity activity;
    private LayoutInflater inflater;
    private View footerView;
    private View headerView;
    private Resources resources;
    /**
     * Categories with a nonzero sortOrder, copied from SpecialsListManager; the adapter reads this
     * list, so populateCategories changes it in place and then notifies.
     */
    private List<Category> categories;
    ViewPager viewPager;
    private AdViewHelper adViewHelper;
    /**
     * Kept on the fragment so that a recreated view can reuse it in setupPager instead of fetching
     * circulars again.
     */
    private PagerAdapter pagerAdapter;
    /**
     * Created once by showErrorDialog and reused with a new message on later errors.
     */
    private AlertDialog dialog;
    private ImageButton leftSlideButton;
    private ImageButton rightSlideButton;

    @Override
    public void onAppEvent(String name, String info) {

    }

    @Override
    public void onClick(View v) {
        // The left arrow steps back one cover and does nothing on the first one; the right arrow
        // steps forward and stops at the last index, size - 1. onPageSelected then updates the
        // header and the arrows.
        if (v.getId() == R.id.circular_left_slide) {
            int currentActivePageNumber = viewPager.getCurrentItem();
            if (currentActivePageNumber != 0) {
                viewPager.setCurrentItem(currentActivePageNumber - 1);
            }
        } else if (v.getId() == R.id.circular_right_slide) {
            int currentActivePageNumber = viewPager.getCurrentItem();
            if (currentActivePageNumber < SpecialsListManager.getInstance().circulars.size() - 1) {
                viewPager.setCurrentItem(currentActivePageNumber + 1);
            }

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears the chosen circular so that the indexOf check in setupPager finds no circular to
        // restore.
        SpecialsListManager.getInstance().circular = null;
        // Header views take the first list positions, so subtracting their count turns a row
        // position into an index in categories; with one header, row 3 becomes index 2.
        if (listView.getHeaderViewsCount() != 0) {
            position -= listView.getHeaderViewsCount();
        }
        Intent intent = new Intent(activity, SpecialsActivity.class);

        // The chosen category reaches the next screen through
        // SpecialsListManager.selectedCategory, as a new Category that holds only the id, name and
        // sortOrder.
        Category cat = new Category();
        cat.categoryId = categories.get(position).categoryId;
        cat.categoryName = categories.get(position).categoryName;
        cat.sortOrder = categories.get(position).sortOrder;

        intent.putExtra("category_position", position - 1);
        // Notification launches pass on the notification type from this activity's own intent.
        if (fromNotification) {
            intent.putExtra("fromScreen", ProductDetailsEnum.NOTIFICATION);
            intent.putExtra("typeNotification", activity.getIntent().getSerializableExtra("typeNotification"));
        }

        SpecialsListManager.getInstance().selectedCategory = cat;
        startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Down, move and up events ask the parent list not to intercept, so horizontal swipes on
        // the pager in the list header are not taken as list scrolls; returning false lets the
        // pager still handle the event itself.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }


    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cancels any category request still queued when the fragment pauses.
        SpecialsListManager.getInstance().fetchCategories();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.resources = getResources();

        rootView = inflater.inflate(R.layout.p2g_circular_page_view_browse_circulars_fragment, container, false);


        listView = (ListView) rootView.findViewById(R.id.circular_page_view_category_list);

        listView.setOnItemClickListener(this);

        categories = new ArrayList<Category>();

        // One ad view with page number 2 is created and placed in the ad layout, then loaded using
        // the same builder plus tile index 1; the tile index is set after the first build, so only
        // the load call carries it.
        adViewHelper = new AdViewHelper();
        LinearLayout adWrapper = (LinearLayout) rootView.findViewById(R.id.category_list_adlayout);
        AdParams.Builder adParamsBuilder = new AdParams.Builder();
        adParamsBuilder.pageNumber = 2;
        AdParams adParams = adParamsBuilder.build();
        PublisherAdView publisherAdView = adViewHelper.createAdView(getActivity(), adParams, this);
        // A view can have only one parent, so it is detached from any earlier parent before
        // addView, which would otherwise throw IllegalStateException.
        if (publisherAdView.getParent() != null) {
            ((ViewGroup) publisherAdView.getParent()).removeView(publisherAdView);
        }
        adWrapper.addView(publisherAdView);
        adParamsBuilder.tileIndex = 1;
        AdParams adParam = adParamsBuilder.build();
        adViewHelper.loadAd(getActivity(), publisherAdView, adParam);

        circularId = activity.getIntent().getStringExtra("circularId");
        // A circular code plus the enabled feature marks a notification launch: the category list
        // stays hidden until handleCircularsSuccess decides whether to open that circular or show
        // the list.
        if (circularId != null && Boolean.parseBoolean(ConfigurationManager.getInstance().getString("FeatureCircularPageEnabled"))) {
            setListVisibility(View.GONE);
            fromNotification = true;
        }


        // The header, footer and pager exist only when the feature setting equals true, ignoring
        // case; with it off, no circulars are fetched and only categories show.
        if (ConfigurationManager.getInstance().getString("FeatureCircularPageEnabled").equalsIgnoreCase(Boolean.toString(Boolean.TRUE))) {

            headerView = this.inflater.inflate(R.layout.p2g_circular_page_view_list_header, null, false);
            leftSlideButton = (ImageButton) headerView.findViewById(R.id.circular_left_slide);
            rightSlideButton = (ImageButton) headerView.findViewById(R.id.circular_right_slide);
            // Headers and footers are added before setAdapter below, which older ListView versions
            // require; the count checks keep at most one of each, so the offset in onItemClick
            // stays at one.
            if (listView.getHeaderViewsCount() == 0) {
                listView.addHeaderView(headerView, null, false);
            }
            footerView = this.inflater.inflate(R.layout.p2g_circular_page_view_list_footer, null, false);

            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView, null, false);
            }


            viewPager = (ViewPager) headerView.findViewById(R.id.circular_page_view_pager);
            // An adapter kept from an earlier view means circulars were already loaded, so the
            // pager is set up again without a new fetch.
            if (pagerAdapter != null) {
                setupPager();
            } else {
                fetchCircularPages();
            }
        }

        if (categoriesAdapter == null) {
            categoriesAdapter = new CircularCategoriesAdapter(activity, categories);
        }

        listView.setAdapter(categoriesAdapter);

        // Stale categories are reloaded, and the answer arrives in handleCategoriesSuccess or
        // handleCategoriesError. With the feature on, the progress dialog from fetchCircularPages
        // already covers the wait, so a second one is shown only with the feature off.
        if (SpecialsListManager.getInstance().categoriesStale) {
            if (ConfigurationManager.getInstance().getString("FeatureCircularPageEnabled").equalsIgnoreCase(Boolean.toString(Boolean.FALSE))) {
                ActivityUtil.showProgressDialog(activity);
            }
            SpecialsListManager.getInstance().loadCategories(this, getStoreId());
        } else {
            populateCategories();
        }

        return rootView;
    }

    /**
     * Notification launches use the store the notification or deep link saved. Other launches
     * use the saved "StoreId" preference, and an empty string when it is not set.
     */
    final String getStoreId() {
        if (fromNotification) {
            return DataUtils.getProximityStoreId();
        } else {
            return (DataUtils.getAppPreferences().getString("StoreId", ""));
        }
    }

    @Override
    public final void handleCircularsSuccess() {

        // Runs after fetchCircularPages succeeds. The pager is set up first, then the circulars
        // are searched for the intent's code; a null circularId matches no code, so normal
        // launches reach the else branch.
        ActivityUtil.dismissDialogForActivity(activity);
        setupPager();
        Circular circular = null;
        for (Circular circu : SpecialsListManager.getInstance().circulars) {
            if (circu.code.equals(circularId)) {
                circular = circu;
                break;
            }
        }
        // A match makes that circular current, clears the manager's selection and opens its pages
        // fragment in the main container; this needs the host to be a CircularPageViewActivity.
        if (circular != null) {
            CircularPageViewActivity circularPageViewActivity = (CircularPageViewActivity) activity;

            SpecialsListManager.getInstance().circular = circular;
            SpecialsListManager.getInstance().clearSelection();
            CircularPagesBrowseFragment form = new CircularPagesBrowseFragment();
            circularPageViewActivity.openFragment(R.id.circular_page_view_main_container, form, false, null);
        } else {
            // With no match, the page number extra is dropped from the intent and the list that
            // was hidden for notification launches is shown again.
            getActivity().getIntent().removeExtra("circularPageNumber");
            setListVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void handleCircularsError() {
        ActivityUtil.dismissDialogForActivity(activity);
        // On failure the pager is hidden and the no-circulars message is shown.
        showNoCirculars(true);
    }

    final void fetchCircularPages() {
        // Shows a progress dialog and asks the manager for this store's circulars; the answer
        // comes back through handleCircularsSuccess or handleCircularsError, and both dismiss the
        // dialog.
        ActivityUtil.showProgressDialog(activity);
        SpecialsListManager.getInstance().fetchCircularPages(getStoreId(), this);
    }


    private void setupPager() {
        // The touch listener keeps the list from taking swipes, and the page listener drives the
        // header and arrow updates.
        viewPager.setOnTouchListener(this);
        viewPager.setOnPageChangeListener(this);

        int windowWidth = DisplayUtils.getScreenWidth(activity);
        int width = resources.getDimensionPixelSize(R.dimen.circular_page_view_browse_image_width);
        // A negative margin makes neighbouring pages overlap the current one so that their edges
        // show beside it: with a 1080 px screen and a 600 px image, padding_page is 1080 - 600 -
        // 10 = 470 and the margin is -470. Two offscreen pages on each side stay created.
        int padding_page = windowWidth - width - 10;
        viewPager.setPageMargin(-padding_page);
        viewPager.setOffscreenPageLimit(2);

        // Page transformers need API 11 or later; older devices get plain sliding.
        if (APILevelUtils.isHoneycombOrHigher()) {
            viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        }
        // The pager starts on index 0, so with two or more circulars only the right arrow shows;
        // with zero or one circular, the arrows keep their layout visibility and get no click
        // listener.
        if (SpecialsListManager.getInstance().circulars.size() > 1) {
            leftSlideButton.setVisibility(View.GONE);
            rightSlideButton.setVisibility(View.VISIBLE);
            leftSlideButton.setOnClickListener(this);
            rightSlideButton.setOnClickListener(this);
        }

        if (pagerAdapter == null) {
            // The adapter uses the child fragment manager, so each cover fragment's
            // getParentFragment() is this fragment.
            pagerAdapter = new CircularSlidePagerAdapter(this, getChildFragmentManager());
        }


        viewPager.setAdapter(pagerAdapter);

        String categoryHeading = resources.getString(R.string.circular_pageView_categoriesHeader_multipleCirculars);


        TextView browseCategories = (TextView) rootView.findViewById(R.id.circular_page_view_browse_categories_header);
        browseCategories.setText(categoryHeading);

        // Zero circulars shows the message; one or more shows the pager, with the first circular's
        // title and dates in the header.
        switch (SpecialsListManager.getInstance().circulars.size()) {
            case 0:
                showNoCirculars(true);
                break;
            case 1:
                showNoCirculars(false);
                showCircular(SpecialsListManager.getInstance().circulars.get(0));
                break;
            default:
                showNoCirculars(false);
                showCircular(SpecialsListManager.getInstance().circulars.get(0));
                break;
        }


        // When the manager's current circular is in the list, the pager moves to it; a change of
        // index fires onPageSelected, which updates the header and arrows to match.
        if (SpecialsListManager.getInstance().circulars.indexOf(SpecialsListManager.getInstance().circular) != -1) {
            viewPager.setCurrentItem(SpecialsListManager.getInstance().circulars.indexOf(SpecialsListManager.getInstance().circular));
        }


    }

    /**
     * title is shown as the title, and runDate.date is formatted as MM/dd/yy. runDate.label, the
     * display end date text, goes into the string resource as it is.
     */
    private void showCircular(Circular circular) {
        TextView circularTitle = (TextView) headerView.findViewById(R.id.circular_page_view_title);
        TextView circularTime = (TextView) headerView.findViewById(R.id.circular_page_view_date);
        circularTitle.setText(circular.title);
        String date = DateFormatUtils.formatDate(circular.runDate.date, "MM/dd/yy");
        circularTime.setText(String.format(getString(R.string.circular_pageView_availabilityDate, date, circular.runDate.label)));
    }


    private void showErrorDialog(String alert_message) {
        // Built once: Retry fetches circulars again when the feature is on and always reloads
        // categories, while Cancel dismisses the activity's progress dialog. Later calls only swap
        // the message. The dialog is not cancelable, so one of the two buttons must be pressed.
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (ConfigurationManager.getInstance().getString("FeatureCircularPageEnabled").equalsIgnoreCase(Boolean.toString(Boolean.TRUE))) {
                        fetchCircularPages();
                    }
                    SpecialsListManager.getInstance().loadCategories(CircularCoverBrowseFragment.this, getStoreId());
                }
            }).setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ActivityUtil.dismissDialogForActivity(activity);
                }
            })
                    .setMessage(alert_message);
            builder.setCancelable(false);
            dialog = builder.create();

        } else {
            dialog.setMessage(alert_message);
        }
        dialog.show();
    }


    public final void setListVisibility(int visibility) {
        listView.setVisibility(visibility);
    }

    /**
     * Moves the cover pager to the given circular.
     */
    public final void setSelectedPage(int page) {
        viewPager.setCurrentItem(page);
    }


    /**
     * Each page is a new CircularCoverViewFragment that holds only its position and reads its
     * circular from SpecialsListManager; FragmentStatePagerAdapter may destroy far pages and
     * rebuild them later through getItem.
     */
    class CircularSlidePagerAdapter extends FragmentStatePagerAdapter {
        final CircularCoverBrowseFragment fragment;

        CircularSlidePagerAdapter(CircularCoverBrowseFragment tmpFragment, FragmentManager fm) {
            super(fm);
            fragment = tmpFragment;
        }

        @Override
        public final Fragment getItem(int position) {
            CircularCoverViewFragment circularPageViewSlideFragment =
                    CircularCoverViewFragment.newInstance(position);
            return circularPageViewSlideFragment;
        }

        @Override
        public final int getCount() {
            // Read live from the manager, so the count follows the current circulars list.
            return SpecialsListManager.getInstance().circulars.size();
        }
    }

    /**
     * Updates the header and the slide arrows for the selected circular.
     */
    @Override
    public final void onPageSelected(int i) {

        // With three circulars, index 2 hides the right arrow and shows the left one, index 0 does
        // the reverse, and index 1 shows both. The last-page test runs first, so with a single
        // circular, index 0 takes that branch.
        showCircular(SpecialsListManager.getInstance().circulars.get(i));
        if (i == SpecialsListManager.getInstance().circulars.size() - 1) {
            if (rightSlideButton.getVisibility() == View.VISIBLE)
                rightSlideButton.setVisibility(View.GONE);
            if (leftSlideButton.getVisibility() == View.GONE)
                leftSlideButton.setVisibility(View.VISIBLE);
        } else if (i == 0) {
            if (leftSlideButton.getVisibility() == View.VISIBLE)
                leftSlideButton.setVisibility(View.GONE);
            if (rightSlideButton.getVisibility() == View.GONE)
                rightSlideButton.setVisibility(View.VISIBLE);
        } else {
            if (rightSlideButton.getVisibility() == View.GONE)
                rightSlideButton.setVisibility(View.VISIBLE);
            if (leftSlideButton.getVisibility() == View.GONE)
                leftSlideButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void handleCategoriesError(ErrorMessage errorMessage) {
        // The footer is removed before the dialog appears. HTTP 400 and 404 get the
        // categories-failed message, and every other code gets the connection-error message.
        listView.removeFooterView(footerView);
        switch (errorMessage.code) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_NOT_FOUND:
                showErrorDialog(getString(R.string.message_getSpecialsCategoriesFailed));
                break;
            default:
                showErrorDialog(getString(R.string.message_connectionErrorShoppingList));
                break;
        }
    }

    @Override
    public final void handleCategoriesSuccess() {

        // Dismisses the dialog only with the feature off, matching where onCreateView showed it.
        if (ConfigurationManager.getInstance().getString("FeatureCircularPageEnabled").equalsIgnoreCase(Boolean.toString(Boolean.FALSE))) {
            ActivityUtil.dismissDialogForActivity(activity);
        }
        // An empty cursor means there are no specials. OK marks categories stale, so the next
        // onCreateView reloads them, and then goes back; Retry shows a progress dialog and loads
        // again.
        if (SpecialsListManager.getInstance().getCursor().getCount() <= 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.message_getSpecialsError);
            builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    SpecialsListManager.getInstance().categoriesStale = true;
                    activity.onBackPressed();
                }
            });
            builder.setNegativeButton(R.string.alert_retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ActivityUtil.showProgressDialog(activity);
                    SpecialsListManager.getInstance().loadCategories(CircularCoverBrowseFragment.this, getStoreId());
                }
            });
            builder.create().show();
        } else {
            populateCategories();
        }
    }

    private void populateCategories() {
        // Removes the footer, then appends each category whose sortOrder is not 0 to the adapter's
        // list, in the manager's order; for sort orders 0, 3 and 1, two categories are added.
        if (listView.getFooterViewsCount() != 0) {
            listView.removeFooterView(footerView);
        }
        for (Category category : SpecialsListManager.getInstance().categories) {
            if (category.sortOrder != 0) {
                categories.add(category);
            }

        }

        if (categoriesAdapter != null) {
            categoriesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Switches between the circular pager and the no-circulars message.
     *
     * @param showNoCircularMessage If true, the pager is hidden and the no-circulars message is displayed.
     */
    private void showNoCirculars(boolean showNoCircularMessage) {
        TextView noCirculars = (TextView) headerView.findViewById(R.id.circular_page_view_no_circulars);
        if (showNoCircularMessage) {
            viewPager.setVisibility(View.GONE);
            noCirculars.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            noCirculars.setVisibility(View.GONE);
        }
    }


}
