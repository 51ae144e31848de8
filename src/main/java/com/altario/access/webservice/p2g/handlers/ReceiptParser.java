/*
 * Turns a JSON response with a "Receipts" array into Receipt objects, one per array entry in array
 * order. Each optional field is copied only when its key is present. Entries in each receipt's
 * Links array supply the receipt's own URI and its email request URI. parseSavingsFormatted reads
 * a single optional string from a response.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.Receipt;
import com.altario.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Parser for receipts */
public class ReceiptParser {

    /** Parse the list of receipts */
    public static List<Receipt> parseReceipts(JSONObject json) throws JSONException {
        // A null input and a response without "Receipts" both yield null, while an empty array
        // yields an empty list, so callers can tell "no data" from "no receipts".
        if (json == null) {
            return null;
        }

        List<Receipt> data = new ArrayList<Receipt>();
        if (json.has("Receipts")) {
            JSONArray itemArray = json.getJSONArray("Receipts");

            for (int j = 0; j < itemArray.length(); j++) {
                JSONObject item = itemArray.getJSONObject(j);

                Receipt itemData = new Receipt();

                if (item.has("Id")) {
                    itemData.receiptNumber = item.getString("Id");
                }

                if (item.has("TotalAmountFormatted")) {
                    itemData.totalAmountFormatted = item.getString("TotalAmountFormatted");
                }

                if (item.has("ItemCount")) {
                    itemData.itemCount = item.getString("ItemCount");
                }

                if (item.has("TotalSavingsAmountFormatted")) {
                    itemData.totalSavingsAmountFormatted = item.getString("TotalSavingsAmountFormatted");
                }

                if (item.has("TotalSavingsAmount")) {
                    // org.json's getDouble also accepts a numeric string such as "3.25".
                    itemData.totalSavingsAmount = item.getDouble("TotalSavingsAmount");
                }

                if (item.has("PurchaseDate")) {
                    itemData.date = DateFormatUtils.parseDate(item.getString("PurchaseDate"), "yyyy-MM-dd'T'hh:mm:ssZ");
                }

                if (item.has("Links")) {
                    // The first entry's Uri is read without checks, so Links must be non-empty and
                    // its first object must carry Uri, or a JSONException ends the whole parse.
                    JSONArray link = item.getJSONArray("Links");

                    // The first link is the receipt itself
                    JSONObject obj = (JSONObject) link.get(0);
                    itemData.uri = obj.getString("Uri");

                    // All links, including the first, are scanned; if several carry the email
                    // relation, the last one's Uri is kept. Example: Rel values [self,
                    // receipt.email.request] set uri from index 0 and emailRequestUri from index
                    // 1.
                    for (int l = 0; l < link.length(); l++) {
                        JSONObject tmp = link.getJSONObject(l);

                        if (tmp.has("Rel") && tmp.getString("Rel").equals("receipt.email.request")) {
                            itemData.emailRequestUri = tmp.getString("Uri");
                        }
                    }
                }

                data.add(itemData);
            }
        } else {
            data = null;
        }
        return data;
    }

    /**
     * Unlike parseReceipts, json must be non-null; a missing key returns null.
     */
    public static String parseSavingsFormatted(JSONObject json) throws JSONException {
        return (json.has("SavingsFormatted") ? json.getString("SavingsFormatted") : null);
    }

}
