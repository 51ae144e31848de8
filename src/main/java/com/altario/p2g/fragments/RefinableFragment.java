/*
 * Base fragment for screens whose content can be narrowed by filter and sort facets. It inflates
 * its own layout into the advertised container and shows each selected facet as a chip in a
 * horizontal strip. A title-bar button from the host activity toggles a FilterFragment drawer
 * through the back stack, and the button is highlighted while any chip is shown. Subclasses create
 * facets in initFacets, store choices through setFilterFacets and setSortFacets, and load data in
 * fetchData, which applying, resetting or removing a chip all call. openFilters needs onCreateView
 * to have run first, since it uses the title bar and filter fragment set there.
 */
package com.altario.p2g.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.altario.CircularData.p2g.data.Facet;
import com.altario.ShopRiteCircular.R;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class RefinableFragment extends AdvertisedFragment implements View.OnClickListener {

    @Optional
    @InjectView(R.id.refinable_fragment_content)
    protected ViewStub mContentStub;

    @InjectView(R.id.selected_filter_layout_view)
    protected LinearLayout mRefineHorizontalScrollView;
    /**
     * When true, only the first selected filter facet gets a chip. Subclasses set it before
     * openFilters, which also passes it to the filter screen.
     */
    boolean multipleFilterDisabled;
    boolean filterDisabled;
    private boolean sortDisabled;
    private FilterFragment filterFragment;
    private LayoutInflater inflater;
    private LinearLayout titleBarLayout;

    /**
     * Adds one chip per selected facet, in list order; single mode stops after the first. For [A
     * selected, B, C selected], single mode adds A and multiple mode adds A and C. An empty list
     * adds nothing.
     */
    private void addSelectedFacets(final ArrayList<Facet> facets, final boolean isForSingleFilters) {

        if (DataUtils.isNotEmpty(facets)) {

            for (Facet facet : facets) {

                if (facet.selected) {

                    addSelectedFacetToLayout(facet);

                    if (isForSingleFilters) {
                        break;
                    }
                }
            }
        }
    }

    private void addSelectedFacetToLayout(final Facet facet) {
        final LinearLayout refineHorizontalScrollView = mRefineHorizontalScrollView;
        // Inflated with no parent, so the item root's layout attributes are not applied and
        // addView gives the chip the strip's default params.
        final View filterItemView = inflater.inflate(R.layout.p2g_refine_scroll_item_layout, null);
        ((TextView) filterItemView.findViewById(R.id.refine_item_name)).setText(facet.name);

        // onClick's remove branch reads the Facet back from this tag and removes the clicked view
        // from the strip. It only matches when this chip root carries the
        // refine_item_remove_button id.
        filterItemView.setOnClickListener(RefinableFragment.this);
        filterItemView.setTag(facet);

        refineHorizontalScrollView.addView(filterItemView);
    }

    /**
     * Mirrors addSelectedFacets: single mode unselects only the first selected facet, and the
     * other mode unselects every selected one.
     */
    private static void clearFacetSelection(final List<Facet> facets,
                                     final boolean isForSingleFilters) {

        if (DataUtils.isNotEmpty(facets)) {
            for (Facet facet : facets) {

                if (facet.selected) {

                    facet.selected = false;

                    if (isForSingleFilters) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * true gives the highlighted background with white text and a white disclosure icon; false
     * restores the default selector and the subtitle color.
     */
    private void updateTitleBarStyle(final boolean state) {
        TextView titleTextView =
                (TextView) titleBarLayout.findViewById(R.id.title_bar_refine_text);
        ImageView imageView = (ImageView) titleBarLayout.findViewById(R.id.title_bar_refine_disclosure);

        if (state) {
            titleBarLayout.setBackgroundResource(R.drawable.generic_refine_on_selector);
            titleTextView.setTextColor(Color.WHITE);
            imageView.setColorFilter(Color.WHITE);
        } else {
            titleBarLayout.setBackgroundResource(R.drawable.generic_selector);
            titleTextView.setTextColor(getResources().getColor(R.color.branded_title_bar_subtitle));
            imageView.setColorFilter(getResources().getColor(R.color.branded_title_bar_subtitle));
        }
    }

    protected abstract void setFilterFacets(ArrayList<Facet> facets);

    protected abstract void setSortFacets(ArrayList<Facet> facets);

    protected abstract void fetchData();

    protected abstract void initFacets();

    /**
     * The strip is cleared first so repeated calls do not duplicate chips. Chips are added before
     * updateTitleBarState because it counts the strip's children, and sort facets yield at most
     * one chip. The top back-stack entry is popped only when the filter fragment is found by the
     * tag onClick gives it. fetchData runs last, after the subclass has stored the facets.
     */
    private void applyFacets(final ArrayList<Facet> receiptsFilterFacets, final ArrayList<Facet> sortFacets) {
        mRefineHorizontalScrollView.removeAllViews();

        addSelectedFacets(receiptsFilterFacets, multipleFilterDisabled);
        addSelectedFacets(sortFacets, Boolean.TRUE);

        setFilterFacets(receiptsFilterFacets);
        setSortFacets(sortFacets);

        updateTitleBarState();

        FragmentManager fragmentManager = getFragmentManager();
        Fragment existingFliterFragment =
                fragmentManager.findFragmentByTag(FilterFragment.class.getSimpleName());
        if (existingFliterFragment != null) {
            fragmentManager.popBackStack();
        }

        fetchData();
    }

    private void updateTitleBarState() {

        // Zero chips gives the plain style; one or more gives the highlighted style.
        if (mRefineHorizontalScrollView.getChildCount() != 0) {
            updateTitleBarStyle(Boolean.TRUE);
        } else {
            updateTitleBarStyle(Boolean.FALSE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // The container must be inflated before ButterKnife.inject, because the strip and content
        // stub only exist in the hierarchy afterwards.
        final View v = super.onCreateView(inflater, container, savedInstanceState);

        nonAdvertisableContainer.setLayoutResource(R.layout.p2g_refinable_fragment);
        nonAdvertisableContainer.inflate();

        ButterKnife.inject(this, v);

        // The refine button is looked up in the activity's layout, not the fragment's, and stays
        // hidden until openFilters shows it.
        titleBarLayout = (LinearLayout) getActivity().findViewById(R.id.title_bar_refine_layout);
        titleBarLayout.setOnClickListener(this);
        titleBarLayout.setVisibility(View.GONE);

        // One FilterFragment is created per view creation; onClick adds this same instance.
        filterFragment = FilterFragment.newInstance();

        this.inflater = inflater;

        // Facets are built only on first creation; after recreation the subclass keeps its stored
        // facets.
        if (savedInstanceState == null) {
            initFacets();
        }

        return v;
    }


    /**
     * Unselects the first selected sort facet and every selected filter facet in place, clears the
     * strip and styling, pops the top back-stack entry and refetches. Unlike applyFacets, the pop
     * is unconditional and the lists are not passed to setFilterFacets or setSortFacets.
     */
    public final void resetFacets(
            final ArrayList<Facet> filterFacets, final ArrayList<Facet> sortFacets) {

        // Clear selected facets.
        clearFacetSelection(sortFacets, Boolean.TRUE);
        clearFacetSelection(filterFacets, Boolean.FALSE);

        updateTitleBarStyle(Boolean.FALSE);

        mRefineHorizontalScrollView.removeAllViews();

        getFragmentManager().popBackStack();

        fetchData();
    }

    public void setFacets(
            final ArrayList<Facet> filterFacets, final ArrayList<Facet> sortFacets) {
        applyFacets(filterFacets, sortFacets);
    }

    /**
     * The bundle captures the three flags and both lists before applyFacets runs. showFilters is
     * skipped while isFilterShowing reports true.
     */
    protected final void openFilters(
            final ArrayList<Facet> filterFacets, final ArrayList<Facet> sortFacets) {
        titleBarLayout.setVisibility(View.VISIBLE);

        final Bundle args = new Bundle();
        args.putBoolean("multipleFilterDisabled", multipleFilterDisabled);
        args.putBoolean("sortDisabled", sortDisabled);
        args.putBoolean("filterDisabled", filterDisabled);
        args.putParcelableArrayList("filterFacets", filterFacets);
        args.putParcelableArrayList("sortFacets", sortFacets);

        applyFacets(filterFacets, sortFacets);

        if (!filterFragment.isFilterShowing()) {
            filterFragment.showFilters(args);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // reset nulls the injected view fields, since they refer to the destroyed view.
        ButterKnife.reset(this);
    }

    @Override
    public void onClick(final View view) {
        // Toggles the drawer: a showing filter is closed by popping its back-stack entry.
        // Otherwise it is added to the drawer container under its class-name tag, which
        // applyFacets uses to find it.
        if (view.getId() == R.id.title_bar_refine_layout) {
            final FilterFragment lFilterFragment = filterFragment;

            if (lFilterFragment.isFilterShowing()) {
                getFragmentManager().popBackStack();
            } else {

                // Taps are ignored while the filter fragment's pendingAnimation flag is set.
                if (lFilterFragment.pendingAnimation) {
                    return;
                }

                final FragmentManager fragmentManager = getFragmentManager();
                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // The filter slides in from the top on enter and slides out to the top on pop; the
                // other two slots use no_slide.
                fragmentTransaction
                        .setCustomAnimations(R.anim.slide_in_top_for_refine_cloud,
                                R.anim.no_slide, R.anim.no_slide,
                                R.anim.slide_out_top_for_refine_cloud);

                fragmentTransaction.add(R.id.refinable_fragment_drawer_content, lFilterFragment,
                        FilterFragment.class.getSimpleName());

                // The back-stack entry lets popBackStack and the back button close the drawer.
                fragmentTransaction.addToBackStack(FilterFragment.class.getSimpleName());

                fragmentTransaction.commit();
            }
        } else if (view.getId() == R.id.refine_item_remove_button) {
            // The Facet is changed in place, so any list holding that object sees the change
            // without setFilterFacets. The title bar is re-evaluated after the removal, so it
            // loses its highlight when the last chip goes.
            final Facet facet = (Facet) view.getTag();

            facet.selected = false;
            mRefineHorizontalScrollView.removeView(view);

            updateTitleBarState();

            fetchData();
        }
    }

}
