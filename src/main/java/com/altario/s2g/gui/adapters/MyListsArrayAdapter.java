/*
 * Shows the name of each MyList in a single-text row. The name TextView is found once when a row
 * is inflated and kept in a ViewHolder stored as the row's tag. Recycled rows then skip the lookup
 * and only get new text.
 */
package com.altario.s2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altario.CircularData.s2g.data.MyList;
import com.altario.ShopRiteCircular.R;

import java.util.ArrayList;

public class MyListsArrayAdapter extends ArrayAdapter<MyList> {
    private ArrayList<MyList> lists;

    public MyListsArrayAdapter(Context context, ArrayList<MyList> lists) {

        super(context, R.layout.s2g_my_lists_row, lists);

        this.lists = lists;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder(this);
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.s2g_my_lists_row, parent, false);

            holder.nameView = (TextView) convertView.findViewById(R.id.my_list_row_name);

            convertView.setTag(holder);
        } else {
            // A recycled row must carry the ViewHolder tag set when it was inflated; otherwise
            // this cast fails.
            holder = (ViewHolder) convertView.getTag();
        }

        // The name is written without a blank check, so a null or empty name shows as empty text.
        holder.nameView.setText(lists.get(position).name);

        return convertView;
    }

    /**
     * Holds the cached name view for one row; owner is set but not read in this class.
     */
    public static class ViewHolder {
        protected TextView nameView;

        private final MyListsArrayAdapter owner;

        public ViewHolder(MyListsArrayAdapter currentProductAdapter) {
            this.owner = currentProductAdapter;
        }
    }
}
