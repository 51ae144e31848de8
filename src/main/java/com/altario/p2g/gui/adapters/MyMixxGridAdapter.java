/*
 * Feeds a grid of MyMixxSummaryItem cells, each showing an icon, a label and a summary value.
 * getView reuses cells through the holder stored as the view's tag. It fills cells only for items
 * that have an icon, and it sets each cell's view id to the item's menuId.
 */
package com.altario.p2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.MyMixxSummaryItem;
import com.altario.ShopRiteCircular.R;

import java.util.List;

public class MyMixxGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MyMixxSummaryItem> items;
    
    public MyMixxGridAdapter(final Context context, final List<MyMixxSummaryItem> items) {
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }
    
    @Override
    public int getCount() {
        return this.items.size();
    }
    
    @Override
    public Object getItem(final int position) {
        return this.items.get(position);
    }
    
    @Override
    public long getItemId(final int position) {
        // Every position gets id 0, so item ids cannot tell cells apart; the cell's view id
        // carries menuId instead.
        return 0L;
    }
    
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        MyMixxGridAdapter$ViewHolder holder = null;
        if (convertView == null) {
            holder = new MyMixxGridAdapter$ViewHolder(this);
            convertView = this.inflater.inflate(R.layout.p2g_grid_view_custom_row, parent, false);
            holder.image = (ImageView)convertView.findViewById(R.id.grid_item_image);
            holder.label = (TextView)convertView.findViewById(R.id.grid_item_label);
            holder.value = (TextView)convertView.findViewById(R.id.grid_item_value);
            holder.progressBar = (ProgressBar)convertView.findViewById(R.id.grid_item_progressBar);
            holder.container = (LinearLayout)convertView.findViewById(R.id.grid_item_container);
            convertView.setTag(holder);
        }
        else {
            holder = (MyMixxGridAdapter$ViewHolder)convertView.getTag();
        }
        // An iconResId of 0 leaves the cell's views as the layout or a previous binding left them,
        // progress bar included; only the view id is set below.
        if (this.items.get(position).iconResId != 0) {
            holder.image.setImageResource(this.items.get(position).iconResId);
            holder.label.setText(this.items.get(position).label);
            // A summary of exactly "Error code" hides the value view with GONE (8), so the cell
            // shows only the icon and label; any other summary is shown as text.
            if (this.items.get(position).summary.equals("Error code")) {
                holder.value.setVisibility(8);
            }
            else {
                holder.value.setText(String.valueOf(this.items.get(position).summary));
            }
            // Once the cell is filled, the progress bar is removed from the layout with GONE.
            holder.progressBar.setVisibility(8);
        }
        convertView.setId(this.items.get(position).menuId);
        return convertView;
    }
}
