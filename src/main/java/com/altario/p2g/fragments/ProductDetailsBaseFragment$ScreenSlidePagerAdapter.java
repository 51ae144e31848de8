/*
 * Feeds a ProductDetailsBaseFragment's pages to a ViewPager, asking the owning fragment for each
 * page and for the page count.
 */
package com.altario.p2g.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class ProductDetailsBaseFragment$ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        final ProductDetailsBaseFragment fragment;

        public ProductDetailsBaseFragment$ScreenSlidePagerAdapter(ProductDetailsBaseFragment fragment, FragmentManager fm) {
            super(fm);
            this.fragment = fragment;
        }

        @Override
        public final Fragment getItem(int position) {
            return fragment.createFragment(position);
        }

        @Override
        public final int getCount() {
            return fragment.getPageCount();
        }

        @Override
        public final int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged call discard and recreate all pages,
            // so removed products disappear at once.
            return POSITION_NONE;
        }
    }
