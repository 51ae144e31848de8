/*
 * Binds Store records to rows showing the name, address, city line, distance, an S2G badge and a
 * set-as-my-store button, and reports taps to a StoreLocatorRowDelegate. The adapter itself is the
 * row click listener: getView sets each row's view id to its position, and onClick uses that id to
 * look the store up again. The preferred icon and the button state come from StoreManager's
 * selected store. Configuration flags decide the address format and whether the badge appears.
 */
package com.altario.s2g.gui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Store;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.business.StoreManager;
import com.altario.s2g.gui.delegates.StoreLocatorRowDelegate;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import java.util.List;

public class StoreLocatorRowAdapter extends ArrayAdapter<Store> implements View.OnClickListener
{
	private LayoutInflater inflater;
	private final Context context;
	StoreLocatorRowDelegate delegate;

	public StoreLocatorRowAdapter(Activity context, List<Store> storeCollection, StoreLocatorRowDelegate delegate)
	{
		super(context, R.layout.common_store_row, storeCollection);
		this.context = context;
		this.delegate = delegate;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, final View convertView, ViewGroup parent)
	{

		final ViewHolder holder;
		// convertView is final, so this local copy is the one inflated into when no recycled row
		// exists.
		View newView = convertView;

		if (newView == null)
		{
			newView = inflater.inflate(R.layout.common_store_row, parent, false);
			holder = new ViewHolder();

			holder.storeName = (TextView) newView.findViewById(R.id.storeRow_storeName);
			holder.storeAddress = (TextView) newView.findViewById(R.id.storeRow_storeAddress);
			holder.cityState = (TextView) newView.findViewById(R.id.storeRow_storeCityState);
			holder.distance = (TextView) newView.findViewById(R.id.storeRow_storeDistance);
			holder.preferredIcon = (ImageView) newView.findViewById(R.id.storeRow_storePreferredIcon);
			holder.s2gLogoLayout = (RelativeLayout) newView.findViewById(R.id.storeRow_storeS2GLogo_layout);
			holder.addressLayout = (RelativeLayout) newView.findViewById(R.id.storeLocator_details_address_relativeLayout);
			holder.setAsMyStoreButton = (Button) newView.findViewById(R.id.storeLocator_setAsMyStore_button);

			newView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) newView.getTag();
		}
		
		final Store item = getItem(position);
				
		// The name and street address are hidden with GONE when blank; the address is shown
		// trimmed.
		if (!DataUtils.isBlank(item.name))
		{
			holder.storeName.setVisibility(View.VISIBLE);
			holder.storeName.setText(item.name);
		}
		else
		{
			holder.storeName.setVisibility(View.GONE);
		}
		
		if (!DataUtils.isBlank(item.address))
		{
			holder.storeAddress.setVisibility(View.VISIBLE);
			holder.storeAddress.setText(item.address.trim());
		}
		else
		{
			holder.storeAddress.setVisibility(View.GONE);
		}
		
		// The city line is the city and a comma, then the state and a space if the flag is on,
		// then the postal code: city "A", state "B" and code "1" give "A, B 1" with the flag on
		// and "A, 1" with it off.
		StringBuilder addressString = new StringBuilder();

		addressString.append(item.city + ", ");

		if (ConfigurationManager.getInstance().getBoolean("FeatureShowAdminAreaInAddress"))
		{
			addressString.append(item.state + " ");
		}

		addressString.append(item.postalCode);
		String addressFormated = addressString.toString();

		if (DataUtils.isBlank(addressFormated))
		{

		}
		holder.cityState.setText(addressString);
		
		// Distance
		if (item.distance <= 0)
		{
			holder.distance.setText("");
		}
		else
		{			
			holder.distance.setText(context.getString(R.string.storeLocator_storeList_distance, DisplayUtils.formatDistance(item.distance)));
		}
	
		// S2G Logo
		String disableS2G = ConfigurationManager.getInstance().getString("DisableS2G");
		// The badge area is used only when DisableS2G equals "false", ignoring case. S2G stores
		// then show the badge, and the other stores keep its space as INVISIBLE. Any other value
		// removes it with GONE. getString must not return null here.
		if (disableS2G.equalsIgnoreCase(Boolean.toString(Boolean.FALSE.booleanValue())))
		{
			if (item.isShop2Gro)
			{
				holder.s2gLogoLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.s2gLogoLayout.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			holder.s2gLogoLayout.setVisibility(View.GONE);
		}
		
		// The selected store gets the preferred icon and a disabled "my store" button; every other
		// store gets an enabled select button. item.storeId must not be null.
		if (StoreManager.getInstance().selectedStore != null && item.storeId.equals(StoreManager.getInstance().selectedStore.storeId))
		{
			holder.preferredIcon.setVisibility(View.VISIBLE);
			holder.setAsMyStoreButton.setEnabled(false);
			holder.setAsMyStoreButton.setText(R.string.storeDetails_myStore);
		}
		else
		{
			holder.preferredIcon.setVisibility(View.INVISIBLE);
			holder.setAsMyStoreButton.setEnabled(true);
			holder.setAsMyStoreButton.setText(R.string.storeDetails_selectStore);
		}
		
		// Storing the position as the view id lets onClick map a tap back to its store; each reuse
		// overwrites it with the new position.
		newView.setId(position);
		newView.setOnClickListener(this);
		
		// A fresh listener on every bind captures this row's store and button for the delegate.
		holder.setAsMyStoreButton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				delegate.onStoreButtonClicked(item, holder.setAsMyStoreButton);
			}
		});
		
		return newView;
	}
	
	@Override
	public void onClick(View v)
	{
		// v.getId() is the position set in getView, and the store is fetched from the adapter at
		// click time.
		delegate.onStoreSelected(getItem(v.getId()));
	}

	/**
	 * Caches the row's view lookups so that a recycled row skips findViewById.
	 */
	private class ViewHolder
	{
		TextView storeName;
		TextView storeAddress;
		TextView cityState;
		TextView distance;
		ImageView preferredIcon;
		RelativeLayout s2gLogoLayout;
		RelativeLayout addressLayout;
		Button setAsMyStoreButton;
	}
	
}
