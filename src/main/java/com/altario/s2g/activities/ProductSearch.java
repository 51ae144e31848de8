/*
 * Runs a product search screen. Typing in the search field schedules a suggestion request 200 ms
 * after the latest keystroke, and the suggestions that come back by broadcast fill a list held in
 * the shared ProductManager singleton. Submitting from the keyboard or tapping a suggestion builds
 * a search URL, clears earlier results, shows a progress dialog and asks ProductManager to fetch
 * products. The broadcast that answers opens either a details screen for a single hit or a listing
 * screen. A "Can't find it?" row acts as a sentinel entry that leads to a separate screen.
 * Receivers and filters are built once and registered again on every resume.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.ShopRiteCircular.R;
import com.altario.access.webservice.s2g.apis.WSManagerProductApi;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CategoryManager;
import com.altario.s2g.business.ProductManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.s2g.gui.adapters.SuggestionListAdapter;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles both taps on the suggestion list and editor actions from the search field, so both paths
 * start the same product fetch.
 */
public class ProductSearch extends S2GSlideMainActivity implements android.widget.AdapterView.OnItemClickListener,  TextView.OnEditorActionListener
{
	/**
	 * Wraps the same list object that onCreate stores in ProductManager.suggestions, so every add
	 * or clear on that list shows up after notifyDataSetChanged.
	 */
	SuggestionListAdapter suggestionAdapter;
	EditText searchText = null;
	/**
	 * Holds the URL of the last submitted search, so a retry can send the same request again and
	 * the details screen receives it as "Url".
	 */
	String searchUrl = "";
	/**
	 * Replaced on each keystroke that leaves text in the field, because a cancelled
	 * java.util.Timer cannot schedule new tasks.
	 */
	Timer suggestionTimer =  new Timer();

	private IntentFilter suggestionIntentFilter;
	private IntentFilter productIntentFilter;
	private IntentFilter errorIntentFilter;

	@Override
	public final int getLayoutResourceId()
   	{
   		return R.layout.s2g_product_search;
   	}

	/**
	 * Creates the receivers and filters only once, then registers them on every call. onResume
	 * calls this method.
	 */
	@Override
	public final void setupSlider()
	{			
		if (navReceiver == null)
		{
			// Registered only for the suggestions-ready and products-ready actions below, so these
			// are the branches it acts on.
			navReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					if (intent.getAction().equals(BusinessConstants.pmProductSuggestionsReady))
					{
						// If the field was emptied while a response was on its way, the
						// suggestions are dropped instead of shown.
						if(searchText.length() > 0)
						{
							// Redraws the list only while ProductManager reports zero pending
							// requests. The counter goes up before each suggestion request is
							// sent.
							if(ProductManager.getInstance().pendingRequests == 0)
							{
								// An empty result becomes just the sentinel row, so the list is
								// never blank while text is present.
								if (ProductManager.getInstance().suggestions.size() == 0)
								{
									ProductManager.getInstance().suggestions.add("<u>Can't find it?</u>");
								}
								suggestionAdapter.notifyDataSetChanged();
							}
						}
						else
						{
							ProductManager.getInstance().suggestions.clear();
							suggestionAdapter.notifyDataSetChanged();
						}
					}
					else if (intent.getAction().equals(BusinessConstants.pmProductsReady))
					{
						ActivityUtil.dismissDialogForActivity(ProductSearch.this);

						// Exactly one product opens details at list index 0. Zero or several
						// products open the listing with a URL that has no take limit. For
						// example, a base of "search?x=1" becomes "search?x=1&q=milk", and a base
						// of "search" becomes "search?q=milk".
						if(ProductManager.getInstance().products.size() == 1)
						{
							// launching product details
							Bundle bundle = new Bundle();
							bundle.putInt("ProductListId", 0);

							bundle.putString("Url", searchUrl);

							bundle.putString("ActivityContent", "ProductDetailsFromSearch");
							ActivityUtil.launchActivityWithBundle(ProductSearch.this,ProductDetailsFragmentActivity.class, 
						    		false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
						}
						else
						{

							// otherwise launching product list
							StringBuilder url = new StringBuilder(DataUtils.getServiceUrl("products.search"));

							if (url.toString().contains("?"))
							{
								url.append("&q=").append(DataUtils.urlEncode(searchText.getText().toString()));
							}
							else
							{
								url.append("?q=").append(DataUtils.urlEncode(searchText.getText().toString()));
							}
							
							Bundle bundle = new Bundle();
							
							bundle.putString("Url", url.toString());
							
							bundle.putString("ActivityContent", "ProductsSearch");
							ActivityUtil.launchActivityWithBundle(ProductSearch.this,ProductListing.class, 
						    		false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
						}
					}
					else if (intent.getAction().equals(BusinessConstants.pmProductsError))
					{
						int errorCode = intent.getIntExtra("Error code", -1);
						ActivityUtil.dismissDialogForActivity(ProductSearch.this);
						if(errorCode == 204 ) // Means, there are no product matching the search term. So we have to let the user know.
						{
							Bundle bundle = new Bundle();
							bundle.putString("ActivityContent", "ProductsSearch");
							ActivityUtil.launchActivityWithBundle(ProductSearch.this,ProductListing.class, 
						    		false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
						}
						else
						{
							ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");

							if (errorMessage == null)
							{
								errorMessage = new ErrorMessage();
								errorMessage.message = getString(R.string.message_genericConnectionError);
							}

							AlertDialog.Builder tryAgainDialog = new AlertDialog.Builder(ProductSearch.this);
							tryAgainDialog.setMessage(errorMessage.message).setCancelable(false).setPositiveButton(ProductSearch.this.getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();
									ActivityUtil.showProgressDialog(ProductSearch.this);
									ProductManager.getInstance().fetchProducts(new Object[]{searchUrl, false});
								}
							}).setNegativeButton(ProductSearch.this.getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();
								}
							});
							AlertDialog alert11 = tryAgainDialog.create();
							alert11.show();
						}
					}
				}
			};
		}

		// Registered only for the error action. It either routes a no-match result to the listing
		// or offers a retry.
		if (userReceiver == null)
		{
			userReceiver = new BroadcastReceiver()
			{
				
				@Override
				public void onReceive(Context context, Intent intent)
				{
					if (intent.getAction().equals( BusinessConstants.pmProductsError)) // Error of comm with web server
					{	
						// Falls back to -1 when the extra is missing, which leads to the alert
						// branch rather than the no-match branch.
						int errorCode = intent.getIntExtra("Error code", -1);
						ActivityUtil.dismissDialogForActivity(ProductSearch.this);
						if(errorCode == 204 ) // Means, there are no product matching the search term. So we have to let the user know.
						{
							Bundle bundle = new Bundle();
							
							bundle.putString("ActivityContent", "ProductsSearch");
							ActivityUtil.launchActivityWithBundle(ProductSearch.this,ProductListing.class, 
						    		false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
						}
						else
						{
							ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");

							// A missing error object gets the generic connection message, so the
							// dialog always has text to show.
							if (errorMessage == null)
							{
								errorMessage = new ErrorMessage();
								errorMessage.message = getString(R.string.message_genericConnectionError);
							}

							AlertDialog.Builder tryAgainDialog = new AlertDialog.Builder(ProductSearch.this);
							// Not cancelable, so the user must choose Retry or Cancel. Retry shows
							// the progress dialog again and sends the stored searchUrl with the
							// same false flag as the first fetch.
							tryAgainDialog.setMessage(errorMessage.message).setCancelable(false).setPositiveButton(ProductSearch.this.getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id)
										{
											dialog.dismiss();
											ActivityUtil.showProgressDialog(ProductSearch.this);
											ProductManager.getInstance().fetchProducts(new Object[]{searchUrl, false});
										}
									})
									.setNegativeButton(ProductSearch.this.getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id)
										{
											dialog.dismiss();
										}
									});
							AlertDialog alert11 = tryAgainDialog.create();
							alert11.show();
						}
					}
				}
			};
		}

		// Each filter matches a single action and is built once, then reused across resumes.
		if(suggestionIntentFilter == null)
		{
			suggestionIntentFilter = new IntentFilter(BusinessConstants.pmProductSuggestionsReady);
		}
		
		if (productIntentFilter == null)
		{
			productIntentFilter = new IntentFilter(BusinessConstants.pmProductsReady);
		}

		if(errorIntentFilter == null)
		{
			errorIntentFilter = new IntentFilter(BusinessConstants.pmProductsError);
		}

		// register the broadcast receivers
		registerReceiver(navReceiver, suggestionIntentFilter);
		registerReceiver(navReceiver, productIntentFilter);
		registerReceiver(userReceiver, errorIntentFilter);
	}
	
	
   	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Hides the navigation-bar search button and the title bar, since this screen supplies its
		// own search field.
		navBarSearchBtn.setVisibility(View.GONE);
		findViewById(R.id.title_bar).setVisibility(View.GONE);
		
		searchText = (EditText)findViewById(R.id.product_search_text);
		searchText.setVisibility(View.VISIBLE);
		searchText.setOnEditorActionListener(this);
		
		// Moves the cursor to the end of any text already in the field.
		searchText.setSelection(searchText.getText().length());

		searchText.addTextChangedListener(new TextWatcher()
		{
	        public void afterTextChanged(Editable s){}

	        public void beforeTextChanged(CharSequence s, int start, int count, int after){}

	        // Cancelling first means only the last keystroke in a burst fires a request. For
	        // example, typing "mil" quickly sends one request for "mil", 200 ms after the "l".
	        public void onTextChanged(CharSequence s, int start, int before, int count)
	        {
				suggestionTimer.cancel();
				suggestionTimer.purge();
				
	        	if(searchText.length() > 0)
	        	{	
	        		suggestionTimer = new Timer();
				    suggestionTimer.schedule(new TimerTask()
					{
						public void run()
						{
							// Builds the suggestion URL with the current text and a fixed limit of
							// 10. For example, a base of "suggest" becomes "suggest?q=mi&take=10".
							StringBuilder url = new StringBuilder(DataUtils.getServiceUrl("products.suggest"));

							if(url.toString().contains("?"))
							{
								url.append("&q=").append(DataUtils.urlEncode(searchText.getText().toString()));
								url.append("&take=");
							}
							else
							{
								url.append("?q=").append(DataUtils.urlEncode(searchText.getText().toString()));
								url.append("&take=");
							}
							url.append(10);

							ProductManager manager = ProductManager.getInstance();
							Object[] params = new Object[]{url.toString()};

							// count the outstanding suggestion request before sending it
							manager.pendingRequests++;
							// Records the call with the manager's class name, the instance, the
							// caller's method name and the params before the web request is made.
							ServicesApiEntryManager.getInstance().setPendingCall(new MethodInfo(manager.getClass().getCanonicalName(), ProductManager.instance, DataUtils.getCallerMethodName(), params));
							WSManagerProductApi.getInstance();
							WSManagerProductApi.fetchProductSuggestions(manager, params, DataUtils.getAuthToken("authorization.token"), "application/json");
							// Cancels the timer after its single run so its thread does not stay
							// alive.
							suggestionTimer.cancel();
							suggestionTimer.purge();
				        }
				    }, 200L);
	        	}
		        else
		        {
        			// An empty field resets the list to just the sentinel row.
        			ProductManager.getInstance().suggestions.clear();					
        			ProductManager.getInstance().suggestions.add("<u>Can't find it?</u>");
					suggestionAdapter.notifyDataSetChanged();
		        }
	        }
	    });
		
		ListView suggestionList = (ListView) findViewById(R.id.product_search_suggestion_list);
		// A fresh list replaces any earlier suggestions before the adapter is built on it. The
		// adapter and ProductManager must share this object for updates to appear.
		ProductManager.getInstance().suggestions = new ArrayList<String>();
		ProductManager.getInstance().suggestions.add("<u>Can't find it?</u>");
		suggestionAdapter = new SuggestionListAdapter(this, ProductManager.getInstance().suggestions);
		suggestionList.setAdapter(suggestionAdapter);
		
		suggestionList.setOnItemClickListener(this);
	}

	@Override
	public void onDrawerOpened(final View drawerView)
	{
		DisplayUtils.hideKeyboard(searchText, getApplicationContext());
	}
   	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
        // Accepts a null event (an IME action with no key event) or a key-down only. The action
        // must be Search, or the key must be Enter. A hardware Enter sends down and then up, and
        // only the down passes, so one press starts one search.
        if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) &&
        	(actionId == EditorInfo.IME_ACTION_SEARCH ||
        	event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
        {
        	// Requires at least 3 characters after trimming, while the URL uses the untrimmed
        	// text. For example, "  ab " trims to length 2, so the alert shows and the field is
        	// cleared.
        	if(searchText.getText().toString().trim().length() >= 3)
         	{
         		StringBuilder url = new StringBuilder(DataUtils.getServiceUrl("products.search"));

    			if(url.toString().contains("?"))
    			{
    				url.append("&q=").append(DataUtils.urlEncode(searchText.getText().toString()));
    				url.append("&take=");
    			}
    			else
    			{
    				url.append("?q=").append(DataUtils.urlEncode(searchText.getText().toString()));
    				url.append("&take=");
    			}
    			url.append(10);
        			
    			// Stores the query, resets the selected category to a blank one and clears earlier
    			// products before fetching, so results from a previous search are not mixed in.
    			ProductManager.getInstance().query = searchText.getText().toString();
    			CategoryManager.getInstance().selectedCategory = new Category();
    			ProductManager.getInstance().clearProducts();
    			ActivityUtil.showProgressDialog(this);
 				searchUrl = url.toString();	
				
				// Embeds the trimmed term. For example, "milk" gives "/mcom/search/typed/milk".
				final String screenName = "/mcom/search/typed/{search term}".replace("{search term}", searchText.getText().toString().trim());
 				Logger.getInstance().logPageView(screenName);
 				Logger.getInstance().dispatch(new HashMap<String, Object>()
 				{{
 					put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
 					put("KeyLotameScreenName", screenName);
 					put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
 				}});
 				
    			ProductManager.getInstance().fetchProducts(new Object[]{url.toString(), false});
         	}
         	else
         	{
    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			builder.setMessage(R.string.message_searchKeywordTooShort)
    		    .setCancelable(false)
    		    .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener()
    		    {
    		        public void onClick(DialogInterface dialog, int id)
    		        {
    		             dialog.dismiss();
    		        }
    		    });
    			AlertDialog alert = builder.create();
    			alert.show();
    			
    			searchText.setText("");
         	}
        }
        // Returns true for every editor action, including ones that did not match the condition,
        // so they are always consumed.
        return true;
    }
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		// Detects the sentinel row by comparing text, so any entry with that exact text takes this
		// path.
		if(ProductManager.getInstance().suggestions.get(arg2).equals("<u>Can't find it?</u>"))
		{
			ActivityUtil.launchActivityWithAnimation(this, UserDefined.class, 
		    		false, R.anim.slide_in_right, R.anim.slide_out_left);
		}
		else
		{
	    	// Setting the text also fires the TextWatcher above, which schedules a suggestion
	    	// request for the chosen text alongside the search.
	    	searchText.setText(arg0.getAdapter().getItem(arg2).toString());
	    	
	    	StringBuilder url = new StringBuilder(DataUtils.getServiceUrl("products.search"));

			if(url.toString().contains("?"))
			{
				url.append("&q=").append(DataUtils.urlEncode(arg0.getAdapter().getItem(arg2).toString()));
				url.append("&take=");
			}
			else
			{
				url.append("?q=").append(DataUtils.urlEncode(arg0.getAdapter().getItem(arg2).toString()));
				url.append("&take=");
			}
			url.append(10);
					
			final String searchTerm = searchText.getText().toString();
			ProductManager.getInstance().query = searchTerm;
			
			CategoryManager.getInstance().selectedCategory = new Category();
			ProductManager.getInstance().clearProducts();
			ActivityUtil.showProgressDialog(ProductSearch.this);
			searchUrl = url.toString();
		
			// Uses the untrimmed suggestion text for the screen name, then dispatches an extra
			// search event that carries the term.
			final String screenName = "/mcom/search/typed/{search term}".replace("{search term}", arg0.getAdapter().getItem(arg2).toString());  
			
			Logger.getInstance().logPageView(screenName);
			Logger.getInstance().dispatch(new HashMap<String, Object>()
			{{
				put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
				put("KeyLotameScreenName", screenName);
				put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
			}});

			Logger.getInstance().dispatch(new HashMap<String, Object>()
			{{
				put("KeyEventId", LoggerEventId.LOTAME_SEARCH);
				put("KeyLotameSearchTerm", searchTerm);
			}});
		
	    	ProductManager.getInstance().fetchProducts(new Object[]{url.toString(), false});
		}
	}
	
	// onResume; we start new receivers
	@Override
	public void onResume()
	{
		super.onResume();
		// Registers the receivers again each time the screen returns to the front.
		setupSlider();
		
		Logger.getInstance().logPageView("/mcom/search");
		
		Logger.getInstance().dispatch(new HashMap<String, Object>()
		{{
			put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
			put("KeyLotameScreenName", "/mcom/search");
			put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
		}});
		
		// Shows the soft keyboard 200 ms after resume, posted through the search field's own
		// message queue.
		searchText.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{	
				DisplayUtils.showKeyboard(searchText, ProductSearch.this.getApplicationContext());
			}
		}, 200L);
		
		searchText.setSelection(searchText.getText().length());
		
		// Redraws the list so it reflects any changes made to the shared suggestions while the
		// screen was away.
		suggestionAdapter.notifyDataSetChanged();
	}
}
