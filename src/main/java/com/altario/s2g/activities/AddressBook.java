/*
 * Lists the user's saved addresses so one can be chosen as the delivery or billing address,
 * depending on the "AddressType" intent extra. onCreate fills the checkout shell's content area
 * with the multi-address layout and builds one row per address in UserManager's address book. Each
 * row is tagged with its list index, and the row whose id matches the current primary (delivery)
 * or secondary (billing) address gets a visible checkbox. A row tap goes through
 * OnAddressClickListener, which reads the index back to find the address, then either returns or
 * saves the choice and moves on. The add-new row opens AddressActivity with the same address type.
 */
package com.altario.s2g.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.s2g.data.Address;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.s2g.business.UserManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressBook extends S2GSlideMainActivity {


    /**
     * The checkout layout is only a shell here: onCreate swaps its inner content for the address
     * list and hides its checkout button.
     */
    @Override
    public final int getLayoutResourceId() {
        return R.layout.s2g_checkout;
    }

    /**
     * Nothing is registered by this screen, so there is nothing to unregister.
     */
    @Override
    protected final void unregisterReceivers() {

    }

    /**
     * Expected to be "delivery" or "billing"; with any other value the list title is left unset,
     * the checkboxes keep their layout default, and a row tap only logs analytics.
     */
    String addressType;
    /**
     * Holds the same list object as UserManager's address book, and row tags index into it, so its
     * order must match the rows; it stays null when there is no address book.
     */
    ArrayList<Address> addresses;

    //region Inner type: onaddressclicklistener
    private class OnAddressClickListener implements android.view.View.OnClickListener {

        /**
         * One listener is created per row, each holding the activity whose addressType and
         * addresses it reads.
         */
        final AddressBook activity;


        OnAddressClickListener(AddressBook parent) {
            super();
            this.activity = parent;
        }

        /**
         * The same analytics event is logged for both address types before branching; the row's
         * Integer tag then selects the address, e.g. the third row has tag 2 and maps to
         * addresses.get(2).
         */
        public void onClick(View v) {
            Logger.getInstance().logAnalytics(
                    new HashMap<String, Object>() {{
                        put("KeyEventCategory", "Step 1 of 4");
                        put("KeyEventAction", "Delivery - Address");
                        put("KeyEventLabel", "Use Existing");
                        put("KeyEventValue", -1);
                    }});
            // If the tapped address is already the primary one, nothing changes and the screen
            // simply closes. Otherwise the delivery instructions are cleared, the address is saved
            // under "AddressShippingID", and the flow moves to FulfillmentInformation.
            if (activity.addressType.equals("delivery")) {
                if (UserManager.getInstance().primaryAddress != null &&
                        UserManager.getInstance().primaryAddress.id.equals(activity.addresses.get((Integer)v.getTag()).id)) {
                    activity.onBackPressed();
                } else {

                    // Clear Delivery Instructions
                    DataUtils.saveUserPreference("", "deliveryInstructions");

                    // Save address to Address Book
                    UserManager.saveAddress(activity.addresses.get((Integer) v.getTag()), "AddressShippingID");

                    // Go to fulfillments page
                    ActivityUtil.launchActivityWithAnimationAndFlags(activity,
                            FulfillmentInformation.class, true, R.anim.slide_out_right, R.anim.slide_in_left, true);
                }
            } else if (activity.addressType.equals("billing")) {
                // Billing mirrors the delivery branch, using secondaryAddress, the
                // "AddressBillingID" key and CheckoutPayment, and leaves delivery instructions
                // untouched.
                if (UserManager.getInstance().secondaryAddress != null &&
                        UserManager.getInstance().secondaryAddress.id.equals(activity.addresses.get((Integer) v.getTag()).id)) {
                    activity.onBackPressed();
                } else {

                    // Save address to Address Book
                    UserManager.saveAddress(activity.addresses.get((Integer) v.getTag()), "AddressBillingID");

                    // Go to checkout/payment page
                    ActivityUtil.launchActivityWithAnimationAndFlags(activity,
                            CheckoutPayment.class, true, R.anim.slide_out_right, R.anim.slide_in_left, true);
                }
            }
        }
    }

    //endregion


    //region Overrides

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide Navbar Buttons
        navBarSearchBtn.setVisibility(View.GONE);
        navBarCartBtn.setVisibility(View.GONE);
        navBarScanBtn.setVisibility(View.GONE);

        // Set Inner Content
        RelativeLayout inflatedContentBody = (RelativeLayout) findViewById(R.id.checkout_inflated_content);

        // Clears whatever the shell put in the content area so that only the address list layout
        // shows.
        inflatedContentBody.removeAllViews();
        getLayoutInflater().inflate(R.layout.s2g_delivery_multi_address, inflatedContentBody);

        // Redefine Title Bar
        TextView titleText = (TextView) findViewById(R.id.title_bar_title_text);
        titleText.setText(getResources().getString(R.string.mcAddressBook_title_text));

        // Get Labels
        TextView listTitle = (TextView) findViewById(R.id.multi_address_list_title);

        // Hide Checkout Button
        RelativeLayout checkoutBtnContainer = (RelativeLayout) findViewById(R.id.checkout_bottom_layout);
        checkoutBtnContainer.setVisibility(View.GONE);

        // Find address type
        this.addressType = getIntent().getExtras().getString("AddressType");

        // Set label texts
        if (this.addressType.equals("delivery")) {
            listTitle.setText(getResources().getString(R.string.mcAddressBook_addressList_delivery_title));
        } else if (this.addressType.equals("billing")) {
            listTitle.setText(getResources().getString(R.string.mcAddressBook_addressList_billing_title));
        }

        // Without an address book no rows are built, and only the add-new row remains usable.
        if(UserManager.getInstance().addressBook != null) {
            this.addresses = UserManager.getInstance().addressBook.addresses;
            LinearLayout listContainer = (LinearLayout) findViewById(R.id.multi_address_list);

            for (int i = 0; i < addresses.size(); i++) {
                // The row is inflated unattached so it can be tagged and styled before it is added
                // to the container below.
                View addressRow = getLayoutInflater().inflate(R.layout.s2g_address_row, listContainer, false);
                addressRow.setOnClickListener(new OnAddressClickListener(this));
                // The tag is the index into addresses that OnAddressClickListener reads back on
                // click.
                addressRow.setTag(i);

                TextView addressText = (TextView) addressRow.findViewById(R.id.address_info_text);
                addressText.setText(UserManager.formatAddress(addresses.get(i)));

                ImageView addressCheckbox = (ImageView) addressRow.findViewById(R.id.address_checkbox);

                // Only the currently selected address of the matching type is marked; INVISIBLE
                // keeps the checkbox's space on the other rows so their text stays aligned.
                if (this.addressType.equals("delivery")) {

                    if (UserManager.getInstance().primaryAddress != null &&
                            UserManager.getInstance().primaryAddress.id.equals(addresses.get(i).id)) {
                        addressCheckbox.setVisibility(View.VISIBLE);
                        // The selected row's text also switches to the title_text color.
                        addressText.setTextColor(getResources().getColor(R.color.title_text));
                    }
                    else {
                        addressCheckbox.setVisibility(View.INVISIBLE);
                    }
                } else if (addressType.equals("billing")) {

                    if (UserManager.getInstance().secondaryAddress != null &&
                            UserManager.getInstance().secondaryAddress.id.equals(addresses.get(i).id)) {
                        addressCheckbox.setVisibility(View.VISIBLE);
                        addressText.setTextColor(getResources().getColor(R.color.title_text));
                    }
                    else {
                        addressCheckbox.setVisibility(View.INVISIBLE);
                    }
                }

                listContainer.addView(addressRow);

                // Only the last row drops its divider; e.g. with three addresses, the row at i ==
                // 2 hides it.
                if (i == addresses.size() - 1) {
                    View addressDivider = addressRow.findViewById(R.id.address_divider);
                    addressDivider.setVisibility(View.GONE);
                }
            }
        }

        RelativeLayout addAddressBtn = (RelativeLayout) findViewById(R.id.multi_address_add_new_address_layout);
        // The activity itself handles this tap in onClick below.
        addAddressBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View sender) {
        // The base class sees every click first; this override acts only on the add-new row.
        super.onClick(sender);

        if (sender.getId() == R.id.multi_address_add_new_address_layout) {
            Logger.getInstance().logAnalytics(
                    new HashMap<String, Object>() {{
                        put("KeyEventCategory", "Step 1 of 4");
                        put("KeyEventAction", "Delivery - Address");
                        put("KeyEventLabel", "Enter New Address");
                        put("KeyEventValue", -1);
                    }});

            Bundle addressBundle = new Bundle();
            // Passes the current address type on, so AddressActivity creates the same kind of
            // address.
            addressBundle.putString("AddressType", this.addressType);

            ActivityUtil.launchActivityWithBundle(this, AddressActivity.class, true,
                    addressBundle, R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * This screen does no slider setup.
     */
    @Override
    public final void setupSlider() {

    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning from AddressActivity logs the page view and the
        // screen-name event again.
        super.onResume();

        // Register new page view
        Logger.getInstance().logPageView("/mcom/checkout/LocationAddress/");
        Logger.getInstance().dispatch(new HashMap<String, Object>() {{
            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
            put("KeyLotameScreenName", "/mcom/checkout/LocationAddress/");
            put("KeyLotameChainId", ConfigurationManager.getInstance().getSetting("ChainID"));
        }});
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Opening the side drawer logs a navigation event under the same step category.
        super.onDrawerOpened(drawerView);

        // Analytics Log
        Logger.getInstance().logAnalytics(
                new HashMap<String, Object>() {{
                    put("KeyEventCategory", "Step 1 of 4");
                    put("KeyEventAction", "Location");
                    put("KeyEventLabel", "Navigation");
                    put("KeyEventValue", -1);
                }});
    }

    //endregion
}
