/*
 * Lists Receipt entries, one row each, showing the date, total savings, item count and total
 * amount. getView reuses rows through a holder kept in the view tag. It fills each text view from
 * a string resource, formatted with the receipt's values and rendered as HTML.
 */
package com.altario.p2g.gui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.Receipt;
import com.altario.ShopRiteCircular.R;
import com.altario.util.DateFormatUtils;

import java.util.List;

public class ReceiptAdapter extends ArrayAdapter<Receipt> {
    private LayoutInflater inflater;
    private List<Receipt> receipts;
    
    public ReceiptAdapter(final Context context, final List<Receipt> receipts) {
        super(context, R.layout.p2g_receipt_row, receipts);
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.receipts = receipts;
    }
    
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ReceiptAdapter$ViewHolder holder = null;
        if (convertView == null) {
            holder = new ReceiptAdapter$ViewHolder(this);
            convertView = this.inflater.inflate(R.layout.p2g_receipt_row, parent, false);
            holder.date = (TextView)convertView.findViewById(R.id.receipt_date);
            holder.savings = (TextView)convertView.findViewById(R.id.receipts_savings_textView);
            holder.total = (TextView)convertView.findViewById(R.id.receipts_total_textView);
            holder.itemsPurchased = (TextView)convertView.findViewById(R.id.receipts_totalItemsPurchased_textView);
            convertView.setTag(holder);
        }
        else {
            holder = (ReceiptAdapter$ViewHolder)convertView.getTag();
        }
        holder.position = position;
        final Receipt receipt = this.receipts.get(position);
        // The pattern is the month abbreviation, a line break, then a space and the day, which
        // gives for example "Mar\n 05".
        String pattern = "MMM";
        pattern = pattern.concat("\n").concat(" dd");
        // Splitting on the space gives two parts, the month with its trailing line break and the
        // day, for example ["Mar\n", "05"]. These fill the two slots of the date format string.
        final String[] strDate = DateFormatUtils.formatDateWithPattern(receipt.date, pattern, null).split(" ");
        // Each value goes through String.format into its resource string, and the result is parsed
        // by Html.fromHtml before it is displayed.
        holder.savings.setText(Html.fromHtml(String.format(this.getContext().getString(R.string.receiptScreen_total_savings), receipt.totalSavingsAmountFormatted)));
        holder.date.setText(Html.fromHtml(String.format(this.getContext().getString(R.string.receiptScreen_date_format_text), strDate[0], strDate[1])));
        holder.itemsPurchased.setText(Html.fromHtml(String.format(this.getContext().getString(R.string.receiptScreen_items_purchased), receipt.itemCount)));
        holder.total.setText(Html.fromHtml(String.format(this.getContext().getString(R.string.receiptScreen_total_value), receipt.totalAmountFormatted)));
        return convertView;
    }
}
