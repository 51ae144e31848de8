/*
 * Shows one store's details: address, phone, hours, services, a sister store, a zip-code delivery
 * check and a button to make the store the preferred one. onCreateView takes the store from a
 * retained fragment, the arguments or the store manager, fills the views and starts async work.
 * Results come back as broadcasts, handled by two receivers that are registered in onResume and
 * unregistered in onPause. The delivery check runs in steps: service URLs ready, then fulfillment
 * options that yield a delivery URL, then fulfillment information for the typed zip. deliveryUrl
 * and storeSpecified persist through Icepick, and store persists through the retained fragment.
 */
package com.altario.s2g.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.MwgService;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.ShopRiteCircular.R;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.activities.MapActivity;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.business.callbacks.StoreDetailsDelegate;
import com.altario.p2g.fragments.RetainedFragment;
import com.altario.s2g.activities.S2GFeaturedActivity;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.CheckoutManager;
import com.altario.s2g.business.PaymentManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import icepick.Icepick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class StoreInformationFragment extends Fragment {
    /**
     * These view fields are assigned by ButterKnife.inject in onCreateView and nulled by
     * ButterKnife.reset in onDestroyView, so they can only be used while the view exists.
     */
    @InjectView(R.id.store_details_address_street_tv) TextView addressText;
    @InjectView(R.id.store_details_sister_store_layout_divider) View sisterStoreDivider;
    @InjectView(R.id.store_details_delivery_enter_zipcode_et) EditText zipCodeEditText;
    @InjectView(R.id.store_details_delivery_range_response_tv) TextView deliveryRangeResponseText;
    @InjectView(R.id.storeLocator_preferredStore_button) Button preferredStoreBtn;
    @InjectView(R.id.store_details_phone_layout) RelativeLayout phoneLayout;
    @InjectView(R.id.store_details_delivery_services_range_layout) LinearLayout deliveryRangeLayout;
    @InjectView(R.id.store_details_delivery_range_text) TextView deliveryRangeTitle;
    @InjectView(R.id.store_details_sister_store_tag) TextView sisterStoreTitle;
    @InjectView(R.id.store_details_sister_store_layout) RelativeLayout sisterStoreLayout;
    @InjectView(R.id.store_details_sister_store_tv) TextView sisterStoreInformationalText;
    /**
     * Argument key for the Store passed to newInstance; whether it holds a value decides
     * storeSpecified.
     */
    private static final String storeExtraKey = StoreInformationFragment.class.getSimpleName() + "_extra_store";
    /**
     * Key of the retained fragment that carries the store across recreation; the store key below
     * is built from it, so both stay unique to this class.
     */
    private static final String retainedFragmentKey = StoreInformationFragment.class.getSimpleName() + "_retained_fragment";
    private static final String retainedStoreKey = retainedFragmentKey + "_retained_store";
    /**
     * Read once when the fragment is constructed; its "OnShop2Grow" flag chooses between the two
     * flows in loadFulfillments, setPreferredStore and onClickPreferredStore.
     */
    private final SharedPreferences preferences = DataUtils.getAppPreferences();
    /**
     * Both receivers are built on the first onResume and reused afterwards; each is registered in
     * onResume and unregistered in onPause.
     */
    private BroadcastReceiver primaryReceiver;
    private BroadcastReceiver errorReceiver;
    /**
     * Each filter matches one broadcast action and is built lazily in onResume, then kept across
     * later resumes.
     */
    private IntentFilter refreshFilter, checkoutFilter, errorMessageFilter;
    private IntentFilter connectionErrorFilter, deliveryRangeFilter, authorizationErrorFilter;
    /**
     * Taken from the "delivery" entry of the checkout params when fulfillment options arrive, and
     * null until then; saved and restored by Icepick under "fulfillmentDeliveryUrl".
     */
    String deliveryUrl;
    /**
     * The store on display; later code reads its fields with no null checks, so onCreateView
     * relies on one of its three sources supplying it.
     */
    Store store;
    /**
     * True when the arguments carried a store; it is computed in onCreateView before the Icepick
     * restore, so a saved value overrides it.
     */
    boolean storeSpecified;

    /**
     * With a null store no arguments are set, so onCreateView shows the manager's selected store
     * and loads fulfillments straight away.
     */
    public static StoreInformationFragment newInstance(Store selectedStore) {
        StoreInformationFragment frag = new StoreInformationFragment();

        if (selectedStore != null) {
            final Bundle args = new Bundle();
            args.putSerializable(storeExtraKey, selectedStore);
            frag.setArguments(args);
        }

        return frag;
    }

    /**
     * Appends each line followed by a newline, then removes the final newline;
     * ["Pharmacy","Bakery"] gives "Pharmacy\nBakery". An empty list would leave nothing for
     * deleteCharAt to remove, so the only caller checks for emptiness first.
     */
    private static String joinLines(final List<String> lines) {
        final StringBuilder joined = new StringBuilder();
        for (final String line : lines) {
            joined.append(line).append("\n");
        }
        joined.deleteCharAt(joined.length() - 1);

        return joined.toString();
    }

    /**
     * Makes the sister-store title and layout visible and formats the name into the message; it
     * touches bound views, so it may only run while the view exists.
     */
    private void showSisterStore(final String storeName) {
        sisterStoreTitle.setVisibility(View.VISIBLE);
        sisterStoreLayout.setVisibility(View.VISIBLE);
        sisterStoreInformationalText.setText(String.format(getString(R.string.storeDetails_sisterStore_message_format), storeName));
    }

    /**
     * Returns true only when the "DisableS2G" config value equals "false", ignoring case. A
     * missing value defaults to "true", so the feature stays off unless configured: "FALSE" gives
     * true, while "no" or a missing value gives false.
     */
    private static boolean isS2GEnabled() {
        final ConfigurationManager manager = ConfigurationManager.getInstance();
        return manager.getValue("DisableS2G", Boolean.toString(true)).equalsIgnoreCase(Boolean.toString(false));
    }

    /**
     * Shows progress, then submits the checkout request. The search region is used when not on
     * Shop2Grow or when a store came in the arguments; otherwise the "fulfillments" service URL is
     * used. The receivers handle the fulfillment-options ready and error actions, and the error
     * dialog's Retry button calls this method again.
     */
    final void loadFulfillments() {
        ActivityUtil.showProgressDialog(getActivity());
        if (isNotShop2Grow()) {
            CheckoutManager.getInstance().submitCheckout(StoreManager.getInstance().searchRegion);
        } else if (getArguments() != null && getArguments().containsKey(storeExtraKey)) {
            CheckoutManager.getInstance().submitCheckout(StoreManager.getInstance().searchRegion);
        } else {
            CheckoutManager.getInstance().submitCheckout(DataUtils.getServiceUrl("fulfillments"));
        }
    }

    /**
     * Asks before the preferred store is replaced. Yes runs setPreferredStore and No dismisses the
     * activity's dialog; the dialog cannot be cancelled, so the user must pick one.
     */
    private void confirmPreferredStoreChange() {
        final Store preferred = StoreManager.getInstance().selectedStore;
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPreferredStore();
                    }
                }).setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityUtil.dismissDialogForActivity(getActivity());
                    }
                });

        if (preferred != null) {
            // When a preferred store exists, its name is prepended to the change message, joined
            // by one space; otherwise the set message is formatted with this store's name.
            builder.setMessage(new StringBuffer(preferred.name).append(" ").append(getResources().getString(R.string.message_changePreferredStore)));
        } else {
            builder.setMessage(String.format(getResources().getString(R.string.message_setPreferredStore), store.name));
        }

        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Logs an analytics event, then stops the cart timer, clears cached data and nulls the payment
     * fields before selecting this store, so the payment state of the previous store is reset
     * first. Afterwards it marks the button and navigates according to the Shop2Grow flag and the
     * store.
     */
    final void setPreferredStore() {
        final String storeName = store.name;
        // storeName is a final local so the anonymous HashMap's initializer block can read it.
        final HashMap<String, Object> data = new HashMap<String, Object>() {{
            put("KeyEventCategory", "Store Detail");
            put("KeyEventAction", "Set as Preferred Store");
            put("KeyEventLabel", storeName);
            put("KeyEventValue", -1);
        }};
        Logger.getInstance().logAnalytics(data);

        CartManager.getInstance().cancelTimer();
        ActivityUtil.clearCachedData(getActivity());
        PaymentManager.getInstance().payment = null;
        PaymentManager.getInstance().remainingPayments = null;
        PaymentManager.getInstance().appliedPayments = null;
        StoreManager.getInstance().selectStore(store);

        // Reads the OnShop2Grow flag before the branch below can set it to false, so the mapping
        // uses the flow the user was in.
        if (SignInManager.getInstance().isSignedIn() && preferences.getBoolean("OnShop2Grow", false)) {
            StoreManager.getInstance().mapStoreToUser();
        }

        // Show the button as pressed and make it non-clickable since this is now the preferred store
        preferredStoreBtn.setBackgroundResource(R.drawable.generic_pressed_rounded_shape);
        preferredStoreBtn.setClickable(false);
        preferredStoreBtn.setText(getResources().getString(R.string.storeDetails_myStore));

        // Logic to handle what the flow is once a store has been selected to be preferred
        if (isNotShop2Grow()) {
            // Outside Shop2Grow: with no pending serviceClass, go Home. Otherwise return to that
            // class, reusing savedState when present, then clear serviceClass and report RESULT_OK
            // to the calling activity.
            if (StoreManager.getInstance().serviceClass == null) {
                ActivityUtil.launchActivityWithAnimationAndFlags(getActivity(), HomeActivity.class,
                        true, R.anim.slide_in_right, R.anim.slide_out_left, true);
            } else {
                if (StoreManager.getInstance().savedState != null) {
                    ActivityUtil.launchActivityClearTop(getActivity(), StoreManager.getInstance().serviceClass,
                            true, StoreManager.getInstance().savedState, R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    ActivityUtil.launchActivityWithAnimationAndFlags(getActivity(), StoreManager.getInstance().serviceClass,
                            true, R.anim.slide_in_right, R.anim.slide_out_left, true);
                }
                // Cleared after the launch, so a later preferred-store change in this flow goes
                // Home instead of back to this class.
                StoreManager.getInstance().serviceClass = null;
                getActivity().setResult(Activity.RESULT_OK);
            }
        } else {
            // In Shop2Grow, a Shop2Gro store opens the featured screen; any other store leaves
            // Shop2Grow by clearing the flag, then goes Home.
            if (store.isShop2Gro) {
                ActivityUtil.launchActivityWithAnimationAndFlags(getActivity(), S2GFeaturedActivity.class,
                        true, R.anim.slide_in_right, R.anim.slide_out_left, true);
            } else {
                // apply writes to disk in the background but updates the in-memory value at once,
                // so later isNotShop2Grow calls already see false.
                preferences.edit().putBoolean("OnShop2Grow", false).apply();
                ActivityUtil.launchActivityWithAnimationAndFlags(getActivity(), HomeActivity.class,
                        true, R.anim.slide_in_right, R.anim.slide_out_left, true);
            }
        }
    }

    /**
     * A missing flag counts as not on Shop2Grow.
     */
    private boolean isNotShop2Grow() {
        return !preferences.getBoolean("OnShop2Grow", false);
    }

    /**
     * The order matters. Views are injected first. storeSpecified is computed from the arguments
     * and may then be overwritten by the Icepick restore. The store is resolved before any view
     * reads its fields. Async work is started only after the store is known.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.common_store_details, container, false);
        ButterKnife.inject(this, rootView);
        storeSpecified = getArguments() != null && getArguments().getSerializable(storeExtraKey) != null;
        Icepick.restoreInstanceState(this, savedInstanceState);
        final String zipCode = DataUtils.getUserPreferenceString("delivery.range.zipcode");
        final String savedPrefCode = preferences.getString("UserZipcode", "");
        // The delivery-range zip is used only when it is non-blank and valid; otherwise the saved
        // "UserZipcode" is used, which defaults to an empty string.
        zipCodeEditText.setText(DataUtils.isBlank(zipCode) || !DisplayUtils.isValidZipCode(zipCode) ? savedPrefCode : zipCode);
        CartManager.getInstance().cancelTimer();
        final RetainedFragment retainedFragment = RetainedFragment.findRetainedFragment(
                getActivity().getSupportFragmentManager(), retainedFragmentKey);

        // A retained store, put there by onSaveInstanceState, takes precedence over the arguments,
        // which in turn take precedence over the manager's selected store.
        if (retainedFragment != null && retainedFragment.get(retainedStoreKey) != null) {
            store = (Store) retainedFragment.get(retainedStoreKey);
        } else if (storeSpecified) {
            store = (Store) getArguments().getSerializable(storeExtraKey);
        } else {
            store = StoreManager.getInstance().selectedStore;
        }

        if (storeSpecified) {
            // When the shown store is already the selected one, the button is shown pressed,
            // disabled and labelled as the user's store, matching what setPreferredStore does
            // after a change.
            if (StoreManager.getInstance().selectedStore != null && store.storeId.equals(StoreManager.getInstance().selectedStore.storeId)) {
                preferredStoreBtn.setBackgroundResource(R.drawable.generic_pressed_rounded_shape);
                preferredStoreBtn.setClickable(false);
                preferredStoreBtn.setEnabled(false);
                preferredStoreBtn.setText(getResources().getString(R.string.storeDetails_myStore));
            }

            // For a Shop2Gro store with S2G enabled, service URLs are fetched, and the receiver's
            // service-URLs-ready case then calls loadFulfillments. Otherwise the delivery-range
            // section and its divider are hidden.
            if (isS2GEnabled() && store.isShop2Gro) {
                ActivityUtil.showProgressDialog(getActivity());
                ServicesApiEntryManager.getInstance().fetchServicesUrls(store, false);
            } else {
                deliveryRangeLayout.setVisibility(View.GONE);
                View divider = ButterKnife.findById(rootView, R.id.store_details_sister_range_layout_divider);
                divider.setVisibility(View.GONE);
            }

        } else {
            // Without a passed store, fulfillments load at once and the preferred-store button is
            // hidden.
            loadFulfillments();
            preferredStoreBtn.setVisibility(View.GONE);
        }

        ((ToolbarListener) getActivity()).setToolbarTitle(store.name);
        // The host activity must implement ToolbarListener for the title call above. The address
        // reads, for example, "Store\n1 Main St\nCity, ST 12345".
        addressText.setText(String.format("%s\n%s\n%s, %s %s",
                store.name, store.address, store.city, store.state, store.postalCode));

        // With S2G on, a non-Shop2Gro sister store looks for its S2GSisterStore service, and any
        // other store hides only the divider. With S2G off, both the sister layout and the divider
        // are hidden.
        if (isS2GEnabled()) {
            if (!store.isShop2Gro && store.isSisterStore) {
                // Every service with the matching name, in any case, is handled, and its id is
                // looked up in the local database first.
                for (MwgService service : store.mwgServices) {
                    if ("S2GSisterStore".equalsIgnoreCase(service.name)) {
                        final String sisterStoreId = service.getServiceId();

                        // Not found locally: set sisterPending, show progress and fetch the
                        // details with the prefix stripped from the id; both callbacks dismiss the
                        // progress dialog.
                        if (ApplicationDatabaseAdapter.getInstance().findStoreById(sisterStoreId) == null) {
                            StoreManager.getInstance().sisterPending = true;
                            ActivityUtil.showProgressDialog(getActivity());

                            StoreManager.getInstance().fetchStoreDetails(StoreManager.getInstance().stripPrefix(sisterStoreId),
                                    new StoreDetailsDelegate() {
                                        @Override
                                        public final void handleStoreDetailsSuccess(final Store sisterStore) {
                                            StoreManager.getInstance().updateSisterStore(sisterStore);
                                            // a screen left meanwhile has no views to show it in
                                            if (getView() != null) {
                                                showSisterStore(sisterStore.name);
                                            }
                                            ActivityUtil.dismissDialogForActivity(getActivity());
                                        }

                                        @Override
                                        public final void handleStoreDetailsError() {
                                            ActivityUtil.dismissDialogForActivity(getActivity());
                                        }
                                    });
                        } else {
                            // Found locally: the manager is updated and the sister store is shown
                            // at once, with no network call.
                            StoreManager.getInstance().updateSisterStore(ApplicationDatabaseAdapter.getInstance()
                                    .findStoreById(sisterStoreId));
                            showSisterStore(ApplicationDatabaseAdapter.getInstance().findStoreById(sisterStoreId).name);
                        }
                    }
                }
            } else {
                sisterStoreDivider.setVisibility(View.GONE);
            }
        } else {
            sisterStoreLayout.setVisibility(View.GONE);
            sisterStoreDivider.setVisibility(View.GONE);
        }

        // A blank phone hides the whole phone row, which also removes the click target that
        // onClickPhoneLayout needs.
        if (!DataUtils.isBlank(store.phone)) {
            final TextView phone = ButterKnife.findById(rootView, R.id.store_details_address_phone_tv);
            phone.setText(store.phone);
        } else {
            phoneLayout.setVisibility(View.GONE);
        }

        final String storeHours = store.hours;
        // Separators become newlines and a single trailing newline is dropped, so "Mon 8-9 | Tue
        // 8-9|" becomes "Mon 8-9\nTue 8-9"; if the result is empty, the hours row is hidden.
        final StringBuilder formattedHours = new StringBuilder(storeHours.replace(" | ", "\n").replace("|", "\n"));
        // The length check keeps charAt from reading index -1 when the hours are empty.
        if (0 < formattedHours.length() && '\n' == formattedHours.charAt(formattedHours.length() - 1))
            formattedHours.deleteCharAt(formattedHours.length() - 1);

        final String storeHoursText = formattedHours.toString();
        if (!storeHoursText.isEmpty()) {
            final TextView hours = ButterKnife.findById(rootView, R.id.store_details_hours_tv);
            hours.setText(storeHoursText);
        } else {
            final RelativeLayout hoursLayout = ButterKnife.findById(rootView, R.id.store_details_hours_layout);
            hoursLayout.setVisibility(View.GONE);
        }

        // Null or empty services hide the row; this check is what keeps joinLines from receiving
        // an empty list.
        final ArrayList<String> serviceNames = store.storeServices;
        if (serviceNames != null && !serviceNames.isEmpty()) {
            final TextView services = ButterKnife.findById(rootView, R.id.store_details_available_services_tv);
            services.setText(joinLines(serviceNames));
        } else {
            final RelativeLayout servicesLayout = ButterKnife.findById(rootView, R.id.store_details_services_layout);
            servicesLayout.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Icepick saves deliveryUrl and storeSpecified in the Bundle. The Store goes into a retained
     * fragment instead, and onCreateView reads it from there first.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
        RetainedFragment findOrCreateRetainFragment = RetainedFragment.getOrCreate(getActivity().getSupportFragmentManager(), retainedFragmentKey);
        findOrCreateRetainFragment.put(retainedStoreKey, store);
    }

    /**
     * Logs a page view whose path carries the store name, such as
     * "/general/storeinformation/Main/", then builds the receivers and filters if needed and
     * registers them. The six registrations are undone by the two unregister calls in onPause.
     */
    @Override
    public final void onResume() {
        super.onResume();
        final String pageName = "/general/storeinformation/{Store Name}/".replace("{Store Name}", store.name);
        Logger.getInstance().logPageView(pageName);
        Logger.getInstance().dispatch(new HashMap<String, Object>() {{
            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
            put("KeyLotameScreenName", pageName);
            put("KeyLotameChainId", ConfigurationManager.getInstance().getConfigValue("ChainID"));
        }});

        if (primaryReceiver == null) {
            primaryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // Service URLs ready starts the second step, loading fulfillment options.
                    if (intent.getAction().equals(BusinessConstants.semServiceUrlsReady)) {
                        loadFulfillments();
                    } else if (intent.getAction().equals(BusinessConstants.ckmFulfillmentOptionsReady)) {
                        // Scans the checkout params for the "delivery" key. If that key is absent,
                        // deliveryUrl keeps its previous value, which may have been restored by
                        // Icepick.
                        final Set<String> keys = CheckoutManager.getInstance().checkoutParams.keySet();
                        Iterator<String> iterator = keys.iterator();

                        while (iterator.hasNext()) {
                            final String key = iterator.next();
                            if (key.equals("delivery")) {
                                deliveryUrl = CheckoutManager.getInstance().checkoutParams.get(key);
                            }
                        }
                        // No delivery URL: the delivery-range section and its title are hidden and
                        // progress stops.
                        if (deliveryUrl == null) {
                            deliveryRangeLayout.setVisibility(View.GONE);
                            deliveryRangeTitle.setVisibility(View.GONE);
                            ActivityUtil.dismissDialogForActivity(getActivity());
                        } else {
                            // The request URL is the delivery URL with placeholders removed and
                            // the typed zip appended. With an empty zip, progress is shown and
                            // then dismissed, and nothing is sent.
                            final StringBuilder updatedUrl = new StringBuilder(DataUtils.removePlaceholders(deliveryUrl)).append(zipCodeEditText.getText().toString());
                            ActivityUtil.showProgressDialog(getActivity());
                            if (!zipCodeEditText.getText().toString().isEmpty()) {
                                CheckoutManager.getInstance().saveFulfillmentInfo(updatedUrl.toString());
                            } else {
                                ActivityUtil.dismissDialogForActivity(getActivity());
                            }
                        }
                    } else if (intent.getAction().equals(BusinessConstants.ckmFulfillmentInformationReady)) {
                        ActivityUtil.dismissDialogForActivity(getActivity());
                        // An empty districts list means the store does not deliver to the entered
                        // zip code. The text is shown in red in that case and in black otherwise.
                        if (CheckoutManager.getInstance().fulfillment.districts.isEmpty()) {
                            deliveryRangeResponseText.setText(getResources().getString(R.string.storeDetails_notDeliversToZip));
                            deliveryRangeResponseText.setTextColor(0xFFFF0000);
                        } else {
                            deliveryRangeResponseText.setText(getResources().getString(R.string.storeDetails_deliversToZip));
                            deliveryRangeResponseText.setTextColor(0xFF000000);
                        }
                        deliveryRangeResponseText.setVisibility(View.VISIBLE);
                    } else if (intent.getAction().equals(com.altario.p2g.business.BusinessConstants.sisterStoreFound)) {
                        // Reads the sister Store from the "Result list" extra and shows the same
                        // text that showSisterStore would.
                        final Store sisterStore = (Store) intent.getSerializableExtra("Result list");
                        sisterStoreTitle.setVisibility(View.VISIBLE);
                        sisterStoreLayout.setVisibility(View.VISIBLE);
                        sisterStoreInformationalText.setText(String.format(getString(R.string.storeDetails_sisterStore_message_format), sisterStore.name));
                        ActivityUtil.dismissDialogForActivity(getActivity());
                    }
                }
            };
        }

        if (errorReceiver == null) {
            errorReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A service-URL error shows an alert with only an OK button, using a default
                    // message when no ErrorMessage extra is present; the getActivity check skips
                    // the dialog once the fragment is detached.
                    if (intent.getAction().equals(BusinessConstants.semServiceUrlsError)) {
                        ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
                        if (errorMessage == null) {
                            errorMessage = new ErrorMessage();
                            errorMessage.message = getString(R.string.message_entryPoints);
                        }
                        if (getActivity() != null) {
                            ActivityUtil.dismissDialogForActivity(getActivity());
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(errorMessage.message)
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                    } else if (intent.getAction().equals(BusinessConstants.ckmFulfillmentOptionsError)) {
                        // A fulfillment-options error hides the delivery section and offers Retry,
                        // which reruns loadFulfillments, or Cancel.
                        ActivityUtil.dismissDialogForActivity(getActivity());
                        deliveryRangeLayout.setVisibility(View.GONE);
                        deliveryRangeTitle.setVisibility(View.GONE);
                        ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
                        if (errorMessage == null) {
                            errorMessage = new ErrorMessage();
                            errorMessage.message = getString(R.string.message_genericConnectionError);
                        }
                        new AlertDialog.Builder(getActivity())
                                .setMessage(errorMessage.message)
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        loadFulfillments();
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    } else if (intent.getAction().equals(BusinessConstants.ckmFulfillmentInformationError)) {
                        // Error code 204 is shown as the not-delivered text, with no dialog; any
                        // other code, including the default -1 when the extra is missing, takes
                        // the alert path.
                        if (intent.getIntExtra("Error code", -1) == 204) {
                            ActivityUtil.dismissDialogForActivity(getActivity());
                            deliveryRangeResponseText.setText(getResources().getString(R.string.storeDetails_notDeliversToZip));
                            deliveryRangeResponseText.setVisibility(View.VISIBLE);
                        } else {
                            ActivityUtil.dismissDialogForActivity(getActivity());

                            ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
                            if (errorMessage == null) {
                                errorMessage = new ErrorMessage();
                                errorMessage.message = getString(R.string.message_connectionAuthorizationError);
                            }
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(errorMessage.message)
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.alert_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                        }
                    } else if (intent.getAction().equals(com.altario.p2g.business.BusinessConstants.progressDismissed)) {
                        ActivityUtil.dismissDialogForActivity(getActivity());
                    }
                }
            };
        }

        // Each filter is created only on the first resume and reused afterwards.
        if (null == checkoutFilter)
            checkoutFilter = new IntentFilter(BusinessConstants.ckmFulfillmentOptionsReady);
        if (null == errorMessageFilter)
            errorMessageFilter = new IntentFilter(BusinessConstants.semServiceUrlsError);
        if (null == refreshFilter)
            refreshFilter = new IntentFilter(BusinessConstants.semServiceUrlsReady);
        if (null == connectionErrorFilter)
            connectionErrorFilter = new IntentFilter(BusinessConstants.ckmFulfillmentOptionsError);
        if (null == deliveryRangeFilter)
            deliveryRangeFilter = new IntentFilter(BusinessConstants.ckmFulfillmentInformationReady);
        if (null == authorizationErrorFilter)
            authorizationErrorFilter = new IntentFilter(BusinessConstants.ckmFulfillmentInformationError);

        // Each receiver is registered once per filter. unregisterReceiver in onPause removes all
        // of a receiver's registrations in one call.
        getActivity().registerReceiver(primaryReceiver, refreshFilter);
        getActivity().registerReceiver(primaryReceiver, checkoutFilter);
        getActivity().registerReceiver(primaryReceiver, deliveryRangeFilter);
        getActivity().registerReceiver(errorReceiver, errorMessageFilter);
        getActivity().registerReceiver(errorReceiver, connectionErrorFilter);
        getActivity().registerReceiver(errorReceiver, authorizationErrorFilter);

        // When the authenticated flag is set, progress is shown and the flag is cleared, so this
        // happens on one resume only.
        if (ServicesApiEntryManager.getInstance().authenticated) {
            ActivityUtil.showProgressDialog(getActivity());
            ServicesApiEntryManager.getInstance().authenticated = false;
        }
    }

    /**
     * Unregisters before super.onPause, so no broadcast reaches the fragment while it is paused;
     * both receivers exist because onResume always runs before onPause.
     */
    @Override
    public final void onPause() {
        getActivity().unregisterReceiver(primaryReceiver);
        getActivity().unregisterReceiver(errorReceiver);
        super.onPause();
    }

    /**
     * Passes the store to MapActivity, using Store's canonical class name as the Bundle key.
     */
    @OnClick(R.id.storeLocator_details_address_relativeLayout)
    public void onClickAddressLayout() {
        final Bundle bundle = new Bundle();
        bundle.putSerializable(Store.class.getCanonicalName(), store);
        ActivityUtil.launchActivityWithBundle(getActivity(), MapActivity.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Works only when the device reports a phone type other than none. A 9-digit number starting
     * with 0 is formatted for display, so "021234567" becomes "(02) 123 4567", but the OK button
     * dials the unformatted store.phone. The row is hidden for a blank phone, so charAt(0) sees at
     * least one character.
     */
    @OnClick(R.id.store_details_phone_layout)
    public void onClickPhoneLayout() {
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            String phoneNumber = store.phone;
            if ((phoneNumber.charAt(0) == '0') && (phoneNumber.length() == 9)) {
                phoneNumber = '(' + phoneNumber.substring(0, 2) + ") " + phoneNumber.substring(2, 5) + " " + phoneNumber.substring(5);
            }
            // The message puts the confirmation text and the number on separate lines, using the
            // platform line separator.
            final String lineSeperator = System.getProperty("line.separator");
            final AlertDialog.Builder callDialog = new AlertDialog.Builder(getActivity());
            callDialog.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityUtil.callPhoneNumber(getActivity(), store.phone);
                }
            });
            callDialog.setNegativeButton(R.string.alert_cancel, null);
            callDialog.setMessage(getString(R.string.message_callConfirmation) + lineSeperator + phoneNumber + "?");
            callDialog.setCancelable(false);
            callDialog.create().show();
        }
    }

    /**
     * In Shop2Grow, a non-Shop2Gro store first warns that it lacks the service, and Yes goes
     * straight to setPreferredStore; a Shop2Gro store gets the change confirmation. Outside
     * Shop2Grow, with no store selected the store is set at once; otherwise the user confirms
     * first.
     */
    @OnClick(R.id.storeLocator_preferredStore_button)
    public void onClickPreferredStore() {
        if (preferences.getBoolean("OnShop2Grow", false)) {
            if (!store.isShop2Gro) {
                final AlertDialog.Builder noS2GBuilder = new AlertDialog.Builder(getActivity());
                noS2GBuilder.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPreferredStore();
                    }
                });
                noS2GBuilder.setNegativeButton(R.string.alert_no, null);
                noS2GBuilder.setMessage(R.string.message_storeWithoutS2G);
                noS2GBuilder.setCancelable(false);
                noS2GBuilder.create().show();
            } else {
                confirmPreferredStoreChange();
            }
        } else {
            if (StoreManager.getInstance().selectedStore == null) {
                setPreferredStore();
            } else {
                confirmPreferredStoreChange();
            }
        }
    }

    /**
     * Acts on a null event, or on a key-down that is either the GO action or Enter. An IME GO with
     * a null event passes, while an Enter key-up does not. Always returns true, so the action is
     * consumed.
     */
    @OnEditorAction(R.id.store_details_delivery_enter_zipcode_et)
    public boolean onZipCodeEditorAction(int actionId, KeyEvent event) {
        if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && (actionId == EditorInfo.IME_ACTION_GO || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Zero means no error; any other value is the string resource to show in the alert.
            int errorMessage = 0;

            if (!zipCodeEditText.getText().toString().isEmpty()) {
                if (DisplayUtils.isValidZipCode(zipCodeEditText.getText().toString())) {
                    ActivityUtil.showProgressDialog(getActivity());
                    // Relies on deliveryUrl having been set by the fulfillment-options step.
                    CheckoutManager.getInstance().saveFulfillmentInfo(DataUtils.removePlaceholders(deliveryUrl) + zipCodeEditText.getText().toString());
                } else {
                    errorMessage = R.string.message_zipCodeInvalid;
                }
            } else {
                // Empty input shows the message_64 alert and resets the field's text.
                errorMessage = R.string.message_64;
                zipCodeEditText.setText("");
            }

            if (errorMessage != 0) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setMessage(getResources().getString(errorMessage))
                        .setCancelable(false)
                        .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alert.create().show();
            }
        }
        return true;
    }

    /**
     * Calls reset before super, so every bound view field is already null once the view is gone;
     * the async sister-store callback checks getView before touching views.
     */
    @Override
    public final void onDestroyView() {
        ButterKnife.reset(this);
        super.onDestroyView();
    }

    /**
     * The host activity must implement this interface, because onCreateView casts the activity to
     * it to set the title to the store name.
     */
    public interface ToolbarListener {
        void setToolbarTitle(String title);
    }
}
