/*
 * Reads the XML reply to an address save, writes the returned Id into the Address it was given,
 * then reports the HTTP status to a UserDelegate. onResponse checks the status and hands a 200
 * body to the inherited parse, where startElement and endElement pick out the Id text. Any non-200
 * status is reported straight away, and parse failures go through onFinished.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Address;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.s2g.callback.UserDelegate;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AddAddressParser extends XMLParser {
	private UserDelegate delegate;
	private	Address address;
	private int statusCode;
	private final String idTag = "Id";
	
	public AddAddressParser(UserDelegate delegate, Address address){
		// -1 means no response has been read yet; onFinished called before onResponse would report
		// it.
		this.statusCode = -1;		
		this.delegate = delegate;
		this.address = address;
	}
	
	@Override
	public final void onFinished(){
		this.delegate.onUserStatus(statusCode);
	}
	
	@Override
	public final void onResponse(HttpResponse response) {
		// get the status code of the response
		statusCode = response.getStatusLine().getStatusCode();	
		
		if(statusCode == 200){
			HttpEntity entity = response.getEntity();
			// make sure the entity is not empty
			if (entity != null) {
				try {
				    super.parse(entity);
				} catch (IllegalStateException e) {
					this.onFinished();
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					this.onFinished();
					e.printStackTrace();
				} catch (SAXException e) {
					this.onFinished();
					e.printStackTrace();
				} catch (FactoryConfigurationError e) {
					this.onFinished();
					e.printStackTrace();
				}
			}
		}else{
			// some sort of error was returned
			this.delegate.onUserStatus(statusCode);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		if(localName.equals(idTag)) {
			collecting = false;
			this.address.id = text;
			// Reports once for each Id element, so a body without an Id never reaches the
			// delegate; address.id gets whatever text the base parser gathered.
			this.delegate.onUserStatus(statusCode);
		}
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		if(	localName.equals(idTag) ){
			collecting = true;
			text = "";
		}
	}
}
