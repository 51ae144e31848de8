package com.altario.s2g.gui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.s2g.data.Facet;
import com.altario.ShopRiteCircular.R;
import com.altario.s2g.business.ProductManager;
import com.altario.util.TintUtils;

import java.util.List;

/**
 * Shows one group per facet and one checkbox row per facet option. Chosen options live in
 * ProductManager's selectedFacets, keyed by facet name.
 */
public class FilterExpandableListAdapter extends BaseExpandableListAdapter {
    List<Facet> facets;
    private Context context;
    private Activity activity;

    public FilterExpandableListAdapter(Context context, List<Facet> facets, Activity activity) {
        this.activity = activity;
        this.context = context;
        this.facets = facets;
    }

    public static class ViewHolder {
        protected CheckBox checkBox;

        private final FilterExpandableListAdapter owner;

        public ViewHolder(FilterExpandableListAdapter currentProductAdapter) {
            this.owner = currentProductAdapter;
        }
    }

    @Override
    public int getGroupCount() {
        return facets.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return facets.get(groupPosition).options.size();
    }

    /**
     * getGroup and getChild return null and every id is 0. Views are built from facets by position
     * instead.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * No stable ids, as every id above is 0.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(
            int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = infalInflater.inflate(R.layout.s2g_refine_group_row, parent, false);
        }
        RelativeLayout rl = (RelativeLayout)v.findViewById(R.id.refine_view_filter_group);
        rl.setBackgroundColor(context.getResources().getColor(R.color.refine_view_filter_group_row_bg));
        TextView optionName = (TextView) v.findViewById(R.id.refine_view_filter_group_name);
        optionName.setText(facets.get(groupPosition).name);
        ImageView imageView = (ImageView) v.findViewById(R.id.refine_view_filter_group_image);
        // The icon shows minus while the group is open and plus while it is closed.
        if (isExpanded) {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.generic_generic_filter_minus));
        } else {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.generic_generic_filter_plus));
        }
        return v;
    }

    @Override
    public View getChildView(
            final int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        ViewHolder holder;
        //Get reference to existing cell or set up
        if (convertView == null) {
            holder = new ViewHolder(this);
            LayoutInflater cellInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = cellInflater.inflate(R.layout.s2g_refine_child_row, parent, false);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

            // Index 0 is the left compound drawable. It is tinted once at inflate time, and
            // recycled rows keep the tinted drawable.
            Drawable drawable = holder.checkBox.getCompoundDrawables()[0];

            // Get the color state list for the color
            ColorStateList csl = activity.getResources().getColorStateList(R.color.checkmark_statelist);
            drawable = TintUtils.tintDrawableWithList(drawable, csl, PorterDuff.Mode.SRC_IN);

            // Update the drawable
            holder.checkBox.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            //Set cells view reference
            convertView.setTag(holder);
        } else { // Fetch the cell's current holder
            holder = (ViewHolder) convertView.getTag();
        }
        //Set the option name on the checkbox
        holder.checkBox.setText(facets.get(groupPosition).options.get(childPosition).name);

        //If you click a filter from the Specials category
        if (activity.getIntent().getExtras().get("ActivityContent").equals("ProductsFromCategorySpecials")) {
            // Requires the intent to carry extras with ActivityContent and a non-null Url. The
            // facet value is the text after the last "=" in Url, so "a=b" gives "b"; with no "="
            // the whole Url is used. A matching option is put into selectedFacets when the row is
            // bound and no option is yet chosen for its facet.
            String scUrl = (String) activity.getIntent().getExtras().get("Url");
            String isSpecial = scUrl.substring(scUrl.lastIndexOf("=") + 1);
            if (facets.get(groupPosition).options.get(childPosition).value.equalsIgnoreCase(isSpecial)
                    && ProductManager.getInstance().selectedFacets.get(facets.get(groupPosition).name) == null) {
                ProductManager.getInstance().selectedFacets.put(facets.get(groupPosition).name, facets.get(groupPosition).options.get(childPosition));
            }
        }
        //If the user selected the facet as a filter order and the name is the same apply the change to the view
        if ((ProductManager.getInstance().selectedFacets.get(facets.get(groupPosition).name) != null)
                && (ProductManager.getInstance().selectedFacets.get(facets.get(groupPosition).name).name.equals(holder.checkBox.getText()))) {
            // checked is set both ways because rows are recycled. An option counts as chosen when
            // its name equals the name of the selected option for this facet.
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // put replaces any earlier choice for the facet, so only one option per facet is
                // kept. notifyDataSetChanged rebinds the rows so the old checkbox clears.
                ProductManager.getInstance().selectedFacets.put(facets.get(groupPosition).name, facets.get(groupPosition).options.get(childPosition));
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
