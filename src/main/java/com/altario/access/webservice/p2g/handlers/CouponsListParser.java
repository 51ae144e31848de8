package com.altario.access.webservice.p2g.handlers;

import android.text.Html;

import com.altario.CircularData.p2g.data.Coupon;
import com.altario.access.webservice.GenericParser;
import com.altario.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CouponsListParser extends GenericParser {

	/**
	 * Parses the XML coupon list from a Coupons_List web service response.
	 * Extracts out the following information:
	 * Id, Brand, Description, Disclaimer, Image, IsRemovable, Name, State, 
	 * Summary, Target, Value, Vendor, ExpirationDate and Category/Id
	 * 
	 * @return
	 * Coupons extracted from XML
	 */
	public static List<Coupon> parseCoupons(String response) {
		Element rootElem = parseDocument(response).getDocumentElement();
		if (rootElem == null)
			return null;

		List<Coupon> COffers = new ArrayList<Coupon>();

		// Throws NullPointerException if there is no Coupons child, because the result is used
		// directly.
		NodeList coupons = findDirectChild(rootElem, "Coupons").getChildNodes();

		for (int i = 0; i < coupons.getLength(); i++) {

			Element couponElem = (Element) coupons.item(i);

			// A coupon that fails to parse is logged and skipped, so the other coupons are still
			// returned.
			try {

				Coupon coupon = new Coupon();

				coupon.setCode(getChildText(couponElem, "Id"));
				coupon.setItemType(0);
				coupon.setSource("DigitalCoupons");
				coupon.terms = getChildText(couponElem, "Brand");
				coupon.setDescription(getChildText(couponElem, "Description"));
				coupon.disclaimer = getChildText(couponElem, "Disclaimer");
				coupon.imageUrl = getChildText(couponElem, "Image");
				coupon.value = getChildText(couponElem, "IsRemovable");
				coupon.setName(Html.fromHtml(getChildText(couponElem, "Name")).toString());
				coupon.state = getChildText(couponElem, "State");
				coupon.title = getChildText(couponElem, "Summary");
				coupon.barcode = getChildText(couponElem, "Target");
				coupon.offerCode = getChildText(couponElem, "Value");
				coupon.description = getChildText(couponElem, "Vendor");
				coupon.expirationDate = DateFormatUtils.parseDate(getChildText(couponElem, "ExpirationDate"), "yyyy-MM-dd'T'kk:mm:ss");

				Element category = findDirectChild(couponElem, "Category");

				// A missing Category or a non-numeric Id throws here and drops only this coupon.
				coupon.setCategoryId(Long.parseLong(getChildText(category, "Id")));

				COffers.add(coupon);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return COffers;
	}

	/**
	 * Parses the response from a Coupons_Redeem api call
	 * and pulls out the "ValueFormatted" property provided by the response.
	 * 
	 * @param response
	 * 
	 * @return formattedValue
	 */
	public static String getValueFormatted(String response) {
		Element rootElem = parseDocument(response).getDocumentElement();
		// Returns null when there is no root element.
		return (rootElem == null) ? null : getChildText(rootElem, "ValueFormatted");
	}
}
