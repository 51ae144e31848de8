/*
 * Lists orders, with each row showing one summary line and the order total. The summary fills a
 * string resource with the order id, the store name, and the fulfillment time, written as a
 * localized date, a space and a short time. Row views are cached in a ViewHolder tag, so recycled
 * rows only rebind text.
 */
package com.altario.s2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altario.CircularData.s2g.data.Order;
import com.altario.ShopRiteCircular.R;
import com.altario.util.DateFormatUtils;

import java.util.List;

public class OrdersListArrayAdapter extends ArrayAdapter<Order> {
    private List<Order> orders;
    private int rowLayout;
    /**
     * Kept separately to resolve the summary string resource in getView.
     */
    private Context context;

    public OrdersListArrayAdapter(Context context, List<Order> orders) {

        super(context, R.layout.s2g_order_row, orders);

        this.orders = orders;
        this.rowLayout = R.layout.s2g_order_row;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(this);
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(rowLayout, parent, false);
            holder.idView = (TextView) convertView.findViewById(R.id.order_row_id);
            holder.totalView = (TextView) convertView.findViewById(R.id.order_row_total);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Order order = orders.get(position);
        // Arguments go in the order orderId, storeName, date-time text, so the resource's
        // placeholders must follow that order. Both date helpers are given the same
        // fulfillmentDateTime value.
        holder.idView.setText(String.format(context.getString(R.string.ordersListScreen_orderCell_text), order.orderId , order.storeName, DateFormatUtils.formatDateLocalized(order.fulfillmentDateTime) + " " + DateFormatUtils.formatShortTime(order.fulfillmentDateTime)));
        // orderTotal is displayed exactly as stored, with no currency formatting here.
        holder.totalView.setText(order.orderTotal);

        return convertView;
    }

    public static class ViewHolder {
        protected TextView idView;
        protected TextView totalView;
        private final OrdersListArrayAdapter owner;

        public ViewHolder(OrdersListArrayAdapter currentProductAdapter) {
            this.owner = currentProductAdapter;
        }

    }

}
