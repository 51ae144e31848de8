/*
 * Abstract base for swipeable product detail screens. onCreateView inflates the details layout and
 * wires the left and right buttons. A subclass then calls setUpPager, and the pager pulls pages
 * and their count back from the subclass through createFragment and getPageCount. A "current of
 * total" label is refreshed on setup and on each page change, and onProductRemoved rebuilds all
 * pages.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.gui.delegates.ProductDetailsDelegate;

public abstract class ProductDetailsBaseFragment extends AdvertisedFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener, ProductDetailsDelegate {

	protected PagerAdapter pagerAdapter;
	private TextView slideCountLabel;
	private ViewPager pager;

	protected static Bundle createArguments(ProductItem product, ProductDetailsEnum openedFromScreen, long categoryId) {
		Bundle arguments = new Bundle();		
		arguments.putSerializable("product", product);
		arguments.putSerializable("fromScreen", openedFromScreen);
		arguments.putLong("categoryId", categoryId);
		return arguments;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View result = super.onCreateView(inflater, container, savedInstanceState);

		nonAdvertisableContainer.setLayoutResource(R.layout.p2g_product_details);
		nonAdvertisableContainer.inflate();

		// pager and slideCountLabel stay null until this runs, so setUpPager and updateSlideCount
		// may only be called after this method.
		pager = (ViewPager) result.findViewById(R.id.product_details_pager);
		slideCountLabel = (TextView) result.findViewById(R.id.product_slide_count);

		ImageButton leftButton = (ImageButton) result.findViewById(R.id.product_left_slide);
		ImageButton rightButton = (ImageButton) result.findViewById(R.id.product_right_slide);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected abstract Fragment createFragment(final int position);

	@Override
	public void onPageSelected(final int position) {
		updateSlideCount();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	protected abstract void setTitleForPosition(final int position);

	protected final void setUpPager(final int position) {

		setTitleForPosition(position);
		pagerAdapter = new ProductDetailsBaseFragment$ScreenSlidePagerAdapter(this, getChildFragmentManager());
		pager.setAdapter(pagerAdapter);
		// The listener is attached only after setCurrentItem, so the initial selection fires no
		// onPageSelected. The explicit updateSlideCount at the end covers that case.
		pager.setCurrentItem(position);
		pager.setOnPageChangeListener(this);

		// Negative page margin, converted from dp
		pager.setPageMargin(-(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources()
				.getInteger(R.integer.details_view_pager_margin), getResources().getDisplayMetrics()));

		updateSlideCount();
	}

	@Override
	public void onClick(View view) {
		// ViewPager clamps the index, so pressing left on the first page or right on the last
		// changes nothing.
		if (view.getId() == R.id.product_left_slide) {
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		} else if (view.getId() == R.id.product_right_slide) {
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		}
	}

	protected abstract int getPageCount();

	@Override
	public void onDetailsClosed() {
	}

	protected final void updateSlideCount() {
		// The pager index is zero-based, hence the +1: the third of 7 pages reads as 3 and 7.
		slideCountLabel.setText(String.format(getString(R.string.mcNavigation_productListingProgress_text,
				pager.getCurrentItem() + 1,
				pagerAdapter.getCount())));
	}

	protected final void onProductRemoved() {

		pagerAdapter.notifyDataSetChanged();

		// The host activity closes once the shopping list has no items, whichever list the
		// subclass pages through.
		if (ShoppingListManager.getInstance().items.isEmpty()) {
			getActivity().finish();
		}

	}
}
