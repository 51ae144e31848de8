/*
 * Success listener for the receipt-details request. It copies fields from the JSON response onto
 * the Receipt object it was given, builds that receipt's tender map and its items grouped by
 * category, and then hands the same object to the completion handler. A null response instead
 * reports a null receipt with no error. Any JSONException reports a null result with a new
 * ErrorMessage.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.CircularData.p2g.data.Receipt;
import com.altario.CircularData.p2g.data.ReceiptItem;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.handlers.ReceiptDetailsParser;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSManagerReceiptsApi$3
  implements Response.Listener
{
  final WSManagerReceiptsApi api;
  final WSCompletionHandler handler;
  final Receipt receipt;

  public WSManagerReceiptsApi$3(WSManagerReceiptsApi api, WSCompletionHandler handler, Receipt receipt)
  {
    this.api = api;
    this.handler = handler;
    this.receipt = receipt;
  }

  @Override
  public final void onResponse(Object response)
  {
    JSONObject result = (JSONObject)response;
    ReceiptDetailsParser parser = new ReceiptDetailsParser();
    try
    {
      WSCompletionHandler wsCompletionHandler = this.handler;
      Receipt receipt = this.receipt;
      if (result != null)
      {
        // Each scalar field is overwritten only when its key is present, so an absent key leaves
        // whatever value the receipt already held.
        if (result.has("Id"))
          receipt.receiptNumber = result.getString("Id");
        if (result.has("ItemCount"))
          receipt.itemCount = result.getString("ItemCount");
        if (result.has("TotalTaxFormatted"))
          receipt.totalTaxFormatted = result.getString("TotalTaxFormatted");
        if (result.has("TotalSavingsAmountFormatted"))
          receipt.totalSavingsAmountFormatted = result.getString("TotalSavingsAmountFormatted");
        if (result.has("SubtotalFormatted"))
          receipt.subtotalFormatted = result.getString("SubtotalFormatted");
        if (result.has("TotalAmountFormatted"))
          receipt.totalAmountFormatted = result.getString("TotalAmountFormatted");
        if (result.has("PurchaseDate"))
          receipt.date = DateFormatUtils.parseDate(result.getString("PurchaseDate"), "yyyy-MM-dd'T'HH:mm:ss");
        // items grouped by category name
        Map<String, List<ReceiptItem>> itemsMap = new TreeMap();
        if (result.has("Tenders"))
        {
          // Tenders are keyed by Method, so two entries with Method Cash leave only the later
          // PaidAmountFormatted; entries lacking either key are skipped.
          HashMap<String, String> tenders = new HashMap();
          JSONArray tendersArray = result.getJSONArray("Tenders");
          for (int i = 0; i < tendersArray.length(); i++)
          {
            JSONObject tenderItem = tendersArray.getJSONObject(i);
            if ((tenderItem.has("PaidAmountFormatted")) && (tenderItem.has("Method")))
              tenders.put(tenderItem.getString("Method"), tenderItem.getString("PaidAmountFormatted"));
          }
          // The tender map is replaced only when the response has a Tenders array.
          receipt.tenders = tenders;
        }
        if (result.has("Items"))
        {
          JSONArray items = result.getJSONArray("Items");
          for (int i = 0; i < items.length(); i++)
          {
            ReceiptItem item = new ReceiptItem();
            item.setItemType(2);
            item.setSource("CustomerDefined");
            JSONObject jsonItem = items.getJSONObject(i);
            if (jsonItem.has("Name"))
              item.setName(jsonItem.getString("Name"));
            if (jsonItem.has("Description"))
              item.setDescription(jsonItem.getString("Description"));
            if (jsonItem.has("Quantity"))
              item.quantity = jsonItem.getInt("Quantity");
            if (jsonItem.has("RegularPrice"))
              item.regularPrice = jsonItem.getDouble("RegularPrice");
            if (jsonItem.has("PurchasedPrice"))
              item.purchasedPrice = jsonItem.getDouble("PurchasedPrice");
            if (jsonItem.has("RegularPriceFormatted"))
              item.regularPriceFormatted = jsonItem.getString("RegularPriceFormatted");
            if (jsonItem.has("PurchasedPriceFormatted"))
              item.purchasedPriceFormatted = jsonItem.getString("PurchasedPriceFormatted");
            if (jsonItem.has("AmountSavedFormatted"))
              item.amountSavedFormatted = jsonItem.getString("AmountSavedFormatted");
            if (jsonItem.has("AmountSaved"))
              item.amountSaved = jsonItem.getDouble("AmountSaved");
            // Only items with a CategoryName reach the map; an item without one is built and then
            // dropped.
            if (jsonItem.has("CategoryName"))
            {
              String category = jsonItem.getString("CategoryName");
              // A blank key from findMatchingKey starts a new list under this name. Otherwise the
              // item joins the list under the returned key, so the lookup below finds a list in
              // both cases.
              String storedKey = ReceiptDetailsParser.findMatchingKey(itemsMap, category);
              if (DataUtils.isBlank(storedKey))
                itemsMap.put(category, new ArrayList());
              else
                category = storedKey;
              List<ReceiptItem> catItems = itemsMap.get(category);
              // When CategoryName is present, CategoryId must be present too: getLong throws
              // JSONException if it is missing, which sends the whole response to the error path.
              item.setCategoryId(jsonItem.getLong("CategoryId"));
              catItems.add(item);
            }
          }
        }
        // The grouped map replaces itemsByCategory whenever the response is non-null, even when it
        // is empty because no Items were sent.
        receipt.itemsByCategory = itemsMap;
      }
      else
      {
        receipt = null;
      }
      wsCompletionHandler.onCompletion(receipt, null);
    }
    catch (JSONException e)
    {
      // Fields copied before the exception stay set on the caller's receipt, even though the
      // handler receives null.
      e.printStackTrace();
      this.handler.onCompletion(null, new ErrorMessage());
    }
  }
}
