/*
 * Shows the details of one receipt. onCreate shows a progress dialog, sets up the title and the
 * manage-list button, then asks ReceiptsManager for the details with this activity as the
 * delegate. The manager answers through handleReceiptDetailsSuccess, which fills the list and text
 * views and wires the add-all button, or through handleReceiptDetailsError, which offers a retry
 * or a way back. The manage-list button opens EmailListActivity with the receipt at the manager's
 * selected index.
 */
package com.altario.p2g.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.altario.CircularData.p2g.data.Receipt;
import com.altario.CircularData.p2g.data.ReceiptItem;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.p2g.business.ReceiptsManager;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.callbacks.ReceiptsDetailsDelegate;
import com.altario.p2g.business.callbacks.ShoppingListUpdateDelegate;
import com.altario.p2g.gui.adapters.ReceiptDetailsAdapter;
import com.altario.util.ActivityUtil;
import com.altario.util.DateFormatUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("Registered")
public class ReceiptDetailsActivity extends P2GSlideMainActivity implements ReceiptsDetailsDelegate,
        ShoppingListUpdateDelegate {
    /**
     * Assigned in onCreate and read in onClick, where its id is compared with the clicked view's
     * id.
     */
    private ImageButton manageListButton;
    /**
     * Kept as a field so the add-all listener, which runs later, can refresh the list after adding
     * items.
     */
    ReceiptDetailsAdapter adapter;

    @Override
    public final void handleReceiptDetailsSuccess(Receipt receipt) {
        TextView dateField = (TextView) findViewById(R.id.receipt_details_date);
        TextView totalField = (TextView) findViewById(R.id.receiptsDetails_numberOfItemsPurchased_textView);
        TextView savingsField = (TextView) findViewById(R.id.receiptsDetails_total_textView);
        TextView receiptNumberField = (TextView) findViewById(R.id.receiptsDetails_savings_textView);
        TextView bottomTotalField = (TextView) findViewById(R.id.receiptsDetails_totalBottom_textView);
        TextView bottomSavingsField = (TextView) findViewById(R.id.receiptsDetails_savingsBottom_textView);
        TextView subtotalTaxTotalField = (TextView) findViewById(R.id.receiptsDetails_subtotalBottom_textView);
        TextView transactionCashierField = (TextView) findViewById(R.id.receiptsDetails_taxTotalBottom_textView);
        TextView tenderDetailsField = (TextView) findViewById(R.id.receiptsDetails_tenderDetails_textView);

        ExpandableListView listView = (ExpandableListView) findViewById(R.id.receipt_details_expandableListView);
        listView.setGroupIndicator(null);

        // bind items
        adapter = new ReceiptDetailsAdapter(this, receipt.itemsByCategory);
        listView.setAdapter(adapter);
        // Expands every group from 0 to the category count minus one, so all items show at once.
        int count = receipt.itemsByCategory.size();
        for(int position = 0; position < count; position++) {
            listView.expandGroup(position);
        }
        // Returning true consumes the group click, so the list's default collapse never runs.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true; // groups stay expanded
            }
        });

        // The pattern gives the abbreviated month, two-digit day, four-digit year and a 12-hour
        // time with an AM/PM marker.
        dateField.setText(DateFormatUtils.formatDateWithPattern(receipt.date, "MMM dd, yyyy, hh:mm a", null));
        // itemCount must be integer text. Otherwise parseInt throws, and binding stops before the
        // add-all listener is set and before the progress dialog is dismissed.
        totalField.setText(getString(R.string.receiptDetails_itemsPurchased, Integer.parseInt(receipt.itemCount)));
        // The variable names do not match the view ids. Going by the ids, the top views get the
        // total and savings, and the bottom views get the total, savings, subtotal and tax.
        savingsField.setText(receipt.totalAmountFormatted);
        receiptNumberField.setText(receipt.totalSavingsAmountFormatted);
        bottomTotalField.setText(receipt.totalAmountFormatted);
        bottomSavingsField.setText(receipt.totalSavingsAmountFormatted);
        subtotalTaxTotalField.setText(receipt.subtotalFormatted);
        transactionCashierField.setText(receipt.totalTaxFormatted);

        // Joins tenders as "key value" pairs separated by ", ", with a line break after every
        // second pair. For example, three entries give "A a, B b, \nC c". An empty map gives empty
        // text. Keys and values must be Strings or the casts throw.
        StringBuilder builder = new StringBuilder();
        Iterator it = receipt.tenders.entrySet().iterator();
        count = 0;
        while (it.hasNext()) {
            if (count != 0 && count % 2 == 0) {
                builder.append("\n");
            }
            ++count;
            Map.Entry pair = (Map.Entry) it.next();
            builder.append((String) pair.getKey()).append(" ").append((String) pair.getValue());
            if (count != receipt.tenders.size()) {
                builder.append(", ");
            }
        }
        tenderDetailsField.setText(builder.toString());

        Button add_all_button = (Button) findViewById(R.id.receipt_details_add_all_button);
        // The listener keeps a reference to this receipt, so later clicks add items from the
        // receipt bound here.
        add_all_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is logged before any item is added, so it is recorded even
                // if adding fails.
                Logger.getInstance()
                    .logAnalytics(
                        new HashMap<String, Object>() {
                            {
                                put("KeyEventCategory", "Receipt Detail");
                                put("KeyEventAction", "add all to list");
                                put("KeyEventLabel", "");
                                put("KeyEventValue", -1);
                            }
                        });

                // Adds every item in every category, one call per item, with no check for items
                // already on the list.
                Map<String, List<ReceiptItem>> itemsByCategory = receipt.itemsByCategory;
                Iterator categoryIt = itemsByCategory.keySet().iterator();
                while(categoryIt.hasNext()) {
                    List<ReceiptItem> items = itemsByCategory.get(categoryIt.next());
                    for(ReceiptItem item: items) {
                        ReceiptsManager.getInstance().addReceiptItemToShoppingList(item);
                    }
                }

                // Passes this activity, whose ShoppingListUpdateDelegate handlers below are empty,
                // so this screen does nothing with any update result.
                ShoppingListManager.getInstance().syncAfterSignIn(new Object[]{ReceiptDetailsActivity.this});
                Toast.makeText(getApplicationContext(), getString(R.string.receiptDetails_item_addToList_all_success),
                    Toast.LENGTH_SHORT).show();
                // Redraws the rows so they can show any change the add calls made to the items.
                adapter.notifyDataSetChanged();
            }
        });

        // Closes the progress dialog from onCreate. This runs only if every step above completed.
        ActivityUtil.dismissDialogForActivity(ReceiptDetailsActivity.this);
    }

    @Override
    public final void handleReceiptDetailsError() {
        //Alert
        String message = getString(R.string.message_connectionError);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry sends the same request again, and its result comes back through these two
                // handlers.
                ReceiptsManager.getInstance().getReceiptDetails(ReceiptDetailsActivity.this);
            }
        };
        AlertDialog.Builder alert = new AlertDialog.Builder(ReceiptDetailsActivity.this)
            .setPositiveButton(R.string.retry, onClickListener)
            .setNegativeButton(R.string.alert_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the progress dialog from onCreate before leaving the
                        // screen, so the dialog does not stay open.
                        ActivityUtil.dismissDialogForActivity(ReceiptDetailsActivity.this);
                        ReceiptDetailsActivity.this.onBackPressed();
                    }
                }).setMessage(message).setCancelable(false);
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Empty because the interface requires it. Shopping-list update results have no effect on this
     * screen.
     */
    @Override
    public final void handleShoppingListUpdateSuccess() {

    }

    @Override
    public final void handleShoppingListUpdateError() {

    }

    @Override
    public final int getLayoutResourceId() {
        return R.layout.p2g_receipt_details;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The superclass handles the click first. This branch runs only for the manage-list
        // button.
        if (v.getId() == manageListButton.getId()) {
            Bundle emailBundle = new Bundle();
            ReceiptsManager manager = ReceiptsManager.getInstance();
            // Emails the receipt at the selected index in the manager's receipt list.
            Receipt receiptToEmail = (Receipt) manager.receipts.get(manager.selectedIndex);
            emailBundle.putSerializable("EmailReceipt", receiptToEmail);
            ActivityUtil.launchActivityWithBundle(this, EmailListActivity.class, false, emailBundle, R.anim.slide_in_right,
                                                  R.anim.slide_out_left);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shown before the request starts. It is closed on success or when the user cancels the
        // error alert.
        ActivityUtil.showProgressDialog(this);
        TextView centerTitle = (TextView) findViewById(R.id.title_bar_title_text);
        centerTitle.setText(getString(R.string.receiptDetails_title));

        manageListButton = (ImageButton) findViewById(R.id.sl_manage_list_button);
        manageListButton.setVisibility(View.VISIBLE);
        // Sends this button's clicks to onClick above, which emails the receipt instead of
        // managing a list.
        manageListButton.setOnClickListener(this);
        manageListButton.setImageResource(R.drawable.brandable_navigation_expand_icon_selector);

        // The answer arrives later through the success or error handler, both of which depend on
        // the views already inflated.
        ReceiptsManager.getInstance().getReceiptDetails(this);

        //Load ad banner
        loadAd(14, R.id.receipt_details_screen_ad_linear_layout);
    }
}
