/*
 * Lists sort options as checkbox rows and keeps the chosen option in ProductManager's shared
 * sortLink. A row is checked when its label equals the current sortLink's label. Tapping a row
 * stores that SortLink and refreshes the list, so the check moves to that row.
 */
package com.altario.s2g.gui.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.altario.CircularData.s2g.data.SortLink;
import com.altario.ShopRiteCircular.R;
import com.altario.s2g.business.ProductManager;
import com.altario.util.TintUtils;

import java.util.List;

public class SortListAdapter extends ArrayAdapter<SortLink>
{
	List<SortLink> sortLinks;
	private int layoutId;

	public SortListAdapter(Context context, List<SortLink> sortLinks)
	{
		super(context, R.layout.s2g_refine_child_row, sortLinks);
		this.sortLinks = sortLinks;
		this.layoutId = R.layout.s2g_refine_child_row;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		if (convertView == null)
		{
			holder = new ViewHolder();

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			convertView = inflater.inflate(layoutId, parent, false);

			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			
			// Tinting happens only when a row is first inflated; the left compound drawable is
			// replaced with the one TintUtils returns for the checkmark colour state list, and
			// recycled rows keep it.
			Drawable d = TintUtils.tintDrawableWithList(holder.checkBox.getCompoundDrawables()[0], getContext().getResources().getColorStateList(R.color.checkmark_statelist), PorterDuff.Mode.SRC_IN);
			holder.checkBox.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.checkBox.setText(sortLinks.get(position).label);

		// Matching is by label rather than identity, so two links sharing a label are both
		// checked. Without a chosen sortLink, no row is checked.
		if (ProductManager.getInstance().sortLink != null && ProductManager.getInstance().sortLink.label.equals(sortLinks.get(position).label))
		{
			holder.checkBox.setChecked(true);
		}
		else
		{
			holder.checkBox.setChecked(false);
		}

		// The whole row handles the tap. Position is captured per bind, so each reuse installs a
		// listener for its current position.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ProductManager.getInstance().sortLink = sortLinks.get(position);
				SortListAdapter.this.notifyDataSetChanged();
			}
		});

		return convertView;
	}
	
	public class ViewHolder
	{
		protected CheckBox checkBox;
	}
}
