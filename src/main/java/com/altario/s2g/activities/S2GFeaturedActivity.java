/*
 * Shows the featured page. onCreate sets the shared "OnShop2Grow" preference, puts the
 * auto-scrolling ad carousel in the pager area and a quick menu fragment in its container, and
 * hides the title bar. The drawer opens at start only when the launching intent asks for it. On
 * resume, a drawer that is already open is toggled after two seconds.
 */
package com.altario.s2g.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.altario.ShopRiteCircular.R;
import com.altario.s2g.fragments.S2GAdCarouselFragment;
import com.altario.s2g.fragments.S2GQuickMenuFragment;
import com.altario.util.DataUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class represents the featured item page.
 */
public class S2GFeaturedActivity extends S2GSlideMainActivity {
    /**
     * quick menu fragment
     */
    private S2GQuickMenuFragment quickMenuFragment;

    @Override
    public final int getLayoutResourceId() {
        return R.layout.common_featured;
    }

    @Override
    public final void setupSlider() {

    }

    @Override
    public void onBackPressed() {
        // Back does not finish this screen; it shows the navigation alert instead.
        showP2GNavigationAlert();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adPage = 7;
        final SharedPreferences prefs = DataUtils.getAppPreferences();
        // initNavigationControls in the base class reads this flag to show the search, cart and
        // scan buttons. apply writes it in the background.
        prefs.edit().putBoolean("OnShop2Grow", true).apply();
        if(quickMenuFragment==null){
            quickMenuFragment = new S2GQuickMenuFragment();
        }
        openFragment(R.id.home_screen_pager_layout,S2GAdCarouselFragment.startAutoScroll(),false,null);
        openFragment(R.id.quick_menu_container,quickMenuFragment,false,null);
        ((RelativeLayout) findViewById(R.id.title_bar)).setVisibility(View.GONE);
        // Because hasExtra is checked and the default is false, the drawer opens only when the
        // extra is present and true.
        if(getIntent().hasExtra("menuVisible") && getIntent().getBooleanExtra("menuVisible",false)){
            toggleDrawer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isSliderOpen()){
            // toggles the open slider after two seconds
            scrollTimer = new Timer();
            scrollTimer.schedule(new TimerTask(){
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the toggle is posted to the UI
                    // thread, where view changes must happen.
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            toggleDrawer();
                        }
                    });
                }
            }, 2000);
        }
    }
}
