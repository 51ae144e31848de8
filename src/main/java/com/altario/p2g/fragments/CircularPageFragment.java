/*
 * Shows one circular page image inside a CircularPagesBrowseFragment, either full size and
 * scalable (NORMAL) or as a thumbnail in the parent's minimized pager (MINIMIZED). viewType picks
 * the layout through getLayoutId; it is saved in onSaveInstanceState and read back in
 * onCreateView. page supplies the image URL, and position, set with setPosition, ties the fragment
 * to a pager index. A thumbnail click selects that index in the pager or, if it is already
 * selected, slides the panel fully open.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altario.CircularData.p2g.data.CircularPage;
import com.altario.CircularData.p2g.data.enums.ViewTypeEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.activities.CircularPageViewActivity;
import com.altario.p2g.gui.delegates.CoordinateProductDelegate;
import com.altario.util.APILevelUtils;

/**
 * Fragment for displaying a circular page (circular image)
 */
public class CircularPageFragment extends CircularPageViewBaseFragment {
    /**
     * The circular page object containing the pages image details
     */
    public CircularPage page;
    public ViewTypeEnum viewType;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView inflates getLayoutId(), which switches on viewType, so viewType must
        // be non-null before this call.
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            viewType = (ViewTypeEnum) savedInstanceState.getSerializable("viewType");
        }
        switch (viewType) {
            case NORMAL:
                circularPageImageView.setScalable(true);
                break;
            case MINIMIZED:
                if (root != null) {
                    root.findViewById(R.id.circular_minimized_image_layout).setTag(position);
                }
                break;
        }
        // The parent fragment must implement CoordinateProductDelegate, or this cast fails.
        circularPageImageView.setDelegate((CoordinateProductDelegate) getParentFragment());
        return root;
    }

    /**
     * The base class tags the image view with position in onCreateView, so the tag reflects this
     * value only when it is set before then.
     */
    public final void setPosition(int pageNumber) {
        this.position = pageNumber;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("viewType", viewType);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // On newer API levels, a resumed thumbnail asks the activity to refresh the zoom on the
        // parent's minimized pager.
        if (viewType != null && viewType == ViewTypeEnum.MINIMIZED) {
            if (APILevelUtils.isNewApiLevel()) {
                CircularPageViewActivity.updatePageZoom(((CircularPagesBrowseFragment) getParentFragment()).minimizedPager);
            }
        }

    }

    @Override
    protected final String getImageUrl() {
        // Returns null when no page is set.
        return page != null ? page.imageUrl : null;
    }

    @Override
    protected final int getLayoutId() {
        switch (viewType) {
            case NORMAL:
                return R.layout.p2g_circular_full_page_view_fragment;
            case MINIMIZED:
                return R.layout.p2g_circular_full_page_view_fragment_minimized;
            default:
                // Any other view type yields 0 as the layout id.
                return 0;
        }
    }

    @Override
    public void onCircularImageViewClicked(View circularImageView) {
        CircularPagesBrowseFragment browseFragment = (CircularPagesBrowseFragment) getParentFragment();
        int currentPosition = this.position;
        // A click on the page already shown opens it at full size; any other page becomes the shown one
        if (browseFragment.minimizedPager.getCurrentItem() == currentPosition) {
            browseFragment.slidingPanel.slideTo(1.0F);
        } else {
            browseFragment.minimizedPager.setCurrentItem(currentPosition);
        }
    }

}
