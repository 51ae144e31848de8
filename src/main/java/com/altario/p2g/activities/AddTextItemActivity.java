/*
 * Add-text-item screen: onCreate titles the frame and adds AddTextItemFragment only on a fresh
 * start, tagged with its simple class name.
 */
package com.altario.p2g.activities;

import android.os.Bundle;

import com.altario.ShopRiteCircular.R;
import com.altario.p2g.fragments.AddTextItemFragment;

/**
 * Screen for adding a free-text item to the shopping list; the work is done by the hosted
 * AddTextItemFragment.
 */
public class AddTextItemActivity extends P2GSlideMainActivity {

    @Override
    public int getLayoutResourceId() {
        return R.layout.p2g_activity_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleBar(getString(R.string.enterAdditionalItemsScreen_title_text));

        // After recreation the restored fragment is reused, so no duplicate is stacked.
        if (savedInstanceState == null) {
            // The tag is the fragment's simple class name, so findFragmentByTag can find it again.
            openFragment(R.id.fragment_container, AddTextItemFragment.newInstance(), false,
                    AddTextItemFragment.class.getSimpleName());
        }
    }
}
