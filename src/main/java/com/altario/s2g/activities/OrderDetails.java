/*
 * Shows one order's details and lets the user cancel it. onCreate inflates a list header,
 * registers two broadcast receivers through setupSlider, and asks OrderManager to load the order
 * detail behind a progress dialog. The details-ready broadcast then fills the header with summary
 * rows and fills the list with the order's items. The cancel button is shown only for a "New
 * Order" status; it confirms, then sends a cancel request through WSManagerOrderApi. Cancel
 * success and cancel error broadcasts clear the shared order's status and end in a dialog whose OK
 * relaunches this screen.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Order;
import com.altario.ShopRiteCircular.R;
import com.altario.access.webservice.s2g.apis.WSManagerOrderApi;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.StoreManager;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.OrderManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.s2g.gui.adapters.OrderDetailsListAdapter;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;

import java.util.HashMap;

/**
 * Order Details activity - DisplayOrder Details and Cancel order buttons
 * 
 */
public class OrderDetails extends S2GSlideMainActivity
{
    /**
     * Each filter matches one action. They are built lazily in setupSlider and kept, so later
     * calls reuse the same instances.
     */
    private IntentFilter summaryFilter;
    private IntentFilter errorMessageFilter;
    private IntentFilter cancelFilter;
    private IntentFilter errorCodeFilter;

    /**
     * The ready receiver fills this list with the order's items as rows under listHeader.
     */
    ListView detailsList;
    /**
     * Inflated in onCreate before setupSlider runs, because the ready receiver looks up the
     * summary label, pricing layout and informational label inside it.
     */
    View listHeader;

    @Override
    public final int getLayoutResourceId()
    {
        return R.layout.s2g_order_details;
    }

    /**
     * Builds the two receivers and four filters only when they are null, then registers them on
     * every call. navReceiver handles the details-ready and cancel-success actions; userReceiver
     * handles the details-error and cancel-error actions.
     */
    @Override
    public final void setupSlider()
    {
        if (navReceiver == null)
        {
            navReceiver = new BroadcastReceiver(){
                private final OrderDetails activity = OrderDetails.this;

                @Override
                public void onReceive(Context context, Intent intent)
                {
                    if (intent.getAction().equals(BusinessConstants.omOrderDetailsReady))
                    {
                        // The order arrives as a Serializable extra under "ExtraOrder". It is
                        // dereferenced straight away, so a ready broadcast is expected to carry
                        // it.
                        final Order order = (Order) intent.getSerializableExtra("ExtraOrder");
                        TextView informationalLabel = (TextView) activity.listHeader.findViewById(R.id.order_details_order_summary_informational_label);
                        LinearLayout pricingLayout = (LinearLayout) activity.listHeader.findViewById(R.id.order_details_order_summary_pricing_layout);
                        ((TextView) activity.listHeader.findViewById(R.id.order_details_order_summary_label)).setText(String.format(this.activity.getString(R.string.mcOrderDetails_orderSummary), new Object[] { order.status }));

                        // Each summary row below follows the same steps: inflate s2g_invoice_row
                        // into pricingLayout without attaching it, set its label and value, then
                        // add it. A row is skipped when its value is null or empty, so only the
                        // fields present appear, in this fixed order.
                        View row;
                        TextView rowText;
                        TextView rowValue;

                        // Order number and date rows
                        if (!DataUtils.isNullOrEmpty(order.orderId))
                        {
                            row = activity.getLayoutInflater().inflate(R.layout.s2g_invoice_row, pricingLayout, false);
                            rowText = (TextView) row.findViewById(R.id.invoice_row_text);
                            rowValue = (TextView) row.findViewById(R.id.invoice_row_value);
                            rowText.setText(R.string.mcOrderDetails_orderNo);
                            rowValue.setText(order.orderId);
                            pricingLayout.addView(row);
                        }
                        if (order.fulfillmentDateTime != null)
                        {
                            row = activity.getLayoutInflater().inflate(R.layout.s2g_invoice_row, pricingLayout, false);
                            rowText = (TextView) row.findViewById(R.id.invoice_row_text);
                            rowValue = (TextView) row.findViewById(R.id.invoice_row_value);
                            // The label format takes the fulfillment type, and the value joins the
                            // localized date and the short time with one space.
                            rowText.setText(String.format(this.activity.getString(R.string.mcOrderDetails_dateTime), new Object[] { order.fulfillmentType }));
                            rowValue.setText(DateFormatUtils.formatDateLocalized(order.fulfillmentDateTime) + " " + DateFormatUtils.formatShortTime(order.fulfillmentDateTime));
                            pricingLayout.addView(row);
                        }

                        if (!DataUtils.isNullOrEmpty(order.productTotal))
                        {
                            row = activity.getLayoutInflater().inflate(R.layout.s2g_invoice_row, pricingLayout, false);
                            rowText = (TextView) row.findViewById(R.id.invoice_row_text);
                            rowValue = (TextView) row.findViewById(R.id.invoice_row_value);
                            rowText.setText(R.string.mcOrderDetails_productTotal);
                            rowValue.setText(order.productTotal);
                            pricingLayout.addView(row);
                        }
                        // This row needs both a fee name and a fee, and it uses the order's own
                        // fee name as the label.
                        if (!DataUtils.isNullOrEmpty(order.serviceFeeName) && !DataUtils.isNullOrEmpty(order.serviceFee))
                        {
                            row = activity.getLayoutInflater().inflate(R.layout.s2g_invoice_row, pricingLayout, false);
                            rowText = (TextView) row.findViewById(R.id.invoice_row_text);
                            rowValue = (TextView) row.findViewById(R.id.invoice_row_value);
                            rowText.setText(order.serviceFeeName);
                            rowValue.setText(order.serviceFee);
                            pricingLayout.addView(row);
                        }
                        if (!DataUtils.isNullOrEmpty(order.specialPromotion))
                        {
                            row = activity.getLayoutInflater().inflate(R.layout.s2g_invoice_row, pricingLayout, false);
                            rowText = (TextView) row.findViewById(R.id.invoice_row_text);
                            rowValue = (TextView) row.findViewById(R.id.invoice_row_value);
                            rowText.setText(R.string.mcOrderDetails_specialPromotions);
                            rowValue.setText(order.specialPromotion);
                            pricingLayout.addView(row);
                        }
                        // The discount is parsed first so that text parsing to zero hides the row
                        // even when the string itself is non-empty.
                        float amount = DataUtils.parseFloatLoose(order.discountTotal);
                        if (!DataUtils.isNullOrEmpty(order.discountTotal) && amount != 0.0F)
                        {
                            row = activity.getLayoutInflater().inflate(R.layout.s2g_invoice_row, pricingLayout, false);
                            rowText = (TextView) row.findViewById(R.id.invoice_row_text);
                            rowValue = (TextView) row.findViewById(R.id.invoice_row_value);
                            rowText.setText(R.string.mcOrderDetails_discount);
                            rowValue.setText(order.discountTotal);
                            pricingLayout.addView(row);
                        }
                        // This row uses the fixed service-fee label and depends only on serviceFee
                        // being non-empty.
                        if (!DataUtils.isNullOrEmpty( (order.serviceFee)))
                        {
                            row = activity.getLayoutInflater().inflate(R.layout.s2g_invoice_row, pricingLayout, false);
                            rowText = (TextView) row.findViewById(R.id.invoice_row_text);
                            rowValue = (TextView) row.findViewById(R.id.invoice_row_value);
                            rowText.setText(R.string.mcOrderDetails_serviceFee);
                            rowValue.setText(order.serviceFee);
                            pricingLayout.addView(row);
                        }
                        if (!DataUtils.isNullOrEmpty( (order.orderTotal)))
                        {
                            row = activity.getLayoutInflater().inflate(R.layout.s2g_invoice_row, pricingLayout, false);
                            rowText = (TextView) row.findViewById(R.id.invoice_row_text);
                            rowValue = (TextView) row.findViewById(R.id.invoice_row_value);
                            rowText.setText(R.string.mcOrderDetails_orderTotal);
                            rowValue.setText(order.orderTotal);
                            pricingLayout.addView(row);
                        }

                        // The informational text is built as HTML. With a selected store, its
                        // phone is appended inside a font tag whose color comes from a resource,
                        // and Html.fromHtml turns the string into styled text. With no selected
                        // store, only the base question text is shown.
                        StringBuilder ss = new StringBuilder(activity.getString(R.string.mcOrderDetails_haveAQuestion));
                        if (StoreManager.getInstance().selectedStore != null)
                        {
                            ss.append(" ");
                            ss.append("<font color=");
                            ss.append(this.activity.getResources().getColor(R.color.cart_footer_substitutions_details));
                            ss.append(">");
                            ss.append(StoreManager.getInstance().selectedStore.phone);
                            ss.append("</font>");
                        }
                        informationalLabel.setText(Html.fromHtml(ss.toString()));
                        informationalLabel.setOnClickListener(new View.OnClickListener()
                        {
                            private final OrderDetails activity = OrderDetails.this;

                            public void onClick(View v)
                            {
                                // A tap on the label opens a call confirmation only when a store
                                // with a phone number is selected. Because it is not cancelable,
                                // the user must choose OK or Cancel.
                                if (StoreManager.getInstance().selectedStore != null && !DataUtils.isBlank(StoreManager.getInstance().selectedStore.phone))
                                {
                                    // 9-digit numbers starting with 0 are shown as "(0X) XXX XXXX"
                                    String phoneFormatted = StoreManager.getInstance().selectedStore.phone;
                                    // The substring bounds 2 and 5 split a nine-character number
                                    // into 2, 3 and 4 characters. Any other length, or a first
                                    // character other than 0, is shown unchanged. The formatting
                                    // affects only the dialog text; dialing uses the raw number.
                                    phoneFormatted = (phoneFormatted.charAt(0) == '0' && StoreManager.getInstance().selectedStore.phone.length() == 9) ? "(" + StoreManager.getInstance().selectedStore.phone.substring(0, 2) + ") " + StoreManager.getInstance().selectedStore.phone.substring(2, 5) + " " + StoreManager.getInstance().selectedStore.phone.substring(5) : StoreManager.getInstance().selectedStore.phone;
                                    // The system line separator puts the number on its own line
                                    // below the confirmation message, followed by a question mark.
                                    String newLine = System.getProperty("line.separator");
                                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);
                                    alertDialogBuilder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener()
                                    {
                                        private final OrderDetails activity = OrderDetails.this;

                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // Dials the raw phone of whichever store StoreManager
                                            // holds at the moment OK is tapped, not a copy taken
                                            // when the dialog was built.
                                            ActivityUtil.callPhoneNumber(this.activity, StoreManager.getInstance().selectedStore.phone);
                                        }

                                    });
                                    alertDialogBuilder.setNegativeButton(R.string.alert_cancel, null);
                                    alertDialogBuilder.setMessage(this.activity.getString(R.string.message_callConfirmation) + newLine + phoneFormatted + "?");
                                    alertDialogBuilder.setCancelable(false);

                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                }
                            }
                        });
                        // The header is added before the adapter is set, which older ListView
                        // versions require for header views.
                        activity.detailsList.addHeaderView(this.activity.listHeader);
                        // The adapter receives order.items from the broadcast, not the order held
                        // by OrderManager.
                        OrderDetailsListAdapter orderDetailsAdapter = new OrderDetailsListAdapter(this.activity, order.items);
                        activity.detailsList.setAdapter(orderDetailsAdapter);
                        // Closes the progress dialog opened before loadOrderDetail, now that the
                        // screen is filled.
                        ActivityUtil.dismissDialogForActivity(this.activity);
                    }
                    else if (intent.getAction().equals(BusinessConstants.omCancelOrderSuccess))
                    {
                        ActivityUtil.dismissDialogForActivity(this.activity);
                        // Clearing the shared status means the relaunched screen no longer matches
                        // "New Order", so its onCreate hides the cancel layout.
                        OrderManager.getInstance().order.status = "";
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.activity);
                        // The confirmation text is formatted with the order id from OrderManager's
                        // shared order.
                        alertBuilder.setMessage(String.format(this.activity.getString(R.string.mcOrderDetails_orderCanceled), new Object[] { OrderManager.getInstance().order.orderId }));
                        alertBuilder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener()
                        {
                            private final OrderDetails activity = OrderDetails.this;

                            @Override
                            public void onClick(DialogInterface arg0, int arg1)
                            {
                                // OK relaunches OrderDetails through ActivityUtil, which reloads
                                // the details for the updated order.
                                ActivityUtil.launchActivityWithAnimation(this.activity, OrderDetails.class,
                                        true, 0, 0);
                            }
                        });
                        alertBuilder.setCancelable(false);
                        alertBuilder.create().show();
                    }
                }
            };
        }

        if (userReceiver == null)
        {
            userReceiver = new BroadcastReceiver(){
                private final OrderDetails activity = OrderDetails.this;

                @Override
                public void onReceive(Context context, Intent intent)
                {
                    if (intent.getAction().equals(BusinessConstants.omOrderDetailsError))
                    {
                        ActivityUtil.dismissDialogForActivity(this.activity);
                        // A missing ErrorMessage extra is replaced by one holding the generic
                        // connection error text, so the dialog always has a message.
                        ErrorMessage em = (ErrorMessage) intent.getSerializableExtra("Error Message");
                        if (em == null){
                            em = new ErrorMessage();
                            em.message = activity.getString(R.string.message_genericConnectionError);
                        }
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.activity);
                        alertBuilder.setMessage(em.message).setCancelable(false)
                                .setPositiveButton(activity.getString(R.string.alert_retry), new DialogInterface.OnClickListener()
                                {
                                    private final OrderDetails activity = OrderDetails.this;

                                    @Override
                                    public void onClick(DialogInterface dialog, int arg1)
                                    {
                                        // Retry repeats the load path from onCreate: it shows the
                                        // progress dialog, then calls loadOrderDetail again, whose
                                        // reply returns to these receivers.
                                        dialog.dismiss();
                                        ActivityUtil.showProgressDialog(this.activity);
                                        OrderManager.getInstance().loadOrderDetail();
                                    }
                                }).setNegativeButton(activity.getString(R.string.alert_cancel), new DialogInterface.OnClickListener()
                                {
                                    private final OrderDetails activity = OrderDetails.this;

                                    @Override
                                    public void onClick(DialogInterface dialog, int arg1)
                                    {
                                        // Cancel only closes the dialog, leaving the screen
                                        // without loaded details.
                                        dialog.dismiss();
                                    }
                                });
                        alertBuilder.create().show();
                    }
                    else if (intent.getAction().equals(BusinessConstants.omCancelOrderError))
                    {
                        // -1 is the default when the "Error code" extra is absent, so that case
                        // falls into the else branch.
                        int errorCode = intent.getIntExtra("Error code", -1);
                        OrderManager.getInstance().order.status = "";
                        ActivityUtil.dismissDialogForActivity(this.activity);
                        // Code 409 shows the broadcast's own "Message" string. Every other code
                        // shows the ErrorMessage text, or the generic fallback when it is missing.
                        // Both dialogs are non-cancelable and relaunch this screen on OK.
                        if (errorCode == 409)
                        {
                            String msg = intent.getStringExtra("Message");
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.activity);
                            alertBuilder.setMessage(msg);
                            alertBuilder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener()
                            {
                                private final OrderDetails activity = OrderDetails.this;

                                @Override
                                public void onClick(DialogInterface arg0, int arg1)
                                {
                                    ActivityUtil.launchActivityWithAnimation(this.activity, OrderDetails.class,
                                            true, 0, 0);
                                }
                            });
                            alertBuilder.setCancelable(false);
                            alertBuilder.create().show();
                        }
                        else
                        {
                            ErrorMessage em = (ErrorMessage) intent.getSerializableExtra("Error Message");
                            if (em == null)
                            {
                                em = new ErrorMessage();
                                em.message = activity.getString(R.string.message_genericConnectionError);
                            }
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.activity);
                            alertBuilder.setMessage(em.message);
                            alertBuilder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener()
                            {
                                private final OrderDetails activity = OrderDetails.this;

                                @Override
                                public void onClick(DialogInterface arg0, int arg1)
                                {
                                    ActivityUtil.launchActivityWithAnimation(this.activity, OrderDetails.class,
                                            true, 0, 0);
                                }
                            });
                            alertBuilder.setCancelable(false);
                            alertBuilder.create().show();
                        }
                    }
                }
            };
        }

        if (summaryFilter == null)
        {
            summaryFilter = new IntentFilter(BusinessConstants.omOrderDetailsReady);
        }

        if (errorMessageFilter == null)
        {
            errorMessageFilter = new IntentFilter(BusinessConstants.omOrderDetailsError);
        }

        if (cancelFilter == null)
        {
            cancelFilter = new IntentFilter(BusinessConstants.omCancelOrderSuccess);
        }

        if (errorCodeFilter == null)
        {
            errorCodeFilter = new IntentFilter(BusinessConstants.omCancelOrderError);
        }

        // The ready and cancel-success filters share navReceiver, and the two error filters share
        // userReceiver. Each receiver's onReceive tells the actions apart by comparing
        // intent.getAction().
        registerAppReceiver(navReceiver, summaryFilter);
        registerAppReceiver(navReceiver, cancelFilter);
        registerAppReceiver(userReceiver, errorMessageFilter);
        registerAppReceiver(userReceiver, errorCodeFilter);
    }

    /**
     * From API 33, registration passes RECEIVER_NOT_EXPORTED so broadcasts from other apps are not
     * delivered. Older versions lack that flag and use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * The base click handling runs first. Only the cancel button is handled here, behind a
     * non-cancelable Yes/No confirmation; No simply closes the dialog.
     */
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        if (v.getId() == R.id.order_details_cancel_order_btn)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.mcOrderDetails_cancelOrderAlert_text);
            builder.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener()
            {
                private final OrderDetails activity = OrderDetails.this;

                @Override
                public void onClick(DialogInterface dialog, int arg1)
                {
                    ActivityUtil.showProgressDialog(this.activity);
                    OrderManager omManagerInstance = OrderManager.getInstance();
                    // Before the request goes out, a MethodInfo naming OrderManager's class, its
                    // instance and the caller method name is stored as the pending call.
                    ServicesApiEntryManager.getInstance().setPendingCall(new MethodInfo(omManagerInstance.getClass().getCanonicalName(), OrderManager.instance, DataUtils.getCallerMethodName(), null));
                    // The cancel request targets the order's "self" link with the stored
                    // authorization token and a JSON content type, passing OrderManager as the
                    // first argument. The progress dialog stays up until a cancel broadcast
                    // dismisses it.
                    WSManagerOrderApi.getInstance().cancelOrder(omManagerInstance, omManagerInstance.order.links.get("self"), DataUtils.getAuthToken("authorization.token"), "application/json");
                }

            });
            builder.setNegativeButton(R.string.alert_no, null);
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_bar_title_text)).setText(getString(R.string.mcOrderDetails_title));
        LayoutInflater inflater = LayoutInflater.from(this);
        this.detailsList = (ListView) findViewById(R.id.order_details_list);
        this.detailsList.setSelector(R.color.transparent_white);
        // Inflated with the list as parent so layout parameters resolve, but not attached; the
        // ready receiver adds it as a header later.
        this.listHeader = inflater.inflate(R.layout.s2g_order_details_list_header, this.detailsList, false);
        RelativeLayout cancelOrderLayout = (RelativeLayout) findViewById(R.id.order_details_cancel_order_layout);
        Button cancelOrderButton = (Button) findViewById(R.id.order_details_cancel_order_btn);
        // The comparison ignores case, so "new order" also shows the cancel layout. Any other
        // status hides it, including the empty status set after a cancel reply.
        if (OrderManager.getInstance().order.status.equalsIgnoreCase("New Order"))
        {
            cancelOrderLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            cancelOrderLayout.setVisibility(View.GONE);
        }

        cancelOrderButton.setOnClickListener(this);
        // The receivers are registered before loadOrderDetail runs, so a ready or error broadcast
        // sent in reply finds them listening.
        setupSlider();
        ActivityUtil.showProgressDialog(this);
        OrderManager.getInstance().loadOrderDetail();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Each resume logs a page view and dispatches an event keyed by the same screen path, with
        // the chain id read from ConfigurationManager.
        Logger.getInstance().logPageView("/mcom/OrderDetails/");

        // The map is an anonymous HashMap subclass filled in its instance initializer, holding the
        // event id, screen name and chain id.
        Logger.getInstance().dispatch(new HashMap<String, Object>(){{
            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
            put("KeyLotameScreenName", "/mcom/OrderDetails/");
            put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
        }});

        // setupSlider is also called from onCreate; the base class's onResume has released that
        // registration, so the receivers are registered once.
        this.setupSlider();
    }
}
