/*
 * Parses an ad landing page XML response into FeaturedProduct objects through SAX callbacks and
 * reports them to an AdsDelegate. onResponse records the status and, for 200 with a body, hands
 * the entity to the inherited parse. startElement starts a product or clears text for a field,
 * endElement stores that field, and endDocument delivers the list.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.AdsDelegate;

import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AdLandingPageProductsParser extends XMLParser {

	private ArrayList<FeaturedProduct> products;
	private AdsDelegate delegate;
	/**
	 * Stays -1 until onResponse runs, so an onFinished call before any response reports -1.
	 */
	private int statusCode = -1;
	private FeaturedProduct currentProduct;
	
	public AdLandingPageProductsParser(AdsDelegate delegate) {
		this.delegate = delegate;
		products = new ArrayList<FeaturedProduct>();
	}
	
	@Override
	public final void onFinished() {
		// Reports no products with finished set to true; the parse exception handlers below also
		// end here.
		delegate.onProductsLoaded(null, statusCode, true);
	}
	
	@Override
	public final void onResponse(HttpResponse response) {
		statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == 200) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				try {
					super.parse(entity);
				}
				catch (IllegalStateException e) {
					onFinished();
					e.printStackTrace();
				}
				catch (ParserConfigurationException e) {
					onFinished();
					e.printStackTrace();
				}
				catch (SAXException e) {
					onFinished();
					e.printStackTrace();
				}
				catch (FactoryConfigurationError e) {
					onFinished();
					e.printStackTrace();
				}
			}
		}
		else {
			// Any status other than 200 reports a null list with finished false, while a 200 with
			// no entity reports nothing at all.
			delegate.onProductsLoaded(null, statusCode, false);
		}
	}
	
	// XML parser
	@Override
	public void endDocument() {
		// Hands over the same list object this parser keeps appending to, with finished false.
		delegate.onProductsLoaded(products, statusCode, false);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		if (localName.equals("Product")) {
			products.add(currentProduct);
		}
		else if(localName.equals("Id")) {
			collecting = false;
			// Id text must be a decimal long, or Long.parseLong throws NumberFormatException.
			currentProduct.setProductId(Long.parseLong(text));
		}
		else if (localName.equals("Brand")) {
			collecting = false;
			currentProduct.brand = text;
		}
		else if (localName.equals("Name")) {
			collecting = false;
			currentProduct.setName(text);
		}
		else if (localName.equals("Description")) {
			collecting = false;
			currentProduct.setDescription(text);
		}
		else if (localName.equals("CategoryId")) {
			collecting = false;
			currentProduct.setCategoryId(Long.parseLong(text));
		}
		else if (localName.equals("SImage")) {
			collecting = false;
			currentProduct.unit = text;
		}
		else if (localName.equals("LImage")) {
			collecting = false;
			currentProduct.size = text;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		
		if (localName.equals("Product")) {
			// Every product gets source ShoppingApp and item type 5 before its fields are read.
			currentProduct = new FeaturedProduct();
			currentProduct.setSource("ShoppingApp");
			currentProduct.setItemType(5);
		}
		else if (localName.equals("Id") || localName.equals("Brand") || localName.equals("Name")
				|| localName.equals("Description") || localName.equals("CategoryId") || localName.equals("SImage")
				|| localName.equals("LImage")) {
			collecting = true;
			text = "";
		}
	}
}
