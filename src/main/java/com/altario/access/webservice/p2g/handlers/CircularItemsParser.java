package com.altario.access.webservice.p2g.handlers;

import android.text.Html;

import com.altario.CircularData.p2g.data.AreaCoordinates;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.CircularPageItemIndex;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircularItemsParser {
	
	/**
	 * Parses all of the information provided for the circular items 
	 * and builds the CircularPageItemIndex index information.
	 */
	public static CircularPageItemIndex parseItemIndex(JSONObject jobject) throws JSONException {

		CircularPageItemIndex index = new CircularPageItemIndex();

		/* ### Extract out information if available ### */
		if (jobject.has("Id"))
			index.pageId = jobject.getString("Id");

		if (jobject.has("Items"))
			index.items = CircularItemsParser.parseItems(jobject.getJSONArray("Items"));

		return index;
	}

	/**
	 * Parses an array of circular items and returns them as a list of CircularItem.
	 * An item with a non-empty "ChildItems" array contributes its child items instead of itself.
	 */
	public static List<CircularItem> parseItems(JSONArray jarray) throws JSONException {

		List<CircularItem> itemsList = new ArrayList<CircularItem>();

		for (int i = 0; i < jarray.length(); i++) {

			JSONObject o = jarray.getJSONObject(i);

			// A parent with children is replaced by them, so its own fields are dropped; an empty
			// ChildItems array keeps the parent.
			if (o.has("ChildItems")) {

				JSONArray childArray = o.getJSONArray("ChildItems");

				if (childArray.length() == 0) {
					CircularItem item = parseItem(o);
					itemsList.add(item);

				} else {
					for (int j = 0; j < childArray.length(); j++) {
						
						CircularItem childItem = parseItem(childArray.getJSONObject(j));
						itemsList.add(childItem);
					}

				}

			} else {
				CircularItem item = parseItem(o);
				itemsList.add(item);
			}

		}

		return itemsList;
	}

	/**
	 * Parses a JSONObject representation of a circular item and stores this information into a CircularItem object.
	 * Any information extracted out will be stored in the CircularItem object relative to the information in the object.
	 * This information is then returned as a CircularItem object.
	 */
	public static CircularItem parseItem(JSONObject jobject) throws JSONException {

		CircularItem item = new CircularItem();
		item.setSource("Circular");
		/*### Get all available information for the item if available ### */
		if (jobject.has("AreaCoordinates")) {
			
			JSONObject areaObj = jobject.getJSONObject("AreaCoordinates");

			AreaCoordinates area = new AreaCoordinates();

			if (areaObj.has("Bottom"))
				area.bottom = areaObj.getInt("Bottom");

			if (areaObj.has("Top"))
				area.top = areaObj.getInt("Top");

			if (areaObj.has("Left"))
				area.left = areaObj.getInt("Left");

			if (areaObj.has("Right"))
				area.right = areaObj.getInt("Right");

			/* ### Area validation ### */
			if (area.top > area.bottom) {
				int t = area.top;
				area.top = area.bottom;
				area.bottom = t;
			}

			if (area.left > area.right) {
				int l = area.left;
				area.left = area.right;
				area.right = l;
			}

			item.area = area;
		}

		if (jobject.has("Brand"))
			item.brand = jobject.getString("Brand");

		if (jobject.has("CategoryId"))
			item.setCategoryId(jobject.getLong("CategoryId"));

		if (jobject.has("Description"))
			item.setDescription(Html.fromHtml(DataUtils.stripCData(jobject.getString("Description"))).toString());

		if (jobject.has("EndDate"))
			item.endDate = DateFormatUtils.parseDate(jobject.getString("EndDate"), "yyyy-MM-dd'T'kk:mm:ss");

		if (jobject.has("Id"))
			item.setProductId(jobject.getLong("Id"));

		if (jobject.has("ImageFile"))
			item.size = jobject.getString("ImageFile");

		if (jobject.has("ThumbnailFile"))
			item.unit = jobject.getString("ThumbnailFile");

		if (jobject.has("ItemType")) {
			// The types are 3 for information items, 4 for any type name containing "coupon" in
			// any letter case, and 2 otherwise.
			if (jobject.getString("ItemType").equalsIgnoreCase("InformationItem"))
				item.setItemType(3);
			else if (jobject.getString("ItemType").toLowerCase().contains("coupon"))
				item.setItemType(4);
			else
				item.setItemType(2);
		}

		if (jobject.has("PriceString"))
			item.pageNumber = jobject.getString("PriceString");

		if (jobject.has("Title"))
			item.setName(DataUtils.stripCData(jobject.getString("Title")));

		if (jobject.has("StartDate"))
			item.startDate = DateFormatUtils.parseDate(jobject.getString("StartDate"), "yyyy-MM-dd'T'kk:mm:ss");
		
		if (jobject.has("DisplayEndDateShort"))
			item.imageUrl = jobject.getString("DisplayEndDateShort");

		if (jobject.has("InternationalEndDate"))
			item.pageUrl = jobject.getString("InternationalEndDate");
		
		if (jobject.has("InternationalStartDate"))
			item.setDate(DateFormatUtils.parseDate(jobject.getString("InternationalStartDate"), "yyyy-MM-dd HH:mm:ss Z"));

		if (jobject.has("CategoryName"))
			item.categoryName = jobject.getString("CategoryName");

		return item;
	}
}
