/*
 * Screen where the shopper types a free-text item (description, size and quantity) and sends it to
 * the cart. onCreate binds the three fields and sets the quantity to 1. Each onResume logs the
 * page and calls setupSlider, which registers one receiver for the add-to-cart ready action and
 * one for the error action; onPause calls unregisterReceivers. A click on the add button checks
 * the fields, builds a Product, shows a progress dialog and hands the product to CartManager. The
 * outcome comes back only as a broadcast, whose receiver dismisses that dialog and shows a success
 * or error alert.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Product;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CartManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import java.util.HashMap;

public class UserDefined extends S2GSlideMainActivity {
	/**
	 * Built once in setupSlider and reused on every resume; one filter matches the add-to-cart
	 * ready action from BusinessConstants and the other the error action.
	 */
	private IntentFilter addToCartReadyFilter;
	private IntentFilter addToCartErrorFilter;
	/**
	 * The three fields are bound in onCreate, which runs before onResume registers the receivers,
	 * so the success receiver can clear them without a null check.
	 */
	EditText descriptionEditText;	
	EditText sizeEditText;
	EditText quantityEditText;
	

	@Override
	public final int getLayoutResourceId() {
		return R.layout.s2g_user_defined_items;
	}	
	
	/**
	 * The inherited navReceiver and userReceiver fields are created only when null, so repeated
	 * resumes reuse the same instances, while registration itself happens on every call.
	 */
	@Override
	public final void setupSlider() {
		// if the receiver for a successful add to cart has not been created, create it
		if (null == navReceiver) {
			this.navReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// dismiss the loading dialog displayed on the current activity
					ActivityUtil.dismissDialogForActivity(UserDefined.this);
										
					AlertDialog dialog;
					AlertDialog.Builder builder = new AlertDialog.Builder(UserDefined.this);
					dialog = builder.create();
					if (!dialog.isShowing()){
						builder.setMessage(getResources().getString(R.string.cantFindIt_successMessage))
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
						.create().show();
					}
					
					// empty edittexts
					descriptionEditText.setText("");
					// Quantity is cleared too, not reset to the 1 set in onCreate, so the next add
					// is rejected by the blank check until a quantity is typed.
					quantityEditText.setText("");
					sizeEditText.setText("");
					
					descriptionEditText.requestFocus();

					// If the result arrived as a sticky broadcast, removing it keeps the next
					// registerReceiver call in onResume from delivering it again and repeating the
					// alert.
					UserDefined.this.removeStickyBroadcast(intent);
				}
			};
		}

		// if the receiver for a failed add to cart has not been created, create it
		if (null == userReceiver) {
			this.userReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					
					// pull the error message from the intent
					ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");

					// if the error message is null,create a new one and set the message to a default application error
					// message
					if (null == errorMessage) {
						// Covers an intent with no "Error Message" extra; that key must match what
						// the sender puts, or every failure shows this generic text.
						errorMessage = new ErrorMessage();
						errorMessage.message = getResources().getString(R.string.message_addItemsError);
					}

					// dismiss the loading dialog displayed on the current activity
					ActivityUtil.dismissDialogForActivity(UserDefined.this);

							AlertDialog dialog;
							AlertDialog.Builder builder = new AlertDialog.Builder(UserDefined.this);
							dialog = builder.create();
							if (!dialog.isShowing()){
								builder.setMessage(errorMessage.message)
									.setCancelable(false)
									.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									})
									.create().show();
							}
						
					UserDefined.this.removeStickyBroadcast(intent);
				}

			};
		}
		if(addToCartReadyFilter == null){
			addToCartReadyFilter = new IntentFilter(BusinessConstants.cmAddProductToCartReady);
		}
		if(addToCartErrorFilter == null){
			addToCartErrorFilter = new IntentFilter(BusinessConstants.cmAddProductToCartError);
		}
		
		UserDefined.this.registerReceiver(navReceiver,addToCartReadyFilter);
		UserDefined.this.registerReceiver(userReceiver,addToCartErrorFilter);
		
	}
	
	@Override
	public void onClick(View v) {
		// The base class sees every click first; only the add-to-cart button is handled below.
		super.onClick(v);
		
		if(v.getId() == R.id.user_defined_add_to_cart_btn){
			//add analytics event
			Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
				{
					put("KeyEventCategory", "mComm Home Navigation");
					put("KeyEventAction", "Can't Find it");
					put("KeyEventLabel", "Add to Cart");
					put("KeyEventValue", -1);
				}
			});
			
			// if any field is blank, show error
			if(DataUtils.isBlank(descriptionEditText.getText().toString().trim()) || 
					DataUtils.isBlank(sizeEditText.getText().toString().trim()) || 
					DataUtils.isBlank(quantityEditText.getText().toString().trim())){
				// Fields are trimmed before the blank test, so an entry of only spaces counts as
				// missing.
				AlertDialog.Builder builder = new AlertDialog.Builder(UserDefined.this);
					builder.setMessage(getResources().getString(R.string.cantFindIt_allFieldsRequired))
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					})
					.create().show();
			}else if(Integer.parseInt(quantityEditText.getText().toString().trim())== 0){
				// Reached only with all three fields filled; "0" or "00" parses to 0 and gets its
				// own message.
				AlertDialog.Builder builder = new AlertDialog.Builder(UserDefined.this);
					builder.setMessage(getResources().getString(R.string.cantFindIt_quantityMessage))
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.alert_ok), null)
					.create().show();
			}else{
				
				//create product object
				Product userDefined = new Product();
				userDefined.unitPrice = "userdefined";
				// maxQuantity carries the entered count, e.g. " 3 " trims and parses to 3, and the
				// same value is passed as the quantity argument of addProduct.
				userDefined.maxQuantity = Integer.parseInt(quantityEditText.getText().toString().trim());
				// Description and size are trimmed and passed through escapeCharacter with the
				// double-quote character before going into the product.
				userDefined.name = DataUtils.escapeCharacter(descriptionEditText.getText().toString().trim(),'"');
				userDefined.size = DataUtils.escapeCharacter(sizeEditText.getText().toString().trim(),'"');
				
				//call business layer AddProductToCart
				ActivityUtil.showProgressDialog(UserDefined.this);
				// Read-then-write on the shared CartManager counter, done before addProduct starts
				// the request; the progress dialog shown above stays up until one of the two
				// receivers dismisses it.
				CartManager.getInstance().pendingProductRequests = CartManager.getInstance().pendingProductRequests + 1;
				CartManager.getInstance().addProduct(DataUtils.getServiceUrl("cart"), userDefined, userDefined.maxQuantity);
			}	
		} 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//set text for the title bar
		((TextView) findViewById(R.id.title_bar_title_text)).setText(getResources().getString(R.string.cantFindIt_title));
		
		//click listeners for add to cart button
		Button addToCartButton = (Button) findViewById(R.id.user_defined_add_to_cart_btn);
		addToCartButton.setOnClickListener(this);
		
		//bind editTexts objects
		descriptionEditText = (EditText) findViewById(R.id.user_defined_description_editText);
		sizeEditText = (EditText) findViewById(R.id.user_defined_size_editText);
		quantityEditText = (EditText) findViewById(R.id.user_defined_qty_editText);
		
		quantityEditText.setText("1");

 	
		///// Ad banners//////////
		
		loadAd(12, R.id.user_defined_ad_layout);
}

	@Override
	public void onDrawerOpened(View drawerView) {
		// Hides the soft keyboard that the description field may have open when the slide drawer
		// opens.
		DisplayUtils.hideKeyboard(descriptionEditText, this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//unregister 
		this.unregisterReceivers();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Logger.getInstance().logPageView("/mcom/CantFindIt/");
		
		// create LOTAME event
		Logger.getInstance().dispatch(new HashMap<String,Object>() {{
			put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
			put("KeyLotameScreenName", "/mcom/CantFindIt/");
			put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
		}});
		
		// Called last so the receivers are in place each time the screen returns to the
		// foreground.
		setupSlider();
    }
}
