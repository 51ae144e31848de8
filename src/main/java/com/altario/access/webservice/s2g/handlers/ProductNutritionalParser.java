/*
 * Reads a response body as ISO-8859-1 text and stores it, unparsed, in the department field of the
 * Product given to the constructor, then reports that same product through onProductStatus. Any
 * non-200 status, 403 included, and any read failure report a null product. The SAX callbacks are
 * empty, so no XML is parsed here.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Product;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.s2g.callback.ProductDelegate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;

public class ProductNutritionalParser extends XMLParser {

	private ProductDelegate delegate;
	/**
	 * This stays -1 until onResponse runs, so calling onFinished before any response reports -1.
	 */
	private int statusCode = -1;
	private Product product;

	public ProductNutritionalParser(ProductDelegate delegate, Product product) {

		this.delegate = delegate;
		this.product = product;
	}

	@Override
	public final void onFinished() {
		delegate.onProductStatus((Product) null, statusCode);
	}

	@Override
	public final void onResponse(HttpResponse response) {

		statusCode = response.getStatusLine().getStatusCode();

		if (statusCode == 200) {

			try {

				InputStream i = response.getEntity().getContent();
				StringBuilder xml = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(i, "iso-8859-1"), 8);
				// readLine strips line terminators, so lines are joined with no separator, e.g.
				// "<a>" and "</a>" become "<a></a>".
				String line = reader.readLine();

				while (line != null) {
					xml.append(line);
					line = reader.readLine();
				}

				i.close();
				String xmlString = xml.toString();

				product.department = xmlString;
				delegate.onProductStatus(product, statusCode);

			} catch (IOException e) {

				onFinished();
				e.printStackTrace();
			}

		} else {

			delegate.onProductStatus((Product) null, statusCode);
		}
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes attributes) {

	}

	@Override
	public void endElement(String uri, String name, String qName) {

	}
}
