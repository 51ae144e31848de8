/*
 * Renders each Product of an order as a row with name, price, quantity and line-total views. The
 * four views are found once when a row is inflated and cached in a ViewHolder kept as the row's
 * tag. Each bind first makes an optional view VISIBLE and then hides it (GONE) when its source
 * field is blank. This matters because a recycled row may still be hidden from an earlier product.
 * Price and quantity text come from string resources fetched through DataUtils.getAppContext()
 * rather than the adapter's own context.
 */
package com.altario.s2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altario.CircularData.s2g.data.Product;
import com.altario.ShopRiteCircular.R;
import com.altario.util.DataUtils;

import java.util.ArrayList;

public class OrderDetailsListAdapter extends ArrayAdapter<Product> {
    private ArrayList<Product> products; //data being adapted
    /**
     * Used by getView for inflation; it must match the layout passed to super so that the cached
     * view ids exist.
     */
    private int rowLayout = R.layout.s2g_order_details_row_layout;

    public OrderDetailsListAdapter(Context context, ArrayList<Product> products) {
        super(context, R.layout.s2g_order_details_row_layout, products);
        this.products = products;
    }

    static class ViewHolder {
        TextView nameView, priceView, quantityView, lineTotalView;
        private final OrderDetailsListAdapter owner;

        private ViewHolder(OrderDetailsListAdapter currentProductAdapter) {
            this.owner = currentProductAdapter;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder; //Interface to graphic elements in list row

        // A null convertView means a new row; otherwise the existing holder is reused and only its
        // contents are rebound.
        if (convertView == null) { //New row to be defined
            holder = new ViewHolder(this);
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(rowLayout, parent, false); //layout being used when adding row, the viewGroup defined when calling getView

            //Cache references
            holder.nameView = (TextView) convertView.findViewById(R.id.order_details_row_product_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.order_details_row_product_price);
            holder.quantityView = (TextView) convertView.findViewById(R.id.order_details_row_product_quantity);
            holder.lineTotalView = (TextView) convertView.findViewById(R.id.order_details_row_product_line_total);

            convertView.setTag(holder);
        } else { //Previously defined row
            holder = (ViewHolder) convertView.getTag();
        }

        //Lookup product data to adapt
        Product product = products.get(position);

        //Populate model data
        //name (brand + product name)
        holder.nameView.setVisibility(View.VISIBLE);
        // With both fields present, the name is brand, a space, then name; for example, "Acme" and
        // "Soup" give "Acme Soup". A brand with a blank name hides the view.
        if (!DataUtils.isBlank(product.name) && !DataUtils.isBlank(product.brand)) {
            holder.nameView.setText(product.brand + " " + product.name);
        } else if (!DataUtils.isBlank(product.name)) {
            holder.nameView.setText(product.name);
        } else {
            holder.nameView.setVisibility(View.GONE); //Save some layout calculating
        }
        //price
        holder.priceView.setVisibility(View.VISIBLE);
        if (!DataUtils.isBlank(product.imageUrl)) {
            // The item-price resource is a format string whose single placeholder receives
            // product.imageUrl as text.
            holder.priceView.setText(String.format(DataUtils.getAppContext().getString(R.string.mcOrderDetails_productItemPrice), product.imageUrl));
        } else {
            holder.priceView.setVisibility(View.GONE);
        }
        //quantity
        holder.quantityView.setText(String.format(DataUtils.getAppContext().getString(R.string.mcOrderDetails_productQty), Integer.toString(product.maxQuantity))); //Always has a value
        //line total
        holder.lineTotalView.setVisibility(View.VISIBLE);
        // unitOfMeasure is shown unchanged as the line-total text, and the view is hidden when it
        // is blank.
        if (!DataUtils.isBlank(product.unitOfMeasure)) {
            holder.lineTotalView.setText(product.unitOfMeasure);
        } else {
            holder.lineTotalView.setVisibility(View.GONE);
        }



        return convertView;
    }
}
