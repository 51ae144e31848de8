/*
 * Binds each Category to a row showing its name and, when counts are turned on, a number in
 * parentheses. getView inflates the row layout only when no recycled view is passed in. It then
 * looks up both text views by id on every bind and overwrites both texts, so nothing from an
 * earlier category stays on a reused row.
 */
package com.altario.s2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altario.CircularData.s2g.data.Category;
import com.altario.ShopRiteCircular.R;
import com.altario.util.DataUtils;

import java.util.ArrayList;

public class CategoryListArrayAdapter extends ArrayAdapter<Category> {
    private ArrayList<Category> categories;
    private int rowLayout;
    /**
     * Set once in the constructor and read on every bind in getView.
     */
    private boolean showCounts; //toggle to show number of items in category

    public CategoryListArrayAdapter(Context context, ArrayList<Category> categories, boolean showCounts) {

        super(context, R.layout.s2g_category_row, categories);

        this.categories = categories;
        this.rowLayout = R.layout.s2g_category_row;
        this.showCounts = showCounts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(rowLayout, parent, false);
        }

        Category category = categories.get(position);

        TextView nameView = (TextView) convertView.findViewById(R.id.category_row_category_name);
        if (!DataUtils.isBlank(category.name)) {
            nameView.setText(category.name);
        } else {
            // A blank name clears the text instead of leaving it as is, so a recycled row never
            // keeps the previous category's name.
            nameView.setText("");
        }

        TextView countView = (TextView) convertView.findViewById(R.id.category_row_category_count);
        // The count is shown only when showCounts is true and sortOrder is above zero; for
        // example, sortOrder 12 gives " (12)", while 0 or a negative value leaves the view empty.
        if (category.sortOrder > 0 && showCounts) {
            countView.setText(" (" + Integer.toString(category.sortOrder) + ")");
        } else {
            countView.setText("");
        }
        return convertView;
    }
}
