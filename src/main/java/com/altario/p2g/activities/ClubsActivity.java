package com.altario.p2g.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.altario.ShopRiteCircular.R;
import com.altario.p2g.fragments.ClubsFragment;
import com.altario.util.ActivityUtil;

/**
 * Back always reports RESULT_OK before returning home.
 */
@SuppressLint("Registered")
public class ClubsActivity extends P2GSlideMainActivity {
    @Override
    public final int getLayoutResourceId() {
        return R.layout.p2g_clubs;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        ActivityUtil.returnToHome(this, isSliderOpen());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // show loading
        ActivityUtil.showProgressDialog(this);
        setTitleBar(getString(R.string.clubs_title)); // Set Title Bar
        // The trigger string from the launching intent is the fragment tag; it is null when the
        // intent carries none.
        openFragment(R.id.clubs_fragment_container, ClubsFragment.newInstance(), false, getIntent().getStringExtra("ClubsTrigger"));
    }
}
