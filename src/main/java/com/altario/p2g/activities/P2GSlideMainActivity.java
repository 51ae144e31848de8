/*
 * Base class for the slide-menu screens; subclasses supply only the layout. It parses app-event
 * data of the form "key=value&key=value" and routes it either to the ad landing page for a
 * campaign or to recipe details for a recipe id. It also handles the scan button, sets the title
 * text, and keeps a single no-connection alert so repeated calls do not stack dialogs.
 */
package com.altario.p2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.enums.RecipeDetailsEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.common.activities.NavigationActivity;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.business.callbacks.UserRetrieveDelegate;
import com.altario.util.ActivityUtil;

import java.util.HashMap;

public abstract class P2GSlideMainActivity extends NavigationActivity implements UserRetrieveDelegate {
	
	private AlertDialog alertDialog;

	@Override
	public abstract int getLayoutResourceId();

	@Override
	public void onAppEvent(String event, String data) {
		super.onAppEvent(event, data);
		// data must be non-null. E.g. "TargetScreen_key=recipe&TargetID_key=42" gives
		// {TargetScreen_key=recipe, TargetID_key=42}. A piece with no '=', an empty value or a
		// second '=' does not split into exactly two parts and is dropped, and with a duplicate
		// key the last one wins.
		String[] props = data.split("&");
		HashMap<String,String> appEventData = new HashMap<String,String>();
		for( String s:props){
			String[] kv = s.split("=");
			if(kv.length == 2){
				appEventData.put(kv[0],kv[1]);
			}
		}
		String targetScreen = appEventData.get("TargetScreen_key");
		// Without a target screen, an "acid_key" entry implies "product"; otherwise the empty
		// string matches neither branch and nothing is launched.
		if(targetScreen==null){
			if(appEventData.containsKey("acid_key")){
				targetScreen="product";
			}
			else {
				targetScreen="";				
			}
		}
		if(targetScreen.equalsIgnoreCase("product")){
			// Ad campaign target -- log it and open the ad landing page
			if(appEventData.containsKey("acid_key")){

				// Uses the selected store's pseudo-store id, or the configured default when no
				// store is selected.
				String pseudoStore = StoreManager.getInstance().selectedStore != null?StoreManager.getInstance().selectedStore.pseudoStoreId:ConfigurationManager.getInstance().getString("DefaultPseudoStoreID");
				StringBuilder logDataBuilder = new StringBuilder();
				logDataBuilder.append("<PseudoStoreId>").append(pseudoStore).append("</PseudoStoreId>"); 
				// When "ad_origin_key" is absent, StringBuilder appends the text "null" here.
				logDataBuilder.append("<AdOrigin>").append(appEventData.get("ad_origin_key")).append("</AdOrigin>"); 
				logDataBuilder.append("<AdCampaignID>").append(appEventData.get("acid_key")).append("</AdCampaignID>");
				Logger.getInstance().log(LoggerEventId.PLP_LOAD, logDataBuilder.toString());
				Bundle bundle = new Bundle();
				bundle.putString("acid_key", (String) appEventData.get("acid_key"));
				// The origin is put in the bundle only when present, unlike the log line above.
				if(appEventData.containsKey("ad_origin_key")){
					bundle.putString("ad_origin_key", (String) appEventData.get("ad_origin_key"));
				}
				ActivityUtil.launchActivityWithBundle(this, AdLandingPageProductsActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
			}
			else {
				// A product target without a campaign id shows the no-ads alert instead.
				this.showNoAdsAlert();
			}
		}
		else if(targetScreen.equalsIgnoreCase("recipe")){
			// This is a reference to a recipe -- Launch the RecipeDetails view
			String recipeId = appEventData.get("TargetID_key");
			Bundle bundle = new Bundle();
			// Long.parseLong throws NumberFormatException when "TargetID_key" is missing or not
			// numeric.
			bundle.putLong("recipeId", Long.parseLong(recipeId));
			bundle.putSerializable("fromScreen", RecipeDetailsEnum.CAROUSEL);
			ActivityUtil.launchActivityWithBundle(this, RecipeDetailsActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the scan button is handled here beyond the base class; the scan is requested with
		// -1.
		if(v == this.navBarScanBtn){
			logCategoryHeaderGAEvent("Scan");
			onScanRequested(-1);
		}
	}


	public void setTitleBar(String titleBarText){

		TextView title_bar_title_text = (TextView) findViewById(R.id.title_bar_title_text);
		title_bar_title_text.setText(titleBarText);

	}
	
    /**
     * Shows the given message unless an alert is already showing; OK opens the target activity, if any
     */
    public void showNoConnectionAlert(final Class target, String message) {
    	// The field keeps the last dialog; while it is showing, further calls are ignored and
    	// their message is dropped. With a null target, OK only closes the dialog.
    	if( alertDialog == null || !alertDialog.isShowing()){
			alertDialog = new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(R.string.alert_ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					if (target != null) {
						ActivityUtil.launchActivityWithAnimation(P2GSlideMainActivity.this, target, false, R.anim.slide_in_right, R.anim.slide_out_left);	
					}
				}
			}).setCancelable(false).create();
			alertDialog.show();
    	}
	}
}
