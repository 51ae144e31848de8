/*
 * Shows one cover page in the circular browse pager. newInstance stores a page position in the
 * arguments, and onCreate uses it to find the circular in SpecialsListManager; the base fragment's
 * onCreateView then builds the page from getLayoutId and getImageUrl. The parent fragment must be
 * a CircularCoverBrowseFragment, because onResume and clicks reach its viewPager through
 * getParentFragment(). Tapping the centred cover opens the circular's pages, and tapping a side
 * cover scrolls the pager to that cover.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.Circular;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.activities.CircularPageViewActivity;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.util.APILevelUtils;
import com.altario.util.DisplayUtils;

public class CircularCoverViewFragment extends CircularPageViewBaseFragment {

    private Circular circular;


    public static CircularCoverViewFragment newInstance(int circularPosition) {
        // The position goes into the fragment arguments, which the fragment manager keeps when it
        // recreates the page.
        final CircularCoverViewFragment f = new CircularCoverViewFragment();
        Bundle args = new Bundle();
        args.putInt("circular_position", circularPosition);
        f.setArguments(args);
        return f;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.p2g_circular_page_view_one_slot;
    }

    @Override
    protected final String getImageUrl() {
        // The result is null until the circular is resolved.
        if (circular != null)
            return circular.imageUrl;
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Only the circular that the manager reports as current gets the preview label and its
        // shadow; both are made visible and shifted to the cover's left edge.
        if (SpecialsListManager.getInstance().isCircularCurrent(circular) && rootView != null) {
            TextView previewLabelTextView = (TextView) rootView.findViewById(R.id.circular_preview_label);
            ImageView label_shadow = (ImageView) rootView.findViewById(R.id.productRow_label_shadow);
            previewLabelTextView.setVisibility(View.VISIBLE);
            label_shadow.setVisibility(View.VISIBLE);


            int windowWidth = DisplayUtils.getScreenWidth(getActivity());
            int imageWidth = getActivity().getResources().
                    getDimensionPixelSize(R.dimen.circular_page_view_browse_image_width);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) label_shadow.getLayoutParams();

            // (windowWidth - imageWidth) / 2 is where a centred cover starts, and subtracting the
            // root's left padding and the shadow width puts the shadow's right edge there. With
            // 1080, 600, 20 and 60, the left margin is 240 - 20 - 60 = 160; the text uses the same
            // value, so the two line up.
            layoutParams.setMargins((windowWidth - imageWidth) / 2 - rootView.getPaddingLeft() - layoutParams.width, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            label_shadow.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams textLayout = (RelativeLayout.LayoutParams) previewLabelTextView.getLayoutParams();
            textLayout.setMargins((windowWidth - imageWidth) / 2 - rootView.getPaddingLeft() - layoutParams.width, textLayout.topMargin, textLayout.rightMargin, textLayout.bottomMargin);
            previewLabelTextView.setLayoutParams(textLayout);
        }

        return rootView;
    }

    /**
     * Reads this page's circular from the fragment arguments.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        position = args.getInt("circular_position");
        // Without a circulars list, circular stays null and getImageUrl returns null.
        if (SpecialsListManager.getInstance().circulars != null)
            circular = SpecialsListManager.getInstance().circulars.get(position);
    }

    /**
     * Shrinks and fades the covers that are not the current pager item.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // setScaleX, setScaleY and setAlpha need API 11 or later. Each created page whose image
        // tag, read as its position, differs from the current item is drawn at 85% size and half
        // opacity.
        if (APILevelUtils.isHoneycombOrHigher()) {
            ViewPager viewPager = ((CircularCoverBrowseFragment) getParentFragment()).viewPager;
            if (viewPager != null) {
                for (int i = 0; i < viewPager.getChildCount(); i++) {
                    View childRootView = viewPager.getChildAt(i);
                    ImageView circularImageView = (ImageView) childRootView.findViewById(R.id.circulars_circularPage_imageView);
                    if (circularImageView.getTag() != null && (int) circularImageView.getTag() != viewPager.getCurrentItem()) {
                        childRootView.setScaleX(0.85f);
                        childRootView.setScaleY(0.85f);
                        childRootView.setAlpha(0.5f);
                    }

                }
            }
        }
    }

    @Override
    public void onCircularImageViewClicked(View v) {
        // The image view's tag holds its page position. Tapping the current cover makes its
        // circular current, clears the selection and opens the pages fragment, passing true and
        // the fragment's class name; tapping another cover only moves the pager to it.
        int currentPagePosition = (int) v.getTag();
        if (currentPagePosition == ((CircularCoverBrowseFragment) getParentFragment()).viewPager.getCurrentItem()) {
            SpecialsListManager.getInstance().circular = circular;
            SpecialsListManager.getInstance().clearSelection();
            CircularPagesBrowseFragment form = new CircularPagesBrowseFragment();
            ((CircularPageViewActivity) getActivity()).openFragment(R.id.circular_page_view_main_container, form, true,
                    CircularPagesBrowseFragment.class.getSimpleName());
        } else {
            ((CircularCoverBrowseFragment) getParentFragment()).viewPager.setCurrentItem(currentPagePosition);
        }
    }

}
