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
    protected final int getLayoutResourceId() {
        return R.layout.p2g_clubs;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        ActivityUtil.returnToHome(this, isSliderOpen());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // show loading
        ActivityUtil.showProgressDialog(this);
        setTitleBar(getString(R.string.clubs_title)); // Set Title Bar
        // The launching intent must carry extras, since the trigger string is read from them and
        // used as the fragment tag.
        Bundle extras = getIntent().getExtras();
        openFragment(R.id.clubs_fragment_container, ClubsFragment.newInstance(), false, extras.getString("ClubsTrigger"));
    }
}
