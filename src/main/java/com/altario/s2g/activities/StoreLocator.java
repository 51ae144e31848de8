package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.Optional;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.activities.BaseLocationActivity;
import com.altario.p2g.activities.RegisterActivity;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.business.callbacks.StoresRetrieveDelegate;
import com.altario.p2g.gui.misc.MovingBar;
import com.altario.s2g.fragments.MapFragment;
import com.altario.s2g.fragments.StoreLocatorListingFragment;
import com.altario.s2g.gui.misc.StoreListingListener;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import icepick.Icepick;

import java.util.Locale;

/**
 * <b>Module Description:</b> Store locator main activity providing user interface to find stores
 * displayed in both, list and map views. A search field at top can be used to find stores by zip code
 * or city, state while a current location button can be used to find stores near current location.
 * A slider can be used to adjust/set the radius of search used to find the stores, every
 * time the slider is set the stores are refetched with new radius as filter.
 */
public class StoreLocator extends BaseLocationActivity implements StoresRetrieveDelegate {

    /**
     * search field to input the zip code or city, state text
     */
    @InjectView(R.id.storeLocator_enterZip_editText)
    EditText searchEditText;
    /**
     * navigation bar button showing the list
     */
    @InjectView(R.id.storeLocator_list_button)
    Button navBarStoreLocatorListButton;
    /**
     * navigation bar button showing the map
     */
    @InjectView(R.id.storeLocator_map_button)
    Button navBarStoreLocatorMapButton;
    /**
     * wrapper layout for the slider
     */
    @InjectView(R.id.storeLocator_dragRadiusLayout_linearLayout)
    MovingBar storeLocatorBar;
    /**
     * radius slider
     */
    @InjectView(R.id.storeLocator_changeRadius_seekBar)
    @Optional
    SeekBar rangeSeekBar;
    /**
     * store map display fragment
     */
    private Fragment mapFragment;
    /**
     * store list display fragment
     */
    Fragment listFragment;
    /**
     * falg to signal whether search was done using device location
     */
    boolean searchDoneByCurrentLocation;
    /**
     * error (informational) alert dialog
     */
    private AlertDialog errorDialog;

    /**
     * Hides the soft keyboard when the drawer opens; the null check covers a drawer callback
     * arriving before view injection has run.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        if (null != searchEditText) {
            //hiding keyboard on sliding menu open
            DisplayUtils.hideKeyboard(searchEditText, getApplicationContext());
        }
    }

    /**
     * Instantiates the store locator and sets up view by performing following tasks:
     * 1. Injects the views of the template: {@link R.layout#common_store_locator}
     * 2. Retrieve reference of retained dialog if any for success/error messages
     * 3. Hides the default navigation bar buttons and the top title bar
     * 4. Displays the layout bottom navigation bar
     * 5. Sets initial state of nav bar button as on list fragment
     * 6. Initializes radius slider and its text view showing state updated on change
     * 7. Finally sets the delegate on moving bar and opens the list fragment in
     * {@link R.id#store_locator_main_container}.
     *
     * @param savedInstanceState the saved instance state bundle
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inject views
        ButterKnife.inject(this);
        // Restores searchDoneByCurrentLocation after injection, so an error callback after
        // rotation still knows which kind of search was made.
        Icepick.restoreInstanceState(this, savedInstanceState);

        navBarSearchBtn.setVisibility(View.GONE);
        navBarCartBtn.setVisibility(View.GONE);
        navBarScanBtn.setVisibility(View.GONE);
        navBarAddBtn.setVisibility(View.GONE);
        navBarShoppingListBtn.setVisibility(View.GONE);
        findViewById(R.id.title_bar).setVisibility(View.GONE);

        final LinearLayout navBarStoreLocatorButtonLayout = (LinearLayout)
                ButterKnife.findById(this, R.id.nav_bar_store_locator_btn_layout);
        navBarStoreLocatorButtonLayout.setVisibility(View.VISIBLE);
        // Set list button initially as disabled, as the list fragment is shown default
        navBarStoreLocatorListButton.setEnabled(false);
        // Shop2Grow button selectors
        if (DataUtils.getAppPreferences().getBoolean("OnShop2Grow", false)) {
            navBarStoreLocatorListButton.setBackgroundResource(R.drawable.brandable_store_locator_nav_list_s2g_selector);
            navBarStoreLocatorMapButton.setBackgroundResource(R.drawable.brandable_store_locator_nav_map_s2g_selector);
        }

        if (null != rangeSeekBar) {
            // Find the TextView for new radius below the seek bar.
            final TextView radiusText = (TextView) ButterKnife.findById(this, R.id.storeLocator_radiusValue_textView);

            // Set max radius
            final String maxRadius = ConfigurationManager.getInstance().getValue("StoreLocatorMaxRadius");
            try {
                // The slider counts in steps of 5, so a configured maximum of 50 gives 10 steps;
                // an unparsable value falls back to 10 steps, that is 50.
                rangeSeekBar.setMax(Integer.parseInt(maxRadius) / 5);
            } catch (NumberFormatException nfe) {
                rangeSeekBar.setMax(10);
            }
            // Set the progress to saved value
            rangeSeekBar.setProgress(Integer.parseInt(StoreManager.getInstance().getRadius()) / 5);
            // Set the text below seek bar
            radiusText.setText(rangeSeekBar.getProgress() * 5 + "");

            // Only a slider present in the layout gets the listener; searchStores also checks
            // rangeSeekBar for null.
            rangeSeekBar.setOnSeekBarChangeListener(new RadiusSeekBarListener(this, radiusText));
        }

        // Add the list fragment by default to fragment transaction
        listFragment = new StoreLocatorListingFragment();

        // The bar reports its measured height so the list fragment can offset its content below
        // it.
        storeLocatorBar.setDelegate(new TopOffsetDelegate(this));
        // The list fragment is added on every create, and the list button was disabled above to
        // match it.
        openFragment(R.id.store_locator_main_container, listFragment, false, null);
    }

    @Override
    public final void setupSlider() {
        // Don't set up slider
    }

    /**
     * Resumes store locator activity. The following checks are performed to prepare the locator view:
     * <p>
     * 1. If the store manager's service class is not the register activity
     * 2. If this activity does not have the last location
     * <p>
     * Above conditions on true the store search is performed by current location of device.
     * <p>
     * Finally, page load analytics are logged and stores listing is updated
     */
    @Override
    public void onResume() {
        super.onResume();
        // Searches by device location only when this screen was not opened from registration and
        // no location has been found yet.
        if (StoreManager.getInstance().serviceClass != RegisterActivity.class && lastLocation == null) {
            searchByCurrentLocation();
        }

        // Log time for page change to list
        Logger.getInstance().logPageView("/general/locator/list/");
        Logger.getInstance().dispatch(new ResumeLotameMap(this));
        // Log page loaded
        Logger.getInstance().log(LoggerEventId.PAGE_LOAD, "<Name>" + StoreLocator.class.getSimpleName() + "</Name>");

        // Update radius and store listing
        if (null != listFragment && listFragment instanceof StoreListingListener) {
            ((StoreListingListener) listFragment).onListingUpdated();
        }
    }

    @Override
    public final int getLayoutResourceId() {
        return R.layout.common_store_locator;
    }

    /**
     * Pauses store locator activity. Moves the bar to its end position if it is partially open.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (storeLocatorBar.isPartiallyOpen()) {
            // Scrolls a partially open bar on to its end so it is not left half open when the
            // screen returns.
            storeLocatorBar.scroller.startScroll(storeLocatorBar.scroller.getCurrX(),
                    0, 0, storeLocatorBar.end - storeLocatorBar.position, 0);
            storeLocatorBar.position = storeLocatorBar.end;
            storeLocatorBar.invalidate();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onDestroy() {
        // The error dialog belongs to this activity and closes with it.
        if (null != errorDialog) {
            errorDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Called when any action is detected on search edit text.
     * If action id is go, the enter key is pressed or the event is null, search stores with entered
     * value is performed.
     *
     * @param actionId action identifier
     * @param event    event that triggered this action
     * @return always true to consume this event.
     */
    @OnEditorAction(R.id.storeLocator_enterZip_editText)
    public boolean onSearchFieldEditorAction(final int actionId, final KeyEvent event) {
        // A null event comes from an IME action with no key event, so it also starts a search;
        // only key down counts, so one press searches once.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            if (actionId == EditorInfo.IME_ACTION_GO
                    || event == null
                    || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                searchStores();
            }
        }

        // Always consumes the action, so the default editor handling never runs.
        return true; // consume the event
    }

    /**
     * search stores with given search text if user text
     * input is a valid zip code or city, state otherwise displays error message.
     * <p>
     * radius from the slider is also set in the store manager before fetching the stores.
     */
    final void searchStores() {
        String searchTerm = searchEditText.getText().toString().trim();

        // Save the entered search key to user preferences
        DataUtils.storeUserPreferenceNow(searchTerm, "delivery.range.zipcode");
        // Set the store search radius
        if (null != rangeSeekBar) {
            StoreManager.getInstance().setRadius(String.valueOf(rangeSeekBar.getProgress() * 5));
        }

        // A zip code is tried first, then "city, state"; anything else only shows an error and
        // fetches nothing.
        if (DisplayUtils.isZipCode(searchTerm)) {
            // If zip code, hide keyboard and get stores for zip code
            DisplayUtils.hideKeyboard(searchEditText, getApplicationContext());
            ActivityUtil.showProgressDialog(this);
            StoreManager.getInstance().fetchStoresByZipCode(searchTerm, this);
        } else if (DisplayUtils.isCityState(searchTerm.toUpperCase(Locale.getDefault()))) {
            // Do search by city state
            DisplayUtils.hideKeyboard(searchEditText, getApplicationContext());
            ActivityUtil.showProgressDialog(this);
            // Splits on the first comma only, so "Town, NJ" gives "Town" and "NJ"; isCityState is
            // relied on to guarantee the comma exists.
            String[] cityState = searchTerm.split(",", 2);
            StoreManager.getInstance().fetchStoresByRegion(DataUtils.urlEncode(cityState[0].trim()),
                    cityState[1].trim(), this);
        } else {
            // Else display the error message dialog
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.message_storesSearchTermInvalid);
            builder.setPositiveButton(R.string.alert_ok, null);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        // Any typed search clears the flag, so a later not-found result shows the plain error
        // instead of widening the radius.
        searchDoneByCurrentLocation = false;
    }

    /**
     * Called on clicking current location button. Logs analytics for location and calls
     * {@link #searchByCurrentLocation()} to initiate search by the  current location.
     */
    @OnClick(R.id.storeLocator_locationButton_imageView)
    void onClickSearchStoresByCurrentLocation() {
        Logger.getInstance().logAnalytics(new CurrentLocationEventMap(this));
        searchByCurrentLocation();
    }

    /**
     * Retrieve stores using current location instead of zip/city state, if
     * {@link BaseLocationActivity#checkPlayServicesAndLocation} returns true.
     * The detected location is handled by {@link #handleLocation(Location)}.
     */
    private void searchByCurrentLocation() {
        // Find stores near me
        if (checkPlayServicesAndLocation()) {
            DisplayUtils.hideKeyboard(searchEditText, getApplicationContext());
            // Set before the location arrives, so handleStoresRetrieveError can tell this search
            // from a typed one.
            searchDoneByCurrentLocation = true;
            ActivityUtil.showMessageProgressDialog(this, getString(R.string.message_30),
                    new StopLocationAndDismissListener(this));
        }
    }

    /**
     * shows the information display dialog with given message.
     *
     * @param message the alert dialog message
     */
    private void showAlert(final String message) {
        // Skips creating a dialog while one is already showing, so repeated errors produce a
        // single alert.
        if (null == errorDialog || !errorDialog.isShowing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.alert_ok, new DismissDialogListener(this));
            builder.setMessage(message);
            builder.setCancelable(false);
            errorDialog = builder.create();
            errorDialog.show();
        }
    }

    /**
     * Resets the location bar if it is partially open.
     */
    private void resetLocationBar() {
        // Resets the bar to position 0 and animates it open after a store result.
        if (storeLocatorBar.isPartiallyOpen()) {
            storeLocatorBar.position = 0;
            storeLocatorBar.animateTo(1);
        }
    }

    /**
     * Logs the location allow event after the base handling.
     */
    @Override
    protected final void openLocationSettings() {
        super.openLocationSettings();

        Logger.getInstance().logAnalytics(new AllowedEventMap(this));
    }

    /**
     * Dismisses the progress dialog and logs the location decline event.
     */
    @Override
    protected final void onLocationDeclined() {
        super.onLocationDeclined();

        ActivityUtil.dismissProgressDialogForActivity(this);

        Logger.getInstance().logAnalytics(new DeniedEventMap(this));
    }

    /**
     * Keeps the given location and fetches the stores near it using store manager.
     */
    @Override
    protected final void handleLocation(final Location lastLocation) {
        // Stored so the not-found retry in handleStoresRetrieveError can search again at the same
        // coordinates.
        this.lastLocation = lastLocation;
        // Dismiss previously opened progress dialog
        ActivityUtil.dismissProgressDialogForActivity(this);
        // Update stores by latitude longitude
        StoreManager.getInstance().fetchStoresByLatLng(lastLocation.getLatitude(),
                lastLocation.getLongitude(), this);
    }

    /**
     * If the service class of the store manager is the register activity, goes back to it
     * with a slide animation and clears the service class; otherwise the default back handling is done.
     */
    @Override
    public void onBackPressed() {
        // From registration, back returns there with a slide and clears serviceClass, so later
        // resumes search by location again.
        if (StoreManager.getInstance().serviceClass == RegisterActivity.class) {
            ActivityUtil.launchActivityWithAnimationAndFlags(this, StoreManager.getInstance().serviceClass,
                    true, R.anim.slide_in_right, R.anim.slide_out_left, true);
            StoreManager.getInstance().serviceClass = null;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dismisses the dialog and shows the location error dialog.
     */
    @Override
    protected final void handleLocationError() {
        // Closes the location progress dialog before showing the non-cancelable location error.
        ActivityUtil.dismissDialogForActivity(this);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.message_28);
        builder.setPositiveButton(R.string.alert_ok, null);
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Notifies store listeners to update the store listing,
     * hides the dialog and then resets the location bar.
     *
     * @see StoresRetrieveDelegate#handleStoresRetrieveSuccess()
     */
    @Override
    public final void handleStoresRetrieveSuccess() {
        // Update store listings with latest stores
        if (null != listFragment && listFragment instanceof StoreListingListener) {
            ((StoreListingListener) listFragment).onListingUpdated();
        }

        // The map fragment exists only after the map button was first pressed, hence the null
        // check.
        if (null != mapFragment && mapFragment instanceof StoreListingListener) {
            ((StoreListingListener) mapFragment).onListingUpdated();
        }

        // Dismiss progress dialog
        ActivityUtil.dismissDialogForActivity(this);

        resetLocationBar();
    }

    @Override
    public final void handleStoresRetrieveError(final int statusCode) {
        resetLocationBar();

        // Use case: stores not found for the search done
        if (statusCode == 204 || statusCode == 404) {
            // An empty message means a retry is running, so no dialog is shown and the progress
            // dialog stays up.
            String errormessage = "";

            if (!searchDoneByCurrentLocation) {
                // Search done by either zip code or city state, so specifically set the error message
                errormessage = getResources().getString(R.string.message_getStoresServiceFailed);
            } else {
                // Search done using device location
                final int radius = Integer.parseInt(StoreManager.getInstance().getRadius());
                // A location search that finds nothing doubles the radius, capped at 6400, and
                // retries: 25, 50, 100 ... 3200, 6400, then it gives up.
                if (radius < 6400) {
                    // Double the searched radius, up to the max, so that stores may be found for
                    // new radius.
                    final int newRadius = (radius * 2 < 6400) ? radius * 2 // make it double
                            : 6400; // make it max

                    // Set the new radius in manager
                    StoreManager.getInstance().setRadius(String.valueOf(newRadius));

                    // Re search for stores with new radius
                    StoreManager.getInstance().fetchStoresByLatLng(
                            lastLocation.getLatitude(), lastLocation.getLongitude(), this);
                } else {
                    // Show user with Unable to get stores error that we have tried our best.
                    errormessage = getString(R.string.message_storesNotFoundByCurrentLocation);
                }
            }

            // The progress dialog is dismissed only when an error is actually shown.
            if (!DataUtils.isBlank(errormessage)) {
                // Dismiss progress dialog
                ActivityUtil.dismissDialogForActivity(this);
                // Show error dialog
                showAlert(errormessage);
            }
        } else if (statusCode == 400) {
            // A 400 response gets the same message as a failed zip or city search.
            showAlert(DataUtils.getAppContext().getString(R.string.message_getStoresServiceFailed));
        } else {
            // Any other error is shown as connection error.
            showAlert(DataUtils.getAppContext().getString(R.string.message_connectionError));
        }
    }

    /**
     * Called on clicking "LIST" button in the navigation bar.
     * Hides the map fragment and shows the list fragment,
     * also sets buttons enabled/disabled.
     */
    @OnClick(R.id.storeLocator_list_button)
    void onClickStoreLocatorListbutton() {
        // Log screen
        Logger.getInstance().logPageView("/general/locator/list/");
        Logger.getInstance().dispatch(new ListLotameMap(this));
        // Set maps button enabled and list disabled
        navBarStoreLocatorMapButton.setEnabled(true);
        navBarStoreLocatorListButton.setEnabled(false);

        // Assumes the map fragment exists; the list button is enabled only after the map was
        // opened.
        getSupportFragmentManager().beginTransaction().hide(mapFragment).commit();

        getSupportFragmentManager().beginTransaction().show(listFragment).commit();
    }

    /**
     * Called on clicking "MAP" button in the navigation bar.
     * Opens or shows the map fragment and hides the list fragment,
     * also sets buttons enabled/disabled.
     */
    @OnClick(R.id.storeLocator_map_button)
    void onClickStoreLocatorMapButton() {
        // Log screen
        Logger.getInstance().logPageView("/general/locator/map/");
        Logger.getInstance().dispatch(new MapScreenLotameMap(this));
        Logger.getInstance().logAnalytics(new MapViewEventMap(this));
        // Set maps button disabled and list enabled
        navBarStoreLocatorListButton.setEnabled(true);
        navBarStoreLocatorMapButton.setEnabled(false);

        // The map fragment is created on first use and afterwards shown and hidden, never
        // re-added.
        if (null == mapFragment) {

            mapFragment = new MapFragment();
            openFragment(R.id.store_locator_main_container, mapFragment, false, null);
        } else {
            getSupportFragmentManager().beginTransaction().show(mapFragment).commit();
        }
        getSupportFragmentManager().beginTransaction().hide(listFragment).commit();
    }
}
