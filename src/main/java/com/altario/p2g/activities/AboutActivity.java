/*
 * About screen: the slide-menu base builds the frame from the layout id, and onCreate sets the
 * title and adds the AboutFragment into its container only on a fresh start.
 */
package com.altario.p2g.activities;

import android.os.Bundle;

import com.altario.ShopRiteCircular.R;
import com.altario.p2g.fragments.AboutFragment;
import com.altario.util.ActivityUtil;

/**
 * The About screen in the slide-menu frame; its content is the AboutFragment.
 */
public class AboutActivity extends P2GSlideMainActivity {

    @Override
    public final int getLayoutResourceId() {
        return R.layout.p2g_about;
    }

    @Override
    public void onBackPressed() {
        // Back goes through ActivityUtil.returnToHome, which is told whether the slider is open.
        ActivityUtil.returnToHome(this, isSliderOpen());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleBar(getString(R.string.aboutScreen_title));

        // A restored activity already holds its fragment.
        if (savedInstanceState == null) {
            openFragment(R.id.about_fragment_container, AboutFragment.newInstance(), false, null);
        }
    }
}
