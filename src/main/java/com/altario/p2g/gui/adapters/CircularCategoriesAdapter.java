/*
 * Builds the rows of a category list. Each row shows the category name and an image that Picasso
 * loads from a URL built from configuration and the category id. Rows are inflated once and then
 * recycled, and their views are found again through a holder kept in the view's tag.
 */
package com.altario.p2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Category;
import com.altario.ShopRiteCircular.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CircularCategoriesAdapter extends ArrayAdapter<Category> {

    private List<Category> categories;
    private int layoutResId;

    public CircularCategoriesAdapter(Context context, List<Category> items) {
        super(context, R.layout.p2g_category_row, items);
        this.categories = items;
        this.layoutResId = R.layout.p2g_category_row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CircularCategoriesAdapter$ViewHolder holder;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once; otherwise the holder stored in the tag gives them back.
        if (convertView == null) {
            holder = new CircularCategoriesAdapter$ViewHolder(this);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResId, parent, false);

            // save references to the important views in this cell
            holder.name = (TextView) convertView.findViewById(R.id.categoryRow_name);
            holder.image = (ImageView) convertView.findViewById(R.id.categoryRow_image);

            convertView.setTag(holder);
        } else {
            holder = (CircularCategoriesAdapter$ViewHolder) convertView.getTag();
        }

        Category category = categories.get(position);
        holder.position = position;
        holder.name.setText(category.categoryName);

        StringBuilder builderUrlString;
        // The URL is the configured base followed by the category id and a fixed suffix, so id 12
        // gives the base plus "12_60x60.png".
        builderUrlString = new StringBuilder(ConfigurationManager.getInstance().getValue("CircularCategoryImagesURL"));
        builderUrlString.append(category.categoryId).append("_60x60.png");
        Picasso.with(getContext()).load(builderUrlString.toString()).into(holder.image, null);

        return convertView;
    }
}
