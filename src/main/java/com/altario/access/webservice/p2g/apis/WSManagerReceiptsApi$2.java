/*
 * Success listener for the receipts-list request: it picks a parser by the content type the
 * request was sent with, then reports either the parsed result or an error to the completion
 * handler.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.handlers.ReceiptParser;

import org.json.JSONException;
import org.json.JSONObject;

class WSManagerReceiptsApi$2
  implements Response.Listener
{
  final WSManagerReceiptsApi api;
  final String contentType;
  final WSCompletionHandler handler;

  WSManagerReceiptsApi$2(WSManagerReceiptsApi wsManagerReceiptsApi, String s, WSCompletionHandler wsCompletionHandler)
  {
    this.api = wsManagerReceiptsApi;
    this.contentType = s;
    this.handler = wsCompletionHandler;
  }

  @Override
  public final void onResponse(Object response)
  {
    JSONObject result = (JSONObject)response;
    ReceiptParser parser = new ReceiptParser();
    try
    {
      // Only an exact match on the receipts-list media type uses parseReceipts; any other content
      // type, whatever its value, goes to parseSavingsFormatted.
      if (this.contentType.equals("application/vnd.altario.receipts+json"))
        this.handler.onCompletion(ReceiptParser.parseReceipts(result), null);
      else {
        this.handler.onCompletion(ReceiptParser.parseSavingsFormatted(result), null);
      }
    }
    catch (JSONException e)
    {
      // A JSON failure in either parser reaches the handler as a null result with a new, empty
      // ErrorMessage.
      e.printStackTrace();
      this.handler.onCompletion(null, new ErrorMessage());
    }
  }
}
