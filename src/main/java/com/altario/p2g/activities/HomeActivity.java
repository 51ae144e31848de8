/*
 * Builds the home screen, then marks the app as not in the Shop2Grow section and resets the
 * activity count before the base class runs. After the base setup it starts the ad carousel and
 * shows the MyMixx and weekly-ad entry points only when configuration enables them. It also opens
 * the quick menu and, once for a user who is not signed in, logs the new-user popup and shows the
 * welcome dialog. Each resume logs the planning page view, and if the side drawer is open it is
 * closed two seconds later.
 */
package com.altario.p2g.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.ShopRiteCircular.R;
import com.altario.common.activities.BaseAdCarouselActivity;
import com.altario.common.fragments.WelcomeFragment;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.fragments.QuickMenuFragment;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseAdCarouselActivity {
	
	/**
	 * Read at construction; holds the "OnShop2Grow" and "SignInAlertShown" flags used below.
	 */
	private final SharedPreferences preferences = DataUtils.getAppPreferences();

    @Override
    public void onBackPressed() {
        // Back ends this screen directly instead of using the inherited back handling.
        finish();
    }
    
	@Override
	public final int getLayoutResourceId() {
		return R.layout.p2g_featured;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cleared on every creation of this screen, before the base class's onCreate runs.
		preferences.edit().putBoolean("OnShop2Grow", false).apply();
		ActivityUtil.resetActivityCount();
		super.onCreate(savedInstanceState);

		// loads the AsyncTask class on this thread
		try {
		    // Any failure is swallowed so that screen creation continues either way.
		    Class.forName("android.os.AsyncTask");
		} catch(Throwable ignore) {
		}
		
		// The drawer opens only when the extra is present and true; a missing extra leaves it as
		// the base class set it.
		if(getIntent().hasExtra("menuVisible") && getIntent().getBooleanExtra("menuVisible", false) ) {
			// show the sliding menu
		    toggleDrawer();
		}
		((View)findViewById(R.id.title_bar)).setVisibility(View.GONE);
		adPage = 1;
		setup((ViewPager) findViewById(R.id.ad_view_pager), R.drawable.brandable_welcome_image);
		
		// The MyMixx entry shows only for a non-blank "P2G_MyMixxPosition"; its click goes through
		// checkShoppingListAvailability with MyMixxActivity as the target.
		if(!DataUtils.isBlank(ConfigurationManager.getInstance().getString("P2G_MyMixxPosition"))){
			((View)findViewById(R.id.my_mixx_feature_screen_layout)).setVisibility(View.VISIBLE);
			ImageButton myMixxButton = (ImageButton)findViewById(R.id.home_myMixx_imageButton);
			myMixxButton.setVisibility(View.VISIBLE);
			myMixxButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HomeActivity.this.checkShoppingListAvailability(MyMixxActivity.class);
				}
			});
		}
		// Both feature blocks make the same container visible, so enabling either one shows it.
		if(ConfigurationManager.getInstance().getBoolean("ShowWeeklyAdOnHome")){
			((View)findViewById(R.id.my_mixx_feature_screen_layout)).setVisibility(View.VISIBLE);
			LinearLayout weeklyAdButton = (LinearLayout)findViewById(R.id.home_myMixxCircular_layout);
			weeklyAdButton.setVisibility(LinearLayout.VISIBLE);
			weeklyAdButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no selected store, the circular screen is stored as StoreManager's
					// serviceClass before the store prompt; otherwise it opens at once.
					if (StoreManager.getInstance().selectedStore == null) {
						StoreManager.getInstance().serviceClass = CircularPageViewActivity.class;
						showPleaseSelectStoreAlert();
					} else {
						ActivityUtil.launchActivityWithAnimationAndFlags(HomeActivity.this, CircularPageViewActivity.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
					}
				}
			});
		}
		openFragment(R.id.quick_menu_container, new QuickMenuFragment(), true, null);
		
		// The welcome flag is set to true only after the dialog is shown, so a signed-in user
		// leaves it false and the check runs again on every creation.
		boolean signInAlertShown = preferences.getBoolean("SignInAlertShown", false);
		DataUtils.setNotificationEnabled(true);
		if(!signInAlertShown){
			// The returned instance is discarded; the call is made before the static isSignedIn
			// check.
			SignInManager.getInstance();
			if (!SignInManager.isSignedIn()) {
				Logger.getInstance().logPageView("/general/new user popup/");
				// The double-brace map is an anonymous HashMap subclass filled by its instance
				// initializer.
				Logger.getInstance().dispatch(
					new HashMap<String, Object>() {
						{
							put("KeyEventId",
							LoggerEventId.LOTAME_BROWSE_APP);
							put("KeyLotameScreenName",
							"/general/new user popup/");
							put("KeyLotameChainId", ConfigurationManager
							.getInstance().getString("ChainID"));
						}
					});

				FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
				Fragment prev = getSupportFragmentManager().findFragmentByTag(
					"dialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// Create and show the dialog.
				DialogFragment newFragment = WelcomeFragment
				.newInstance();
				newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				// Shown under the tag "dialog", the same tag looked up just above.
				newFragment.show(getSupportFragmentManager(), "dialog");

				preferences
				.edit()
				.putBoolean("SignInAlertShown", true)
				.apply();
			}
		}
	}
	
	@Override
	public void onResume() {
		// Runs before super.onResume, so it sees the inherited wasSentToBackGround value as it was
		// before the base resume logic.
		DisplayUtils.applyMyMixxPosition(this, ConfigurationManager.getInstance().getInt("P2G_MyMixxPosition"), wasSentToBackGround);
		super.onResume();
		Logger.getInstance().logPageView("/planning/");
		Logger.getInstance().dispatch(
				new HashMap<String, Object>() {
					{
						put("KeyEventId",
								LoggerEventId.LOTAME_BROWSE_APP);
						put("KeyLotameScreenName", "/planning/");
						put("KeyLotameChainId", ConfigurationManager
								.getInstance().getString("ChainID"));
					}
				});
		if (isSliderOpen()) {
			scrollTimer = new Timer(); // closes the drawer after two seconds
			// The TimerTask runs on the timer's thread, so closeDrawer is posted back to the UI
			// thread; scrollTimer is replaced on each resume that finds the drawer open.
			scrollTimer.schedule(new TimerTask() {
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeDrawer();
						}
					});
				}
			}, 2000);
		}
		
	}
}
