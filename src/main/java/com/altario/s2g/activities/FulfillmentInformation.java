/*
 * Runs the first checkout step for either a pickup or a delivery order, chosen by
 * CheckoutManager's slotKey. onCreate inflates the matching layout and starts one request: pickup
 * saves fulfillment info at once, while delivery first fetches the address book and then saves
 * fulfillment info for the chosen address's postal code. Results come back as broadcasts to two
 * receivers built in setupSlider. navReceiver handles the ready actions and userReceiver handles
 * the matching errors; each dismisses the progress dialog and updates shared manager state such as
 * primaryAddress, fulfillment and districtOption. onClick reads that state to check a continue tap
 * before it moves on to CheckoutDate.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.s2g.data.Address;
import com.altario.CircularData.s2g.data.DistrictOption;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Fulfillment;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.StoreManager;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CheckoutManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.s2g.business.UserManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.HashMap;

/**
 * Implements OnTouchListener only for the delivery instructions field, which registers itself in
 * showFulfillmentStep(0).
 */
public class FulfillmentInformation extends S2GSlideMainActivity implements View.OnTouchListener {

	private RelativeLayout contentLayout;
	private TextView titleText, stepLabel;
	/**
	 * Bound only when the delivery layout is inflated. The receivers write to it, so onCreate
	 * inflates that layout before it asks for the address book.
	 */
	TextView deliveryLocationText;
	private Button continueButton;
	Button districtsButton;
	// Step shown when the delivery location is tapped: 1 opens the address book, 2 adds a new address
	int deliveryState;
	private RelativeLayout deliveryLocationLayout;
	EditText instructionsInput;
	
	/**
	 * Each filter matches one broadcast action. They are created lazily and reused on later
	 * setupSlider calls.
	 */
	private IntentFilter addressUpdateFilter,
						 addressErrorFilter,
						 checkoutDateFilter,
						 genericErrorFilter,
						 fulfillmentServicesFilter, 
						 fulfillmentErrorFilter;

	@Override
	public final int getLayoutResourceId() {
		// The layout supplies the title bar, the continue button and the checkout_inflated_content
		// container that each step inflates into.
		return R.layout.s2g_checkout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hides the search, cart and scan buttons inherited from the base activity while checkout
		// is under way.
		navBarSearchBtn.setVisibility(View.GONE);
		navBarCartBtn.setVisibility(View.GONE);
		navBarScanBtn.setVisibility(View.GONE);

		contentLayout = (RelativeLayout)findViewById(R.id.checkout_inflated_content);
		// Clears the container so the single inflate in showFulfillmentStep is the only content.
		// Inflating with a root appends views rather than replacing them.
		contentLayout.removeAllViews();
		
		titleText = (TextView)findViewById(R.id.title_bar_title_text);
		stepLabel = (TextView)findViewById(R.id.title_bar_step);

		continueButton = (Button)findViewById(R.id.checkout_continue_btn);
		continueButton.setOnClickListener(this);

		// Clearing the old result makes the delivery continue check treat fulfillment as missing
		// until a fresh result is stored.
		CheckoutManager.getInstance().fulfillment = null;

		// The receivers must be registered before either request below starts, or an early result
		// broadcast would be missed.
		setupSlider();

		// If slotKey is null or holds any other value, no layout is inflated and no request is
		// sent.
		if (CheckoutManager.getInstance().slotKey != null) {
			if (CheckoutManager.getInstance().slotKey.equals("pickup")) {
				showFulfillmentStep(0);
				
				ActivityUtil.showProgressDialog(this);

				// Pickup sends the "pickup" checkout parameter as it stands. The delivery path
				// instead strips placeholders and appends a postal code.
				CheckoutManager.getInstance().saveFulfillmentInfo(new Object[] {CheckoutManager.getInstance().checkoutParams.get("pickup")});
				
				Logger.getInstance().logPageView("/mcom/checkout/Pickup/");
				Logger.getInstance().dispatch(new HashMap<String, Object>() {
					{
						put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
						put("KeyLotameScreenName", "/mcom/checkout/Pickup/");
						put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
					}
				});
			} else if (CheckoutManager.getInstance().slotKey.equals("delivery")) {
				showFulfillmentStep(0);
				
				ActivityUtil.showProgressDialog(this);
				// The outcome arrives as an umAddressBookReady or umAddressBookError broadcast,
				// and both dismiss the progress dialog shown above.
				UserManager.getInstance().fetchAddressBook();
				
				Logger.getInstance().logPageView("/mcom/checkout/Delivery/");
				Logger.getInstance().dispatch(new HashMap<String, Object>() {
					{
						put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
						put("KeyLotameScreenName", "/mcom/checkout/Delivery/");
						put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
					}
				});
			}
		}

	}

	@Override
	public final void setupSlider() {
		// Both receivers are built only once, and later setupSlider calls reuse them.
		if (navReceiver == null) {
			navReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(BusinessConstants.umAddressBookReady)) {

						// With no saved addresses, state 2 sends a tap on the location row to the
						// new-address form. The saved instructions are cleared, and the dialog is
						// dismissed because no fulfillment request follows.
						if (UserManager.getInstance().addressBook.addresses.isEmpty()) {
							deliveryState = 2;
							UserManager.getInstance().primaryAddress = null;
							String instructions = getString(R.string.mcCheckoutLocation_delivery_noAddressInstructions_text);
							deliveryLocationText.setText(instructions);
							DataUtils.saveUserPreference("", "deliveryInstructions");
							ActivityUtil.dismissDialogForActivity(FulfillmentInformation.this);
							
						} else {
							// Picks the primary address in this order: the saved AddressShippingID
							// if it matches an address in the book, otherwise the book's label
							// used as an address id, and no address at all if the label is blank.
							// Every branch sets state 1, so a tap on the location row opens the
							// address book.
							if (DataUtils.getUserPreference("AddressShippingID") != null) {
								SharedPreferences settings = getApplicationContext().getSharedPreferences("user.preferences", MODE_PRIVATE);
								final String addressShippingID = settings.getString("AddressShippingID", null);

								// The id is only checked for presence here; findAddressById then
								// fetches the matching entry.
								boolean found = false;
								for (int i = 0; i < UserManager.getInstance().addressBook.addresses.size(); i++) {
									if (addressShippingID.equals(UserManager.getInstance().addressBook.addresses.get(i).id)) {
										found = true;
										break;
									}
								}
								if (found) {
									deliveryState = 1;
									UserManager.getInstance().primaryAddress = findAddressById(DataUtils.getUserPreference("AddressShippingID"));

									String formattedAddress = UserManager.formatAddress(UserManager.getInstance().primaryAddress);
									deliveryLocationText.setText(formattedAddress);
								} else {
									// The saved id is no longer in the book, so this branch falls
									// back to the label as the sections below do.
									if (DataUtils.isBlank(UserManager.getInstance().addressBook.label)) {
										deliveryState = 1;
										UserManager.getInstance().primaryAddress = null;
										String instructions = getString(R.string.mcCheckoutLocation_delivery_noDefaultAddress_text);
										deliveryLocationText.setText(instructions);
										DataUtils.saveUserPreference("", "deliveryInstructions");
									} else {
										deliveryState = 1;
										UserManager.getInstance().primaryAddress = findAddressById(UserManager.getInstance().addressBook.label);

										String formattedAddress = UserManager.formatAddress(UserManager.getInstance().primaryAddress);
										deliveryLocationText.setText(formattedAddress);
									}
								}
							} else {
								if (DataUtils.isBlank(UserManager.getInstance().addressBook.label)) {
									deliveryState = 1;
									UserManager.getInstance().primaryAddress = null;
									String instructions = getString(R.string.mcCheckoutLocation_delivery_noDefaultAddress_text);
									deliveryLocationText.setText(instructions);
									DataUtils.saveUserPreference("", "deliveryInstructions");
								} else {
									deliveryState = 1;
									UserManager.getInstance().primaryAddress = findAddressById(UserManager.getInstance().addressBook.label);

									String formattedAddress = UserManager.formatAddress(UserManager.getInstance().primaryAddress);
									deliveryLocationText.setText(formattedAddress);
								}
							}

							if (UserManager.getInstance().primaryAddress != null) {
								// The request text is the "delivery" checkout parameter with
								// placeholders removed, followed by the chosen address's postal code; the
								// progress dialog stays up until the fulfillment ready or error
								// broadcast dismisses it.
								StringBuilder addressBuilder = new StringBuilder(DataUtils.removePlaceholders(CheckoutManager.getInstance().checkoutParams.get("delivery")));
								
								addressBuilder.append(UserManager.getInstance().primaryAddress.postalCode);
	
								ActivityUtil.showProgressDialog(FulfillmentInformation.this);
								CheckoutManager.getInstance().saveFulfillmentInfo(new Object[] {addressBuilder});
							} else {
								ActivityUtil.dismissDialogForActivity(FulfillmentInformation.this);
							}
						}

					} else if (intent.getAction().equals(BusinessConstants.ckmFulfillmentInformationReady)) {
						// Pickup shows the fulfillment type in its services view. Delivery reveals
						// its hidden services views and restores the instructions that the
						// continue tap last saved.
						ActivityUtil.dismissDialogForActivity(FulfillmentInformation.this);
						
						Fulfillment fulfillment = CheckoutManager.getInstance().fulfillment;

						if (CheckoutManager.getInstance().slotKey.equals("pickup")) {
							TextView pickupServices = (TextView)findViewById(R.id.checkout_fulfillment_pickup_services);

							pickupServices.setText(fulfillment.type);
						} else if (CheckoutManager.getInstance().slotKey.equals("delivery")) {
							TextView servicesTitle = (TextView)findViewById(R.id.checkout_fulfillment_delivery_services_title);
							TextView services = (TextView)findViewById(R.id.checkout_fulfillment_delivery_services);
							servicesTitle.setVisibility(View.VISIBLE);
							services.setVisibility(View.VISIBLE);

							services.setText(fulfillment.type);
							
							instructionsInput.setText(DataUtils.getUserPreferenceValue("deliveryInstructions"));
						}
						// With no districts, districtOption is null. A later continue tap
						// therefore passes the district check and ends on the ZIP-unavailable
						// alert.
						if (CheckoutManager.getInstance().fulfillment.districts.size() == 0) {
							showAlert(getString(R.string.message_deliveryZIPUnavailable), null);
							CheckoutManager.getInstance().districtOption = null;
						} else {
							// Only the first district is examined here.
							DistrictOption districtOption = CheckoutManager.getInstance().fulfillment.districts.get(0);

							if (districtOption != null) {
								if (CheckoutManager.getInstance().slotKey.equals("delivery")) {
									String title = String.format(getString(R.string.mcCheckoutLocation_delivery_additionalInfo), UserManager.getInstance().primaryAddress.postalCode);

									// An unnamed first district (null or the text "NULL") is
									// renamed to the postal-code title and chosen directly.
									// Otherwise a placeholder named with the title is inserted at
									// index 0 with selected set to true and is chosen. The
									// continue tap rejects a selected option, so the user must
									// pick a real district. Example: named districts [A, B] become
									// [title, A, B].
									if (districtOption.name == null || districtOption.name.equalsIgnoreCase("NULL")) {
										districtOption.name = title;
										CheckoutManager.getInstance().districtOption = districtOption;
									} else {
										DistrictOption newDistrictOption = new DistrictOption();
										newDistrictOption.name = title;
										newDistrictOption.selected = true;
										CheckoutManager.getInstance().fulfillment.districts.add(0, newDistrictOption);
										CheckoutManager.getInstance().districtOption = newDistrictOption;

										showAlert(getString(R.string.mcCheckoutLocation_delivery_additionalInfo_message_text), null);
									}

									// In the example above the size is 3, so the button is shown
									// with the title. A single renamed district gives size 1, and
									// the button stays hidden.
									if (CheckoutManager.getInstance().fulfillment.districts.size() > 1) {
										districtsButton.setVisibility(View.VISIBLE);

										districtsButton.setText(title);
									} else {
										districtsButton.setVisibility(View.GONE);
									}
								} else {
									// Pickup takes the first district as it is, with no renaming
									// and no placeholder.
									CheckoutManager.getInstance().districtOption = districtOption;
								}
							}
						}
					} else if (intent.getAction().equals(BusinessConstants.ckmPutDeliveryAddressReady)) {
						ActivityUtil.dismissDialogForActivity(FulfillmentInformation.this);
						
						// A saved delivery address moves checkout on to the date step.
						ActivityUtil.launchActivityWithAnimation(FulfillmentInformation.this, CheckoutDate.class, false, R.anim.slide_in_right, R.anim.slide_out_left);						
					}
				}
			};
		}

		if (userReceiver == null) {
			userReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(BusinessConstants.umAddressBookError)) {
						// The code is -1 when the broadcast carries no error code extra.
						int error = intent.getIntExtra("Error code", -1);
						UserManager.getInstance().primaryAddress = null;
						
						// A 404 is handled as an empty address book: the same prompt text and
						// state 2 as the ready branch.
						if (error == 404) {
							ActivityUtil.dismissDialogForActivity(FulfillmentInformation.this);
						
							deliveryLocationText.setText(getString(R.string.mcCheckoutLocation_delivery_noAddressInstructions_text));
							deliveryState = 2;
						} else {
							ActivityUtil.dismissDialogForActivity(FulfillmentInformation.this);
							AlertDialog.Builder builder = new AlertDialog.Builder(FulfillmentInformation.this);
							builder.setMessage(getString(R.string.message_genericConnectionError))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									
									ActivityUtil.showProgressDialog(FulfillmentInformation.this);
									UserManager.getInstance().fetchAddressBook();
								}
							})
							.setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						}

					} else if (intent.getAction().equals(BusinessConstants.ckmFulfillmentInformationError)) {
						int error = intent.getIntExtra("Error code", -1);

						// With both values cleared, a continue tap shows CheckoutManager's
						// errorMessage, or the ZIP-unavailable text when it has none.
						CheckoutManager.getInstance().districtOption = null;
						CheckoutManager.getInstance().fulfillment = null;

						ActivityUtil.dismissDialogForActivity(FulfillmentInformation.this);

						// 204 and 404 are read as no service for this address. Any other code
						// shows the broadcast's message, or a default message when none is
						// attached.
						if (error == 204 || error == 404) {
							showAlert(getString(R.string.message_deliveryZIPUnavailable), null);
						} else {
							ErrorMessage errorMessage = (ErrorMessage)intent.getSerializableExtra("Error Message");
							if (errorMessage == null) {
								errorMessage = new ErrorMessage();
								errorMessage.message = getString(R.string.message_connectionAuthorizationError);
							}

							DialogInterface.OnClickListener dialogEvent = null;
							// Only when the error code is missing does the alert's button close
							// this activity; other codes leave the user on the step.
							if (error == -1) {
								dialogEvent = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										FulfillmentInformation.this.finish();
									}
								};
							}
							showAlert(errorMessage.message, dialogEvent);
						}

					} else if (intent.getAction().equals(BusinessConstants.ckmPutDeliveryAddressError)) {
						int error = intent.getIntExtra("Error code", -1);

						ErrorMessage errorMessage = (ErrorMessage)intent.getSerializableExtra("Error Message");
						if (errorMessage == null) {
							errorMessage = new ErrorMessage();
							errorMessage.message = getString(R.string.message_genericConnectionError);
						}

						// Codes 400, 404 and 500 get a plain alert. Any other code, including a
						// missing one, offers a retry that calls saveDeliveryAddress again.
						if (error == 400 || error == 404 || error == 500) {
							ActivityUtil.dismissDialogForActivity(FulfillmentInformation.this);
							showAlert(errorMessage.message, null);
						} else {
							ActivityUtil.dismissDialogForActivity(FulfillmentInformation.this);
							AlertDialog.Builder builder = new AlertDialog.Builder(FulfillmentInformation.this);
							builder.setMessage(errorMessage.message)
							.setCancelable(false)
							.setPositiveButton(getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();

									ActivityUtil.showProgressDialog(FulfillmentInformation.this);									
									CheckoutManager.getInstance().saveDeliveryAddress();
								}
							})
							.setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				}
			};
		}

		if (addressUpdateFilter == null) {
			addressUpdateFilter = new IntentFilter(BusinessConstants.umAddressBookReady);
		}
		
		if (addressErrorFilter == null) {
			addressErrorFilter = new IntentFilter(BusinessConstants.umAddressBookError);
		}

		if (fulfillmentServicesFilter == null) {
			fulfillmentServicesFilter = new IntentFilter(BusinessConstants.ckmFulfillmentInformationReady);
		}
		
		if (fulfillmentErrorFilter == null) {
			fulfillmentErrorFilter = new IntentFilter(BusinessConstants.ckmFulfillmentInformationError);
		}
		
		if (checkoutDateFilter == null) {
			checkoutDateFilter = new IntentFilter(BusinessConstants.ckmPutDeliveryAddressReady);
		}
		
		if (genericErrorFilter == null) {
			genericErrorFilter = new IntentFilter(BusinessConstants.ckmPutDeliveryAddressError);
		}

		// navReceiver receives the three ready actions and userReceiver the three error actions.
		// Each receiver tells them apart by the intent action.
		registerReceiver(navReceiver, addressUpdateFilter);
		registerReceiver(navReceiver, fulfillmentServicesFilter);
		registerReceiver(navReceiver, checkoutDateFilter);
		registerReceiver(userReceiver, addressErrorFilter);
		registerReceiver(userReceiver, fulfillmentErrorFilter);
		registerReceiver(userReceiver, genericErrorFilter);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		
		// Views are matched by identity, so deliveryLocationLayout and districtsButton only match
		// after the delivery layout has been inflated.
		if (view == deliveryLocationLayout) {
			
			// deliveryState is 0 until the address book arrives. Step 0 is the delivery layout
			// already shown, so a tap before then does nothing.
			if (deliveryState != 0) {
				showFulfillmentStep(deliveryState);
			}
			
		} else if (view == continueButton) {

			// Pickup needs no checks before it moves to the date step.
			if (CheckoutManager.getInstance().slotKey.equals("pickup")) {
				
				Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
										put("KeyEventCategory", "Step 1 of 4");
										put("KeyEventAction", "Location");
										put("KeyEventLabel", "Continue");
										put("KeyEventValue", -1);
									}});

				ActivityUtil.launchActivityWithAnimation(FulfillmentInformation.this, CheckoutDate.class, false, R.anim.slide_in_right, R.anim.slide_out_left);						
				
			} else if (CheckoutManager.getInstance().slotKey.equals("delivery")) {
				
				Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
										put("KeyEventCategory", "Step 1 of 4");
										put("KeyEventAction", "Delivery");
										put("KeyEventLabel", "Continue");
										put("KeyEventValue", -1);
									}});

				// Checks run in order: there is an address, a fulfillment result exists, a
				// district is chosen when districts exist, and the choice is not the placeholder.
				// Only then is the address saved.
				if (UserManager.getInstance().primaryAddress == null) {					
					showAlert(getString(R.string.message_enterDeliveryAddress), null);
				} else if (CheckoutManager.getInstance().fulfillment == null) {
					showAlert(CheckoutManager.getInstance().errorMessage == null ? getString(R.string.message_deliveryZIPUnavailable) : CheckoutManager.getInstance().errorMessage.message, null);
				} else if (CheckoutManager.getInstance().fulfillment.districts != null && CheckoutManager.getInstance().fulfillment.districts.size() != 0 && CheckoutManager.getInstance().districtOption == null) {
					showAlert(getString(R.string.message_selectDistrictOption), null);
				} else {
					if (CheckoutManager.getInstance().districtOption == null) {
						showAlert(getString(R.string.message_deliveryZIPUnavailable), null);
					} else {
						if (CheckoutManager.getInstance().districtOption.selected) {
							showAlert(getString(R.string.mcCheckoutLocation_delivery_additionalInfo_message_text), null);
						} else {
							// The trimmed instructions are stored both as a preference, which the
							// ready broadcast restores, and on the primary address before the save
							// request starts.
							DataUtils.saveUserPreference(instructionsInput.getText().toString().trim(), "deliveryInstructions");
							UserManager.getInstance().primaryAddress.instructions = instructionsInput.getText().toString().trim();
							
							ActivityUtil.showProgressDialog(FulfillmentInformation.this);
							CheckoutManager.getInstance().saveDeliveryAddress();
						}
					}
				}
			}
		} else if (view == districtsButton) {
			// The adapter wraps the live districts list, so any placeholder inserted by the ready
			// broadcast appears at index 0.
			final ArrayAdapter<DistrictOption> adapter = new ArrayAdapter<DistrictOption>(FulfillmentInformation.this, android.R.layout.select_dialog_singlechoice, CheckoutManager.getInstance().fulfillment.districts);
			adapter.setDropDownViewResource(R.layout.p2g_spinner_dropdown_item);
			
			// -1 leaves no item checked. The current districtOption is preselected only when the
			// button text differs from the unformatted resource string; indexOf also gives -1 if
			// that option is not in the list.
			int initialPosition = -1;
			if (!districtsButton.getText().toString().equals(getString(R.string.mcCheckoutLocation_delivery_additionalInfo))) {
				initialPosition = CheckoutManager.getInstance().fulfillment.districts.indexOf(CheckoutManager.getInstance().districtOption);
			}

			new AlertDialog.Builder(FulfillmentInformation.this)
			.setSingleChoiceItems(adapter, initialPosition, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int item) {
					// The position is read from the dialog's list view rather than from the item
					// argument, and both the stored option and the button text come from that one
					// position.
					CheckoutManager.getInstance().districtOption = adapter.getItem(((AlertDialog)dialog).getListView().getCheckedItemPosition());

					districtsButton.setText(adapter.getItem(((AlertDialog)dialog).getListView().getCheckedItemPosition()).toString());

					dialog.dismiss();
				}
			}).create().show();
		}
	}

	private void showFulfillmentStep(int step) {
		
		// Passes 1 and 4 as the step numbers for the progress label.
		stepLabel.setText(String.format(getString(R.string.mcNavigation_checkoutProgressLabel_text, 1, 4)));
		
		if (CheckoutManager.getInstance().slotKey.equals("pickup")) {
			// Pickup ignores the step argument and always inflates the store details.
			getLayoutInflater().inflate(R.layout.s2g_checkout_fulfillment_pickup, contentLayout);

			titleText.setText(getString(R.string.mcCheckoutLocation_pickup_title));
			
			TextView title = (TextView)findViewById(R.id.checkout_fulfillment_pickup_location);
			TextView hours = (TextView)findViewById(R.id.checkout_fulfillment_pickup_hours);

			// Store hours use "|" as a separator, and each part is shown on its own line.
			String storeHours = StoreManager.getInstance().selectedStore.hours.replace("|", "\n");

			title.setText(StoreManager.getInstance().selectedStore.name+"\n"+StoreManager.getInstance().selectedStore.address+"\n"+StoreManager.getInstance().selectedStore.city+", "+StoreManager.getInstance().selectedStore.state+", "+StoreManager.getInstance().selectedStore.postalCode);
			hours.setText("Store Hours:\n"+storeHours);
		} else if (CheckoutManager.getInstance().slotKey.equals("delivery")) {
			switch (step) {
			case 0:
				// Step 0 inflates the layout and binds every view the receivers and onClick use.
				// Steps 1 and 2 only launch another activity and leave the layout as it is.
				getLayoutInflater().inflate(R.layout.s2g_checkout_fulfillment_delivery, contentLayout);

				titleText.setText(getString(R.string.mcCheckoutLocation_delivery_title));
				
				deliveryLocationLayout = (RelativeLayout)findViewById(R.id.checkout_delivery_location_layout);					
				deliveryLocationLayout.setOnClickListener(this);

				deliveryLocationText = (TextView)findViewById(R.id.checkout_fulfillment_delivery_location);
				districtsButton = (Button)findViewById(R.id.checkout_delivery_districts_btn);
				districtsButton.setOnClickListener(this);
				instructionsInput = (EditText)findViewById(R.id.checkout_fulfillment_delivery_instructions);
				instructionsInput.setOnTouchListener(this);
				break;
			case 1:
				Bundle addressBookBundle = new Bundle();
				addressBookBundle.putString("AddressType", "delivery");
				ActivityUtil.launchActivityWithBundle(this, AddressBook.class, false, addressBookBundle, R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case 2:
				Bundle addressBundle = new Bundle();
				addressBundle.putString("AddressType", "delivery");
				ActivityUtil.launchActivityWithBundle(this, AddressActivity.class, false, addressBundle, R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			}
		}
	}
	
	/**
	 * A linear search of the shared address book by id that returns the first match, or null if no
	 * address has that id.
	 */
	private static Address findAddressById(String id) {
		for (int i = 0; i < UserManager.getInstance().addressBook.addresses.size(); i++) {
			if (UserManager.getInstance().addressBook.addresses.get(i).id.equals(id)) {
				return UserManager.getInstance().addressBook.addresses.get(i);
			}
		}

		return null;
	}
	
	@Override
	public void onDrawerOpened(View drawerView) {
		// The pickup test calls equals on slotKey itself, while the delivery test calls it on the
		// constant; analytics is logged only for these two values.
		final String slotKey = CheckoutManager.getInstance().slotKey;
		
		if (slotKey.equals("pickup")) {
			Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
				put("KeyEventCategory", "Step 1 of 4");
				put("KeyEventAction", "Pick Up");
				put("KeyEventLabel", "Navigation");
				put("KeyEventValue", -1);
			}});
		} else if ("delivery".equals(slotKey)) {
			Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
				put("KeyEventCategory", "Step 1 of 4");
				put("KeyEventAction", "Delivery");
				put("KeyEventLabel", "Navigation");
				put("KeyEventValue", -1);
			}});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		setupSlider();
		
		// The authenticated flag is used once: it is reset after the dialog is shown, so only the
		// first resume after it is set shows the dialog.
		if (ServicesApiEntryManager.getInstance().authenticated) {
			ActivityUtil.showProgressDialog(this);
			
			ServicesApiEntryManager.getInstance().authenticated = false;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// While the field has text, the parent is told not to intercept touches, so a drag scrolls
		// inside the field rather than the page. ACTION_UP hands interception back. ACTION_MASK
		// strips the pointer index bits before the compare, and returning false lets the EditText
		// handle the event as usual.
		EditText editText = (EditText)view;
		if (!editText.getText().toString().isEmpty()) {
			view.getParent().requestDisallowInterceptTouchEvent(true);
			switch (event.getAction()&MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				view.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return false;
	}
	
}
