/*
 * Shows suggestion strings in category-row layouts with the row's disclosure icon hidden. One
 * exact marker string is rendered as underlined HTML, centred across the full row width with no
 * margins. Every other string is plain left-aligned text with the left margin taken from a
 * dimension resource.
 */
package com.altario.s2g.gui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.altario.ShopRiteCircular.R;
import com.altario.util.DataUtils;

import java.util.List;

public class SuggestionListAdapter extends ArrayAdapter<String> {
	private List<String> items;
	private int layoutResId;
	private Context context;

	public SuggestionListAdapter(Context context, List<String> data) {
		super(context, R.layout.s2g_category_row, data);
		this.items = data;
		layoutResId = R.layout.s2g_category_row;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// The icon is hidden only on freshly inflated rows; recycled rows come from this adapter
		// and already have it hidden.
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(layoutResId, parent, false);
			ImageView icon = (ImageView) v
					.findViewById(R.id.category_row_disclosure);
			icon.setVisibility(View.INVISIBLE);
		}

		String suggestion = items.get(position);

		// A blank suggestion skips the text update, so a recycled row keeps whatever text and
		// alignment it last showed.
		if (!DataUtils.isBlank(suggestion)) {
			TextView categoryName = (TextView) v
					.findViewById(R.id.category_row_category_name);

			// Both branches set gravity and margins explicitly because a recycled row may still
			// carry the other branch's layout.
			if (suggestion.equals("<u>Can't find it?</u>")) {
				categoryName.setText(Html.fromHtml(suggestion));
				categoryName.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				categoryName
						.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				// The cast requires the name view to sit in a RelativeLayout inside
				// s2g_category_row; any other parent layout throws ClassCastException.
				LayoutParams params = (LayoutParams) categoryName
						.getLayoutParams();
				params.setMargins(0, 0, 0, 0); // left, top, right, bottom
				categoryName.setLayoutParams(params);
			} else {
				categoryName.setText(suggestion);
				categoryName.setGravity(Gravity.LEFT);
				LayoutParams params = (LayoutParams) categoryName
						.getLayoutParams();
				int left = context.getResources().getDimensionPixelSize(
						R.dimen.category_row_name_marginLeft);
				params.setMargins(left, 0, 0, 0); // left, top, right, bottom
				categoryName.setLayoutParams(params);
			}

		}

		return v;
	}
}
