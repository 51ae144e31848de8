/*
 * Refine panel built from a Bundle of facets and flags given through showFilters before the view
 * is created; the Bundle is saved with the fragment so a recreated panel rebuilds from it. Two
 * FacetAdapter lists edit the filter and sort facet lists in place, and Apply and Reset pass those
 * same lists to the first RefinableFragment found in this fragment's manager. onCreateAnimation
 * wraps the transition animation so pendingAnimation is true while it runs.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.altario.CircularData.p2g.data.Facet;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.gui.adapters.FacetAdapter;

import java.util.ArrayList;

/**
 * The refine panel that slides over a RefinableFragment: a checkbox list of filter facets and one
 * of sort facets. Apply hands the choices back to the refinable list, Reset clears them.
 */
public class FilterFragment extends Fragment implements View.OnClickListener {

    /**
     * True while the panel's opening or closing animation runs.
     */
    public boolean pendingAnimation;
    /**
     * Must be set by showFilters or restored from saved state before onCreateView reads it.
     */
    private Bundle filterArguments;
    /**
     * Changed in place by the checkboxes; these same lists go back to the refinable list.
     */
    private ArrayList<Facet> filterFacets;
    private ArrayList<Facet> sortFacets;

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    public final boolean isFilterShowing() {
        // Showing means attached to an activity, not visible on screen.
        return isAdded();
    }

    /**
     * Keeps the facets and options (the keys RefinableFragment.openFilters writes) that the panel
     * shows when it opens.
     */
    public final void showFilters(Bundle args) {
        filterArguments = args;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole Bundle is saved so a recreated panel shows the same facets and options.
        outState.putBundle("filterArguments", filterArguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.p2g_filter_fragment, container, false);

        // A Bundle given through showFilters wins over the saved one.
        if (filterArguments == null && savedInstanceState != null) {
            filterArguments = savedInstanceState.getBundle("filterArguments");
        }

        filterFacets = filterArguments.getParcelableArrayList("filterFacets");
        sortFacets = filterArguments.getParcelableArrayList("sortFacets");

        ListView filterList = (ListView) view.findViewById(R.id.filter_list);
        // The filter section is hidden when there are no facets or filterDisabled is set; a
        // missing flag reads as false, so the section shows and allows several choices unless
        // multipleFilterDisabled is set.
        if (filterFacets == null || filterArguments.getBoolean("filterDisabled")) {
            view.findViewById(R.id.filter_title).setVisibility(View.GONE);
            filterList.setVisibility(View.GONE);
        } else {
            filterList.setAdapter(new FacetAdapter(getActivity(), filterFacets, !filterArguments.getBoolean("multipleFilterDisabled")));
        }

        ListView sortList = (ListView) view.findViewById(R.id.sort_list);
        if (sortFacets == null || filterArguments.getBoolean("sortDisabled")) {
            view.findViewById(R.id.sort_title).setVisibility(View.GONE);
            sortList.setVisibility(View.GONE);
        } else {
            // Sort facets always allow a single choice.
            sortList.setAdapter(new FacetAdapter(getActivity(), sortFacets, false));
        }

        view.findViewById(R.id.filter_apply_button).setOnClickListener(this);
        view.findViewById(R.id.filter_reset_button).setOnClickListener(this);
        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // With no animation resource the default is used and pendingAnimation stays as it was.
        if (nextAnim == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                pendingAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pendingAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    /**
     * The panel is added to the same fragment manager as the list it refines.
     */
    private RefinableFragment getRefinableFragment() {
        // Returns the first match in the manager's fragment order.
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof RefinableFragment) {
                return (RefinableFragment) fragment;
            }
        }
        // Null when the manager holds no RefinableFragment.
        return null;
    }

    @Override
    public void onClick(View view) {
        // The facets were changed in place by the checkboxes; both calls also close the panel.
        if (view.getId() == R.id.filter_apply_button) {
            getRefinableFragment().setFacets(filterFacets, sortFacets);
        } else if (view.getId() == R.id.filter_reset_button) {
            getRefinableFragment().resetFacets(filterFacets, sortFacets);
        }
    }
}
