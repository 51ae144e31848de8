/*
 * Parses XML text into a DOM tree and reads text out of it. parseDocument builds a coalescing
 * parser that turns away DOCTYPE declarations where the parser supports that, and it returns null
 * when parsing fails. findDirectChild picks the first matching element one level down, and
 * getChildText passes it to getNodeText. getNodeText returns the value of a node's first child,
 * with an empty string for a null node or one with no children.
 */
package com.altario.access.webservice;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GenericParser {

	/**
	 * Only the first child counts, so <a>x<b/>y</a> gives "x", while <a><b/>x</a> gives null
	 * because an element's node value is null.
	 */
	public static String getNodeText(Node node){
		if (node != null) {
		if (!node.hasChildNodes()) return "";
		Node child = node.getFirstChild();
		return (child != null) ? child.getNodeValue() : "";
		} else return "";
	}
	
	
    
    public static String getChildText(Element element, String tagName){
    	// findDirectChild calls a method on element straight away, so element must not be null.
    	Element childElement = findDirectChild(element, tagName);
    	return getNodeText(childElement);
    }
    
    public static Document parseDocument(String xmlResponse){
    	Document doc = null;
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    factory.setCoalescing(true);
	    try {
	        // Refuse DOCTYPE declarations so no external entities get resolved
	        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    } catch (ParserConfigurationException pce) {
	        // Not every parser supports this feature
	    }
	
	    try {
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        
	        InputSource is = new InputSource();
	        is.setCharacterStream(new StringReader(xmlResponse));
	        
	        // Any failure is logged and doc stays null, so callers must check the result before
	        // using it.
	        doc = builder.parse(is);
	    } catch (ParserConfigurationException pce) {
	        Log.e("Error: ", pce.getMessage());
	    } catch (SAXException se) {
	    	Log.e("Error: ", se.getMessage());
	    } catch (IOException ioe) {
	    	Log.e("Error: ", ioe.getMessage());
	    }
    	return doc;
    }

    
    /**
     * Returns the first element with the given tag name whose parent is the
     * given element, or null if there is none.
     */
    public static Element findDirectChild(Element parent, String name) {
	// getElementsByTagName searches every descendant in document order, so the parent check below
	// skips deeper matches: for <a><x><b/></x><b/></a> the nested b comes first and is passed
	// over, and the second b is returned.
	NodeList childNodes = parent.getElementsByTagName(name);
	for (int j = 0; j < childNodes.getLength(); j++) {
		if (parent.equals(childNodes.item(j).getParentNode())) {
			if (childNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
				return (Element) childNodes.item(j);
			}
		} 
	} 
    return null;
  } 
}
