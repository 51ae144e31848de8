/*
 * Shows the launch screen while the startup configuration loads, then routes to the first real
 * screen. onCreate resets app state and registers three broadcast receivers, for the display-home,
 * display-welcome and display-select-store actions. Only then does it ask the StartUpManager
 * singleton to fetch the app configuration, so the action that arrives picks the next screen. The
 * home and welcome receivers share the same logging setup and differ only in where they send the
 * user, while the select-store receiver does no logging. The progress bar field is shared by all
 * three receivers and onPause, and the back key is swallowed while the splash is showing.
 */
package com.altario.p2g.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.ShopRiteCircular.R;
import com.altario.common.MWGApp;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.logging.LoggerUtils;
import com.altario.p2g.business.BusinessConstants;
import com.altario.p2g.business.StartUpManager;
import com.altario.p2g.business.StoreManager;
import com.altario.s2g.activities.S2GFeaturedActivity;
import com.altario.s2g.activities.StoreLocator;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.HashMap;

public class SplashActivity extends Activity {
	
	/**
	 * Receivers are kept in fields so that each one can pass all three, including itself, to the
	 * unregister helper from inside onReceive.
	 */
	BroadcastReceiver displayHomeReceiver;
	BroadcastReceiver displayWelcomeReceiver;
	BroadcastReceiver displaySelectStoreReceiver;
	ProgressBar progressBar;
	
	@Override 
	protected void onCreate(Bundle myBundle) {
		super.onCreate(myBundle); 
		MWGApp app = (MWGApp) DataUtils.getAppContext();
		   // Cleared on every creation, before the relaunch check below, so the flag is false even
		   // when this instance finishes straight away.
		   app.initialized = false;
		// Render splash screen view
		setContentView(R.layout.common_launch_screen);
		
		/**
		 * Skip all of the splash screen stuff (gathering config, ads, etc) 
		 * if the app was re-launched from the middle of the activity stack. 
		 */
		if (!isTaskRoot()) {
		    // Only a launcher MAIN intent is dropped here; any other intent reaching a splash that
		    // is not the task root still runs the full startup below.
		    final Intent intent = getIntent();
		    final String intentAction = intent.getAction();
		    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
		        finish();
		        return;
		    }
		}
		
		progressBar = ((ProgressBar)findViewById(R.id.progress_dialog));
		
		// Reset activity-stack and clear any cached data
		ActivityUtil.resetActivityCount();
		ActivityUtil.clearCachedData(this);
		
		displayHomeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each receiver starts by passing all three receivers to
				// ActivityUtil.unregisterReceiver, so the teardown is the same whichever display
				// action arrives.
				ActivityUtil.unregisterReceiver(SplashActivity.this, displayHomeReceiver);
				ActivityUtil.unregisterReceiver(SplashActivity.this, displayWelcomeReceiver);
				ActivityUtil.unregisterReceiver(SplashActivity.this, displaySelectStoreReceiver);
				
				// Hide progress bar
				progressBar.setVisibility(View.GONE);
				
				// A failure to initialise LoggerUtils is only printed; the events below are still
				// logged and navigation still happens.
				try {
					LoggerUtils.getInstance(getApplicationContext()).init(ConfigurationManager.getInstance().getConfiguration());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Log application open event
		      	Logger.getInstance().log(LoggerEventId.APPLICATION_LOAD, null);
		      	// Log as page view
		      	Logger.getInstance().logPageView("/general/splash/");
		      	// Log in Lotame
				Logger.getInstance().dispatch(new HashMap<String, Object>() {{
                    // The map is filled by an instance initialiser of an anonymous HashMap
                    // subclass, and ChainID is read from configuration at the moment of dispatch.
                    put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                    put("KeyLotameScreenName", "/general/splash/");
                    put("KeyLotameChainId", ConfigurationManager.getInstance().getSetting("ChainID"));
                }});
		      	
				// Display select-store activity
				if (StoreManager.getInstance().selectedStore == null && (ConfigurationManager.getInstance().getSetting("StartFromHomeScreen").equalsIgnoreCase(Boolean.toString(false)))) {
					ActivityUtil.launchActivity(SplashActivity.this, StoreLocator.class, true);
					return;
				}
				
				// Display the home-screen
				if (DataUtils.getAppPreferences().getBoolean("OnShop2Grow", false)) {
					ActivityUtil.launchActivityWithAnimationAndFlags(SplashActivity.this, S2GFeaturedActivity.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
				}
				else {
					ActivityUtil.launchActivityWithAnimationAndFlags(SplashActivity.this, HomeActivity.class, true,  R.anim.slide_in_right, R.anim.slide_out_left, true);
				}
			}
		};
		
		displayWelcomeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ActivityUtil.unregisterReceiver(SplashActivity.this, displayHomeReceiver);
				ActivityUtil.unregisterReceiver(SplashActivity.this, displayWelcomeReceiver);
				ActivityUtil.unregisterReceiver(SplashActivity.this, displaySelectStoreReceiver);
				
				// Hide progress bar
				progressBar.setVisibility(View.GONE);
				
				try {
					LoggerUtils.getInstance(getApplicationContext()).init(ConfigurationManager.getInstance().getConfiguration());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Log application open event
		      	Logger.getInstance().log(LoggerEventId.APPLICATION_LOAD, null);
		      	// Log as page view
		      	Logger.getInstance().logPageView("/general/splash/");
		      	// Log in Lotame
				Logger.getInstance().dispatch(new HashMap<String, Object>() {{
                    put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                    put("KeyLotameScreenName", "/general/splash/");
                    put("KeyLotameChainId", ConfigurationManager.getInstance().getSetting("ChainID"));
                }});
		      	
				// Display welcome activity
				if (ConfigurationManager.getInstance().getSetting("StartFromHomeScreen").equalsIgnoreCase(Boolean.toString(false))) {
					ActivityUtil.launchActivity(SplashActivity.this, SignInActivity.class, true);
					return;
				}
				
				// Display the home-screen
				ActivityUtil.launchActivityWithAnimationAndFlags(SplashActivity.this, HomeActivity.class, true,  R.anim.slide_in_right, R.anim.slide_out_left, true);
			}
		};
		
		displaySelectStoreReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ActivityUtil.unregisterReceiver(SplashActivity.this, displayHomeReceiver);
				ActivityUtil.unregisterReceiver(SplashActivity.this, displayWelcomeReceiver);
				ActivityUtil.unregisterReceiver(SplashActivity.this, displaySelectStoreReceiver);
				
				// With "false", a dialog that cannot be cancelled is shown and the progress bar
				// stays visible behind it; only the dialog's OK button moves on, to StoreLocator,
				// and it also finishes the splash.
				if (ConfigurationManager.getInstance().getSetting("StartFromHomeScreen").equalsIgnoreCase(Boolean.toString(false))) {
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SplashActivity.this)
						.setMessage(R.string.message_selectStore)
						.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent intent = new Intent();
								intent.setClass(SplashActivity.this, StoreLocator.class);
								startActivity(intent);
								finish();
							}
						})
						.setCancelable(false);
					alertBuilder.create().show();
				}
				else {
					// Hide progress bar
					progressBar.setVisibility(View.GONE);
					
					ActivityUtil.launchActivityWithAnimationAndFlags(SplashActivity.this, HomeActivity.class, true,  R.anim.slide_in_right, R.anim.slide_out_left, true);
				}
			}
		};
		
		IntentFilter filter1 = new IntentFilter(BusinessConstants.DISPLAY_HOME);
		IntentFilter filter2 = new IntentFilter(BusinessConstants.DISPLAY_WELCOME);
		IntentFilter filter3 = new IntentFilter(BusinessConstants.DISPLAY_SELECT_STORE);
		// Receivers are registered before fetchAppConfig is called below, so a display action sent
		// during the fetch already has a listener.
		registerReceiver(displayHomeReceiver, filter1);
		registerReceiver(displayWelcomeReceiver, filter2);
		registerReceiver(displaySelectStoreReceiver, filter3);
		
		// Make call to fetch application configuration (ads, etc...)
		final StartUpManager manager = StartUpManager.getInstance();
		manager.activity = this;
		manager.fetchAppConfig();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the back key and a long-pressed menu key, so the default
		// handling for them does not run; every other key keeps its default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK || (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress())) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hidden whenever the splash loses the foreground, for example when a launched screen
		// covers it.
		progressBar.setVisibility(View.GONE);
	}
}
