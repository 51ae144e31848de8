/*
 * Shows size names as checkable rows. It checks the selected size and appends " (In Cart)" to any
 * size whose code matches a product SKU in the shared cart. sizeCodes maps each displayed size to
 * a SKU, and the cart is read through CartManager's singleton on every bind.
 */
package com.altario.s2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.altario.CircularData.s2g.data.Product;
import com.altario.ShopRiteCircular.R;
import com.altario.s2g.business.CartManager;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.Map;

public class SizesArrayAdapter extends ArrayAdapter<String>
{
	private int layoutId;
	private Map<String, String> sizeCodes;
	public ArrayList<String> sizes;
	public String selectedSize;
	
	public SizesArrayAdapter(Context context, ArrayList<String> sizes, Map<String, String> sizeCodes, String selectedSize)
	{
		super(context, R.layout.s2g_size_row, sizes);
		
		this.sizeCodes= sizeCodes;
		this.selectedSize = selectedSize;
		this.layoutId = R.layout.s2g_size_row;
		this.sizes = sizes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View newView = convertView;
		if (newView == null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			newView = inflater.inflate(layoutId, parent, false);
		}
		
		String size = sizes.get(position);
		// For a blank size, the row's text and check state are left untouched.
		if (!DataUtils.isBlank(size))
		{
			CheckedTextView sizeText = (CheckedTextView)newView.findViewById(R.id.size_text);
					
			boolean isInCart = false;
			
			// Scans the products of every cart category and compares each SKU with this size's
			// code, so the cost grows with the cart on each row bind.
			for (String categoryName : CartManager.getInstance().cart.productsByCategory.keySet())
			{
				Iterable<Product> list = CartManager.getInstance().cart.productsByCategory.get(categoryName);
				
				for (Product product :  list)
				{
					if (product.sku.equals(sizeCodes.get(size)))
					{
						isInCart = true;
						break;
					}
				}
			}
			
			if(isInCart == true)
			{
				sizeText.setText(size + " (In Cart)");
			}
			else
			{
				sizeText.setText(size);
			}
			
			// Only the size equal to selectedSize is checked; setting false in every other case
			// clears a check carried by a recycled row.
			if (size.equals(selectedSize))
			{
				sizeText.setChecked(true);
			}
			else
			{
				sizeText.setChecked(false);
			}
		}
	
		return newView;
	}
}
