/*
 * Builds one list row per recipe category, inflating the row layout only when no recycled view is
 * given. The row's data is not read from the list passed to the constructor but from the
 * RecipesManager singleton, picked by the owning activity's screenId: 1 top-level categories, 2
 * subcategories of the selected category, 3 searched categories, 4 subcategories of
 * previousCategory. Each filled row shows the category name, with sortOrder in parentheses on
 * screens 3 and 4, and an icon found by categoryId or a fixed drawable when none exists.
 */
package com.altario.p2g.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.RecipeCategory;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.business.RecipesManager;

import java.util.List;

class RecipesCategoriesActivity$CategoryAdapter
  extends ArrayAdapter<RecipeCategory>
{
  /**
   * Owning activity; its screenId picks which manager list each row reads from.
   */
  final RecipesCategoriesActivity activity;
  int layoutResId = R.layout.p2g_recipes_category_row;
  
  public RecipesCategoriesActivity$CategoryAdapter(RecipesCategoriesActivity activity, Context context, List list)
  {
    super(context, R.layout.p2g_recipes_category_row, list);
    this.activity = activity;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null) {
      convertView = ((LayoutInflater)getContext().getSystemService("layout_inflater")).inflate(this.layoutResId, null);
    }
    Category category;
    // The position from the list view is applied to the list picked here, so that list must hold
    // at least as many entries as the adapter's own list reports.
    switch (this.activity.screenId)
    {
    case 1: 
      if ((RecipesManager.getInstance().categories != null) && (RecipesManager.getInstance().categories.size() > 0))
      {
        category = RecipesManager.getInstance().categories.get(position);
        break;
      }
      category = null;
      break;
    case 2: 
      // When the selected category has no subcategory list, the rows fall back to the
      // subcategories of the manager's category field, which screen 1 sets on a tap.
      if (RecipesManager.getInstance().selectedCategory.subcategories == null)
      {
        category = RecipesManager.getInstance().category.subcategories.get(position);
        break;
      }
      category = RecipesManager.getInstance().selectedCategory.subcategories.get(position);
      break;
    case 3: 
      if ((RecipesManager.getInstance().getSearchedCategories() != null) && (!RecipesManager.getInstance().getSearchedCategories().isEmpty()))
      {
        category = (Category)RecipesManager.getInstance().getSearchedCategories().get(position);
        break;
      }
      category = null;
      break;
    case 4: 
      if ((RecipesManager.getInstance().previousCategory.subcategories != null) && (RecipesManager.getInstance().previousCategory.subcategories.size() > 0))
      {
        category = RecipesManager.getInstance().previousCategory.subcategories.get(position);
        break;
      }
      category = null;
      break;
    default: 
      category = null;
      break;
    }
    // A null category comes from an empty source or an unknown screen, and the view is then
    // returned without being filled.
    if (category != null)
    {
      TextView nameText = (TextView)convertView.findViewById(R.id.recipesCategoryRow_name);
      if ((this.activity.screenId != 3) && (this.activity.screenId != 4)) {
        nameText.setText(category.categoryName);
      } else {
        // Search screens append sortOrder, for example "Pasta (12)"; screen 4 also sends this
        // number as the item count of its recipe request.
        nameText.setText(category.categoryName + " (" + category.sortOrder + ")");
      }
      ImageView iconImage = (ImageView)convertView.findViewById(R.id.recipeCategoryRow_image);
      // For example, categoryId 7 gives "drawable/generic_recipe_icons_7"; getIdentifier returns 0
      // when no such drawable exists, and getDrawable(0) then throws the NotFoundException caught
      // below.
      String resourceName = "drawable/generic_recipe_icons_" + category.categoryId;
      int identifier = this.activity.getResources().getIdentifier(resourceName, null, this.activity.getPackageName());
      try
      {
        iconImage.setImageDrawable(this.activity.getResources().getDrawable(identifier));
      }
      catch (Resources.NotFoundException e)
      {
        iconImage.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.p2g_retailer_logo));
      }
    }
    return convertView;
  }
}
