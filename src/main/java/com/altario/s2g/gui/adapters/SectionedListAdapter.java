/*
 * Presents several ArrayAdapters as one list, with each section preceded by a header row. The
 * LinkedHashMap keeps sections in insertion order, and headerAdapter holds their titles in the
 * same order, so header n belongs to the nth section. getItem, getItemViewType and getView each
 * walk the sections, subtracting each section's size (its items plus one header) until the
 * position falls inside one. The public static scrollState holds the last scroll state reported to
 * any instance.
 */
package com.altario.s2g.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.altario.ShopRiteCircular.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedListAdapter extends BaseAdapter implements AbsListView.OnScrollListener
{
	public static int scrollState = 0;

	public final Map<String, ArrayAdapter> sections = new LinkedHashMap<String, ArrayAdapter>();
	public final ArrayAdapter<String> headerAdapter;

	public SectionedListAdapter(Context context)
	{
		this.headerAdapter = new ArrayAdapter<String>(context, R.layout.common_list_section_header);
	}

	/**
	 * Adding a name that is already present replaces that name's adapter in the map but appends
	 * another header title.
	 */
	public final void addSection(String section, ArrayAdapter adapter)
	{
		this.headerAdapter.add(section);
		sections.put(section, adapter);
	}

	public int getCount()
	{
		int total = 0;

		for (ArrayAdapter adapter : this.sections.values())
		{
			// Each section counts its items plus one header: sections of 3 and 2 items give 7
			// rows.
			total += adapter.getCount() + 1;
		}

		return total;
	}

	public Object getItem(int position)
	{
		for (Object section : this.sections.keySet())
		{
			ArrayAdapter adapter = (ArrayAdapter) sections.get(section);
			// With section A of 3 items and section B of 2, position 0 is header A, positions 1 to
			// 3 are A's items 0 to 2, position 4 is header B, and positions 5 and 6 are B's items.
			// Past the end, null is returned.
			int size = adapter.getCount() + 1;

			if (position == 0)
			{
				return section;
			}

			if (position < size)
			{
				return adapter.getItem(position - 1);
			}

			position -= size;
		}

		return null;
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Type 0 is reserved for headers and each section's types follow in order, so two single-type
	 * sections give 3.
	 */
	public int getViewTypeCount()
	{
		int total = 1;

		for (ArrayAdapter adapter : this.sections.values())
		{
			total += adapter.getViewTypeCount();
		}

		return total;
	}

	public int getItemViewType(int position)
	{
		// type is the first type number of the current section: an item in the second of two
		// single-type sections gets 1 + 1 + 0 = 2. Out-of-range positions give -1.
		int type = 1;

		for (Object section : this.sections.keySet())
		{
			ArrayAdapter adapter = (ArrayAdapter) sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0)
			{
				return 0;
			}
			if (position < size)
			{
				return type + adapter.getItemViewType(position - 1);
			}
			position -= size;

			type += adapter.getViewTypeCount();
		}

		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int sectionnum = 0;

		for (Object section : this.sections.keySet())
		{
			ArrayAdapter adapter = (ArrayAdapter) sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0)
			{
				// sectionnum counts the headers passed so far, so header n is rendered by
				// headerAdapter at index n.
				return this.headerAdapter.getView(sectionnum, convertView, parent);
			}
			if (position < size)
			{
				return adapter.getView(position - 1, convertView, parent);
			}

			position -= size;
			sectionnum++;
		}

		return null;
	}

	@Override
	public boolean isEmpty()
	{
		// The adapter is empty only when no section was added. A section with zero items still
		// contributes its header row.
		return this.sections.isEmpty();
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Header rows (type 0) are not clickable.
		return getItemViewType(position) != 0;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int newStateScroll)
	{
		scrollState = newStateScroll;
		// On reaching idle, every visible row is redrawn once.
		if (newStateScroll == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			view.invalidateViews();
		}
	}
}
