/*
 * Shows the order confirmation after checkout and lets the user save the finished cart as a named
 * list. onCreate fills the order number and email from OrderManager and the app preferences, wires
 * the buttons and the list-name field, and empties the cart's products. Pressing enter or Go in
 * the name field shows a progress dialog, records the call as pending with ServicesApiEntryManager
 * and asks WSManagerCheckoutApi to create the list, with CheckoutManager handling the response.
 * Results come back as broadcasts to the receivers that setupSlider registers on each onResume;
 * each receiver dismisses the progress dialog, then shows the success text or an alert.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Order;
import com.altario.ShopRiteCircular.R;
import com.altario.access.webservice.s2g.apis.WSManagerCheckoutApi;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.CheckoutManager;
import com.altario.s2g.business.OrderManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import java.util.HashMap;

/**
 * Implementing OnEditorActionListener lets the list-name field's enter or Go key start list
 * creation.
 */
public class CheckoutOrderConfirmation extends S2GSlideMainActivity implements TextView.OnEditorActionListener {

	// Member variables
	private Button manageOrdersButton;
	private Button doneButton;
	EditText listNameEditText;
	TextView saveListText;
	TextView saveListSuccessText;
	/**
	 * The three filters are built on the first setupSlider call and reused on later resumes.
	 */
	private IntentFilter listSavedFilter;
	private IntentFilter listErrorFilter;
	private IntentFilter genericErrorFilter;
	
	//Hide the soft keyboard when a touch ends outside the focused text field.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // Focus is read before the touch is dispatched, so the check applies to the field that was
	    // focused when the touch arrived.
	    View v = getCurrentFocus();
	    boolean ret = super.dispatchTouchEvent(ev);
	    
	    if (v instanceof EditText) {
	    	View w = getCurrentFocus();
	        // This holds the focused view's position on screen; it stays at 0,0 when nothing is
	        // focused after dispatch.
	        int scrcoords[] = new int[2];
	        
	        if(w != null)
	        	w.getLocationOnScreen(scrcoords);
	        
	        // Raw screen coordinates are moved into the parent's frame so they can be compared
	        // with getLeft and getRight. For a field at screen x 100 with left 20, a touch at raw
	        // x 50 gives 50 + 20 - 100 = -30, which is below 20, so the touch counts as outside.
	        float x = ev.getRawX() + (w != null ? w.getLeft() : 0) - scrcoords[0];
	        float y = ev.getRawY() + (w != null ? w.getTop() : 0) - scrcoords[1];

	        // Only a finger lift outside the field bounds triggers this, so a touch that ends
	        // inside the field keeps the keyboard open.
	        if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()) ) { 
	        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    	    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
	            DisplayUtils.closeDrawer(getDrawer(), true);
	        }
	    }
	    // The result from super is returned unchanged, so normal touch handling is not affected.
	    return ret;
	}
	
	/**
	 * Gets the layout resource id.
	 */
	@Override
	public final int getLayoutResourceId() {
		return R.layout.s2g_checkout_confirmation;
	}

	/**
	* Registers the receivers for the list creation results.
	*/
	@Override
	public final void setupSlider() {
		// Initialize the receiver.
		if(navReceiver == null)
			navReceiver = new BroadcastReceiver() {
				// navReceiver handles the broadcast that the cart was saved into the new list.
				@Override
			    public void onReceive(Context context, Intent intent) {
					if(intent.getAction().equals(BusinessConstants.ckmPopulateListReady)){
						//repopulate this view 
						listNameEditText.setVisibility(View.GONE);
						saveListText.setVisibility(View.GONE);
						// The success label's layout text is used as a format template, with the
						// typed list name filled in.
						String createList = String.format(saveListSuccessText.getText().toString(), listNameEditText.getText().toString());
						if(createList != null)
							saveListSuccessText.setText(createList);
						saveListSuccessText.setVisibility(View.VISIBLE);
						// This closes the progress dialog that onEditorAction opened.
						ActivityUtil.dismissDialogForActivity(CheckoutOrderConfirmation.this);
					}
			    }
			};
		// Both receivers are built only when null, so repeated onResume calls reuse the same
		// instances.
		if (userReceiver == null) {
			//for errors on createList
			userReceiver = new BroadcastReceiver() {
				@Override
			    public void onReceive(Context context, Intent intent) {
					if(intent.getAction().equals(BusinessConstants.ckmCreateListError)) {
						// A missing code defaults to -1, which goes to the non-409 branch below.
						int code = intent.getIntExtra("Error code", -1);
						ErrorMessage message = (ErrorMessage) intent.getSerializableExtra("Error Message");
						// A 409 conflict means a list with that name already exists; the alert
						// shows the fixed list-exists string.
						if(code == 409) {
							//List already exists
							ActivityUtil.dismissDialogForActivity(CheckoutOrderConfirmation.this);
							if(message == null) {
								message = new ErrorMessage();
								message.message = getString(R.string.mcOrderConfirmationController_listExistsError_message);
							}
							
							new AlertDialog.Builder(CheckoutOrderConfirmation.this)
							.setMessage(getString(R.string.mcOrderConfirmationController_listExistsError_message))
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							}).create()
							.show();
						} else {
							//error not 409
							if(message == null) {
								message = new ErrorMessage();
								message.message = getString(R.string.mcOrderConfirmationController_createListError_message);
							}
							
							ActivityUtil.dismissDialogForActivity(CheckoutOrderConfirmation.this);
							new AlertDialog.Builder(CheckoutOrderConfirmation.this)
							.setMessage(message.message)
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							}).create()
							.show();
						} 
					} else if (intent.getAction().equals(BusinessConstants.ckmPopulateListError)){
						//error from saving a cart to the list we just created.
						@SuppressWarnings("unused")
						int code = intent.getIntExtra("Error code", -1);
						// This error reads its message from the "Message" extra, not the "Error
						// Message" extra used for create errors.
						ErrorMessage message = (ErrorMessage) intent.getSerializableExtra("Message");
						ActivityUtil.dismissDialogForActivity(CheckoutOrderConfirmation.this);
						// Without a message, the alert falls back to the generic connection-error
						// text.
						if(message != null) {
							new AlertDialog.Builder(CheckoutOrderConfirmation.this)
							.setMessage(message.message)
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							}).create()
							.show();
						} else {
							//there was no message found
							new AlertDialog.Builder(CheckoutOrderConfirmation.this)
							.setMessage(getString(R.string.message_genericConnectionError))
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							}).create()
							.show();
						}
					}
			    }
			};
		}
		
		// Each filter matches one action. userReceiver is registered under two filters, which is
		// why its onReceive branches on the action.
		if (listErrorFilter == null)
			listErrorFilter = new IntentFilter(BusinessConstants.ckmCreateListError);
		
		if (listSavedFilter == null)
			listSavedFilter = new IntentFilter(BusinessConstants.ckmPopulateListReady);
		if (genericErrorFilter == null)
			genericErrorFilter = new IntentFilter(BusinessConstants.ckmPopulateListError);
		
		// Registration runs on every setupSlider call; the receivers and filters are the cached
		// instances built above.
		registerReceiver(navReceiver, listSavedFilter);
		registerReceiver(userReceiver, listErrorFilter);
		registerReceiver(userReceiver, genericErrorFilter);
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the drawer and goes to the Featured screen rather than to the earlier
		// checkout screens.
		DisplayUtils.closeDrawer(getDrawer(), true);
		ActivityUtil.launchActivityWithAnimationAndFlags(this, S2GFeaturedActivity.class, true, R.anim.slide_out_right, R.anim.slide_in_left, true);
	}
	
	/**
	 * Handles the click events.
	 */
	@Override
	public void onClick(View v) {
		// Handle the drawer navigation clicks.
		super.onClick(v);
		
		// Handle this activity clicks.
		if(v == doneButton) {
			// Log analytics then launch Featured.
			Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
				put("KeyEventCategory", "Order Confirmation");
				put("KeyEventAction", "Done");
				put("KeyEventLabel", "");
				put("KeyEventValue", -1);
			}});
			ActivityUtil.launchActivityWithAnimationAndFlags(this, S2GFeaturedActivity.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
		} else if(v == manageOrdersButton) {
			// Log analytics then launch Order Listing.
			Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
				put("KeyEventCategory", "Order Confirmation");
				put("KeyEventAction", "Manage Orders");
				put("KeyEventLabel", "");
				put("KeyEventValue", -1);
			}});
			ActivityUtil.launchActivityWithAnimationAndFlags(this, OrderListing.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
		}
	}
	
	/**
	 * Handles the form creation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Do not display the search, scan bar and cart menu buttons.
		this.navBarSearchBtn.setVisibility(View.GONE);
		this.navBarCartBtn.setVisibility(View.GONE);
		this.navBarScanBtn.setVisibility(View.GONE);
		
		// Set the title.
		TextView title = (TextView)findViewById(R.id.title_bar_title_text);
		title.setText(getResources().getString(R.string.mcOrderConfirmationController_title));
		
		// Setup the layout then populate the form.
		TextView orderIdText = (TextView)findViewById(R.id.checkout_order_confirmation_order_id_text);
		// If no order is stored, the order-id and email views keep their layout text.
		Order delivery = OrderManager.getInstance().order;
		if(delivery != null) {
			orderIdText.setText(getResources().getString(R.string.mcOrderConfirmationController_orderNoLabel_text) + delivery.orderId);
			TextView emailText = (TextView)findViewById(R.id.checkout_order_confirmation_email_text);
			// The email label is a format template; the stored user email, with a leading space,
			// fills it, or an empty string if no email is stored.
			emailText.setText(String.format(emailText.getText().toString(), " " + DataUtils.getAppPreferences().getString("UserEmail", "")));
		}
		manageOrdersButton = (Button)findViewById(R.id.checkout_order_confirmation_manage_orders_btn);
		manageOrdersButton.setOnClickListener(this);
		doneButton = (Button)findViewById(R.id.checkout_order_confirmation_done_btn);
		doneButton.setOnClickListener(this);
		listNameEditText = (EditText)findViewById(R.id.checkout_order_confirmation_save_list_editText);
		// Routes the field's editor actions to onEditorAction.
		listNameEditText.setOnEditorActionListener(this);
		saveListText = (TextView)findViewById(R.id.checkout_order_confirmation_save_list_text);
		saveListSuccessText = (TextView)findViewById(R.id.checkout_order_confirmation_save_list_success_text);
		
		//clear the cart products
		CartManager.getInstance().products.clear();
	}

	/**
	 * Handles opening the drawer.
	 */
	@Override
	public void onDrawerOpened(View drawerView) {
		// Log analytics for the drawer.
		Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
			put("KeyEventCategory", "Order Confirmation");
			put("KeyEventAction", "Navigation");
			put("KeyEventLabel", "");
			put("KeyEventValue", -1);
		}});
	}

	/**
	 * A null event (a soft-keyboard action) always passes. A key event passes only on ACTION_DOWN
	 * with Go or Enter. A hardware Enter sends down and then up, so only the down starts a list. A
	 * soft Go with null event also passes.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		//Filter to only handle enter button return 
		if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) &&
				(actionId == EditorInfo.IME_ACTION_GO || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			DisplayUtils.closeDrawer(getDrawer(), true);
			//show progress while the list is created
			ActivityUtil.showProgressDialog(this);
			// The pending call stores the manager's class name, its instance, this method's name
			// and the trimmed list name as its parameters.
			CheckoutManager manager = CheckoutManager.getInstance();
			Object[] params = {listNameEditText.getText().toString().trim()};
			// Register the call with the services API entry manager, then create the list.
			ServicesApiEntryManager.getInstance()
					.setPendingCall(new MethodInfo(manager.getClass().getCanonicalName(), CheckoutManager.instance, DataUtils.getCallerMethodName(), params));
			WSManagerCheckoutApi.getInstance();
			// Both content-type arguments name the shopping-list JSON media type. The outcome
			// comes back only through the broadcasts handled in setupSlider.
			WSManagerCheckoutApi.createList(manager, DataUtils.getServiceUrl("list.lists"), DataUtils.getAuthToken("authorization.token"),
					"application/vnd.altario.shopping-list+json", "application/vnd.altario.shopping-list+json",
					params[0].toString());
			
			// Log analytics for the save cart as list
			Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
				put("KeyEventCategory", "Order Confirmation");
				put("KeyEventAction", "Save Cart as List");
				put("KeyEventLabel", "");
				put("KeyEventValue", -1);
			}});
		}
		// Returning true consumes every editor action, including the ones the filter above
		// ignores.
		return true;
	}
	
	/**
	 * Handles the activity resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Setup the slider receivers.
		setupSlider();

		// Log the page view for analytics.
		Logger.getInstance().logPageView("/mcom/checkout/OrderConfirmation/");

		// Dispatch the event tracking for lotame.
		Logger.getInstance().dispatch(new HashMap<String, Object>() {{
			put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
			put("KeyLotameScreenName", "/mcom/checkout/OrderConfirmation/");
			put("KeyLotameChainId", ConfigurationManager.getInstance().getString("ChainID"));
		}});
	}
}
