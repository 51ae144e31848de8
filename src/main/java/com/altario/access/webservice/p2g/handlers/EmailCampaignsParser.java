/*
 * Reads email campaign entries, the child nodes of the response's root element, into EmailCampaign
 * objects, keeping only those whose a:FrontEndDisplay text is exactly true. Returns null when the
 * document has no root and an empty list when nothing qualifies.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.EmailCampaign;
import com.altario.access.webservice.GenericParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EmailCampaignsParser extends GenericParser {

	/**
	 * Extracts and assigns all possible fields from the
	 * EmailCampaigns_GetList web service call.
	 * Only campaigns marked for front end display are returned.
	 * 
	 * @param response
	 * 		The web service response
	 * @return
	 * 		Deserialized campaigns
	 */
	public static List<EmailCampaign> parseCampaigns(String response) {
		Element documentRoot = parseDocument(response).getDocumentElement();
		if (documentRoot == null)
			return null;
		
		NodeList campaignElems = documentRoot.getChildNodes();

		List<EmailCampaign> campaignList = new ArrayList<EmailCampaign>();

		for (int i = 0; i < campaignElems.getLength(); i++) {
			
			Element campaignElem = (Element) campaignElems.item(i);
			
			// The comparison is case-sensitive, so True or TRUE excludes the campaign.
			if (getChildText(campaignElem, "a:FrontEndDisplay").equals("true")) {
				EmailCampaign info = new EmailCampaign();	
				info.name = getChildText(campaignElem, "a:Name");
				// Boolean.parseBoolean gives true only for true in any letter case, and false for
				// anything else, including null.
				info.defaultOptIn = Boolean.parseBoolean(getChildText(campaignElem, "a:DefaultOptIn"));
				info.description = getChildText(campaignElem, "a:Description");
				info.displayName = getChildText(campaignElem, "a:DisplayName");
				info.editDisplay = Boolean.parseBoolean(getChildText(campaignElem, "a:EditDisplay"));
				info.registrationDisplay = Boolean.parseBoolean(getChildText(campaignElem, "a:RegistrationDisplay"));
				// a:Sort must be integer text, or Integer.parseInt throws NumberFormatException
				// and ends the whole parse.
				info.sort = Integer.parseInt(getChildText(campaignElem, "a:Sort"));
				
				campaignList.add(info);
			}
		}
		return campaignList;
	}
}
