/*
 * Lazily created singleton that builds receipts-service GET requests and queues them on the shared
 * Volley manager. Each request URL joins the configured ReceiptsServiceURL, the ChainID setting
 * and the stored UserGuid preference. The headers carry the stored auth token and a content type.
 * Responses reach the caller's WSCompletionHandler through the listener classes in this package,
 * which either parse the JSON or convert the Volley error.
 */
package com.altario.access.webservice.p2g.apis;

import android.content.SharedPreferences;

import com.android.volley.Request;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Facet;
import com.altario.CircularData.p2g.data.Receipt;
import com.altario.access.webservice.VolleyErrorHandler;
import com.altario.access.webservice.VolleyJsonObjectRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.util.DataUtils;

import java.lang.ref.WeakReference;

public class WSManagerReceiptsApi
{
    private static WSManagerReceiptsApi instance;
    public final SharedPreferences preferences;

    private WSManagerReceiptsApi()
    {
        this.preferences = DataUtils.getAppPreferences();
    }

    public static WSManagerReceiptsApi getInstance()
    {
        // The instance is created on the first call and returned unchanged on every later call.
        if (instance == null)
        {
            instance = new WSManagerReceiptsApi();
        }

        return instance;
    }

    public final void getReceipts(WSCompletionHandler wsCompletionHandler, Facet sort, Facet filter, final String contentType)
    {
        // A missing UserGuid becomes an empty string, which gives a path segment like
        // userId//receipts.
        String userGUID = this.preferences.getString("UserGuid", "");
        String chainId = ConfigurationManager.getInstance().getSetting("ChainID");
        String url = ConfigurationManager.getInstance().getServiceUrl("ReceiptsServiceURL");

        StringBuilder urlBuilder = new StringBuilder(url);

        // With ChainID 12, user abc and no selected facets, the suffix is
        // chain/12/userId/abc/receipts?take=32767&skip=0&filter=days_all&sort=date_desc.
        urlBuilder.append("chain/").append(chainId).append("/userId/").append(userGUID).append("/receipts?");
        urlBuilder.append("take=32767&skip=0");

        // A facet counts only when it is non-null and selected, and its value is then appended
        // as-is. Otherwise the defaults are used: days_all for filter and date_desc for sort.
        if (filter != null && filter.selected)
            urlBuilder.append("&filter=").append(filter.value);
        else
            urlBuilder.append("&filter=").append("days_all");

        if (sort != null && sort.selected)
            urlBuilder.append("&sort=").append(sort.value);
        else
            urlBuilder.append("&sort=").append("date_desc");

        // The error handler must exist before the request that takes it, so its link back to the
        // request can only be set afterwards.
        VolleyErrorHandler errorHandler = new WSManagerReceiptsApi$1(this, wsCompletionHandler);

        // The chosen content type goes both into the headers and into the success listener, which
        // uses it to choose the parser.
        VolleyJsonObjectRequest request = new VolleyJsonObjectRequest(Request.Method.GET,
                urlBuilder.toString(),
                VolleyWebServiceManager.buildHeaders(
                        DataUtils.getAuthToken("authorization.token"), contentType, null),
                null,
                new WSManagerReceiptsApi$2(this, contentType, wsCompletionHandler),
                errorHandler);

        // lets the error handler reach the request it belongs to
        errorHandler.requestRef = new WeakReference<Request>(request);

        // Both request methods in this class use the same GET_RECEIPTS tag.
        request.setTag(WebServiceRequestEnum.GET_RECEIPTS);
        VolleyWebServiceManager.getInstance().enqueue(request);
    }

    /**
     * Loads the lines and tenders of one receipt into that receipt.
     */
    public final void getReceiptDetails(WSCompletionHandler wsCompletionHandler, String receiptId, Receipt receipt)
    {
        // The URL has the same shape as the list call but ends in /receipts/ plus the receipt id,
        // with no query string and a fixed single-receipt media type. The given receipt is passed
        // to the listener, which fills it in place.
        StringBuilder urlBuilder = new StringBuilder(ConfigurationManager.getInstance().getServiceUrl("ReceiptsServiceURL"));
        urlBuilder.append("chain/").append(ConfigurationManager.getInstance().getSetting("ChainID"))
                .append("/userId/").append(this.preferences.getString("UserGuid", ""))
                .append("/receipts/").append(receiptId);

        VolleyJsonObjectRequest request = new VolleyJsonObjectRequest(Request.Method.GET,
                urlBuilder.toString(),
                VolleyWebServiceManager.buildHeaders(
                        DataUtils.getAuthToken("authorization.token"), "application/vnd.altario.receipt+json", null),
                null,
                new WSManagerReceiptsApi$3(this, wsCompletionHandler, receipt),
                new WSManagerReceiptsApi$4(this, wsCompletionHandler));

        request.setTag(WebServiceRequestEnum.GET_RECEIPTS);
        VolleyWebServiceManager.getInstance().enqueue(request);
    }
}
