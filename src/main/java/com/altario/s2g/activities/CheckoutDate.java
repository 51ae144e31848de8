/*
 * Drives step 2 of 4 of checkout, where the user picks a fulfillment date from a paged month
 * calendar and then a time slot, and saves both through the shared CheckoutManager singleton.
 * onCreate clears any earlier choice, registers two broadcast receivers through setupSlider and
 * asks CheckoutManager to load dates. Each server result comes back as a broadcast action, which
 * the receivers turn into UI updates, retry dialogs or a move to CheckoutPayment. Confirming a
 * date in the calendar drawer starts a time load, counted in pendingRequests so the time button
 * comes back only once every outstanding load has answered. The continue button saves the chosen
 * slot, and its success broadcast opens the payment step.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.FulfillmentDate;
import com.altario.CircularData.s2g.data.FulfillmentTime;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CheckoutManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.s2g.gui.adapters.CalendarGridCellAdapter;
import com.altario.s2g.gui.delegates.CalendarDelegate;
import com.altario.s2g.gui.misc.SlideAnimation;
import com.altario.util.ActivityUtil;
import com.altario.util.DateFormatUtils;
import com.altario.util.DisplayUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Class responsible for displaying and handling UI elements
 * for Checkout Step 2 (s2g_checkout_date.xml) using Main Activity to handle most of
 * the UI interaction and a number of callbacks and listeners to
 * interact with the CheckoutManager class
 * <p/>
 * See s2g_checkout_date.xml Layout File
 */
public class CheckoutDate extends S2GSlideMainActivity
        implements View.OnClickListener, CalendarDelegate {

    // Other Variables
    int currentMonth;
    /**
     * currentMonth (1 to 12, unlike Calendar's 0-based months) and currentYear give the month of
     * the last page added to calendarFlipper. Once pages exist, that page is kept one month ahead
     * of the page on screen, so the next page is ready when the user pages forward.
     */
    int currentYear;
    /**
     * Count of loadFulfillmentTimes requests still waiting for a ckmTimesReady or ckmTimesError
     * broadcast. It goes up before each request and down with each reply, and the time UI is
     * restored only when it falls back to zero.
     */
    int pendingRequests = 0;

    // UI Objects
    Button dateButton;
    Button timeButton;
    /**
     * Progress overlay on the time button, visible while time requests are pending.
     */
    RelativeLayout timeProgressLayout;
    TextView monthHeader;
    RelativeLayout nextMonthButton;
    /**
     * Holds one GridView page per calendar month, in order from the first month that has
     * fulfillment dates. addCalendarMonth appends pages, and paging back removes the last one.
     */
    ViewFlipper calendarFlipper;
    /**
     * Tracks the month shown in monthHeader. Its day is set to 1 when it is built and carried over
     * on every later set, so moving to another month never rolls over into the month after it.
     */
    Calendar calendar;
    private Button continueButton;
    private SlidingDrawer calendarDrawer;
    private RelativeLayout prevMonthButton;
    private Button dateOkButton;
    private RelativeLayout mainLayout;

    // Intent Filters
    private IntentFilter loadDatesFilter;
    /**
     * Each filter matches a single CheckoutManager broadcast action. Each is created once and
     * reused whenever setupSlider registers the receivers again.
     */
    private IntentFilter fetchErrorFilter;
    private IntentFilter enableTimeFilter;
    private IntentFilter retryErrorFilter;
    private IntentFilter continueFilter;
    private IntentFilter saveErrorFilter;

    /**
     * Puts the time button back to its pickup or delivery placeholder text, chosen by slotKey, so
     * a time shown for an earlier date disappears once the date changes or the calendar is
     * reopened.
     */
    private void handleStoresRetrieveSuccess() {

        if (CheckoutManager.getInstance().slotKey.equals("pickup")) {
            timeButton.setText(getString(R.string.mcCheckoutDate_pickup_timeButton_text));
        } else {
            timeButton.setText(getString(R.string.mcCheckoutDate_delivery_timeButton_text));
        }

    }

    /**
     * Advances currentMonth and currentYear by one month and appends a page for that month to
     * calendarFlipper without showing it. Any value above 11 wraps, so month 12 of 2021 becomes
     * month 1 of 2022. The new adapter gets this activity as its CalendarDelegate, so taps on its
     * cells come back through onDateSelected. Always returns true.
     */
    final boolean addCalendarMonth() {

        if (currentMonth > 11) {
            currentMonth = 1;
            currentYear++;
        } else {
            currentMonth++;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.s2g_checkout_calendar_gridview, calendarFlipper, false);
        GridView gridView = (GridView) layout.findViewById(R.id.checkout_calendar);
        CalendarGridCellAdapter gridAdapter = new CalendarGridCellAdapter(this, currentMonth, currentYear, this);
        gridAdapter.notifyDataSetChanged();
        gridView.setAdapter(gridAdapter);
        calendarFlipper.addView(gridView);

        return true;
    }

    /**
     * Receives the index, within CheckoutManager.fulfillmentDates, of the tapped date and makes
     * that date the chosen fulfillment date. Pages other than the one on screen have their
     * selection cleared, so only the visible month shows a highlighted day. Times are not reloaded
     * here; that happens only when the drawer's OK button is pressed.
     */
    @Override
    public final void onDateSelected(int date) {

        Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
            put("KeyEventCategory", "Step 2 of 4");
            put("KeyEventAction", "Calendar Date Selector");
            put("KeyEventLabel", "Selector");
            put("KeyEventValue", -1);
        }});

        CheckoutManager.getInstance().fulfillmentDate = CheckoutManager.getInstance().fulfillmentDates.get(date);

        for (int i = 0; i < calendarFlipper.getChildCount(); i++) {

            if (i != calendarFlipper.getDisplayedChild()) {

                GridView currentView = (GridView) calendarFlipper.getChildAt(i);
                CalendarGridCellAdapter gridAdapter = (CalendarGridCellAdapter) currentView.getAdapter();
                gridAdapter.resetSelection();
            }
        }
        // Shows the chosen date on the date button and resets the time button to its placeholder
        // text.
        dateButton.setText((DateFormatUtils.formatLongDate(CheckoutManager.getInstance().fulfillmentDate.date)));
        handleStoresRetrieveSuccess();
    }

    /**
     * Supplies the shared checkout layout; onCreate then swaps the date step's layout into its
     * checkout_inflated_content container.
     */
    @Override
    public final int getLayoutResourceId() {
        return R.layout.s2g_checkout;
    }

    /**
     * Creates the two receivers and six filters only on first use, then registers them on every
     * call; it runs from both onCreate and onResume. navReceiver takes the success actions for
     * dates, times and saving the slot, and userReceiver takes the matching error actions.
     */
    @Override
    public final void setupSlider() {

        if (navReceiver == null) {
            navReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // Broadcasts Observed
                    if (intent.getAction().equals(BusinessConstants.ckmDatesReady)) {

                        // loads the calendar dates

                        List<FulfillmentDate> allDates = CheckoutManager.getInstance().fulfillmentDates;
                        // With at least one date, the calendar starts at day 1 of the first date's
                        // month. java.util.Date counts getYear from 1900 and getMonth from 0, so a
                        // first date in March 2021 gives 121 + 1900 = 2021 and month 2, and
                        // currentMonth becomes 3.
                        if (allDates != null && !allDates.isEmpty()) {

                            // start of the month
                            calendar = new GregorianCalendar(allDates.get(0).date.getYear() + 1900, allDates.get(0).date.getMonth(),
                                    1);
                            currentMonth = calendar.get(Calendar.MONTH) + 1;
                            currentYear = calendar.get(Calendar.YEAR);
                            monthHeader.setText(DateFormat.format("MMMM yyyy", calendar.getTime()));

                            // When all dates fall in one month there is nothing to page forward
                            // to, so the next-month button is hidden.
                            if (allDates.get(allDates.size() - 1).date.getMonth() + 1 == currentMonth
                                    && allDates.get(allDates.size() - 1).date.getYear() + 1900 == currentYear) {
                                nextMonthButton.setVisibility(View.GONE);
                            }

                            dateButton.setClickable(true);
                            DisplayUtils.enableView(CheckoutDate.this, dateButton);
                        } else {
                            // no dates available. disable the date button.
                            dateButton.setClickable(false);
                            DisplayUtils.disableView(CheckoutDate.this, dateButton);
                        }

                        // When a date is already chosen, the pages are built here: first the page
                        // for the first month, then, through addCalendarMonth, the page after it.
                        // Otherwise the same pages are built on the first press of the date
                        // button.
                        if (CheckoutManager.getInstance().fulfillmentDate != null) {
                            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                            View layout = inflater.inflate(R.layout.s2g_checkout_calendar_gridview, calendarFlipper, false);
                            GridView gridView = (GridView) layout.findViewById(R.id.checkout_calendar);
                            CalendarGridCellAdapter gridAdapter = new CalendarGridCellAdapter(CheckoutDate.this, currentMonth,
                                    currentYear, CheckoutDate.this);
                            gridAdapter.notifyDataSetChanged();
                            gridView.setAdapter(gridAdapter);
                            calendarFlipper.addView(gridView);
                            addCalendarMonth();
                        }
                        // Closes the progress dialog that onCreate opened before requesting the
                        // dates.
                        ActivityUtil.dismissDialogForActivity(CheckoutDate.this);
                    } else if (intent.getAction().equals(BusinessConstants.ckmTimesReady)) {
                        // Only the reply to the last outstanding time request re-enables the time
                        // button and hides its overlay; earlier replies just lower the count.
                        pendingRequests--;
                        if (pendingRequests == 0) {
                            timeButton.setClickable(true);
                            DisplayUtils.enableView(CheckoutDate.this, timeButton);
                            timeProgressLayout.setVisibility(View.GONE);
                        }
                    } else if (intent.getAction().equals(BusinessConstants.ckmPutTimeReady)) {
                        // The slot was saved, so the progress dialog opened on continue is closed
                        // and the payment step opens with a right-to-left slide.
                        ActivityUtil.dismissDialogForActivity(CheckoutDate.this);
                        ActivityUtil.launchActivityWithAnimation(CheckoutDate.this,
                                CheckoutPayment.class, false,
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                        );

                    }
                }
            };
        }

        if (userReceiver == null) {
            userReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {

                    if (intent.getAction().equals(BusinessConstants.ckmDatesError)) {

                        // The service may attach an ErrorMessage under the Error Message extra; if
                        // it doesn't, a generic service error text is shown.
                        ErrorMessage message = (ErrorMessage) intent.getSerializableExtra("Error Message");

                        if (message == null) {
                            message = new ErrorMessage();
                            message.message = CheckoutDate.this
                                    .getString(R.string.message_serviceCommonError);
                        }
                        ActivityUtil.dismissDialogForActivity(CheckoutDate.this);
                        // Retry requests the dates again, and the outcome arrives as another dates
                        // broadcast. Cancel only closes the dialog and leaves the screen as it is.
                        AlertDialog alertDialog = new AlertDialog.Builder(CheckoutDate.this)
                                .setMessage(message.message)
                                .setCancelable(false)
                                .setPositiveButton(
                                        CheckoutDate.this
                                                .getResources()
                                                .getString(
                                                        R.string.alert_retry),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                CheckoutManager.getInstance().loadFulfillmentDates();
                                            }
                                        }).setNegativeButton(CheckoutDate.this.getResources().
                                        getString(R.string.alert_cancel), null).create();
                        alertDialog.show();
                    } else if (intent.getAction().equals(BusinessConstants.ckmTimesError)) {

                        int statusCode = intent.getIntExtra ( "Error code", -1 );
                        // Each failure counts as one answered request. While other time requests
                        // are still pending the error is dropped, so a burst of requests produces
                        // at most one dialog.
                        pendingRequests--;
                        if (pendingRequests == 0) {
                            timeProgressLayout.setVisibility(View.GONE);
                            ActivityUtil.dismissDialogForActivity ( CheckoutDate.this );
                        } else {
                            return;
                        }


                        ErrorMessage message = (ErrorMessage) intent.getSerializableExtra ( "Error Message" );

                        if ( message == null ) {
                            message = new ErrorMessage ( );
                            message.message = CheckoutDate.this.getString ( R.string.message_serviceCommonError );
                        }

                        AlertDialog alertDialog = new AlertDialog.Builder(CheckoutDate.this)
                                .setMessage(message.message)
                                .setCancelable(false)
                                .setPositiveButton(
                                        CheckoutDate.this
                                                .getResources()
                                                .getString(
                                                        R.string.alert_retry),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                // Retry raises the pending count before sending the
                                                // new request, so the reply's decrement brings it
                                                // back to zero.
                                                pendingRequests++;
                                                CheckoutManager.getInstance().loadFulfillmentTimes();
                                            }
                                        }).setNegativeButton(CheckoutDate.this.getResources().getString(R.string.alert_cancel),
                                null).create();
                        alertDialog.show();

                    } else if (intent.getAction().equals(
                            BusinessConstants.ckmPutTimeError)) {
                        int statusCode = intent.getIntExtra(
                                "Error code", -1);
                        ErrorMessage message = (ErrorMessage) intent
                                .getSerializableExtra("Error Message");
                        if (message == null) {
                            message = new ErrorMessage();
                            // Save failures fall back to a save-specific message instead of the
                            // generic service error.
                            message.message = CheckoutDate.this.getString(R.string.message_timeSlotSaveError);
                        }

                        // HTTP 409 (Conflict) gets an OK-only dialog with no retry, and the user
                        // stays on this screen. Any other status, including the -1 used when the
                        // extra is missing, offers two choices. Retry shows the progress dialog
                        // and saves the same slot again. Cancel goes back as if Back were pressed.
                        if (statusCode == 409) {
                            ActivityUtil.dismissDialogForActivity(CheckoutDate.this);
                            AlertDialog alertDialog = new AlertDialog.Builder(CheckoutDate.this)
                                    .setMessage(message.message)
                                    .setCancelable(false)
                                    .setPositiveButton(
                                            CheckoutDate.this
                                                    .getResources()
                                                    .getString(
                                                            R.string.alert_ok),
                                            null).create();
                            alertDialog.show();
                        } else {
                            ActivityUtil.dismissDialogForActivity ( CheckoutDate.this );
                            AlertDialog alertDialog = new AlertDialog.Builder(CheckoutDate.this)
                                    .setMessage(message.message)
                                    .setCancelable(false)
                                    .setPositiveButton(
                                            CheckoutDate.this
                                                    .getResources()
                                                    .getString(
                                                            R.string.alert_retry),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    ActivityUtil.showProgressDialog(CheckoutDate.this);
                                                    CheckoutManager.getInstance().saveFulfillmentSlot();
                                                }
                                            }).setNegativeButton(CheckoutDate.this.getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            CheckoutDate.this.onBackPressed();
                                        }
                                    }).create();
                            alertDialog.show();
                        }
                    }
                }
            };
        }

        // The filters are built lazily, so repeated setupSlider calls reuse them.
        if (loadDatesFilter == null) {
            loadDatesFilter = new IntentFilter(BusinessConstants.ckmDatesReady);
        }

        if (fetchErrorFilter == null) {
            fetchErrorFilter = new IntentFilter(BusinessConstants.ckmDatesError);
        }

        if (enableTimeFilter == null) {
            enableTimeFilter = new IntentFilter(BusinessConstants.ckmTimesReady);
        }

        if (retryErrorFilter == null) {
            retryErrorFilter = new IntentFilter(BusinessConstants.ckmTimesError);
        }

        if (continueFilter == null) {
            continueFilter = new IntentFilter(BusinessConstants.ckmPutTimeReady);
        }

        if (saveErrorFilter == null) {
            saveErrorFilter = new IntentFilter(BusinessConstants.ckmPutTimeError);
        }

        // A broadcast sent before this point would not reach the receivers, which is why onCreate
        // calls setupSlider before loadFulfillmentDates.
        registerReceiver(navReceiver, loadDatesFilter);
        registerReceiver(navReceiver, enableTimeFilter);

        registerReceiver(navReceiver, continueFilter);

        registerReceiver(userReceiver, fetchErrorFilter);
        registerReceiver(userReceiver, retryErrorFilter);
        registerReceiver(userReceiver, saveErrorFilter);
    }

    @Override
    public void onClick(View view) {
        // The superclass handles the click first; this method then compares the view with its own
        // buttons by identity.
        super.onClick(view);

        if (view == dateButton) {
            // Caches the date layout's main container so it can be disabled while the drawer is
            // open and re-enabled by the drawer's OK button.
            mainLayout = (RelativeLayout) findViewById(R.id.checkout_date_main_layout);
            handleStoresRetrieveSuccess();
            // On the first open, the first available date is preselected and the pages for its
            // month and the month after are built, as in the dates-ready handler. This reads
            // fulfillmentDates.get(0), so it expects the dates to have loaded with at least one
            // entry.
            if (CheckoutManager.getInstance().fulfillmentDate == null) {
                CheckoutManager.getInstance().fulfillmentDate = CheckoutManager.getInstance().fulfillmentDates.get(0);
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                View layout = inflater.inflate(R.layout.s2g_checkout_calendar_gridview, calendarFlipper, false);
                GridView gridView = (GridView) layout.findViewById(R.id.checkout_calendar);
                CalendarGridCellAdapter gridAdapter = new CalendarGridCellAdapter(this, currentMonth, currentYear, this);
                gridAdapter.notifyDataSetChanged();
                gridView.setAdapter(gridAdapter);
                calendarFlipper.addView(gridView);
                addCalendarMonth();
                dateButton.setText((DateFormatUtils.formatLongDate(CheckoutManager.getInstance().fulfillmentDate.date)));
            }
            calendarDrawer.open();
            // Disabling the main layout keeps the views behind the open drawer from reacting until
            // the drawer's OK button enables it again.
            DisplayUtils.setLayoutEnabled(mainLayout, false);

        } else if (view == timeButton) {

            // Lists the times last loaded for the chosen date in a single-choice dialog, each
            // entry shown by its toString.
            final ArrayAdapter<FulfillmentTime> adapter = new ArrayAdapter<FulfillmentTime>(this, android.R.layout.select_dialog_singlechoice, CheckoutManager.getInstance().fulfillmentTimes);
            adapter.setDropDownViewResource(R.layout.p2g_spinner_dropdown_item);

            int indexOfSelected;

            // The preselected row is the index of the current fulfillmentTime. When none is set,
            // indexOf returns -1, which the dialog treats as no row checked.
            if ((timeButton.getText().toString().equals(getResources().getString(R.string.mcCheckoutDate_pickup_dateButton_text))) && (timeButton.getText().toString().equals(getResources().getString(R.string.mcCheckoutDate_pickup_timeButton_text)))) {
                indexOfSelected = 0;
            } else {
                indexOfSelected = CheckoutManager.getInstance().fulfillmentTimes.indexOf(CheckoutManager.getInstance().fulfillmentTime);
            }

            AlertDialog alertDialog = new AlertDialog.Builder(this).setSingleChoiceItems(adapter, indexOfSelected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                        put("KeyEventCategory", "Step 2 of 4");
                        put("KeyEventAction", "Time Selector");
                        put("KeyEventLabel", "OK");
                        put("KeyEventValue", -1);
                    }});

                    // Tapping a row stores that time in CheckoutManager, shows it on the button
                    // and closes the dialog at once, so there is no separate OK step.
                    CheckoutManager.getInstance().fulfillmentTime = adapter.getItem(((AlertDialog) dialog).getListView().getCheckedItemPosition());
                    timeButton.setText(adapter.getItem(((AlertDialog) dialog).getListView().getCheckedItemPosition()).toString());
                    dialog.dismiss();
                }
            }).create();

            alertDialog.show();

            // Logged after the dialog is shown, recording that the selector was opened.
            Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                put("KeyEventCategory", "Step 2 of 4");
                put("KeyEventAction", "Time Selector");
                put("KeyEventLabel", "Selector");
                put("KeyEventValue", -1);
            }});


        } else if (view == continueButton) {

            // Continue checks the date first, then the time, and prompts for whichever is missing.
            // Only with both set does it show a progress dialog and save the slot; the result
            // comes back as ckmPutTimeReady or ckmPutTimeError.
            if (CheckoutManager.getInstance().fulfillmentDate == null) {
                // no date selected
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.message_pickDate))
                        .setCancelable(false)
                        .setPositiveButton(
                                getResources().getString(
                                        R.string.alert_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).create();
                alertDialog.show();
            } else if (CheckoutManager.getInstance().fulfillmentTime == null) {
                // no time selected
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.message_pickTime))
                        .setCancelable(false)
                        .setPositiveButton(
                                getResources().getString(
                                        R.string.alert_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).create();
                alertDialog.show();
            } else {
                ActivityUtil.showProgressDialog(this);
                CheckoutManager.getInstance().saveFulfillmentSlot();

            }

        } else if (view == nextMonthButton) {

            // Paging forward: the page for currentMonth already exists, so the header moves to it,
            // the page after it is appended and the flipper slides on. The next button hides once
            // currentMonth is the month of the last date. For dates in March and April 2021 with
            // March on screen, currentMonth is 4, so April matches. The header then shows April
            // 2021, and a May page is appended, making currentMonth 5.
            prevMonthButton.setVisibility(View.VISIBLE);

            List<FulfillmentDate> allDates = CheckoutManager.getInstance().fulfillmentDates;
            if (allDates.get(allDates.size() - 1).date.getMonth() + 1 == currentMonth
                    && allDates.get(allDates.size() - 1).date.getYear() + 1900 == currentYear) {
                nextMonthButton.setVisibility(View.GONE);
            }

            // Calendar months are 0-based, hence currentMonth - 1; the day stays at 1.
            calendar.set(currentYear, currentMonth - 1, calendar.get(Calendar.DAY_OF_MONTH));
            monthHeader.setText(DateFormat.format("MMMM yyyy", calendar.getTime()));
            addCalendarMonth();

            calendarFlipper.setInAnimation(SlideAnimation.inFromRight());
            calendarFlipper.setOutAnimation(SlideAnimation.outToLeft());
            calendarFlipper.showNext();
        } else if (view == prevMonthButton) {

            nextMonthButton.setVisibility(View.VISIBLE);

            // Paging back undoes one forward step. currentMonth moves back a month, wrapping 1 to
            // 12 of the year before. The last, unseen page is removed, so the last page is again
            // one month ahead of the page about to be shown.
            if (currentMonth <= 1) {
                currentMonth = 12;
                currentYear--;
            } else {
                currentMonth--;
            }
            calendarFlipper.removeViewAt(calendarFlipper.getChildCount() - 1);

            // The page to show is one month before currentMonth, so its 0-based month is
            // currentMonth - 2. A lenient Calendar turns -1 into December of the year before, so
            // currentMonth 1 of 2022 gives December 2021. In the March to April example,
            // currentMonth drops from 5 to 4 and the header shows March 2021.
            calendar.set(currentYear, currentMonth - 2, calendar.get(Calendar.DAY_OF_MONTH));
            monthHeader.setText(DateFormat.format("MMMM yyyy", calendar.getTime()));

            // The previous button hides once the header reaches the month of the first available
            // date; both sides of this check use 0-based months.
            if (CheckoutManager.getInstance().fulfillmentDates.get(0).date.getMonth() == calendar.get(Calendar.MONTH) && CheckoutManager.getInstance().fulfillmentDates.get(0).date.getYear() + 1900 == calendar.get(Calendar.YEAR)) {
                prevMonthButton.setVisibility(View.GONE);
            }

            calendarFlipper.setInAnimation(SlideAnimation.inFromLeft());
            calendarFlipper.setOutAnimation(SlideAnimation.outToRight());
            calendarFlipper.showPrevious();
        } else if (view == dateOkButton) {

            Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                put("KeyEventCategory", "Step 2 of 4");
                put("KeyEventAction", "Calendar Date Selector");
                put("KeyEventLabel", "OK");
                put("KeyEventValue", -1);
            }});

            calendarDrawer.close();

            // Confirming a date starts loading its times. The pending count goes up, and the time
            // button stays locked behind its overlay until the matching ckmTimesReady arrives. Any
            // earlier time choice is cleared, since it came from the previous date's list.
            pendingRequests++;
            CheckoutManager.getInstance().loadFulfillmentTimes();
            timeButton.setClickable(false);
            DisplayUtils.disableView(this, timeButton);
            timeProgressLayout.setVisibility(View.VISIBLE);
            CheckoutManager.getInstance().fulfillmentTime = null;


            DisplayUtils.setLayoutEnabled(mainLayout, true);

        }
    }

    /**
     * Replaces the shared checkout content with the date-step layout, binds its views and starts
     * loading dates. The local mainLayout here is the checkout_inflated_content container, not the
     * field of the same name that date-button clicks set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the nav bar buttons
        navBarSearchBtn.setVisibility(View.GONE);
        navBarCartBtn.setVisibility(View.GONE);
        navBarScanBtn.setVisibility(View.GONE);

        // Replace the inflated content with the date selection layout
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.checkout_inflated_content);
        mainLayout.removeAllViews();
        getLayoutInflater().inflate(R.layout.s2g_checkout_date, mainLayout);

        // Get some widget handles
        TextView title = (TextView) findViewById(R.id.title_bar_title_text);
        TextView stepLabel = (TextView) findViewById(R.id.title_bar_step);
        TextView dateHeader = (TextView) findViewById(R.id.checkout_date_current_date_text);
        TextView timeHeader = (TextView) findViewById(R.id.checkout_date_current_time_text);
        dateButton = (Button) findViewById(R.id.checkout_date_current_date_btn);
        dateButton.setOnClickListener(this);
        timeButton = (Button) findViewById(R.id.checkout_date_current_time_btn);
        timeButton.setOnClickListener(this);

        // Both buttons start disabled. The dates-ready broadcast enables the date button, and a
        // completed time load enables the time button.
        timeButton.setClickable(false);
        DisplayUtils.disableView(this, timeButton);
        DisplayUtils.disableView ( this, dateButton );

        // The choices live on the shared CheckoutManager, so they are cleared here to start this
        // step with nothing selected.
        CheckoutManager.getInstance().fulfillmentDate = null;
        CheckoutManager.getInstance().fulfillmentTime = null;
        // Set the texts for the selected fulfillment type
        if ( CheckoutManager.getInstance ().slotKey != null ) {

            // If slotKey is null, none of the rest runs: no continue or calendar listeners, no
            // receivers and no date request. Otherwise pickup uses the pickup strings, and any
            // other key uses the delivery ones.
            if (CheckoutManager.getInstance().slotKey.equals("pickup")) {

                title.setText(getResources().getString(R.string.mcCheckoutDate_pickup_title));

                dateHeader.setText(getResources().getString(R.string.mcCheckoutDate_pickup_selectDate_text));
                timeHeader.setText(getResources().getString(R.string.mcCheckoutDate_pickup_selectTime_text));

                dateButton.setText(getResources().getString(R.string.mcCheckoutDate_pickup_dateButton_text));
                timeButton.setText(getResources().getString(R.string.mcCheckoutDate_pickup_timeButton_text));


            } else {
                // Set Strings
                title.setText(getResources().getString(R.string.mcCheckoutDate_delivery_title));
                dateHeader.setText(getResources().getString(R.string.mcCheckoutDate_delivery_title));
                timeHeader.setText(getResources().getString(R.string.mcCheckoutDate_delivery_selectTime_text));

                dateButton.setText(getResources().getString(R.string.mcCheckoutDate_delivery_dateButton_text));
                timeButton.setText(getResources().getString(R.string.mcCheckoutDate_delivery_timeButton_text));

            }
            // Fills the progress label's format with step 2 of 4.
            stepLabel.setText(String.format(getResources().getString(R.string.mcNavigation_checkoutProgressLabel_text), 2, 4));

            // Get relevant UI components
            timeProgressLayout = (RelativeLayout) findViewById(R.id.checkout_date_current_time_btn_progress_layout);
            continueButton = (Button) findViewById(R.id.checkout_continue_btn);
            continueButton.setOnClickListener(this);
            calendarDrawer = (SlidingDrawer) findViewById(R.id.checkout_calendar_sliding_drawer);
            calendarFlipper = (ViewFlipper) findViewById(R.id.checkout_calendar_view_flipper);
            monthHeader = (TextView) findViewById(R.id.checkout_date_calendar_header_month);
            prevMonthButton = (RelativeLayout) findViewById(R.id.checkout_date_calendar_header_previous_month);
            prevMonthButton.setOnClickListener(this);
            nextMonthButton = (RelativeLayout) findViewById(R.id.checkout_date_calendar_header_next_month);
            nextMonthButton.setOnClickListener(this);
            dateOkButton = (Button) findViewById(R.id.checkout_calendar_date_ok_btn);
            dateOkButton.setOnClickListener(this);

            // Register the broadcast receivers
            setupSlider();

            // The receivers were registered just above, before this request, so the dates result
            // is caught. The progress dialog opened here is closed by the dates-ready or
            // dates-error handler.
            ActivityUtil.showProgressDialog(this);

            CheckoutManager.getInstance().loadFulfillmentDates();

        }

    }


    /**
     * Registers the receivers again on each resume and, unless the activity is finishing, logs the
     * page view.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Register the broadcast receivers
        setupSlider();

        if (!this.isFinishing()) {

            Logger.getInstance().logPageView("/mcom/checkout/FulfillmentTimeSelector/");

            Logger.getInstance().dispatch(new HashMap<String, Object>() {{
                put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                put("KeyLotameScreenName", "/mcom/checkout/FulfillmentTimeSelector/");
                put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
            }});
        }

        // A set authenticated flag on ServicesApiEntryManager is used up here: it shows a progress
        // dialog and is then reset, so the next resume does not show the dialog again.
        if (ServicesApiEntryManager.getInstance().authenticated) {
            ActivityUtil.showProgressDialog(this);
            ServicesApiEntryManager.getInstance().authenticated = false;
        }
    }

}
