/*
 * Turns the JSON reply to a cart add or product update into fields on a caller-supplied Product
 * and reports it to a CartDelegate. onResponse runs the base handling and then sends 200, 201,
 * 400, 404 and 500 replies into parseResponse. Other codes report the base parser's error
 * directly, and a 403 gets no callback. The action string picks the callback: the update action
 * uses onProductAdded, the add-to-cart action uses onCartProduct, and any other action fires
 * nothing.
 */
package com.altario.access.webservice.s2g.handlers;

import android.text.Html;

import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.WSConstants;
import com.altario.access.webservice.s2g.callback.CartDelegate;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddUpdateProductResponseParser extends MainJSONParser {

	private CartDelegate delegate;
	private String action;
	private Product product;
	
	public AddUpdateProductResponseParser(CartDelegate delegate, Product product, String action){
		super(delegate);
		this.delegate = delegate;
		// Must not be null: every callback branch except the 403 one calls action.equals.
		this.action = action;
		this.product = product;
	}
	
	@Override
	public final void onFinished() {
		// In this class it is reached only from the JSONException handlers; it calls back only
		// while error is still null, so a failure with error set ends with no callback, and the
		// product may be partly filled.
		if(error == null){
			if(action.equals(WSConstants.UPDATE_PRODUCT_ACTION)){
				delegate.onProductAdded(this.product,error, statusCode);
			}else if(action.equals(WSConstants.ADD_PRODUCT_TO_CART_ACTION)){
				delegate.onCartProduct(this.product,error, statusCode);				
			}
		}		
	}
	
	@Override
	public final void parseResponse(HttpResponse response) throws JSONException, IOException {
		super.parseResponse(response);
		// 200 represents success
		// the data should be handled accordingly
		if(statusCode == 200 || statusCode == 201){
			// On success the body is read as one JSON object; an array or non-JSON body throws
			// JSONException, which onResponse turns into onFinished.
			JSONObject product = new JSONObject(this.readStream(response.getEntity().getContent()));
			HashMap<String, String> map;
			JSONArray array;
			
			// Brand and Note are the only keys that skip a JSON null; other keys are copied with
			// getString whatever their value, and absent keys leave the product's field untouched.
			if(product.has("Brand") && !product.isNull("Brand")){
				this.product.brand = product.getString("Brand");
			}
			if(product.has("Sku")){
				this.product.upc = product.getString("Sku");
			}
			if(product.has("CurrentPrice")){
				this.product.imageUrl = product.getString("CurrentPrice");
			}
			if(product.has("Description")){
				// Html.fromHtml strips markup and decodes entities, e.g. "Milk &amp; <b>Eggs</b>"
				// becomes "Milk & Eggs".
				this.product.description = Html.fromHtml(product.getString("Description")).toString();
			}
			if(product.has("Id")){
				this.product.productId = product.getString("Id");
			}
			if(product.has("InStock")){
				// Boolean.parseBoolean is true only for "true" in any letter case; "True" gives
				// true, "yes" or "1" give false.
				this.product.onSale = Boolean.parseBoolean(product.getString("InStock"));
			}
			if(product.has("ItemKey")){
				this.product.sku = product.getString("ItemKey");
			}
			if(product.has("ItemType")){
				this.product.unitPrice = product.getString("ItemType");
			}
			if(product.has("Name")){
				this.product.name = product.getString("Name");
			}
			if(product.has("Note") && !product.isNull("Note")){
				this.product.quantityLabel = product.getString("Note");
			}
			if(product.has("RegularPrice")){
				this.product.largeImageUrl = product.getString("RegularPrice");
			}
			if(product.has("Size")){
				this.product.size = product.getString("Size");
			}
			if(product.has("CurrentUnitPrice")){
			    this.product.thumbnailUrl = product.getString("CurrentUnitPrice");
			}
			if(product.has("LineTotal")){
			    this.product.unitOfMeasure = product.getString("LineTotal");
			}
			if(product.has("ImageLinks")){
				// getJSONArray throws JSONException if the value is not an array, ending in
				// onFinished; entries lacking Rel or Uri are skipped, and a repeated Rel keeps the
				// last Uri.
				array = product.getJSONArray("ImageLinks");
				map = new HashMap<String, String>();
				for(int i = 0; i < array.length(); i++){
					JSONObject link = array.getJSONObject(i);
					if(link.has("Rel") && link.has("Uri")){
						map.put(link.getString("Rel"), link.getString("Uri"));
					}
				}
				this.product.attributes = map;
			}
			if(product.has("Links")){
				// Same Rel-to-Uri rule as ImageLinks, stored in a separate map.
				array = product.getJSONArray("Links");
				map = new HashMap<String, String>();
				for(int i = 0; i < array.length(); i++){
					JSONObject link = array.getJSONObject(i);
					if(link.has("Rel") && link.has("Uri")){
						map.put(link.getString("Rel"), link.getString("Uri"));
					}
				}
				this.product.extras = map;
			}
			if(product.has("Sizes")){
				array = product.getJSONArray("Sizes");
				// LinkedHashMap keeps the reply's order, e.g. sizes S then M iterate as S then M;
				// a repeated Size keeps its first position but takes the last ItemKey.
				LinkedHashMap<String, String> map1 = new LinkedHashMap<String, String>();
				for(int i = 0; i < array.length(); i++){
					JSONObject links = array.getJSONObject(i);
					if(links.has("Size") && links.has("ItemKey")){
						map1.put(links.getString("Size"), links.getString("ItemKey"));
					}
				}
				this.product.details = map1;
			}
			
		
			// Fields are filled before the callback so the delegate sees them; the error argument
			// is null here, not the field.
			if(action.equals(WSConstants.UPDATE_PRODUCT_ACTION)){
				delegate.onProductAdded(this.product,null, statusCode);
			}else if(action.equals(WSConstants.ADD_PRODUCT_TO_CART_ACTION)){
				delegate.onCartProduct(this.product,null,statusCode);				
			}
			
			
		}
		else{
			// some sort of error was returned
			
			if(statusCode == 403){
				//Nothing else to do this request ends here
			}
			// checking if updating a product or adding one
			else if(action.equals(WSConstants.UPDATE_PRODUCT_ACTION)){
				// Here product is the field, since the JSON local exists only in the success
				// block; it is forwarded unfilled together with the error.
				delegate.onProductAdded(product, error, statusCode);
			}else if(action.equals(WSConstants.ADD_PRODUCT_TO_CART_ACTION)){
				delegate.onCartProduct(product, error, statusCode);			
			}
		}
	}
	
	@Override
	public final void onResponse(HttpResponse response) throws IOException {
		super.onResponse(response);
		
		// 200 represents success
		// the data should be handled accordingly
		if (statusCode == 200 || statusCode == 201){
			try {
				parseResponse(response);
			} catch (JSONException e) {
				this.onFinished();
				e.printStackTrace();
			}
		}else{
			switch(statusCode){
				// These codes still go through parseResponse, which skips the product fields and
				// forwards the error with the product.
				case 400:
				case 404:
				case 500:
					try {
						parseResponse(response);
					} catch (JSONException e) {
						this.onFinished();
						e.printStackTrace();
					}
					break;
				case 403:
				// 403 and any unlisted code, e.g. 401 or 502, skip parseResponse; 403 ends with no
				// callback, others report the error directly.
				default:
						// some sort of error was returned
							
						// checking if updating a product or adding one
						
						if(statusCode == 403){
							//Nothing else to do this request ends here
						}
						else if(action.equals(WSConstants.UPDATE_PRODUCT_ACTION)){
							delegate.onProductAdded(product, error, statusCode);
						}else if(action.equals(WSConstants.ADD_PRODUCT_TO_CART_ACTION)){
							delegate.onCartProduct(product, error, statusCode);			
						}
						break;
			}
		}
	}
}
