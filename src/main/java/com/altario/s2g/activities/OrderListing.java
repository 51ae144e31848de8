/*
 * Shows the signed-in shopper's orders grouped into sections by status. Loading starts at
 * creation, or on resume after an order was submitted: a progress dialog is shown and OrderManager
 * is asked to fetch orders with this activity as the callback delegate. The outcome arrives
 * through onError or handleStoresRetrieveSuccess, and both dismiss the dialog. The success path
 * reads the manager's ordersByStatus map to build a SectionedListAdapter. A tap stores the chosen
 * order on the shared OrderManager singleton so that OrderDetails can read it.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Order;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.s2g.business.OrderManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.s2g.business.callbacks.OrdersGETDelegate;
import com.altario.s2g.gui.adapters.OrdersListArrayAdapter;
import com.altario.s2g.gui.adapters.SectionedListAdapter;
import com.altario.util.ActivityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class OrderListing extends S2GSlideMainActivity implements AdapterView.OnItemClickListener, OrdersGETDelegate
{
	private ListView ordersListView;
	/**
	 * Rebuilt from scratch on each successful load; it stays null until the first success, so item
	 * clicks depend on a load having finished.
	 */
	private SectionedListAdapter sectionedAdapter;
	
	@Override
	public int getLayoutResourceId()
	{
		return R.layout.s2g_order_listing;
	}
	
	
	@Override
	public void setupSlider()
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		final TextView titleTextView = (TextView) findViewById(R.id.title_bar_title_text);
		titleTextView.setText(getString(R.string.ordersListScreen_title));
		
		this.ordersListView = (ListView) findViewById(R.id.order_listing_list);
		this.ordersListView.setOnItemClickListener(this);
		// statusText is not declared here; it is the label filled with the no-orders message when
		// the map is empty or the server answers 204.
		this.statusText = (TextView) findViewById(R.id.order_listing_no_content_label);
		
		loadOrders();
	}
	
	
	final void loadOrders()
	{
		ActivityUtil.showProgressDialog(this);
		// Returns before the data arrives; the dialog shown above stays up until one of the two
		// delegate callbacks dismisses it.
		OrderManager.getInstance().loadOrders(this);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
	{
		// The position indexes the sectioned adapter, which spans every section in the order they
		// were added, so the item is resolved there and not in a single status list.
		final Order order = (Order) this.sectionedAdapter.getItem(position);
		// Handing over the selection through the singleton means OrderDetails must be started only
		// after this field is set.
		OrderManager.getInstance().order = order;
		
		final Class<OrderDetails> activityClass = OrderDetails.class;
		ActivityUtil.launchActivityWithAnimation(this, activityClass, false, R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	
	@Override
	public void onPause()
	{
		super.onPause();
		// When the shared authenticated flag is set, a progress dialog is shown and the flag is
		// cleared, so this branch runs once per set flag; onResume repeats the same check.
		if (ServicesApiEntryManager.getInstance().authenticated)
		{
			ActivityUtil.showProgressDialog(this);
			ServicesApiEntryManager.getInstance().authenticated = false;
		}
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Lotame
		String activity = "/mcom/ManageOrders/";
		Logger.getInstance().logPageView(activity);
		// The anonymous subclass fills the event map in its initializer; the screen name matches
		// the page path logged just above.
		Logger.getInstance().dispatch(new HashMap<String, Object>()
		{
			{
				put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
				put("KeyLotameScreenName", "/mcom/ManageOrders/");
				put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
			}
		});
		
		if (ServicesApiEntryManager.getInstance().authenticated)
		{
			ActivityUtil.showProgressDialog(this);
			ServicesApiEntryManager.getInstance().authenticated = false;
		}
		// A submitted order triggers a fresh load, so returning from checkout shows the new order;
		// otherwise the list built earlier is kept.
		if (OrderManager.getInstance().orderSubmitted)
		{
			loadOrders();
		}
	}
	
	
	@Override
	public void onError(ErrorMessage error)
	{
		ActivityUtil.dismissDialogForActivity(this);
		
		// Status 204 counts as an empty result and shows the same message as an empty map, not the
		// retry dialog.
		if (error.code == 204)
		{
			toggleViewVisibility(this.ordersListView, true);
			this.statusText.setText(getString(R.string.message_noOrdersPlaced));
		}
		else
		{
			// Retry calls loadOrders again, which shows a new progress dialog; Cancel only closes
			// the alert and leaves the screen as it was.
			new AlertDialog.Builder(this).setMessage(R.string.message_connectionError).setCancelable(false).setPositiveButton(getString(R.string.alert_retry), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					loadOrders();
				}
			}).setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).create().show();
		}
	}
	
	
	@Override
	public void handleStoresRetrieveSuccess()
	{
		final HashMap<String, ArrayList<Order>> orderMap = OrderManager.getInstance().ordersByStatus;
		
		// An empty map takes the same path as a 204 error: the visibility toggle gets true and the
		// status label shows the no-orders message.
		if (orderMap.size() == 0)
		{
			// the order map was empty - which means no orders were returned
			toggleViewVisibility(this.ordersListView, true);
			this.statusText.setText(getString(R.string.message_noOrdersPlaced));
		}
		else
		{
			toggleViewVisibility(this.ordersListView, false);
			this.sectionedAdapter = new SectionedListAdapter(this);
			
			OrdersListArrayAdapter adapter;
			// The three known statuses are added first in a fixed order, each only if present in
			// the map.
			if (orderMap.containsKey("New Order"))
			{
				adapter = new OrdersListArrayAdapter(this, orderMap.get("New Order"));
				this.sectionedAdapter.addSection("New Order", adapter);
			}
			
			if (orderMap.containsKey("Processing"))
			{
				adapter = new OrdersListArrayAdapter(this, orderMap.get("Processing"));
				this.sectionedAdapter.addSection("Processing", adapter);
			}
			
			if (orderMap.containsKey("Shipped"))
			{
				adapter = new OrdersListArrayAdapter(this, orderMap.get("Shipped"));
				this.sectionedAdapter.addSection("Shipped", adapter);
			}
			
			final List<String> keys = new ArrayList<String>(orderMap.keySet());
			// Remaining statuses follow in case-insensitive order; for keys Shipped, cancelled,
			// Delivered and New Order the sections are New Order, Shipped, cancelled, Delivered.
			Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);
			
			for (String key : keys)
			{
				// Skips the three keys already added so that no section appears twice.
				if (!key.equals("New Order") && !key.equals("Processing") && !key.equals("Shipped"))
				{
					adapter = new OrdersListArrayAdapter(this, orderMap.get(key));
					this.sectionedAdapter.addSection(key, adapter);
				}
			}
			
			this.ordersListView.setAdapter(this.sectionedAdapter);
		}
		ActivityUtil.dismissDialogForActivity(this);
	}
}
