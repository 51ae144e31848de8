/*
 * Keeps product search results, suggestions and the sort and facet selections in one lazily
 * created instance. It sends web-service requests and takes their replies through the delegate
 * callbacks. Each fetch records itself with ServicesApiEntryManager as the pending call before the
 * request goes out; a 401 reply leaves that record for reauthorization to replay, while success
 * and other failures pop it. Successful lists go into products or suggestedProducts according to
 * the suggest flag set by fetchProducts, with entries swapped for matching cart objects by
 * markCartItems. Outcomes are broadcast as intents on the application context, except in the 401
 * branches, which request authorization instead.
 */
package com.altario.s2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Facet;
import com.altario.CircularData.s2g.data.FacetOption;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.SortLink;
import com.altario.access.webservice.s2g.apis.WSManagerProductApi;
import com.altario.access.webservice.s2g.callback.ProductDelegate;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ProductManager implements ProductDelegate
{
	// Members
	public List< Product > products;
	/**
	 * Filled instead of products when the latest fetchProducts ran in suggest mode; null until the
	 * first such reply.
	 */
	public List< Product > suggestedProducts;
	/**
	 * Current sort choice; copied to previousSortLink after each successful list and put back from
	 * it when a list request fails with a code other than 200, 204 or 401.
	 */
	public SortLink sortLink = null;
	/**
	 * Replaced on each successful list reply by the received list, sorted by label ignoring case.
	 */
	public List< SortLink > sortLinks = null;
	public List< String > suggestions;
	public String query;
	public List< Facet > facets = null;
	/**
	 * Facet selections, backed up and restored together with sortLink; clearSelection empties this
	 * map but leaves the backup alone.
	 */
	public HashMap< String, FacetOption > selectedFacets;
	public HashMap< String, HashMap< String, String > > facetValues;
	public Product selectedProduct;
	public Product lastProduct;
	public int totalProducts;
	/**
	 * When set and the cart has productsByCategory, the next successful list replaces the target
	 * list instead of appending to it and then clears the flag; a failure other than 401 also
	 * clears it. With no productsByCategory the results are appended and the flag stays set.
	 */
	public boolean resetPending = false;
	/**
	 * Decremented once for every onProductIds reply, whatever its code.
	 */
	public int pendingRequests = 0;

	// Other member
	private Context context;
	/**
	 * Snapshots of the selections as of the last successful list, used to undo a selection change
	 * whose request failed.
	 */
	private SortLink previousSortLink;
	private HashMap< String, FacetOption > previousFacets;
	/**
	 * Set by fetchProducts and read when the reply arrives to choose between products and
	 * suggestedProducts.
	 */
	private boolean suggestMode;
	/**
	 * Set by fetchProductNutrition; picks the SKU-search actions over the details actions in
	 * onProduct.
	 */
	private boolean pendingRefresh;

	// Singleton
	public static ProductManager instance;

	/**
	 * The maps are created here so clear and putAll on them never meet null; products and
	 * suggestedProducts are created on first use instead.
	 */
	private ProductManager()
	{
		this.context = DataUtils.getAppContext();
		selectedFacets = new HashMap< String, FacetOption >();
		previousFacets = new HashMap< String, FacetOption >();
		facetValues = new HashMap< String, HashMap< String, String > >();
	}

	public static ProductManager getInstance()
	{
		if( instance == null )
		{
			instance = new ProductManager();
		}
		return instance;
	}

	// Get products and suggestions
	public final void fetchProducts( Object[] MethodArgs )
	{
		// MethodArgs[0] is the query and MethodArgs[1] a Boolean suggest flag; a null flag throws
		// NullPointerException on unboxing.
		this.suggestMode = (Boolean)MethodArgs[1];
		String strQuery = (String)MethodArgs[0];

		// Bookkeeping
		MethodInfo MethodInfo = new MethodInfo( this.getClass().getCanonicalName(), instance, DataUtils.getCallerMethodName(), MethodArgs );
		// setPendingCall drops any earlier record, so only this fetch, with this exact argument
		// array, can be replayed after reauthorization.
		ServicesApiEntryManager.getInstance().setPendingCall( MethodInfo );

		// WS call
		WSManagerProductApi.getInstance().fetchProducts(
			this,
			strQuery,
			DataUtils.getAuthToken( "authorization.token" ),
			"application/vnd.acmemarket.grocery-list+json" );
	}

	/**
	 * Leaves previousSortLink and previousFacets untouched, so a later failed request can still
	 * restore the older selection.
	 */
	public final void clearSelection()
	{
		this.sortLink = null;
		this.selectedFacets.clear();
	}

	/**
	 * Empties the existing list in place rather than dropping it; does nothing while products is
	 * null.
	 */
	public final void clearProducts()
	{
		if( this.products != null )
		{
			if( !this.products.isEmpty() )
				this.products.clear();
		}
	}
	
	// Get products details
	public final void fetchProductNutrition( Object... MethodArgs )
	{
		// MethodArgs[2] must be a Boolean; the whole array, not just that flag, is passed on to
		// fetchProductDetails.
		this.pendingRefresh = (Boolean)MethodArgs[2];

		// Bookkeeping
		MethodInfo MethodInfo = new MethodInfo( this.getClass().getCanonicalName(), instance, DataUtils.getCallerMethodName(), MethodArgs );
		ServicesApiEntryManager.getInstance().setPendingCall( MethodInfo );

		// WS call
		WSManagerProductApi.getInstance().fetchProductDetails(
			this,
			MethodArgs,
			DataUtils.getAuthToken( "authorization.token" ) );
	}

	// Parse products
	@Override
	public final void onProductList(
		List< Product > ListProduct,
		List< Facet > Facets,
		List< SortLink > SortLinks,
		String Count,
		ErrorMessage ErrorMessage,
		int HttpCode )
	{
		if( HttpCode == 200 )
		{
			// Bookkeeping
			ServicesApiEntryManager.getInstance().popPendingCall();
			this.facets = Facets;
			// Sorts the received list itself in place by label, ignoring case, so "name" comes
			// before "Price".
			Collections.sort(SortLinks, new Comparator() {  
	            @Override  
	            public int compare(Object v1, Object v2) {  
	            	SortLink tempV1 = (SortLink) v1;
	            	SortLink tempV2 = (SortLink) v2;

	                if( tempV1.label.compareToIgnoreCase( tempV2.label ) < 0 )
	                    return -1;
	                else
	                    return 1;
	            }  
	        });  
			this.sortLinks = SortLinks;
			
			// The target list follows suggestMode as it stands when the reply arrives, that is,
			// the flag of the most recent fetchProducts. The same flag decides below whether
			// Count, which must parse as an int, sets both productCount and sortOrder (Count "37"
			// gives 37 to each) or only suggestedProductCount.
			if( !suggestMode )
			{
				if( products == null )
					products = new ArrayList< Product >();
				
				// A null productsByCategory means there are no cart entries to match, so
				// markCartItems, which reads that map, is skipped.
				if( CartManager.getInstance().cart.productsByCategory == null )
					products.addAll( ListProduct );	// No cart items to mark, so the list is added directly
				else if( !resetPending )
					products.addAll( markCartItems( ListProduct ) );
				else
				{
					products.clear();
					products.addAll( markCartItems( ListProduct ) );
					resetPending = false;
				}
			}
			else
			{
				if( suggestedProducts == null )
					suggestedProducts = new ArrayList< Product >();
				
				if( CartManager.getInstance().cart.productsByCategory == null )
					suggestedProducts.addAll( ListProduct );	// No cart items to mark, so the list is added directly
				else if( !resetPending )
					suggestedProducts.addAll( markCartItems( ListProduct ) );
				else
				{
					suggestedProducts.clear();
					suggestedProducts.addAll( markCartItems( ListProduct ) );
					resetPending = false;
				}
			}

			// Keep total product count for whatever might use it
			if( CategoryManager.getInstance().selectedCategory != null )
				if( !suggestMode )
					// the total is read as sortOrder (the title count and the paging limit)
					CategoryManager.getInstance().selectedCategory.productCount = CategoryManager.getInstance().selectedCategory.sortOrder = Integer.parseInt( Count );
				else
					CategoryManager.getInstance().selectedCategory.suggestedProductCount = Integer.parseInt( Count );

			// Cache previous selections for backups (restored on failure)
			this.previousSortLink = this.sortLink;
			// Copies the entries instead of sharing the map, so later edits to selectedFacets do
			// not change the backup.
			this.previousFacets.clear();
			this.previousFacets.putAll( this.selectedFacets );

			// Broadcast success
			context.sendBroadcast( new Intent( BusinessConstants.pmProductsReady ) );
		}
		else
		{
			// On 401 this intent is never sent and the pending call stays in place for
			// ServicesApiEntryManager to replay once authorization succeeds.
			Intent BroadcastIntent = new Intent( BusinessConstants.pmProductsError );
			BroadcastIntent.putExtra( "Error code", HttpCode );
			BroadcastIntent.putExtra( "Error Message", ErrorMessage );

			// Fetch authorization if unauthorized response code is received
			if( HttpCode == 401 )
			{
				// Bookkeeping
				CartManager.getInstance().cancelTimer();

				// Refresh authorization
				ServicesApiEntryManager.getInstance().requestAuthorization();
			}
			else
			{
				// Bookkeeping
				resetPending = false;

				// Bookkeeping
				ServicesApiEntryManager.getInstance().popPendingCall();

				// On 204 (no results) the current selections are kept; on other failures
				// the previous selections are restored.
				if( HttpCode == 204 )
					context.sendBroadcast( BroadcastIntent );
				else
				{
					this.sortLink = this.previousSortLink;
					this.selectedFacets.clear();
					this.selectedFacets.putAll( this.previousFacets );
					context.sendBroadcast( BroadcastIntent );
				}
			}
		}
	}

	@Override
	public final void onProduct(
		Product Product,
		ErrorMessage ErrorMessage,
		int HttpCode )
	{
		if( HttpCode == 200 )
		{
			// Bookkeeping
			ServicesApiEntryManager.getInstance().popPendingCall();
			
			// Reuse in-memory representation where possible to keep references the same
			Product tempProd = null;
			// Looks for a cart product with the same sku; when one exists, selectedProduct becomes
			// that cart object instead of the fetched copy, so changes made through either reach
			// the same object.
			for( Product tP : CartManager.getInstance().products )
			{
				if( tP.sku.equals( Product.sku ) )
				{
					tempProd = tP;
					break;
				}
			}
			if( tempProd != null )
				Product = tempProd;
			selectedProduct = Product;

			// Broadcast success
			if( this.pendingRefresh )
				context.sendBroadcast( new Intent( BusinessConstants.pmProductSearchBySkuReady ) );
			else
				context.sendBroadcast( new Intent( BusinessConstants.pmProductDetailsReady ) );
		}
		else
		{
			// Broadcast error
			Intent BroadcastIntent = null;
			// Chosen by the flag from the latest fetchProductNutrition, mirroring the success
			// actions.
			if( this.pendingRefresh )
				BroadcastIntent = new Intent( BusinessConstants.pmProductSearchBySkuError );
			else
				BroadcastIntent = new Intent( BusinessConstants.pmProductDetailsError );
			BroadcastIntent.putExtra( "Error code", HttpCode );
			BroadcastIntent.putExtra( "Error Message", ErrorMessage );

			// Fetch authorization if unauthorized response code is received
			if( HttpCode == 401 )
			{
				// Bookkeeping
				CartManager.getInstance().cancelTimer();

				// Refresh authorization
				ServicesApiEntryManager.getInstance().requestAuthorization();
			}
			else
			{
				// Bookkeeping
				ServicesApiEntryManager.getInstance().popPendingCall();
				context.sendBroadcast( BroadcastIntent );
			}
		}
	}
	
	/**
	 * The counter drops before the code is checked, so it also falls on 401 replies.
	 */
	@Override
	public final void onProductIds(
			List< String > ListSkus,
			int HttpCode )
	{
		// Bookkeeping
		this.pendingRequests--;

		if( HttpCode == 200 )
		{
			// Bookkeeping
			ServicesApiEntryManager.getInstance().popPendingCall();
			// suggestions must already hold a list here, since this method clears and refills it
			// rather than creating it.
			suggestions.clear();
			suggestions.addAll( ListSkus );
			
			// Broadcast success
			context.sendBroadcast( new Intent( BusinessConstants.pmProductSuggestionsReady ) );
		}
		else
		{
			// A failure leaves suggestions as they were, and this broadcast carries no error code.
			if( HttpCode != 401 )
			{
				// Bookkeeping
				ServicesApiEntryManager.getInstance().popPendingCall();
				
				// Broadcast the same action as on success; listeners handle the failure
				context.sendBroadcast( new Intent( BusinessConstants.pmProductSuggestionsReady ) );
			}
			else
			{
				// Bookkeeping
				CartManager.getInstance().cancelTimer();

				// Refresh authorization
				ServicesApiEntryManager.getInstance().requestAuthorization();
			}
		}
	}
	
	/**
	 * On success the product from the reply travels in the intent under "ExtraProductNutritional";
	 * nothing is stored on this manager.
	 */
	@Override
	public final void onProductStatus(
			Product Product,
			int HttpCode )
	{
		if( HttpCode == 200 )
		{
			// Bookkeeping
			ServicesApiEntryManager.getInstance().popPendingCall();

			// Broadcast success
			Intent BroadcastIntent = new Intent( BusinessConstants.pmProductNutritionalReady );
			BroadcastIntent.putExtra( "ExtraProductNutritional", Product );
			context.sendBroadcast( BroadcastIntent );
		}
		else
		{
			// Broadcast error
			Intent BroadcastIntent = new Intent( BusinessConstants.pmProductNutritionalError );
			BroadcastIntent.putExtra( "Error code", HttpCode );

			// Fetch authorization if unauthorized response code is received
			if( HttpCode == 401 )
			{
				// Bookkeeping
				CartManager.getInstance().cancelTimer();
				
				// Refresh authorization
				ServicesApiEntryManager.getInstance().requestAuthorization();
			}
			else
			{
				// Bookkeeping
				ServicesApiEntryManager.getInstance().popPendingCall();

				// Broadcast
				context.sendBroadcast( BroadcastIntent );
			}
		}
	}

	/**
	 * Replaces, in place, each product that matches a cart entry with the cart's own object, and
	 * sets maxQuantity to 0 on the rest; a null list yields a new empty list, otherwise the same
	 * list is returned. A product matches by reference, else by any value of its details map equal
	 * to the cart entry's sku, or, with empty details, by its own sku. Every cart entry is checked
	 * even after a match, so the last match wins. For [A sku "10", B sku "20"] and a cart holding
	 * X sku "10", the result is [X, B] with B.maxQuantity 0.
	 */
	public static List< Product > markCartItems( List< Product > ActivityProducts )
	{
		if( ActivityProducts != null )
		{
			for( int i = 0; i < ActivityProducts.size(); i++ )
			{
				boolean MatchFound = false;
				for( List< Product > TempList : CartManager.getInstance().cart.productsByCategory.values() )
				{
					for( Product TempProduct : TempList )
					{
						boolean Match = false;
						// Re-read on every inner pass, so after a replacement the following
						// comparisons use the cart object just stored.
						Product CheckProduct = ActivityProducts.get( i );

						// Try reference test and if that fails try keys test
						if( CheckProduct == TempProduct )
							Match = true;
						else
						{
							// Try keys comparison
							if( TempProduct != null )
							{
								if( TempProduct instanceof Product )
								{
									Product TempSKUProduct = (Product)TempProduct;
									// The details values are compared as SKUs, so a product with
									// several details matches a cart entry carrying any one of
									// them.
									if( CheckProduct.details.size() != 0 )
									{
										for( String SKU : CheckProduct.details.values() )
										{
											if( SKU.compareTo( TempSKUProduct.sku ) == 0 )
											{
												Match = true;
												break;
											}
										}
									}
									else if( CheckProduct.sku.compareTo( TempSKUProduct.sku ) == 0 )
										Match = true;
								}
							}
						}

						if( Match )
						{
							MatchFound = true;
							ActivityProducts.set( i, TempProduct );
						}
					}
				}

				// Only unmatched products are changed here; matched slots now hold cart objects
				// whose maxQuantity is left as it was.
				if( !MatchFound )
					ActivityProducts.get( i ).maxQuantity = 0;
			}
		}
		else
			ActivityProducts = new ArrayList< Product >();

		return ActivityProducts;
	}

	// Handle WS failure
	@Override
	public final void onAuthenticationError( ErrorMessage ErrorMessage, int HttpCode )
	{
		// Passed straight to ServicesApiEntryManager, which broadcasts the error and either stops
		// the cart timer or drops the pending call.
		ServicesApiEntryManager.getInstance().onAuthenticationError( ErrorMessage, HttpCode );
	}
}
