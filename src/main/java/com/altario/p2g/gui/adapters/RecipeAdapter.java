/*
 * Lists Recipe entries by title and image, reusing rows through a holder kept in the view tag.
 * Images load asynchronously with Picasso, and each bind first resets the row to a generic
 * placeholder.
 */
package com.altario.p2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.Recipe;
import com.altario.ShopRiteCircular.R;
import com.altario.util.DataUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecipeAdapter extends ArrayAdapter<Recipe> {
    private int layoutResId;
    private List<Recipe> recipes;
    
    public RecipeAdapter(final Context context, final List<Recipe> recipes) {
        super(context, R.layout.p2g_recipe_row, recipes);
        this.layoutResId = R.layout.p2g_recipe_row;
        this.recipes = recipes;
    }
    
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        RecipeAdapter$ViewHolder holder = null;
        if (convertView == null) {
            holder = new RecipeAdapter$ViewHolder(this);
            convertView = ((LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.layoutResId, parent, false);
            holder.name = (TextView)convertView.findViewById(R.id.recipesRow_name);
            holder.image = (ImageView)convertView.findViewById(R.id.recipesRow_image);
            convertView.setTag(holder);
        }
        else {
            holder = (RecipeAdapter$ViewHolder)convertView.getTag();
        }
        holder.position = position;
        final Recipe recipe = this.recipes.get(position);
        holder.name.setText(recipe.title);
        // Cancelling first stops a load started for the recipe this recycled row showed before
        // from landing on the new one.
        Picasso.with(this.getContext()).cancelRequest(holder.image);
        // This is set before any load, so a row whose recipe has a blank imageUrl never keeps an
        // earlier recipe's picture.
        holder.image.setImageResource(R.drawable.generic_recipe_comming_soon);
        if (!DataUtils.isBlank(recipe.imageUrl)) {
            // The same generic drawable serves as the placeholder while loading and as the image
            // when the load fails; the null callback means there is no completion hook.
            Picasso.with(this.getContext()).load(recipe.imageUrl).placeholder(R.drawable.generic_recipe_comming_soon).error(R.drawable.generic_recipe_comming_soon).into(holder.image, null);
        }
        return convertView;
    }
}
