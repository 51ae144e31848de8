// Stand-in for appcompat-v7's ActionBarDrawerToggle (served only as an aar): puts a menu button in
// the Toolbar that opens and closes the start drawer of a support-v4 DrawerLayout, and follows the
// drawer's state.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;

    /** The two ids are the open and close descriptions' strings; 0 keeps the default ones. */
    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        // A fixed platform icon, where appcompat draws an animated arrow.
        toolbar.setNavigationIcon(activity.getResources().getDrawable(android.R.drawable.ic_menu_sort_by_size, activity.getTheme()));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        syncState();
    }

    private void toggle() {
        if (drawerLayout.isDrawerVisible(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /** Brings the button in line with the drawer, e.g. after the state was restored. */
    public void syncState() {
        // Fixed English text: the two string ids given to the constructor are ignored, where
        // appcompat uses them.
        toolbar.setNavigationContentDescription(drawerLayout.isDrawerOpen(Gravity.START) ? "Close navigation drawer" : "Open navigation drawer");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    /** The home item toggles the drawer. */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            toggle();
            return true;
        }
        return false;
    }

    /**
     * Empty here; appcompat turns its arrow with the slide offset.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
