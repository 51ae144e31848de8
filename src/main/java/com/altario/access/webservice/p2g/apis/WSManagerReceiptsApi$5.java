/*
 * Volley success listener that casts the response to a String and passes it to the completion
 * handler unparsed, with a null error.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.access.webservice.WSCompletionHandler;

public class WSManagerReceiptsApi$5
  implements Response.Listener
{
  final WSManagerReceiptsApi api;
  final WSCompletionHandler handler;

  public WSManagerReceiptsApi$5(WSManagerReceiptsApi api, WSCompletionHandler handler)
  {
    this.api = api;
    this.handler = handler;
  }

  @Override
  public final void onResponse(Object response)
  {
    String result = (String)response;
    this.handler.onCompletion(result, null);
  }
}
