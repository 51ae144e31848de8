/*
 * Volley success listener that hands the String response to the completion handler exactly as
 * received, with no parsing and a null error.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.access.webservice.WSCompletionHandler;

public class WSManagerRecipeApi$11
  implements Response.Listener
{
  final WSManagerRecipeApi api;
  final WSCompletionHandler handler;

  public WSManagerRecipeApi$11(WSManagerRecipeApi api, WSCompletionHandler handler)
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
