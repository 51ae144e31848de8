/*
 * Shows the shopper's saved shopping lists. onCreate wires the list view, registers two broadcast
 * receivers through setupSlider and starts a fetch. The receivers react to a ready or error
 * broadcast: ready fills the ListView from ListsManager.myLists or shows a no-lists label, and
 * error either shows that label or offers a retry alert. Tapping a list opens ProductListing for
 * that list's items.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.MyList;
import com.altario.ShopRiteCircular.R;
import com.altario.access.webservice.s2g.apis.WSManagerMyListsApi;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CategoryManager;
import com.altario.s2g.business.ListsManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.s2g.gui.adapters.MyListsArrayAdapter;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.ArrayList;

public class Lists extends S2GSlideMainActivity implements AdapterView.OnItemClickListener {
	ListView listView2;
	
	private IntentFilter listsErrorFilter;
	private IntentFilter listsUpdatedFilter;

	/**
	 * Shows a progress dialog and registers a MethodInfo naming this method as the pending call.
	 * It then asks the web service to fetch the lists with the configured URL and auth token. The
	 * retry button calls this too.
	 */
	final void handleStoresRetrieveSuccess() {
		ActivityUtil.showProgressDialog(this);

		ListsManager listsBusiness = ListsManager.getInstance();
		ServicesApiEntryManager.getInstance().setPendingCall(
				new MethodInfo(listsBusiness.getClass().getCanonicalName(),
						ListsManager.instance, DataUtils.getCallerMethodName(), null)); 

		WSManagerMyListsApi.getInstance().fetchMyLists(listsBusiness, DataUtils.getServiceUrl("list.lists"),
				DataUtils.getAuthToken("authorization.token"), "application/vnd.altario.shopping-lists+json");
	}

	@Override
	public final int getLayoutResourceId() {
		return R.layout.s2g_my_lists_screen;
	}

	/**
	 * Each receiver and filter is created only once, but both receivers are registered on every
	 * call. This runs from onCreate and again from each onResume.
	 */
	@Override
	public final void setupSlider() {
		if (navReceiver == null) {
			navReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(BusinessConstants.cmListsReady)) {
						ActivityUtil.dismissDialogForActivity(Lists.this);

						// if there is stuff to propagate the UI with
						ArrayList<MyList> myLists = ListsManager.getInstance().myLists;
						// myLists must be non-null. An empty list shows the no-lists label instead
						// of an adapter.
						if (!myLists.isEmpty()) {
							MyListsArrayAdapter adapter = new MyListsArrayAdapter(Lists.this, myLists);
							listView2.setAdapter(adapter);
						} else {
							// if there are no lists, just show the textView
							toggleViewVisibility(listView2, true);
							statusText.setText(getString(R.string.message_noList));
						}
					}
				}
			};
		}

		if (userReceiver == null) {
			userReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(BusinessConstants.cmListsError)) {
						// A missing code becomes -1, which falls through to the general error
						// branch.
						int errorCode = intent.getIntExtra("Error code", -1);
						ActivityUtil.dismissDialogForActivity(Lists.this);
						// HTTP 204, no content, is treated as having no lists rather than as an
						// error.
						if (errorCode == 204) {
							toggleViewVisibility(listView2, true);
							statusText.setText(getString(R.string.message_noList));
						} else {
							ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
							// Falls back to a generic connection message when the broadcast
							// carried none.
							if (errorMessage == null) {
								errorMessage = new ErrorMessage();
								errorMessage.message = getString(R.string.message_genericConnectionError);
							}

							new AlertDialog.Builder(Lists.this).setMessage(errorMessage.message).setCancelable(false)
									.setPositiveButton(getResources().getString(R.string.alert_retry),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Retry repeats the whole fetch, including the
													// progress dialog.
													handleStoresRetrieveSuccess();
												}

											})
									.setNegativeButton(getResources().getString(R.string.alert_cancel), null).create()
									.show();
						}
					}
				}
			};

		}

		if (listsUpdatedFilter == null) {
			listsUpdatedFilter = new IntentFilter(BusinessConstants.cmListsReady);
		}
		if (listsErrorFilter == null) {
			listsErrorFilter = new IntentFilter(BusinessConstants.cmListsError);
		}

		registerReceiver(navReceiver, listsUpdatedFilter);
		registerReceiver(userReceiver, listsErrorFilter);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		listView2 = (ListView) findViewById(R.id.lists_screen_category_list);
		listView2.setOnItemClickListener(this);

		((TextView) findViewById(R.id.title_bar_title_text)).setText(getString(R.string.panelView_myLists_text));

		statusText = (TextView) findViewById(R.id.lists_no_content_label);
		
		setupSlider();
		handleStoresRetrieveSuccess();
		loadAd(9, R.id.lists_screen_ad_layout);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter was built from this same list, so the tapped position indexes it directly.
		MyList myList = ListsManager.getInstance().myLists.get(position);

		Bundle params = new Bundle();
		// Passes the list's "self" link as the URL to load, and sets a new empty Category as the
		// selected category before the launch.
		params.putString("Url", myList.items.get("self"));
		params.putString("MyListName", myList.name);
		params.putString("ActivityContent", "MyLists");
		CategoryManager.getInstance().selectedCategory = new Category();

		ActivityUtil.launchActivityWithBundle(this, ProductListing.class, false, params, R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	@Override
	public void onResume() {
		super.onResume();
		setupSlider();
		// if we successfully authenticated, show progress dialog. it will go
		// away once broadcast is recieved.
		if (ServicesApiEntryManager.getInstance().authenticated) {
			ActivityUtil.showProgressDialog(this);
			// Clearing the flag means the dialog is shown only once per authentication.
			ServicesApiEntryManager.getInstance().authenticated = false;
		}
	}

}
