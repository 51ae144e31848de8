package com.altario.p2g.business;

import com.altario.CircularData.p2g.data.Facet;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.Receipt;
import com.altario.CircularData.p2g.data.ReceiptItem;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.apis.WSManagerReceiptsApi;
import com.altario.p2g.business.callbacks.ReceiptsDelegate;
import com.altario.p2g.business.callbacks.ReceiptsDetailsDelegate;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles all retailer-receipts related functionality
 */
public class ReceiptsManager {

	/**
	 * Singleton instance
	 */
	private static ReceiptsManager instance;
	/**
	 * savings
	 */
	public String totalSavings;

	/**
	 * List of receipts
	 */
	public List<Receipt> receipts;

	/**
	 * api brand facets
	 */
	public ArrayList<Facet> brandFacets;

	/**
	 * Api category facets
	 */
	public ArrayList<Facet> categoryFacets;

	/**
	 * Selected receipt index
	 */
	public int selectedIndex;

	/**
	 * Private constructor
	 */
	private ReceiptsManager() {
		// Starts with empty facet lists so findSelectedFacet can run before any facets are loaded.
		this.brandFacets = new ArrayList<Facet>();
		this.categoryFacets = new ArrayList<Facet>();
	}

	/**
	 * Returns the selected facet if found among selected facets
	 * 
	 * @param facets
	 *            the selection list
	 * @return the selected facet
	 */
	private static Facet findSelectedFacet(List<Facet> facets) {
		Facet facet = null;
		// Returns the first selected facet only; later selected ones are ignored, and the result
		// is null when none is selected.
		for (Facet f : facets) {
			if (f.selected) {
				facet = f;
				break;
			}
		}
		return facet;
	}

	/**
	 * @return instance of the manager
	 */
	public static ReceiptsManager getInstance() {
		if (instance == null) {
			instance = new ReceiptsManager();
		}
		return instance;
	}

	/**
	 * Adds a receipt item to the shopping list
	 * 
	 * @param item
	 *            the receipt item
	 */
	public static void addReceiptItemToShoppingList(ReceiptItem item) {
		// Looks the item up by name and timestamp to decide between bumping an existing entry and
		// inserting a new one.
		ProductItem shoppingListItem = ApplicationDatabaseAdapter.getInstance().findCustomerDefinedItem(item.getName(), item.getTimestamp());
		// check if item is present inside the shopping list.
		if (shoppingListItem != null) {
			// A stockCount of 1 resets the quantity to 1 instead of incrementing it.
			if (shoppingListItem.stockCount == 1) {
				shoppingListItem.quantity = 1;
			} else {
				shoppingListItem.quantity++;
			}
			// Quantity is clamped to 999, so repeated adds stop growing at that value.
			if (shoppingListItem.quantity > 999) {
				shoppingListItem.quantity = 999;
			}
			// Entries that have a UPC are switched to stockCount 2 after the update.
			if (!DataUtils.isBlank(shoppingListItem.upc)) {
				shoppingListItem.stockCount = 2;
			}
			ApplicationDatabaseAdapter.getInstance().updateDirtyBit(shoppingListItem);
			ApplicationDatabaseAdapter.getInstance().updateAmount(shoppingListItem);
		} else {
			/*
			 * If item is not present in shopping list add it as customer
			 * defined.
			 */
			item.stockCount = 3;
			item.setSource("CustomerDefined");
			item.setPosition(2);
			item.quantity = 1;
			// The database-generated id returned by the insert becomes the item code; the cast
			// requires the ReceiptItem to also be a ShoppingListItem.
			item.setCode(String.valueOf(ApplicationDatabaseAdapter.getInstance().insertShoppingListItem((ShoppingListItem) item)));
		}
	}

	/**
	 * Cancels a specific receipts web service request
	 */
	public static void fetchReceipts() {
		// Despite the name, this only cancels pending GET_RECEIPTS requests and does not start a
		// fetch.
		VolleyWebServiceManager.getInstance().cancelAll(WebServiceRequestEnum.GET_RECEIPTS);
	}

	/**
	 * Makes a call to the API and returns the result as a list of
	 * {@link Receipt} to the caller
	 * 
	 * @param delegate
	 *            receipts callback
	 * @param contentType
	 *            api version
	 */
	public final void getReceipts(final ReceiptsDelegate delegate, final String contentType) {
		// Filters are captured when the request is made, so selection changes after this point do
		// not affect the call.
		Facet selectedCategory = findSelectedFacet(categoryFacets);
		Facet selectedBrand = findSelectedFacet(brandFacets);
		WSManagerReceiptsApi.getInstance().getReceipts(new WSCompletionHandler() {

			@Override
			public final void onCompletion(Object response, ErrorMessage errorMessage) {
				// Responses for any other content type are dropped without calling the delegate on
				// either path.
				if (contentType.equals("application/vnd.altario.receipts+json")) {
					if (errorMessage == null) {
						// Replaces the cached list that getReceiptDetails later indexes with
						// selectedIndex.
						receipts = (List<Receipt>) response;
						delegate.handleReceiptsSuccess(receipts);
					} else {
						delegate.handleReceiptsError();
					}
				}
			}
		}, selectedCategory, selectedBrand, contentType);
	}

	/**
	 * Makes a call to the API and returns the result as a {@link Receipt} to
	 * the caller
	 * 
	 * @param delegate
	 *            callback
	 */
	public final void getReceiptDetails(final ReceiptsDetailsDelegate delegate) {
		WSManagerReceiptsApi.getInstance().getReceiptDetails(new WSCompletionHandler() {

			@Override
			public final void onCompletion(Object response, ErrorMessage errorMessage) {

				if (errorMessage == null) {
					delegate.handleReceiptDetailsSuccess((Receipt) response);
				} else {
					delegate.handleReceiptDetailsError();
				}
			}
		}, receipts.get(selectedIndex).receiptNumber, receipts.get(selectedIndex));

	}
}
