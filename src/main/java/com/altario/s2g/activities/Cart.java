/*
 * Shows the shopping cart as a list of product rows grouped into sections by category, with a
 * footer for substitutions, comments and emptying the cart. Product data lives in CartManager's
 * cart; productsBySection points at that same map, and the helper classes read it and
 * sectionAdapter directly. Requests go out through CartManager, CheckoutManager and the web
 * service APIs. Their results come back as broadcasts routed by Cart$16 and Cart$17, which
 * setupSlider registers and onPause drops through unregisterReceivers. Checkout runs as a chain:
 * proceedToCheckout loads the checkout, the loaded broadcast triggers submitCheckout, the
 * submitted broadcast triggers loadFulfillments, and onFulfillmentsLoaded opens the next screen.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Product;
import com.altario.ShopRiteCircular.R;
import com.altario.access.webservice.s2g.apis.WSManagerCartApi;
import com.altario.access.webservice.s2g.apis.WSManagerCheckoutApi;
import com.altario.common.views.BackAwareEditText;
import com.altario.logging.Logger;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.CheckoutManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.s2g.gui.adapters.ProductListArrayAdapter;
import com.altario.s2g.gui.adapters.SectionedListAdapter;
import com.altario.s2g.gui.delegates.KeyboardDelegate;
import com.altario.s2g.gui.delegates.ProductListingRowDelegate;
import com.altario.s2g.gui.misc.ProductListViewHolder;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class Cart extends S2GSlideMainActivity implements KeyboardDelegate, ProductListingRowDelegate {
	private TextView substitutionsDetails;
	/**
	 * Null until the first populateList. refreshCart uses the null check to choose between a first
	 * build and a rebuild, and onCartEmptied expects it to be set.
	 */
	public SectionedListAdapter sectionAdapter;
	private IntentFilter cartLoadedFilter;
	private IntentFilter cartLoadFailedFilter;
	private IntentFilter cartUpdatedFilter;
	private IntentFilter checkoutLoadedFilter;
	private IntentFilter fulfillmentsLoadedFilter;
	private IntentFilter fulfillmentsLoadFailedFilter;
	private IntentFilter checkoutLoadFailedFilter;
	private IntentFilter checkoutSubmittedFilter;
	/**
	 * Inflated once in onCreate and attached to the list only while the cart has products; it is
	 * removed again when the last section goes.
	 */
	View footerView;
	ImageButton substitutionsButton;
	private IntentFilter substitutionsSetFilter;
	private IntentFilter substitutionsSetFailedFilter;
	private IntentFilter commentsLoadedFilter;
	private IntentFilter commentsSavedFilter;
	private IntentFilter checkoutSubmitFailedFilter;
	private IntentFilter commentsLoadFailedFilter;
    private IntentFilter commentsSaveFailedFilter;
    private IntentFilter emptyCartFailedFilter;
	private IntentFilter cartEmptiedFilter;

	/**
	 * Last substitutions or comments error alert. A new alert of either kind is shown only when
	 * this one is null or no longer showing, so failures that come in a row do not stack alerts.
	 */
	AlertDialog dialog;

	private Button emptyCartButton;
	BackAwareEditText commentsEditText;
	Button checkoutButton;
	RelativeLayout checkoutLayout;
	RelativeLayout notesToolbar;

	/**
	 * Assigned by reference from CartManager's cart.productsByCategory, so removing items or
	 * sections here changes that map too.
	 */
	public Map<String, List<Product>> productsBySection;

	/**
	 * Read when the activity object is constructed; emptyCart takes UserGuid and PseudoStoreId
	 * from it.
	 */
	final SharedPreferences prefs = DataUtils.getAppPreferences();

	@Override
	public final int getLayoutResourceId() {
		return R.layout.s2g_cart;
	}
	
	/**
	 * Builds a fresh adapter with one section per map key. The keys are copied into a list before
	 * sorting, so the map is not touched. Case-insensitive order puts Bakery, dairy and Produce in
	 * that order.
	 */
	private void populateList(Map<String, List<Product>> productMaps) {
		sectionAdapter = new SectionedListAdapter(this);

		ArrayList<String> keys = new ArrayList<>(productMaps.keySet());
		Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);
		for (String key : keys) {
			ProductListArrayAdapter adapter = new ProductListArrayAdapter(this, this, productMaps.get(key), key, this, true);
			sectionAdapter.addSection(key, adapter);
		}

		// The footer is added before setAdapter, an order that platform versions before API 19
		// require. An empty cart gets the empty state and a dimmed, unclickable checkout button
		// instead.
		if(!sectionAdapter.isEmpty()) {
			listView.addFooterView(footerView);
		} else {
			toggleViewVisibility(listView, true);
			DisplayUtils.dimView(this, checkoutButton);
			checkoutButton.setClickable(false);
		}

		listView.setAdapter(sectionAdapter);

		// The same adapter also receives the list's scroll events.
		listView.setOnScrollListener(sectionAdapter);
	}

    /**
     * The first call builds the list, footer and scroll listener through populateList; later calls
     * rebuild through Cart$RefreshCart.
     */
    final void refreshCart(Map<String, List<Product>> productsBySection)
    {
    	if (sectionAdapter == null) {
    		populateList(productsBySection);
    	}
    	else {
    		// The refresh steps run directly on the calling thread.
    		Cart$RefreshCart refreshTask = new Cart$RefreshCart(this);
    		refreshTask.buildList();
    		refreshTask.applyList(null);
    	}
    }

    /**
     * Closes any progress dialog before alerting. The alert cannot be cancelled, so the user must
     * pick Retry (Cart$20 reloads the cart) or Cancel (Cart$19 only closes).
     */
    void showCartLoadError(Intent intent) {
		ActivityUtil.dismissDialogForActivity(this);

		// Falls back to a local string when the broadcast carries no Error Message extra; the
		// other error handlers follow the same pattern with their own strings.
		ErrorMessage errorMessage = (ErrorMessage)intent.getSerializableExtra("Error Message");
		if(null == errorMessage) {
			errorMessage = new ErrorMessage();
			errorMessage.message = getString(R.string.message_getCartError);
		}

		AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
		errorDialog.setMessage(errorMessage.message)
		.setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.alert_retry), new Cart$20(this));
		errorDialog.setNegativeButton(getResources().getString(R.string.alert_cancel), new Cart$19(this));
		AlertDialog getCartAlert = errorDialog.create();
		getCartAlert.show();
    }

    /**
     * Retry in Cart$23 reopens the progress dialog and calls loadFulfillments again; Cancel in
     * Cart$22 only closes.
     */
    void showFulfillmentsLoadError(Intent intent) {
		ActivityUtil.dismissDialogForActivity(this);

		ErrorMessage errorMessage = (ErrorMessage)intent.getSerializableExtra("Error Message");
		if(null == errorMessage) {
			errorMessage = new ErrorMessage();
			errorMessage.message = getString(R.string.message_genericConnectionError);
		}

		AlertDialog.Builder fulfillmentErrorDialog = new AlertDialog.Builder(this);
		fulfillmentErrorDialog.setMessage(errorMessage.message)
		.setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.alert_retry), new Cart$23(this));
		fulfillmentErrorDialog.setNegativeButton(getResources().getString(R.string.alert_cancel), new Cart$22(this));
		AlertDialog fulfillmentsErrorAlert = fulfillmentErrorDialog.create();
		fulfillmentsErrorAlert.show();
    }

    /**
     * Retry in Cart$25 restarts the whole chain at proceedToCheckout rather than repeating one
     * step; Cancel in Cart$24 only closes.
     */
    void showCheckoutLoadError(Intent intent) {
		ActivityUtil.dismissDialogForActivity(this);

		ErrorMessage errorMessage = (ErrorMessage)intent.getSerializableExtra("Error Message");
		if(null == errorMessage) {
			errorMessage = new ErrorMessage();
			errorMessage.message = getString(R.string.message_genericConnectionError);
		}

		AlertDialog.Builder checkoutErrorDialog = new AlertDialog.Builder(this);
		checkoutErrorDialog.setMessage(errorMessage.message)
		.setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.alert_retry), new Cart$25(this));
		checkoutErrorDialog.setNegativeButton(getResources().getString(R.string.alert_cancel), new Cart$24(this));
		AlertDialog checkoutErrorAlert = checkoutErrorDialog.create();
		checkoutErrorAlert.show();
    }

    /**
     * Sends the comment text as a one-element body to the URL stored under comments in the cart's
     * attributes. The text is trimmed and passed through DataUtils.escapeCharacter with the
     * double-quote character. The same body array is recorded as the pending call before the
     * request starts. On success, onCommentsSaved copies the field into cart.cartId.
     */
    void saveComments() {
		CartManager manager = CartManager.getInstance();
		Object[] body = new Object[] {DataUtils.escapeCharacter(commentsEditText.getText().toString().trim(), '"')};
		ServicesApiEntryManager.getInstance().setPendingCall(new MethodInfo(manager.getClass().getCanonicalName(), CartManager.instance, DataUtils.getCallerMethodName(), body));
		WSManagerCartApi.getInstance().putComments(manager, manager.cart.attributes.get("comments"), body, DataUtils.getAuthToken("authorization.token"), "application/vnd.altario.comments+json");
    }

    void showCheckoutSubmitError(Intent intent) {
		// Defaults to -1 when the broadcast has no Error code extra, which leads to the retry
		// branch.
		int statusCode = intent.getIntExtra("Error code", -1);

		ActivityUtil.dismissDialogForActivity(this);

		AlertDialog.Builder serverErrorDialog;

		ErrorMessage errorMessage = (ErrorMessage)intent.getSerializableExtra("Error Message");
		if(null == errorMessage) {
			errorMessage = new ErrorMessage();
			errorMessage.message = getString(R.string.message_genericConnectionError);
		}

		switch(statusCode)
		{
			// A 409 status gets only an OK button, so the user cannot resubmit from this alert.
			case 409:
				serverErrorDialog = new AlertDialog.Builder(this);
				serverErrorDialog.setMessage(errorMessage.message)
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.alert_ok), new Cart$26(this)).create().show();
				break;
			// Any other code, including the -1 default, offers Retry (Cart$28 resubmits behind a
			// progress dialog) and Cancel.
			default:
				serverErrorDialog = new AlertDialog.Builder(this);
				serverErrorDialog.setMessage(errorMessage.message)
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.alert_retry), new Cart$28(this));
				serverErrorDialog.setNegativeButton(getResources().getString(R.string.alert_cancel), new Cart$27(this));
				serverErrorDialog.create().show();
		}
    }

    void emptyCart() {
		// The else branch of the conditional covers the whole replace chain, so a missing service
		// URL becomes an empty string. Example: the template a/{userId}/b/{storeId} with UserGuid
		// u1 and PseudoStoreId 7 becomes a/u1/b/7. A missing preference replaces its placeholder
		// with an empty string.
		String cartUrl = DataUtils.getServiceUrl("cart");
		cartUrl = cartUrl == null ? "" : cartUrl
				.replace("{userId}", prefs.getString("UserGuid", ""))
				.replace("{storeId}", prefs.getString("PseudoStoreId", ""));
		CartManager emptyCartMgr = CartManager.getInstance();
		Object[] body = new Object[] {cartUrl};
		ServicesApiEntryManager.getInstance().setPendingCall(new MethodInfo(emptyCartMgr.getClass().getCanonicalName(), CartManager.instance, DataUtils.getCallerMethodName(), body));
		WSManagerCartApi.getInstance().emptyCart(emptyCartMgr, body[0].toString(), DataUtils.getAuthToken("authorization.token"));
		// Shows the nav-bar spinner, which showEmptyCartError hides again on failure.
		navBarCartBtnProgress.setVisibility(View.VISIBLE);
		CartManager.getInstance().summaryPending = true;
    }

    /**
     * The toggle was flipped before the request went out, so the OK button (Cart$29) flips it
     * back. Unlike the load errors, this handler closes no progress dialog.
     */
    void showSubstitutionsError(Intent intent) {
		ErrorMessage errorMessage = (ErrorMessage)intent.getSerializableExtra("Error Message");
		if(null == errorMessage) {
			errorMessage = new ErrorMessage();
			errorMessage.message = getString(R.string.message_substitutionsError);
		}

		AlertDialog.Builder errorSubstitutionsDialog = new AlertDialog.Builder(this);
		errorSubstitutionsDialog.setMessage(errorMessage.message)
		.setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.alert_ok), new Cart$29(this));

		// Shares the dialog field with showCommentsSaveError. A new alert appears only when none
		// is recorded or the recorded one has closed; otherwise this failure shows nothing.
		if(dialog == null) {
			dialog = errorSubstitutionsDialog.create();
			dialog.show();
		} else if(!dialog.isShowing()) {
			dialog = errorSubstitutionsDialog.create();
			dialog.show();
		}
    }

    /**
     * Retry in Cart$31 calls saveComments again; Cancel in Cart$30 only closes.
     */
    void showCommentsSaveError(Intent intent) {
		ErrorMessage errorMessage = (ErrorMessage)intent.getSerializableExtra("Error Message");
		if(null == errorMessage) {
			errorMessage = new ErrorMessage();
			errorMessage.message = getString(R.string.message_commentsError);
		}

		AlertDialog.Builder postCommentsDialog = new AlertDialog.Builder(this);
		postCommentsDialog.setMessage(errorMessage.message)
		.setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.alert_retry), new Cart$31(this))
		.setNegativeButton(getResources().getString(R.string.alert_cancel), new Cart$30(this));

		if(dialog == null) {
			dialog = postCommentsDialog.create();
			dialog.show();
		} else if(!dialog.isShowing()) {
			dialog = postCommentsDialog.create();
			dialog.show();
		}
    }

    /**
     * Handles the first cart load. It sets the checkout button state from cart.locked, then shows
     * either the empty state or the full list with its subtotal and a checkout request.
     */
    void onCartLoaded() {
		if(CartManager.getInstance().cart.locked) {
			// A locked cart gets a disabled button at alpha 160 of 255, about 63 percent opaque;
			// onCartUpdated and updateCheckoutState use the same rule.
			checkoutButton.setEnabled(false);
			checkoutButton.getBackground().setAlpha(160);
		} else {
			checkoutButton.setEnabled(true);
			checkoutButton.getBackground().setAlpha(255);
		}
		productsBySection = CartManager.getInstance().cart.productsByCategory;
		if(productsBySection.size() == 0)
		{
			toggleViewVisibility(listView, true);
			DisplayUtils.dimView(this, checkoutButton);
			checkoutButton.setClickable(false);
			if(CartManager.getInstance().cart.summary != null)
				subtotalText.setText(getResources().getString(R.string.cartScreen_subtotal_text) + "  " + CartManager.getInstance().cart.summary.subtotal);
			// The progress dialog is closed here only on the empty path; the filled path does not
			// close it in this method.
			ActivityUtil.dismissDialogForActivity(this);
		}
		else
		{
			// populateList builds a new adapter on each call and adds the footer when the cart has
			// products.
			populateList(CartManager.getInstance().cart.productsByCategory);
			if(CartManager.getInstance().cart.summary != null)
			{
				// The nav-bar text size follows the subtotal's length. Up to 9 characters, such as
				// $1,234.56, uses the nine-char size; 10 and 11 characters have their own sizes;
				// longer strings keep the current size.
				if(CartManager.getInstance().cart.summary.subtotal.length() <= 9)
					navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_nine_char));
				else if(CartManager.getInstance().cart.summary.subtotal.length() == 10)
					navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_ten_char));
				else if(CartManager.getInstance().cart.summary.subtotal.length() == 11)
					navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_eleven_char));
				navBarCartBtnText.setText(CartManager.getInstance().cart.summary.subtotal);
				subtotalText.setText(getResources().getString(R.string.cartScreen_subtotal_text) + "  " + CartManager.getInstance().cart.summary.subtotal);
			}
			// Requests checkout details only for a filled cart; the empty path skips this.
			CartManager.getInstance().requestCheckout();
		}
    }

    /**
     * Retry runs emptyCart again through Cart$18, and Cancel has no listener, so it only closes
     * the alert. The spinner that emptyCart showed is hidden here.
     */
    void showEmptyCartError(Intent intent) {
		ErrorMessage errorMessage = (ErrorMessage)intent.getSerializableExtra("Error Message");
		if(null == errorMessage) {
			errorMessage = new ErrorMessage();
			errorMessage.message = getString(R.string.message_133);
		}

		AlertDialog.Builder pqAlertDialog = new AlertDialog.Builder(this);
		pqAlertDialog.setMessage(errorMessage.message)
		.setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.alert_retry), new Cart$18(this));
		pqAlertDialog.setNegativeButton(getResources().getString(R.string.alert_cancel), null);
		AlertDialog pqAlert = pqAlertDialog.create();
		pqAlert.show();
		navBarCartBtnProgress.setVisibility(View.GONE);
    }

    /**
     * Handles a cart change. It clears the nav spinner, resets the checkout button from
     * cart.locked, then either shows the empty state or rebuilds the list.
     */
    void onCartUpdated() {
		navBarCartBtnProgress.setVisibility(View.GONE);
		if(CartManager.getInstance().cart.locked) {
			checkoutButton.setEnabled(false);
			checkoutButton.getBackground().setAlpha(160);
		} else {
			checkoutButton.setEnabled(true);
			checkoutButton.getBackground().setAlpha(255);
		}
		if(CartManager.getInstance().cart.productsByCategory.size() == 0)
		{
			toggleViewVisibility(listView, true);
			DisplayUtils.dimView(this, checkoutButton);
			checkoutButton.setClickable(false);
			ActivityUtil.dismissDialogForActivity(this);
		}
		else
		{
			// Takes the map again by reference before rebuilding, then asks for fresh checkout and
			// comments data.
			productsBySection = CartManager.getInstance().cart.productsByCategory;
			refreshCart(productsBySection);
			CartManager.getInstance().requestCheckout();
			CartManager.getInstance().requestComments();

			// Reverses any empty state that an earlier empty cart left on the list and the
			// checkout button.
			toggleViewVisibility(listView, false);
			DisplayUtils.undimView(this, checkoutButton);
			checkoutButton.setClickable(true);
			if(CartManager.getInstance().cart.summary != null)
			{
				if(CartManager.getInstance().cart.summary.subtotal.length() <= 9)
					navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_nine_char));
				else if(CartManager.getInstance().cart.summary.subtotal.length() == 10)
					navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_ten_char));
				else if(CartManager.getInstance().cart.summary.subtotal.length() == 11)
					navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_eleven_char));
				navBarCartBtnText.setText(CartManager.getInstance().cart.summary.subtotal);
				subtotalText.setText(getResources().getString(R.string.cartScreen_subtotal_text) + "  " + CartManager.getInstance().cart.summary.subtotal);
			}
		}
    }

    /**
     * Chooses the next screen from the number of fulfillment options: two or more open the options
     * screen, and none shows an alert.
     */
    void onFulfillmentsLoaded() {
		ActivityUtil.dismissDialogForActivity(this);
		if(CheckoutManager.getInstance().checkoutParams.size() >= 2)
		{
			ActivityUtil.launchActivityWithAnimation(this, CheckoutFulfillmentOptions.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
		}
		else if(CheckoutManager.getInstance().checkoutParams.size() == 0)
		{
			AlertDialog.Builder fulfillmentsErrorDialog = new AlertDialog.Builder(this);
			fulfillmentsErrorDialog.setMessage(getString(R.string.cartScreen_noFullfilments))
			.setCancelable(false)
			.setPositiveButton(getResources().getString(R.string.alert_ok), new Cart$21(this));
			AlertDialog fulfillmentsErrorAlert = fulfillmentsErrorDialog.create();
			fulfillmentsErrorAlert.show();
		}
		else
		{
			// Exactly one option remains here, so the loop runs once. For pickup or delivery it
			// stores slotKey before opening FulfillmentInformation; any other key opens nothing.
			for(Map.Entry<String,String> entry : CheckoutManager.getInstance().checkoutParams.entrySet())
			{
				String key = entry.getKey();
				if(key.equals("pickup"))
				{
					CheckoutManager.getInstance().slotKey = "pickup";
					ActivityUtil.launchActivityWithAnimation(this, FulfillmentInformation.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
				}
				else if(key.equals("delivery"))
				{
					CheckoutManager.getInstance().slotKey = "delivery";
					ActivityUtil.launchActivityWithAnimation(this, FulfillmentInformation.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		}
    }

    /**
     * Sets the toggle image from the flag after the server accepted the change, then requests
     * comments.
     */
    void onSubstitutionsSet() {
		if (CartManager.getInstance().cart.substitutions.allowSubstitutions)
			substitutionsButton.setImageResource(R.drawable.mcomm_toggle_on);
		else
			substitutionsButton.setImageResource(R.drawable.mcomm_toggle_off);
		CartManager.getInstance().requestComments();
    }

    void onCommentsLoaded() {
		// The comment text is kept in cart.cartId, which onCommentsSaved updates and
		// onKeyboardDismissed restores.
		commentsEditText.setText(CartManager.getInstance().cart.cartId);
		ActivityUtil.dismissDialogForActivity(this);
    }

    void onCommentsSaved() {
		CartManager.getInstance().cart.cartId = commentsEditText.getText().toString();
    }
    
    /**
     * Static, so the receivers and dialog buttons can call it; the fulfillments URL goes to
     * CheckoutManager.submitCheckout as a one-element array.
     */
    static void loadFulfillments() {
		CheckoutManager.getInstance().submitCheckout(new Object[]{DataUtils.getServiceUrl("fulfillments")});
	}

    /**
     * Empties the existing adapter in place instead of rebuilding it, then removes the footer and
     * shows the empty state. sectionAdapter must already have been built.
     */
    void onCartEmptied() {
		SectionedListAdapter adapter = sectionAdapter;
		adapter.sections.clear();
		adapter.headerAdapter.clear();
		listView.removeFooterView(footerView);
		toggleViewVisibility(listView, true);
		DisplayUtils.dimView(this, checkoutButton);
		checkoutButton.setClickable(false);
		sectionAdapter.notifyDataSetChanged();
    }

    /**
     * First step of the checkout chain. The progress dialog stays up until onFulfillmentsLoaded or
     * one of the error handlers closes it.
     */
    final void proceedToCheckout() {
    	ActivityUtil.showProgressDialog(this);
    	CheckoutManager.getInstance().loadCheckout();
    }

    /**
     * A failed comments load only closes the progress dialog and shows no alert.
     */
    void onCommentsLoadFailed() {
		ActivityUtil.dismissDialogForActivity(this);
    }
    
    /**
     * Puts the checkout to the checkout service URL. The pending call is recorded with a null
     * body, since putCheckout takes no body.
     */
    static void submitCheckout() {
    	CheckoutManager manager = CheckoutManager.getInstance();
    	ServicesApiEntryManager.getInstance().setPendingCall(new MethodInfo(manager.getClass().getCanonicalName(), CheckoutManager.instance, DataUtils.getCallerMethodName(), null));
		WSManagerCheckoutApi.getInstance().putCheckout(manager, DataUtils.getServiceUrl("checkout"), DataUtils.getAuthToken("authorization.token"), "application/vnd.altario.checkout+json");
    }

    /**
     * Does nothing here; quantity changes are handled in onProductClicked.
     */
    @Override
    public final void onQuantityChanged(int mode, int arrayId, int resourceId)
    {}

	@Override
	public final void onCategorySelected(final int selection, String section) {
		Bundle parameters = new Bundle();
		// ProductListId is the product's index in CartManager.products, found by indexOf, so it is
		// -1 when the cart's product is not in that list.
		Product selectedProduct = CartManager.getInstance().cart.productsByCategory.get(section).get(selection);
		parameters.putInt("ProductListId", CartManager.getInstance().products.indexOf(selectedProduct));
		parameters.putString("ActivityContent", "ProductDetailsFromCart");
		ActivityUtil.launchActivityWithBundle(this, ProductDetailsFragmentActivity.class, false, parameters, R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public final void onProductClicked(final View v, final ProductListViewHolder holder, final String section, final int selection)
	{
		// Plus button: raises the quantity shown in removeButton by one and sends it to the server
		// after a 500 ms pause.
		if(v.getId() == R.id.browse_product_row_plus_button)
		{
			String upc = productsBySection.get(section).get(selection).upc;
			Logger.getInstance().logAnalytics(new Cart$9(this, upc));
			navBarCartBtnProgress.setVisibility(View.VISIBLE);

			CartManager.getInstance().summaryPending = true;
			productsBySection.get(section).get(selection).maxQuantity = productsBySection.get(section).get(selection).maxQuantity + 1;
			holder.removeButton.setText(Integer.toString(productsBySection.get(section).get(selection).maxQuantity));
			productsBySection.get(section).get(selection).taxable = true;
			holder.statusView.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			// At the max_quantity resource value, the row's decrementButton is disabled and washed
			// out.
			if(productsBySection.get(section).get(selection).maxQuantity == getResources().getInteger(R.integer.max_quantity))
			{
				holder.decrementButton.setEnabled(false);
				holder.decrementButton.getBackground().setAlpha(getResources().getInteger(R.integer.wash_alpha));
			}

			// checked marks a product with no update waiting. The first tap of a burst clears it
			// and counts one pending request. Later taps in the same burst see false and add
			// nothing, and Cart$10 sets it back when it sends.
			if(productsBySection.get(section).get(selection).checked == true)
			{
				productsBySection.get(section).get(selection).checked = false;
				CartManager.getInstance().pendingProductRequests = CartManager.getInstance().pendingProductRequests + 1;
			}

			// Debounce: a cancelled Timer cannot schedule again, so each tap replaces it. Taps at
			// 0, 200 and 400 ms leave only the last task, which sends once at 900 ms.
			holder.timer.cancel();
			holder.timer.purge();
			holder.timer = new Timer();
			holder.timer.schedule(new Cart$10(this, section, selection), 500L);
		}
		else if(v.getId() == R.id.browse_product_row_minus_button)
		{
			navBarCartBtnProgress.setVisibility(View.VISIBLE);
			CartManager.getInstance().summaryPending = true;
			// Above two, a decrement takes the same debounced path as the plus button, with
			// Cart$12 sending the update.
			if(productsBySection != null && productsBySection.get(section).get(selection).maxQuantity > 2)
			{
				String upc = productsBySection.get(section).get(selection).upc;
				Logger.getInstance().logAnalytics(new Cart$11(this, upc));

				productsBySection.get(section).get(selection).maxQuantity = productsBySection.get(section).get(selection).maxQuantity - 1;
				holder.removeButton.setText(Integer.toString(productsBySection.get(section).get(selection).maxQuantity));
				productsBySection.get(section).get(selection).taxable = true;
				holder.statusView.setVisibility(View.INVISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
				// Below the maximum, the decrementButton is enabled again at max_alpha.
				if(productsBySection.get(section).get(selection).maxQuantity < getResources().getInteger(R.integer.max_quantity))
				{
					holder.decrementButton.setEnabled(true);
					holder.decrementButton.getBackground().setAlpha(getResources().getInteger(R.integer.max_alpha));
				}

				if(productsBySection.get(section).get(selection).checked == true)
				{
					productsBySection.get(section).get(selection).checked = false;
					CartManager.getInstance().pendingProductRequests = CartManager.getInstance().pendingProductRequests + 1;
				}

				holder.timer.cancel();
				holder.timer.purge();
				holder.timer = new Timer();
				holder.timer.schedule(new Cart$12(this, section, selection), 500L);
			}
			else if((productsBySection != null ? productsBySection.get(section).get(selection).maxQuantity : 0) == 2)
			{
				// From two to one, the waiting timer is cancelled and the update goes out at once
				// instead of after a pause.
				String upc = productsBySection.get(section).get(selection).upc;
				Logger.getInstance().logAnalytics(new Cart$13(this, upc));
				productsBySection.get(section).get(selection).maxQuantity = productsBySection.get(section).get(selection).maxQuantity - 1;
				holder.removeButton.setText(Integer.toString(productsBySection.get(section).get(selection).maxQuantity));
				productsBySection.get(section).get(selection).taxable = true;
				holder.statusView.setVisibility(View.INVISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);

				holder.timer.cancel();
				holder.timer.purge();
				// checked is not cleared on this path. If it is set, one pending request is
				// counted; if not, it is set here, because no timer task will run to set it.
				if(productsBySection.get(section).get(selection).checked == true)
				{
					CartManager.getInstance().pendingProductRequests = CartManager.getInstance().pendingProductRequests + 1;
				}
				else
				{
					productsBySection.get(section).get(selection).checked = true;
				}

				CartManager.getInstance().updateProduct(new Object[] { productsBySection.get(section).get(selection).extras.get("self"), productsBySection.get(section).get(selection), Integer.valueOf(productsBySection.get(section).get(selection).maxQuantity) });
			}
			else if(productsBySection.get(section).get(selection).maxQuantity == 1)
			{
				// At one, the minus button removes the product from the cart instead of lowering
				// the quantity to zero.
				String upc = productsBySection.get(section).get(selection).upc;
				Logger.getInstance().logAnalytics(new Cart$14(this, upc));
				CartManager.getInstance().pendingProductRequests = CartManager.getInstance().pendingProductRequests + 1;

				// The server removal and the CartManager.products removal both read the row by
				// position, so they must run before the row leaves its section list.
				CartManager.getInstance().removeProduct(new Object[] { productsBySection.get(section).get(selection).extras.get("self"), productsBySection.get(section).get(selection) });
				CartManager.getInstance().products.remove(productsBySection.get(section).get(selection));
				// The last product in a section takes the whole section and its header with it. An
				// adapter left empty also loses the footer and shows the empty state.
				if (productsBySection.get(section).size() > 1) {
					productsBySection.get(section).remove(selection);
				} else {
					productsBySection.remove(section);

					sectionAdapter.sections.remove(section);
					sectionAdapter.headerAdapter.remove(section);

					if(sectionAdapter.isEmpty()) {
						listView.removeFooterView(footerView);
						toggleViewVisibility(listView, true);
						DisplayUtils.dimView(this, checkoutButton);
						checkoutButton.setClickable(false);
					}
				}

				sectionAdapter.notifyDataSetChanged();

				// The cart stays unlocked only while some remaining product has onSale set.
				// Example: remaining products with onSale false and true leave locked false. With
				// no products left, locked becomes true and the checkout button is disabled.
				boolean omniTax = false;
				for (String j : productsBySection.keySet()) {
					for (Product product : productsBySection.get(j)) {
						omniTax = product.onSale ? true : omniTax;
					}
				}
				if(omniTax)
				{
					CartManager.getInstance().cart.locked = false;
				}
				else
				{
					CartManager.getInstance().cart.locked = true;
				}
				updateCheckoutState();
			}
		}
		else if(v.getId() == R.id.browse_product_row_sizes_button)
		{
			// The size choices are the keys of the product's details map, in natural order.
			// getPosition returns -1 for a size not in the list, so nothing is preselected.
			ArrayList<String> itemsArray = new ArrayList<>(productsBySection.get(section).get(selection).details.keySet());
			Collections.sort(itemsArray);
			final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice, itemsArray);
			spinnerArrayAdapter.setDropDownViewResource(R.layout.p2g_spinner_dropdown_item);

			AlertDialog.Builder sizeSelector = new AlertDialog.Builder(this);
			// Choosing an entry runs Cart$15, which switches the product's size and sku.
			sizeSelector.setSingleChoiceItems(spinnerArrayAdapter, spinnerArrayAdapter.getPosition(productsBySection.get(section).get(selection).size), new Cart$15(this, holder, section, selection, spinnerArrayAdapter));
			AlertDialog sizeSelectorDialog = sizeSelector.create();
			sizeSelectorDialog.show();
		}
	}
	
	@Override
	public final void setupSlider()
	{
		// Receivers and filters are created once and reused. Registration runs on every call, both
		// from onCreate and from onResume after onPause has unregistered them.
		if (navReceiver == null) 
		{
			navReceiver = new Cart$16(this);
		}
		
		if (userReceiver == null) 
		{
			userReceiver = new Cart$17(this);
		}
		if(cartLoadedFilter == null) {
			cartLoadedFilter = new IntentFilter(BusinessConstants.CART_LOADED);
		}
		if(cartLoadFailedFilter == null) {
			cartLoadFailedFilter = new IntentFilter(BusinessConstants.CART_LOAD_FAILED);
		}
		if(cartUpdatedFilter == null) {
			cartUpdatedFilter = new IntentFilter(BusinessConstants.CART_UPDATED);
		}
		if(fulfillmentsLoadedFilter == null) {
			fulfillmentsLoadedFilter = new IntentFilter(BusinessConstants.FULFILLMENTS_LOADED);
		}
		if(fulfillmentsLoadFailedFilter == null) {
			fulfillmentsLoadFailedFilter = new IntentFilter(BusinessConstants.FULFILLMENTS_LOAD_FAILED);
		}
		if(checkoutLoadedFilter == null) {
			checkoutLoadedFilter = new IntentFilter(BusinessConstants.CHECKOUT_LOADED);
		}
		if(checkoutLoadFailedFilter == null) {
			checkoutLoadFailedFilter = new IntentFilter(BusinessConstants.CHECKOUT_LOAD_FAILED);
		}
		if(checkoutSubmittedFilter == null) {
			checkoutSubmittedFilter = new IntentFilter(BusinessConstants.CHECKOUT_SUBMITTED);
		}
		if(checkoutSubmitFailedFilter == null) {
			checkoutSubmitFailedFilter = new IntentFilter(BusinessConstants.CHECKOUT_SUBMIT_FAILED);
		}
		if(substitutionsSetFilter == null) {
			substitutionsSetFilter = new IntentFilter(BusinessConstants.SUBSTITUTIONS_SET);
		}
		if(substitutionsSetFailedFilter == null) {
			substitutionsSetFailedFilter = new IntentFilter(BusinessConstants.SUBSTITUTIONS_SET_FAILED);
		}
		if(commentsLoadedFilter == null) {
			commentsLoadedFilter = new IntentFilter(BusinessConstants.COMMENTS_LOADED);
		}
		if(commentsLoadFailedFilter == null) {
			commentsLoadFailedFilter = new IntentFilter(BusinessConstants.COMMENTS_LOAD_FAILED);
		}
		if(commentsSavedFilter == null) {
			commentsSavedFilter = new IntentFilter(BusinessConstants.COMMENTS_SAVED);
		}
		if(commentsSaveFailedFilter == null) {
			commentsSaveFailedFilter = new IntentFilter(BusinessConstants.COMMENTS_SAVE_FAILED);
		}
		if(emptyCartFailedFilter == null) {
			emptyCartFailedFilter = new IntentFilter(BusinessConstants.EMPTY_CART_FAILED);
		}
		if(cartEmptiedFilter == null) {
			cartEmptiedFilter = new IntentFilter(BusinessConstants.CART_EMPTIED);
		}

		// Nine success actions go to navReceiver (Cart$16) and eight failure actions go to
		// userReceiver (Cart$17).
		registerLocalReceiver(navReceiver, cartLoadedFilter);
		registerLocalReceiver(navReceiver, cartUpdatedFilter);
		registerLocalReceiver(navReceiver, fulfillmentsLoadedFilter);
		registerLocalReceiver(navReceiver, checkoutLoadedFilter);
		registerLocalReceiver(navReceiver, checkoutSubmittedFilter);
		registerLocalReceiver(navReceiver, substitutionsSetFilter);
		registerLocalReceiver(navReceiver, commentsLoadedFilter);
		registerLocalReceiver(navReceiver, commentsSavedFilter);
		registerLocalReceiver(navReceiver, cartEmptiedFilter);
		registerLocalReceiver(userReceiver, cartLoadFailedFilter);
		registerLocalReceiver(userReceiver, fulfillmentsLoadFailedFilter);
		registerLocalReceiver(userReceiver, checkoutLoadFailedFilter);
		registerLocalReceiver(userReceiver, checkoutSubmitFailedFilter);
		registerLocalReceiver(userReceiver, substitutionsSetFailedFilter);
		registerLocalReceiver(userReceiver, commentsLoadFailedFilter);
		registerLocalReceiver(userReceiver, commentsSaveFailedFilter);
		registerLocalReceiver(userReceiver, emptyCartFailedFilter);
	}

	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		// From API 33 the registration call takes an export flag. RECEIVER_NOT_EXPORTED keeps
		// other apps from sending to these receivers. Older versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	@Override
	public void onClick(View clickable) {
		// The base class sees every click first; the checks below match only this screen's
		// buttons.
		super.onClick(clickable);
		if(clickable == checkoutButton)
		{
			Logger.getInstance().logAnalytics(new Cart$5(this));

			proceedToCheckout();
		}
		else if(clickable == substitutionsButton)
		{
			Logger.getInstance().logAnalytics(new Cart$6(this));

			// The flag and the image flip before the request goes out. onSubstitutionsSet sets the
			// image from the flag on success, and Cart$29 flips both back after a failure.
			if(CartManager.getInstance().cart.substitutions.allowSubstitutions)
			{
				substitutionsButton.setImageResource(R.drawable.mcomm_toggle_off);
				CartManager.getInstance().cart.substitutions.allowSubstitutions = false;
			}
			else
			{
				substitutionsButton.setImageResource(R.drawable.mcomm_toggle_on);
				CartManager.getInstance().cart.substitutions.allowSubstitutions = true;
			}
			CartManager manager = CartManager.getInstance();
			ServicesApiEntryManager.getInstance().setPendingCall(new MethodInfo(manager.getClass().getCanonicalName(), CartManager.instance, DataUtils.getCallerMethodName(), null));
			// Sends the whole substitutions object to the URL stored under substitutions in the
			// cart's attributes.
			WSManagerCartApi.getInstance().putSubstitutions(manager, manager.cart.attributes.get("substitutions"), manager.cart.substitutions, DataUtils.getAuthToken("authorization.token"), "application/vnd.altario.substitutions+json");
		}
		else if(clickable == substitutionsDetails)
		{
			// The details text opens an alert with the cart's substitutions message and an OK
			// button that has no listener.
			new AlertDialog.Builder(this)
			.setMessage(CartManager.getInstance().cart.substitutions.message)
			.setCancelable(false)
			.setPositiveButton(R.string.alert_ok, null)
			.create().show();
		}
		else if(clickable == emptyCartButton)
		{
			Logger.getInstance().logAnalytics(new Cart$7(this));

			// Asks for confirmation first; only Yes (Cart$8) empties the cart.
			AlertDialog.Builder emptyCartDialog = new AlertDialog.Builder(this);
			emptyCartDialog.setTitle(R.string.cartScreen_emptyCartAlert_title);
			emptyCartDialog.setMessage(R.string.cartScreen_emptyCartAlert_text)
			.setCancelable(false)
			.setPositiveButton(getResources().getString(R.string.alert_yes), new Cart$8(this)).
			setNegativeButton(getResources().getString(R.string.alert_no), null);
			AlertDialog emptyCartAlert = emptyCartDialog.create();
			emptyCartAlert.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final LayoutInflater inflater = LayoutInflater.from(this);
		
		TextView titleTextView = (TextView) findViewById(R.id.title_bar_title_text);
		titleTextView.setText(getResources().getString(R.string.panelView_cart_text));

		// The nav-bar cart button is disabled on this screen.
		navBarCartBtn.setEnabled(false);
		listView = (ListView) findViewById(R.id.cart_list);

		checkoutLayout = (RelativeLayout) findViewById(R.id.cart_proceed_checkout_layout);
		subtotalText = (TextView) findViewById(R.id.cart_proceed_checkout_subtotal);
		checkoutButton = (Button) findViewById(R.id.cart_proceed_checkout_btn);
		checkoutButton.setOnClickListener(this);

		// Inflated with the list as parent for its layout params but not attached; populateList
		// and Cart$RefreshCart add it when there are products.
		footerView = inflater.inflate(R.layout.s2g_cart_list_footer, listView, false);

		RelativeLayout focus = (RelativeLayout) footerView.findViewById(R.id.cart_footer_comments_layout);
		focus.requestFocus();
		emptyCartButton = (Button) footerView.findViewById(R.id.empty_cart);
		emptyCartButton.setOnClickListener(this);
		substitutionsButton = (ImageButton) footerView.findViewById(R.id.cart_footer_allow_substitutions_btn);
		substitutionsButton.setOnClickListener(this);
		substitutionsDetails = (TextView) footerView.findViewById(R.id.cart_footer_allow_substitutions_details);
		substitutionsDetails.setOnClickListener(this);

		commentsEditText = (BackAwareEditText) footerView.findViewById(R.id.cart_footer_comments_editText);
		commentsEditText.setKeyboardDelegate(this);

		// Tapping or focusing the comments field swaps the checkout bar for the notes toolbar; the
		// toolbar's OK button (Cart$3) swaps them back and saves.
		commentsEditText.setOnClickListener(new Cart$1(this));

		commentsEditText.setOnFocusChangeListener(new Cart$2(this));

		notesToolbar = (RelativeLayout) findViewById(R.id.cart_add_notes_toolbar);
		Button okButton = (Button)findViewById(R.id.cart_add_notes_ok_btn);
		okButton.setOnClickListener(new Cart$3(this));

		// Receivers are registered before the cart load below is started.
		setupSlider();

		// While CartManager is already updating, only a progress dialog is shown and no new load
		// starts.
		if(!CartManager.getInstance().updating) {
			handleStoresRetrieveSuccess();
		} else {
			ActivityUtil.showProgressDialog(this);
		}

		statusText = (TextView) findViewById(R.id.receipts_no_content_label);
	}

	@Override
	public void onDrawerClosed(View drawerView)
	{
		// Closing the drawer makes the comments field touchable again and shows the keyboard;
		// opening it does the reverse and restores the checkout bar.
		commentsEditText.setFocusableInTouchMode(true);
		DisplayUtils.showKeyboard(commentsEditText, getApplicationContext());
	}

	@Override
	public void onDrawerOpened(View drawerView)
	{
		commentsEditText.setFocusableInTouchMode(false);
		checkoutLayout.setVisibility(View.VISIBLE);
		notesToolbar.setVisibility(View.GONE);
		DisplayUtils.hideKeyboard(commentsEditText, getApplicationContext());
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Receivers are dropped while the activity is paused; onResume registers them again
		// through setupSlider.
		unregisterReceivers();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		setupSlider();
		refreshHolders();
		// The page view and browse event are sent only when the activity is not finishing.
		if (!isFinishing())
		{
			Logger.getInstance().logPageView("/mcom/Cart/");
			Logger.getInstance().dispatch(new Cart$4(this));
		}
		// authenticated works as a one-shot flag. When it is set, this resume shows a progress
		// dialog, clears the flag and skips the refresh below.
		if(ServicesApiEntryManager.getInstance().authenticated)
		{
			ActivityUtil.showProgressDialog(this);
			ServicesApiEntryManager.getInstance().authenticated = false;
		}
		else
		{
			// Rebuilds only when the list was built before; otherwise onCartLoaded builds it.
			if(sectionAdapter != null)
			refreshCart(CartManager.getInstance().cart.productsByCategory);
			if(CartManager.getInstance().cart.summary != null)
				subtotalText.setText(getResources().getString(R.string.cartScreen_subtotal_text) + "  " + CartManager.getInstance().cart.summary.subtotal);
			updateCheckoutState();
		}
	}
	
	@Override
	public final void onKeyboardDismissed(BackAwareEditText view)
	{
		if(checkoutLayout.getVisibility() != View.VISIBLE)
			checkoutLayout.setVisibility(View.VISIBLE);
		if(notesToolbar.getVisibility() != View.GONE)
			notesToolbar.setVisibility(View.GONE);
		commentsEditText.clearFocus();
		// Resets the text to the value held in cart.cartId, which drops edits not saved with the
		// OK button.
		commentsEditText.setText(CartManager.getInstance().cart.cartId);
	}

	/**
	 * Same lock rule as onCartLoaded and onCartUpdated: locked means disabled at alpha 160,
	 * unlocked means enabled at 255.
	 */
	private void updateCheckoutState()
	{
		if(CartManager.getInstance().cart.locked) {
			checkoutButton.setEnabled(false);
			checkoutButton.getBackground().setAlpha(160);
		} else {
			checkoutButton.setEnabled(true);
			checkoutButton.getBackground().setAlpha(255);
		}
	}

	/**
	 * Shows a progress dialog and loads the cart with false as the only argument. onCreate calls
	 * it, and so does the Retry button on the cart load alert.
	 */
	public final void handleStoresRetrieveSuccess() {
		ActivityUtil.showProgressDialog(this);
		CartManager.getInstance().loadCart(new Object[]{Boolean.valueOf(false)});
	}
}
