/*
 * Turns the XML response of a clubs web service call into Club objects holding ClubGroup and
 * ClubGroupElement lists, or refreshes an existing club list from a later response. parseClubs
 * builds the tree from attributes of nested club, group and element nodes. updateClubs walks the
 * same levels but pairs each node with the list entry at the same index and skips pairs whose ids
 * differ. Both return null when the document has no root element.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.Club;
import com.altario.CircularData.p2g.data.ClubGroup;
import com.altario.CircularData.p2g.data.ClubGroupElement;
import com.altario.access.webservice.GenericParser;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClubsDOMParser extends GenericParser {

	/**
	 * Updates the enrollment status and element values of the given clubs
	 * from the response of the Clubs web service call.
	 * 
	 * @param clubs
	 * 		The clubs to update
	 * @param response
	 * 		the XML response from the Clubs WS call
	 * @return Updated deserialized clubs
	 * 
	 * @throws Throwable if response contains an API error
	 */
	public static List<Club> updateClubs(List<Club> clubs, String response) throws Throwable {
		Element rootElem = parseDocument(response).getDocumentElement();
		if (rootElem == null)
			return null;
		
		NodeList clubNodeList = rootElem.getChildNodes();
		
		// An Errors node as the root's first child means the call failed, and the Description
		// attribute of its first child becomes the thrown message.
		if (clubNodeList.item(0).getNodeName().equals("Errors")) {
			Element error = (Element) clubNodeList.item(0).getFirstChild();

			String descMessage = error.getAttribute("Description");
			
			throw new Throwable(descMessage);
		}
		
		// Club nodes are matched to clubs by position: clubs must hold at least as many entries as
		// there are club nodes, in the same order, or get throws IndexOutOfBoundsException.
		for(int i=0; i < clubNodeList.getLength(); ++i) {
			Element clubNode = (Element) clubNodeList.item(i);
			
			Club clubToUpdate = clubs.get(i);
			
			int updatedClubId = Integer.parseInt(clubNode.getAttribute("Id"));

			//ensure same club
			if (clubToUpdate.clubId != updatedClubId) {
				// A mismatched id leaves that club unchanged instead of searching for the right
				// one.
				continue;
			}
			
			//set enrolled
			if (clubToUpdate.enrollmentState != 2) {
				// Only the exact string true counts as enrolled, and DateEnrolled is copied only
				// then; clubs whose enrollmentState is 2 skip this step.
				if (clubNode.getAttribute("IsEnrolled").equals("true")) {
					clubToUpdate.setEnrollmentStatus("Enrolled");
					clubToUpdate.dateEnrolled = clubNode.getAttribute("DateEnrolled");
				} else {
					clubToUpdate.setEnrollmentStatus("NotEnrolled");
				}
			}
			
			//set elements
			if (clubToUpdate.enrollmentState != 0) {
				// This reads enrollmentState after the enrollment step above, so what
				// setEnrollmentStatus leaves there decides whether elements are refreshed.
				NodeList groupNodes = clubNode.getChildNodes();
				
				List<ClubGroup> groups = clubToUpdate.groups;
				
				for (int j = 0; j < groupNodes.getLength(); ++j) {
					Element groupNode = (Element) groupNodes.item(j);
					
					// Groups, like clubs, are paired by index, and a differing group id skips that
					// group.
					ClubGroup groupToUpdate = groups.get(j);

					int updatedGroupId = Integer.parseInt(groupNode.getAttribute("Id"));

					//ensure same group
					if (groupToUpdate.groupId != updatedGroupId) {
						continue;
					}
					
					//set elements
					NodeList elementNodes = groupNode.getChildNodes().item(0).getChildNodes();

					List<ClubGroupElement> elements = groupToUpdate.elements;
					
					for (int k = 0; k < elementNodes.getLength(); ++k) {
						Element elementNode = (Element) elementNodes.item(k);
						
						ClubGroupElement elementToUpdate = elements.get(k);

						int updatedElementId = Integer.parseInt(elementNode.getAttribute("Id"));

						//ensure same element
						if (elementToUpdate.elementId != updatedElementId) {
							continue;
						}
						
						//update values to user input
						if (elementNode.getChildNodes().item(0) instanceof Element) {
							String updatedValue= ((Element)((Element)elementNode.getFirstChild()).getFirstChild())
									.getAttribute("Description");
							elementToUpdate.description = updatedValue;
						} else {
							elementToUpdate.defaultValue = elementNode.getTextContent();
						}
						
					}
				}
			}
		}
		
		return clubs;
	}
	
	/**
	 * Deserializes Club data from the Clubs WS call response. 
	 * 
	 * @param response
	 * 		The XML response of the Clubs web service call
	 * @return 
	 * 		Deserialized clubs
	 */
	public static List<Club> parseClubs(String response) {
		Element rootElem = parseDocument(response).getDocumentElement();
		if (rootElem == null)
			return null;
		
		NodeList clubNodeList = rootElem.getChildNodes();
		List<Club> clubList = new ArrayList<Club>();
			
		for(int i=0; i < clubNodeList.getLength(); ++i) {
			// Each child node is cast to Element, so every level must hold only element nodes or
			// the cast throws ClassCastException.
			Element clubNode = (Element) clubNodeList.item(i);
			
			Club group = new Club();
			// DOM getAttribute returns an empty string for a missing attribute, so a missing Id or
			// SortOrder makes Integer.parseInt throw NumberFormatException; the same holds for the
			// integer attributes of groups and elements.
			group.clubId = Integer.parseInt(clubNode.getAttribute("Id"));
			group.name = clubNode.getAttribute("Name");
			group.clubInfo = clubNode.getAttribute("ClubInfo");
			group.setEnrollmentStatus(clubNode.getAttribute("DefaultEnrolledOnRegistration"));
			group.sortOrder = Integer.parseInt(clubNode.getAttribute("SortOrder"));

			NodeList groupNodeList = clubNode.getChildNodes();
			
			List<ClubGroup> clubGroupList = new ArrayList<ClubGroup>();
			
			for (int j=0; j < groupNodeList.getLength(); ++j) {
				Element groupNode = (Element) groupNodeList.item(j);
				
				ClubGroup clubGroup = new ClubGroup();
				
				clubGroup.groupId = Integer.parseInt(groupNode.getAttribute("Id"));
				clubGroup.orientation = groupNode.getAttribute("Orientation");
				clubGroup.minOccurs = Integer.parseInt(groupNode.getAttribute("MinOccurs"));
				clubGroup.maxOccurs = Integer.parseInt(groupNode.getAttribute("MaxOccurs"));
				clubGroup.sortOrder = Integer.parseInt(groupNode.getAttribute("SortOrder"));
				clubGroup.name = groupNode.getAttribute("Name");

				NodeList elementNodeList = groupNode.getChildNodes();
				
				List<ClubGroupElement> groupElementList = new ArrayList<ClubGroupElement>();

				for (int z=0; z < elementNodeList.getLength(); ++z) {
					Element elementNode = (Element) elementNodeList.item(z);
					
					ClubGroupElement groupElement = new ClubGroupElement();
					
					groupElement.elementId = Integer.parseInt(elementNode.getAttribute("Id"));
					
					String type = elementNode.getAttribute("Type");
					
					// Boolean maps to 4, Text to 2 and Date to 3; any other type leaves type
					// unassigned while typeName keeps the raw string.
					if (type.equals("Boolean")) {
						groupElement.type = 4;
					} else if (type.equals("Text")) {
						groupElement.type = 2;
					} else if (type.equals("Date")) {
						groupElement.type = 3;
					}
					
					groupElement.typeName = type;
					groupElement.required = Boolean.parseBoolean(elementNode.getAttribute("Required"));
					groupElement.name = elementNode.getAttribute("Name");
					groupElement.sortOrder = Integer.parseInt(elementNode.getAttribute("SortOrder"));
					groupElement.regEx = elementNode.getAttribute("RegEx");
					groupElement.regExFailMessage = elementNode.getAttribute("RegExFailMessage");
					groupElement.defaultValue = elementNode.getAttribute("DefaultValue");
					groupElement.placeholder = elementNode.getAttribute("Placeholder");
					
					String tempFloor = elementNode.getAttribute("FloorLimit");
					if (!DataUtils.isBlank(tempFloor) ) {
						// Only the part before the first dot is parsed, so 12.75 gives 12 and -3.5
						// gives -3; a blank value leaves the limit unassigned.
						groupElement.floorLimit = Integer.parseInt(tempFloor.split("\\.")[0]);
					}
					tempFloor = elementNode.getAttribute("CeilingLimit");
					if (!DataUtils.isBlank(tempFloor) ) {
						groupElement.ceilingLimit = Integer.parseInt(tempFloor.split("\\.")[0]);
					}
					
					groupElementList.add(groupElement);
				}
				
				clubGroup.elements = groupElementList;
				
				clubGroupList.add(clubGroup);
			}
			
			group.groups = clubGroupList;
			
			clubList.add(group);
		}
		
		return clubList;
	}
}
