/*
 * Shows the user's rewards points by inflating one of two layouts into a ViewStub. The points
 * screen is built from the first reward in the points category of
 * ShoppingListManager.groupRewards(); the zero-points screen is used when that category is absent.
 * On the first resume with the "FeatureRewardsAvailableInSL" feature enabled, it shows a progress
 * dialog and starts a shopping-list sync with this activity passed along. The success,
 * update-success and error callbacks all lead to handleShoppingListError, which closes the dialog
 * and picks the screen. Each screen logs its page view and loads an ad.
 */
package com.altario.p2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.callbacks.ShoppingListDelegate;
import com.altario.p2g.business.callbacks.ShoppingListUpdateDelegate;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.altario.util.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class RewardsPointsActivity extends P2GSlideMainActivity implements
		ShoppingListDelegate, ShoppingListUpdateDelegate {

	/**
	 * Set by showPointsScreen to the first points reward; the link button listener reads it when
	 * tapped.
	 */
	Reward reward;
	/**
	 * Holds the running sum of the point values that showPointsScreen adds, starting from 0 on a
	 * new instance.
	 */
	private double totalPoints;
	/**
	 * Makes onResume start the sync at most once per instance; it is set only when the feature is
	 * enabled.
	 */
	private boolean pointsFetched;
	private ImageView rewardImage;
	private TextView rewardName;
	private TextView rewardDescription;
	private TextView rewardMessage;
	private TextView rewardText;
	private TextView totalAmountView;
	private TextView zeroPointsText;
	private Button linkButton;
	private Button zeroPointsLinkButton;
	private LinearLayout amountContainer;
	private LinearLayout expirationContainer;

	@Override
	public final void handleShoppingListUpdateError() {
		return;
	}

	@Override
	public final int getLayoutResourceId() {
		// No content of its own
		return 0;
	}

	@Override
	public String getMessage() {
		return getString(R.string.signInAlert_rewards_withStore);
	}

	@Override
	public final void handleShoppingListSuccess() {
		// Success reuses the error handler as the single rendering path, which closes the progress
		// dialog and picks the screen from the grouped rewards.
		handleShoppingListError();
	}

	@Override
	public final void handleShoppingListUpdateSuccess() {
		// Takes the same path as handleShoppingListSuccess.
		handleShoppingListError();
	}

	public void onBackPressed() {
		// Back always returns to home, passing whether the side slider is open.
		ActivityUtil.returnToHome(this, isSliderOpen());
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title_bar_title_text))
				.setText(Html.fromHtml(getResources().getText(
						R.string.shoppingList_yourPointsSection).toString()));
		// adPage is inherited state; both screens also pass 3 to loadAd.
		adPage = 3;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The super call always runs first; a long press of MENU is then reported as handled even
		// when super did not handle it.
		boolean superHandledKey = super.onKeyDown(keyCode, event);
		return ((keyCode == KeyEvent.KEYCODE_MENU) && event.isLongPress())
				|| superHandledKey;
	}

	public void onResume() {
		super.onResume();
		// Log this page load to the metrics service
		if (!isFinishing()) {
			Logger.getInstance().log(
					LoggerEventId.PAGE_LOAD,
					"<Name>" + RewardsPointsActivity.class.getSimpleName()
							+ "</Name>");
		}
		// pointsFetched is set only inside the feature check, so with the feature off every resume
		// checks again and nothing is fetched.
		if (!pointsFetched) {
			if (ConfigurationManager.getInstance().isFeatureEnabled(
					"FeatureRewardsAvailableInSL")) {
				ActivityUtil.showProgressDialog(this);
				pointsFetched = true;
				// The progress dialog shown above is closed in handleShoppingListError.
				ShoppingListManager.getInstance().syncAfterSignIn(new Object[]{this});
			}
		}

		// Clears the sign-in resume flag so that only one resume sees it.
		if (SignInManager.getInstance().resumeAfterSignIn) {
			SignInManager.getInstance().resumeAfterSignIn = false;
		}
	}

	@Override
	public final void handleShoppingListError() {
		ActivityUtil.dismissDialogForActivity(this);

		// Only the presence of the points category key decides the screen; the list under that key
		// is not checked here.
		if (ShoppingListManager.getInstance().groupRewards()
				.containsKey(getString(R.string.points_category_name))) {
			showPointsScreen();
		} else {
			showZeroPointsScreen();
		}
	}

	/*********************************************
	 * SCREENS
	 ***********************************************/
	private void showPointsScreen() {
		// Inflate the points screen
		ViewStub stub = (ViewStub) findViewById(R.id.stub);
		// A ViewStub can inflate only once and then leaves the view hierarchy, so one screen can
		// be shown per activity instance.
		stub.setLayoutResource(R.layout.p2g_rewards_screen_points);
		stub.inflate();

		// Takes the first entry under the points category, so that list must be non-empty and hold
		// Reward objects.
		reward = (Reward) ((List) ShoppingListManager.getInstance()
				.groupRewards()
				.get(getString(R.string.points_category_name)))
				.get(0);


		if (reward != null) {

			// Status 0, 1 and 3 each log their own page view and browse event; any other status
			// logs nothing.
			switch (reward.status) {
			case 0:
				Logger.getInstance().logPageView("/BalancesPage");
				// Double-brace initialization: an anonymous HashMap subclass fills in the event
				// id, screen name and "ChainID" configuration value in its initializer.
				Logger.getInstance().dispatch(new HashMap<String, Object>() {
					{
						put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
						put("KeyLotameScreenName","/BalancesPage");
						put("KeyLotameChainId", ConfigurationManager.getInstance().getConfigValue("ChainID"));
					}
				});
				break;

			case 1:
				Logger.getInstance().logPageView("/planning/yourpoints/");
				Logger.getInstance().dispatch(new HashMap<String, Object>() {
					{
						put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
						put("KeyLotameScreenName",
								"/planning/yourpoints/");
						put("KeyLotameChainId", ConfigurationManager.getInstance().getConfigValue("ChainID"));
					}
				});
				break;

			case 3:
				Logger.getInstance().logPageView("/BenefitsPage");
				Logger.getInstance().dispatch(new HashMap<String, Object>() {
					{
						put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
						put("KeyLotameScreenName", "/BenefitsPage");
						put("KeyLotameChainId", ConfigurationManager.getInstance().getConfigValue("ChainID"));
					}
				});
				break;

			default:
				break;
			}
		}

		// Get the views from the layout
		rewardImage = (ImageView) findViewById(R.id.rewards_screen_points_image);
		rewardName = (TextView) findViewById(R.id.rewards_screen_points_name);
		rewardDescription = (TextView) findViewById(R.id.rewards_screen_points_description);
		rewardMessage = (TextView) findViewById(R.id.rewards_screen_points_message);
		rewardText = (TextView) findViewById(R.id.rewards_screen_points_text_string);

		linkButton = (Button) findViewById(R.id.rewards_screen_points_link);
		totalAmountView = (TextView) findViewById(R.id.rewards_screen_points_total_amount);
		amountContainer = (LinearLayout) findViewById(R.id.rewards_screen_points_amount);
		expirationContainer = (LinearLayout) findViewById(R.id.rewards_screen_points_expiration);

		// Set the values to the views
		if (DataUtils.isNullOrEmpty(reward.sku)) {
			// With no sku, the image is hidden and the name and description lose their padding;
			// otherwise Picasso loads the sku string into the image view as the image location.
			rewardImage.setVisibility(View.GONE);
			rewardName.setPadding(0, 0, 0, 0);
			rewardDescription.setPadding(0, 0, 0, 0);
		} else if (!DataUtils.isNullOrEmpty(reward.sku)) {
			Picasso.with(this).load(reward.sku)
					.into(rewardImage, null);
		}

		// Each text view is hidden when its field is null or empty and filled otherwise, in the
		// order name, note, code2 and title.
		if (DataUtils.isNullOrEmpty(reward.getName())) {
			rewardName.setVisibility(View.GONE);
		} else {
			rewardName.setText(reward.getName());
		}
		if (DataUtils.isNullOrEmpty(reward.getNote())) {
			rewardDescription.setVisibility(View.GONE);
		} else {
			rewardDescription.setText(reward.getNote());
		}
		if (DataUtils.isNullOrEmpty(reward.code2)) {
			rewardMessage.setVisibility(View.GONE);
		} else {
			rewardMessage.setText(reward.code2);
		}
		if (DataUtils.isNullOrEmpty(reward.title)) {
			rewardText.setVisibility(View.GONE);
		} else {
			rewardText.setText(reward.title);
		}
		// The link button needs both detail and imageUrl; imageUrl becomes its label, and a tap
		// passes the reward to openRewardBrowser.
		if (!DataUtils.isNullOrEmpty(reward.detail)
				&& !DataUtils.isNullOrEmpty(reward.imageUrl)) {
			linkButton.setText(reward.imageUrl);
			linkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityUtil.openRewardBrowser(
							RewardsPointsActivity.this, reward);
				}
			});
		} else {
			linkButton.setVisibility(View.GONE);
		}

		// Add the points and the expiration dates to the view
		for (int index = 0; index < reward.pointValues.size(); index++) {
			// Each point value adds one right-aligned amount row and one expiration row with its
			// date as MM/dd/yy, so the two containers line up row by row. For example, values 100
			// and 250 add two rows to each container and raise totalPoints by 350.
			TextView amountTextView = new TextView(this);
			amountTextView.setText(DisplayUtils
					.formatAmount(Double.valueOf(reward.pointValues
							.get(index).points)));
			amountTextView.setTextSize(13f);
			amountTextView.setGravity(Gravity.RIGHT);
			amountTextView.setTextColor(getResources().getColor(R.color.black));
			amountContainer.addView(amountTextView);

			TextView expirationTextView = new TextView(this);
			expirationTextView
					.setText(String
							.format(getString(R.string.rewardsScreen_Points_expire_text),
									DateFormatUtils.formatDateWithPattern(
											reward.pointValues.get(index).date,
											"MM/dd/yy", null)));
			expirationTextView.setTextSize(13f);
			expirationTextView.setTextColor(getResources().getColor(R.color.black));
			expirationContainer.addView(expirationTextView);

			totalPoints += Double.valueOf(reward.pointValues
					.get(index).points);
		}

		// Set total points
		totalAmountView.setText(DisplayUtils.formatAmount(totalPoints));

		// Load the ad
		loadAd(3, R.id.rewards_screen_points_ad_linear_layout);
	}

	/**
	 * Logs the zero-points page view, inflates its layout into the same stub, wires the program
	 * link to openZeroPointsDetails, and loads the ad into the same container id as the points
	 * screen.
	 */
	private void showZeroPointsScreen() {

		Logger.getInstance().logPageView("/planning/yourpoints/zero");

		// Inflate the zero pints screen
		ViewStub stub = (ViewStub) findViewById(R.id.stub);
		stub.setLayoutResource(R.layout.p2g_rewards_zero_points);
		stub.inflate();

		// Get the views from the layout
		zeroPointsLinkButton = (Button) findViewById(R.id.rewards_zero_points_program_link);
		zeroPointsText = (TextView) findViewById(R.id.rewards_zero_points_informational_text);

		// Set the button on click listener
		zeroPointsLinkButton.setText(Html.fromHtml(getResources()
				.getText(R.string.rewardsInfoScreen_link_text).toString()));
		zeroPointsLinkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.openZeroPointsDetails(RewardsPointsActivity.this);
			}
		});

		// Set the informational text
		zeroPointsText.setText(Html.fromHtml(getResources()
				.getText(R.string.rewardsInfoScreen_info_text).toString()));

		// Load the ad
		loadAd(3, R.id.rewards_screen_points_ad_linear_layout);
	}

	/**
	 * With a saved retrieval date, it shows cached rewards plus a notice giving the time of the
	 * last retrieval.
	 */
	private void refreshRewards() {
		// Closes the progress dialog first, then renders cached data only if a last retrieval date
		// was saved.
		ActivityUtil.dismissDialogForActivity(this);

		SharedPreferences prefs = DataUtils.getAppPreferences();
		// With a saved date, the cached screen is shown, followed by a no-connection notice that
		// gives that retrieval time.
		if (prefs.contains("LastSlRetrievalDate")) {
			String txt;
			if (ShoppingListManager.getInstance().groupRewards()
					.containsKey(getString(R.string.points_category_name))) {
				showPointsScreen();
			} else {
				showZeroPointsScreen();
			}

			// Create the AlertDialog
			String last = prefs.getString("LastSlRetrievalDate", "");
			// The stored value is parsed twice with the same pattern, once into a short date and
			// once into a 12-hour time with AM/PM, and both fill the notice format.
			String lastDate = DateFormatUtils.reformatDateString(last, "yyyy-MM-dd'T'kk:mm:ss", "M/d/yy");
			String lastHour = DateFormatUtils.reformatDateString(last, "yyyy-MM-dd'T'kk:mm:ss", "h:mm a");
			txt = String.format(getString(R.string.shoppingList_lastRetrievalDate_format), lastDate, lastHour);
			showNoConnectionAlert(null, txt);
		} else {
			// Without a saved date nothing cached is shown, and OK on the non-cancelable alert
			// goes back, which returns to home.
			String txt = getString(R.string.message_connectionError);
			new AlertDialog.Builder(RewardsPointsActivity.this)
					.setMessage(txt)
					.setPositiveButton(R.string.alert_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									onBackPressed();
								}
							}).setCancelable(false).create().show();
		}
	}
}
