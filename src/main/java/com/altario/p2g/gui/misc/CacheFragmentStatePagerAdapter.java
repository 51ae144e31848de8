/*
 * Supplies one CircularPageFragment per CircularPage to a ViewPager. Each fragment is created when
 * the pager asks for it and is given its page, the shared view type and its index.
 * FragmentStatePagerAdapter keeps only the saved state of pages that scroll away and calls getItem
 * again when they return.
 */
package com.altario.p2g.gui.misc;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.altario.CircularData.p2g.data.CircularPage;
import com.altario.CircularData.p2g.data.enums.ViewTypeEnum;
import com.altario.p2g.fragments.CircularPageFragment;

import java.util.List;

public class CacheFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private ViewTypeEnum viewType;

    private List<CircularPage> pages;

    public CacheFragmentStatePagerAdapter(FragmentManager fragmentManager, ViewTypeEnum viewType, List<CircularPage> pages) {
        super(fragmentManager);
        this.viewType = viewType;
        this.pages = pages;
    }

    @Override
    public final Fragment getItem(int index) {
        CircularPageFragment page = new CircularPageFragment();
        page.page = this.pages.get(index);
        page.viewType = viewType;
        page.setPosition(index);
        return page;
    }

    @Override
    public final int getCount() {
        // The count follows the list, which is held by reference.
        return this.pages.size();
    }
}
