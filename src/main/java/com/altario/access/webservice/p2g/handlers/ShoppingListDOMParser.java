/*
 * Builds a ShoppingList from one XML document that merges several kinds of entries into a single
 * items list: digital coupons, loyalty rewards and shopping list items. parseShoppingList drives
 * the parse and appends the optional sections in a fixed order. Coupons come first, then Rewards
 * (Balances, Benefits, Points), then ShoppingListItems. Each entry gets a source string and a
 * position code: 0 for a coupon, 1 for a reward, 2 for a circular item and 5 for a ShoppingApp
 * product. Rewards also get a status for their group, and text that may hold HTML is turned into
 * plain text with Html.fromHtml.
 */
package com.altario.access.webservice.p2g.handlers;

import android.text.Html;

import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.CircularData.p2g.data.PointValue;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.ShoppingList;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.access.webservice.GenericParser;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Parser for shopping list details */
public class ShoppingListDOMParser extends GenericParser {

    /**
     * The caller's group chooses type, which becomes status: 0 for balance, 3 for benefit, 1 for
     * points. Several children go into fields with other names, such as Image into sku and
     * ProgramLinkLabel into imageUrl, so readers must follow this mapping. CategoryID must be
     * numeric, or parseInt throws.
     */
    private static Reward parseReward(Element item, int type) {
        Reward reward = new Reward();

        reward.setPosition(1);
        reward.status = type;
        reward.setSource("Rewards");

        // Html.fromHtml turns markup and entities into plain text; for example "Fresh &amp; Local"
        // becomes "Fresh & Local".
        reward.setName(Html.fromHtml(getChildText(item, "Name")).toString());
        reward.sku = getChildText(item, "Image");
        reward.setNote(Html.fromHtml(getChildText(item, "Description")).toString());

        reward.code2 = Html.fromHtml(getChildText(item, "Message")).toString();
        reward.title = Html.fromHtml(getChildText(item, "TextString")).toString();
        reward.detail = getChildText(item, "ProgramLink");
        reward.imageUrl = Html.fromHtml(getChildText(item, "ProgramLinkLabel")).toString();

        reward.setCategoryId(Integer.parseInt(getChildText(item, "CategoryID")));

        // StartDate and EndDate are optional; an empty value skips parsing and leaves the date
        // unset.
        if (!DataUtils.isEmpty(getChildText(item, "StartDate"))) {
            reward.startDate = DateFormatUtils.parseDate(getChildText(item, "StartDate"), "yyyy-MM-dd'T'kk:mm:ss");
        }

        if (!DataUtils.isEmpty(getChildText(item, "EndDate"))) {
            reward.endDate = DateFormatUtils.parseDate(getChildText(item, "EndDate"), "yyyy-MM-dd'T'kk:mm:ss");
        }

        // Each PointsValues child adds one PointValue. Amount and Expires are set only when
        // non-empty, so a child with neither still adds a PointValue with default values.
        if (findDirectChild(item, "PointsValues") != null) {
            Element pointValues = findDirectChild(item, "PointsValues");

            List<PointValue> pointList = new ArrayList<PointValue>();
            NodeList points = pointValues.getChildNodes();

            for (int j = 0; j < points.getLength(); j++) {
                Element point = (Element) points.item(j);
                PointValue pointData = new PointValue();

                if (!DataUtils.isEmpty(getChildText(point, "Amount"))) {
                    pointData.points = Double.parseDouble(getChildText(point, "Amount"));
                }
                if (!DataUtils.isEmpty(getChildText(point, "Expires"))) {
                    pointData.date = DateFormatUtils.parseDate(getChildText(point, "Expires"), "yyyy-MM-dd'T'kk:mm:ss");
                }
                pointList.add(pointData);
            }

            reward.pointValues = pointList;
        }

        return reward;
    }

    /**
     * Each child is classified by its Source text. Exactly "ShoppingApp" gives a FeaturedProduct
     * at position 5, and any other value gives a CircularItem at position 2. Source must be
     * present, since equals is called on it, and Quantity must be numeric in both branches.
     */
    private static List<ShoppingListItem> parseShoppingListItems(Element shoppingListItem) {
        List<ShoppingListItem> shoppingListItems = new ArrayList<ShoppingListItem>();

        NodeList items = shoppingListItem.getChildNodes();
        for (int j = 0; j < items.getLength(); j++) {
            Element item = (Element) items.item(j);
            if (getChildText(item, "Source").equals("ShoppingApp")) {
                FeaturedProduct tmpProduct = new FeaturedProduct();

                tmpProduct.setSource(getChildText(item, "Source"));
                tmpProduct.setPosition(5);
                tmpProduct.upc = getChildText(item, "Id");
                tmpProduct.quantity = Integer.parseInt(getChildText(item, "Quantity"));
                tmpProduct.setCategoryId(Long.parseLong(getChildText(item, "CategoryId")));

                // With a Product child, details come from it, landing in differently named fields:
                // Price goes to description2, UnitPrice to link and LargeImageUri to size. Without
                // one, the item's own Name, SizeText and Description are used.
                Element product = findDirectChild(item, "Product");
                if (product != null) {
                    tmpProduct.setProductId(Long.parseLong(getChildText(product, "Id")));
                    tmpProduct.title = getChildText(product, "SKU");
                    tmpProduct.brand = Html.fromHtml(getChildText(product, "Brand")).toString();
                    tmpProduct.setName(Html.fromHtml(getChildText(product, "Name")).toString());
                    tmpProduct.setNote(Html.fromHtml(getChildText(product, "Description")).toString());
                    tmpProduct.price2 = getChildText(product, "Size");
                    tmpProduct.description2 = getChildText(product, "Price");
                    tmpProduct.link = getChildText(product, "UnitPrice");
                    tmpProduct.badge = getChildText(product, "RegularPrice");
                    tmpProduct.unit = getChildText(product, "SmallImageUri");
                    tmpProduct.size = getChildText(product, "LargeImageUri");
                } else {
                    tmpProduct.setName(Html.fromHtml(getChildText(item, "Name")).toString());
                    tmpProduct.price2 = getChildText(item, "SizeText");
                    tmpProduct.setNote(Html.fromHtml(getChildText(item, "Description")).toString());
                }
                shoppingListItems.add(tmpProduct);
            } else {
                CircularItem circularItem = new CircularItem();

                circularItem.setSource(getChildText(item, "Source"));
                circularItem.setPosition(2);
                circularItem.upc = getChildText(item, "Id");
                circularItem.quantity = Integer.parseInt(getChildText(item, "Quantity"));
                circularItem.title = getChildText(item, "Comments");

                // With a Circular child, ID, text, category and images come from it. Without one,
                // name, note and a numeric CategoryId come from the item itself.
                Element circular = findDirectChild(item, "Circular");
                if (circular != null) {
                    circularItem.setProductId(Long.parseLong(getChildText(circular, "Id")));
                    // Circular titles and descriptions are passed through DataUtils.stripCData
                    // before HTML decoding.
                    circularItem.setName(Html.fromHtml(DataUtils.stripCData(getChildText(circular, "Title"))).toString());
                    circularItem.setNote(Html.fromHtml(DataUtils.stripCData(getChildText(circular, "Description"))).toString());
                    circularItem.setCategoryId(Long.parseLong(getChildText(circular, "CategoryId")));
                    circularItem.unit = getChildText(circular, "ThumbnailFile");
                    circularItem.size = getChildText(circular, "ImageFile");
                    circularItem.brand = Html.fromHtml(getChildText(circular, "Brand")).toString();
                    // PriceString, DisplayEndDateShort and InternationalEndDate are stored as raw
                    // strings in pageNumber, imageUrl and pageUrl.
                    circularItem.pageNumber = getChildText(circular, "PriceString");
                    circularItem.imageUrl = getChildText(circular, "DisplayEndDateShort");
                    circularItem.pageUrl = getChildText(circular, "InternationalEndDate");
                    // InternationalStartDate is parsed with no emptiness check, using a pattern
                    // that includes a zone offset. StartDate below is optional and uses a
                    // different pattern.
                    circularItem.setDate(DateFormatUtils.parseDate(getChildText(circular, "InternationalStartDate"), "yyyy-MM-dd HH:mm:ss Z"));
                    if (!DataUtils.isEmpty(getChildText(circular, "StartDate"))) {
                        circularItem.startDate = DateFormatUtils.parseDate(getChildText(circular, "StartDate"), "yyyy-MM-dd'T'kk:mm:ss");
                    }
                } else {
                    circularItem.setName(Html.fromHtml(getChildText(item, "Name")).toString());
                    circularItem.setNote(Html.fromHtml(getChildText(item, "Description")).toString());
                    circularItem.setCategoryId(Long.parseLong(getChildText(item, "CategoryId")));
                }
                shoppingListItems.add(circularItem);
            }
        }
        return shoppingListItems;
    }

    public static ShoppingList parseShoppingList(String xml) {
        Document d = parseDocument(xml);
        Element root = d.getDocumentElement();
        ShoppingList shopping_list = null;

        if (root != null) {
            // The list is a raw List because coupons, rewards and shopping list items share it;
            // consumers must tell them apart by type or position.
            List shopping_list_items = new ArrayList<>();

            Element digitalCoupons = findDirectChild(root, "Coupons");
            // An absent section is skipped. Present sections are appended in this order, which is
            // the order their entries appear in the result.
            if (digitalCoupons != null && digitalCoupons.getChildNodes() != null) {
                shopping_list_items.addAll(parseCoupons(digitalCoupons));
            }

            Element loyalties = findDirectChild(root, "Rewards");
            if (loyalties != null && loyalties.getChildNodes() != null) {
                // The reward groups are gathered in Balances, Benefits, Points order and then
                // appended as one block.
                List<Reward> rewardList = new ArrayList<Reward>();

                Element balanceRewards = findDirectChild(loyalties, "Balances");
                Element benefitRewards = findDirectChild(loyalties, "Benefits");
                Element pointsRewards = findDirectChild(loyalties, "Points");

                if (balanceRewards != null && balanceRewards.getChildNodes() != null) {
                    rewardList.addAll(parseBalanceRewards(findDirectChild(loyalties, "Balances")));
                }

                if (benefitRewards != null && benefitRewards.getChildNodes() != null) {
                    rewardList.addAll(parseBenefitRewards(findDirectChild(loyalties, "Benefits")));
                }

                if (pointsRewards != null && pointsRewards.getChildNodes() != null) {
                    rewardList.addAll(parsePointRewards(findDirectChild(loyalties, "Points")));
                }
                shopping_list_items.addAll(rewardList);
            }

            Element itemList = findDirectChild(root, "ShoppingListItems");
            if (itemList != null && itemList.getChildNodes() != null) {
                shopping_list_items.addAll(parseShoppingListItems(itemList));
            }

            // A non-null root always produces a ShoppingList. With no sections, its items list is
            // empty.
            shopping_list = new ShoppingList();
            shopping_list.items = shopping_list_items;
        }

        return shopping_list;
    }

    /**
     * Each child becomes a Coupon at position 0 with source DigitalCoupons. Fields follow the
     * element mapping, not field names: terms comes from Brand, offerCode from Value, title from
     * Summary and value from IsRemovable. ExpirationDate is optional, and a CouponCategory, when
     * present, must hold a numeric Id.
     */
    private static List<Coupon> parseCoupons(Element couponList) {
        List<Coupon> coupons = new ArrayList<Coupon>();
        NodeList coupons_list = couponList.getChildNodes();
        for (int i = 0; i < coupons_list.getLength(); i++) {
            Element item = (Element) coupons_list.item(i);
            Coupon coupon = new Coupon();

            coupon.setPosition(0);
            coupon.setSource("DigitalCoupons");
            coupon.setCode(getChildText(item, "Id"));
            coupon.terms = Html.fromHtml(getChildText(item, "Brand")).toString();
            coupon.state = getChildText(item, "State");
            coupon.setName(Html.fromHtml(getChildText(item, "Name")).toString());
            coupon.offerCode = getChildText(item, "Value");
            coupon.title = Html.fromHtml(getChildText(item, "Summary")).toString();
            coupon.imageUrl = getChildText(item, "Image");
            coupon.value = getChildText(item, "IsRemovable");
            coupon.setNote(Html.fromHtml(getChildText(item, "Description")).toString());

            if (!DataUtils.isEmpty(getChildText(item, "ExpirationDate"))) {
                coupon.expirationDate = DateFormatUtils.parseDate(getChildText(item, "ExpirationDate"), "yyyy-MM-dd'T'kk:mm:ss");
            }
            Element category = findDirectChild(item, "CouponCategory");
            if (category != null) {
                coupon.setCategoryId(Long.parseLong(getChildText(category, "Id")));
            }
            coupons.add(coupon);
        }
        return coupons;
    }

    /**
     * Balance rewards all get status 0.
     */
    private static List<Reward> parseBalanceRewards(Element rewardList) {
        List<Reward> rewards = new ArrayList<Reward>();
        NodeList rewards_list = rewardList.getChildNodes();

        for (int i = 0; i < rewards_list.getLength(); i++) {
            Element item = (Element) rewards_list.item(i);
            rewards.add(parseReward(item, 0));
        }

        return rewards;
    }

    /**
     * Benefit rewards all get status 3.
     */
    private static List<Reward> parseBenefitRewards(Element rewardList) {
        List<Reward> rewards = new ArrayList<Reward>();
        NodeList rewards_list = rewardList.getChildNodes();

        for (int i = 0; i < rewards_list.getLength(); i++) {
            Element item = (Element) rewards_list.item(i);
            rewards.add(parseReward(item, 3));
        }

        return rewards;
    }

    /**
     * Point rewards all get status 1.
     */
    private static List<Reward> parsePointRewards(Element rewardList) {
        List<Reward> rewards = new ArrayList<Reward>();
        NodeList rewards_list = rewardList.getChildNodes();

        for (int i = 0; i < rewards_list.getLength(); i++) {
            Element item = (Element) rewards_list.item(i);
            rewards.add(parseReward(item, 1));
        }

        return rewards;
    }
}
