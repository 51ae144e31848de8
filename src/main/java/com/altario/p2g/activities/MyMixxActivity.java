/*
 * Hosts the MyMixx coupon listing fragment under the MyMixx title. It logs a page view on creation
 * and a page-load event on each resume. Back returns to the home screen, passing along whether the
 * slide menu is open.
 */
package com.altario.p2g.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.fragments.CouponsListingMyMixxFragment;
import com.altario.util.ActivityUtil;

@SuppressLint("Registered")
public class MyMixxActivity extends P2GSlideMainActivity {

	/**
	 * Created and opened into my_mixx_main_container in onCreate.
	 */
	CouponsListingMyMixxFragment couponsFragment;

	@Override
	public final int getLayoutResourceId() {
		return R.layout.p2g_my_mixx;
	}
	
    @Override
    public void onBackPressed() {
    	// Back goes through returnToHome with the current slide-menu state instead of the default
    	// back behaviour.
    	ActivityUtil.returnToHome(this, isSliderOpen());
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Logger.getInstance().logPageView("/planning/personalizedhome/");

		couponsFragment = CouponsListingMyMixxFragment.newInstance();
		openFragment(R.id.my_mixx_main_container, couponsFragment, false, null);
		setTitleBar(getString(R.string.homeScreen_mymixx_text));
		
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.getInstance().log(LoggerEventId.PAGE_LOAD, "<Name>" + MyMixxActivity.class.getSimpleName() + "</Name>");
	}
	
}
