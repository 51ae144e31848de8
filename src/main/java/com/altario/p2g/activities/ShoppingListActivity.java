/*
 * Shopping list screen: onCreate sets the title, looks up the manage button and, on a fresh start,
 * adds the fragment from createFragment under ShoppingListFragment's simple name.
 */
package com.altario.p2g.activities;

import android.os.Bundle;
import android.widget.ImageButton;

import com.altario.ShopRiteCircular.R;
import com.altario.p2g.fragments.ShoppingListFragment;

/**
 * Shopping list screen. It hosts the ShoppingListFragment under its simple class name, which is
 * how ShoppingListManageFragment finds it, in the container that the manage menu is later added
 * to. The title bar's manage button is handed to the fragment through manageListButton.
 */
public class ShoppingListActivity extends P2GSlideMainActivity {

    /**
     * Null until onCreate looks it up.
     */
    public ImageButton manageListButton;

    @Override
    public int getLayoutResourceId() {
        return R.layout.p2g_shopping_list_screen;
    }

    /**
     * The list fragment to show; subclasses pick another starting filter.
     */
    public ShoppingListFragment createFragment() {
        // Subclasses override this rather than onCreate, so the container and tag stay the same
        // for every variant.
        return ShoppingListFragment.newInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleBar(getString(R.string.shoppingList_title_text));
        // Looked up before the fragment is added, since the fragment reads it when its view is
        // created.
        manageListButton = (ImageButton) findViewById(R.id.sl_manage_list_button);

        // After recreation the restored fragment is reused, so no duplicate is stacked.
        if (savedInstanceState == null) {
            // The tag is ShoppingListFragment's simple name even when a subclass returns a
            // subclass of it, so lookups by that name still succeed.
            openFragment(R.id.shopping_list_main_container, createFragment(), false,
                    ShoppingListFragment.class.getSimpleName());
        }
    }
}
