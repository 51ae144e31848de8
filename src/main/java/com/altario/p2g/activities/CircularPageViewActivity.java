/*
 * Hosts the circular browser: onCreate opens a cover-browse fragment, and Back first removes a
 * pages-browse fragment, when one is present, before returning home. The title depends on the
 * FeatureCircularPageEnabled configuration value. Each resume logs a page view and dispatches a
 * browse event. The static updatePageZoom helper runs a ZoomOutPageTransformer over the
 * ViewPager's attached children, giving position 0 to the child whose tag matches the current item
 * and position 1 to all others.
 */
package com.altario.p2g.activities;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.p2g.fragments.CircularCoverBrowseFragment;
import com.altario.p2g.fragments.CircularPagesBrowseFragment;
import com.altario.p2g.gui.misc.ZoomOutPageTransformer;
import com.altario.util.ActivityUtil;

public class CircularPageViewActivity extends P2GSlideMainActivity
{
     @TargetApi(11)
     public static void updatePageZoom(ViewPager viewPager)
     {
        for (int i = 0; i < viewPager.getChildCount(); i++)
        {
            View circularPageView = viewPager.getChildAt(i);
            ImageView circularPageImageView = (ImageView)
                    circularPageView.findViewById(R.id.circulars_circularPage_imageView);
            // Each page's image view must carry its page number as an Integer tag; a missing tag
            // makes this unboxing throw.
            int currentPageNumber = ((Integer) circularPageImageView.getTag()).intValue();
            ZoomOutPageTransformer zoomOutPageTransformer = new ZoomOutPageTransformer();

            // With current item 2, children tagged 1, 2 and 3 are transformed with positions 1, 0
            // and 1.
            if (currentPageNumber != viewPager.getCurrentItem())
            {
                zoomOutPageTransformer.transformPage(circularPageView, 1.f);
            }
            else
            {
                zoomOutPageTransformer.transformPage(circularPageView, 0.f);
            }
        }
     }

    @Override
    public final int getLayoutResourceId()
    {
        return R.layout.p2g_circular_page_layout;
    }

    @Override
    public String getMessage() {
        return getString(R.string.signInAlert_shoppingListItem);
    }

    @Override
    public void onBackPressed()
    {
       // Back first pops the back stack while the pages-browse fragment is found, restoring the
       // specials title; only without it does Back leave for home.
       if(getSupportFragmentManager()
               .findFragmentByTag(CircularPagesBrowseFragment.class.getSimpleName())!= null) {
           // we have something in the back stack, so take us back
           getSupportFragmentManager().popBackStack();
           setTitleBar(getString(R.string.mainWindow_tabBar_specialsText));
       }else {
           ActivityUtil.returnToHome(this, isSliderOpen());
       }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The specials title is used only when the value equals "true" ignoring case, so "TRUE"
        // matches; any other value gives the circular title.
        if(ConfigurationManager.getInstance().getValue("FeatureCircularPageEnabled").equalsIgnoreCase(Boolean.toString(Boolean.TRUE))) {
            setTitleBar(getString(R.string.mainWindow_tabBar_specialsText));
        }else {
            setTitleBar(getString(R.string.circularScreen_title));
        }
        openFragment( R.id.circular_page_view_main_container, new CircularCoverBrowseFragment(), false
                  ,CircularCoverBrowseFragment.class.getName());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Logger.getInstance().logPageView("/planning/circular/");
        Logger.getInstance().dispatch(new CircularPageViewActivity$1(this));

    }
}
