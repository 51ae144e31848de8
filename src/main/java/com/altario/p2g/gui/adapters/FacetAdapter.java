/*
 * Shows a list of Facet entries as check boxes and writes each box's state back into its facet's
 * selected flag. getView binds a row and records a selected facet's box in checkedBox.
 * onCheckedChanged uses that field to uncheck the previously checked box, then remembers the new
 * one and refreshes the list. The multiSelect flag only matters for facets whose count is zero.
 */
package com.altario.p2g.gui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.altario.CircularData.p2g.data.Facet;
import com.altario.ShopRiteCircular.R;
import com.altario.util.TintUtils;

import java.util.List;

public class FacetAdapter extends ArrayAdapter<Facet> implements CompoundButton.OnCheckedChangeListener {
	private LayoutInflater inflater;
	private List<Facet> facets;
	private boolean multiSelect;
	/**
	 * The box last bound or checked as selected, or null when there is none; it is the box
	 * unchecked when another choice is made.
	 */
	private CheckBox checkedBox;

	public FacetAdapter(Context context, List<Facet> facets, boolean multiSelect) {
		super(context, R.layout.common_generic_refine_row, facets);
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.facets = facets;
		this.multiSelect = multiSelect;
	}

    /**
     * Unchecking here re-enters onCheckedChanged for that box, which marks its facet unselected;
     * the field is only set to null afterwards. Requires checkedBox to be non-null.
     */
    private void clearCheckedBox() {
        checkedBox.setChecked(false);
        checkedBox = null;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FacetAdapter$ViewHolder holder = null;
	
		if (convertView == null) {
			holder = new FacetAdapter$ViewHolder(this);
			
			convertView = inflater.inflate(R.layout.common_generic_refine_row, parent, false);

			holder.checkBox 		= (CheckBox) convertView.findViewById(R.id.checkBox);

			// Tint the checkmark 
            Drawable buttonDrawable = holder.checkBox.getCompoundDrawables()[0];
            ColorStateList colorStateList = getContext().getResources().getColorStateList(R.color.checkmark_statelist);
            buttonDrawable = TintUtils.tintDrawableWithList(buttonDrawable, colorStateList, PorterDuff.Mode.SRC_IN);
            holder.checkBox.setCompoundDrawablesWithIntrinsicBounds(buttonDrawable, null, null, null);
			

			// The holder is stored under the check box id as a keyed tag, and it is read back with
			// the same key.
			convertView.setTag(R.id.checkBox, holder);
		} else
			holder = (FacetAdapter$ViewHolder) convertView.getTag(R.id.checkBox);
		
		Facet facet = facets.get(position);

		holder.checkBox.setText(facet.name);		
		holder.checkBox.setTag(facet);

		// The listener is detached during setChecked, so binding a recycled box whose state
		// differs from facet.selected does not fire onCheckedChanged; a selected facet's box is
		// still the one a later choice unchecks.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(facet.selected);
		holder.checkBox.setOnCheckedChangeListener(this);
		if (facet.selected)
			checkedBox = holder.checkBox;

		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The facet comes from the tag set in getView, so each box stays paired with the facet it
		// currently shows across recycling.
		Facet facet = (Facet) buttonView.getTag();

		facet.selected = isChecked;

        // For a zero-count facet, the previous box is cleared only in single-select mode; for any
        // other count, it is cleared whenever one is recorded, even when multiSelect is true.
        if (facet.count == 0) {
            if (!multiSelect && checkedBox != null) {
                clearCheckedBox();
            }
        } else if (checkedBox != null) {
            clearCheckedBox();
        }

		if (isChecked)
			checkedBox = (CheckBox) buttonView;

        notifyDataSetChanged();
	}
}
