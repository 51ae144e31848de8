/*
 * Volley error listener: the completion handler gets a null result and the error message that
 * VolleyWebServiceManager.parseError produces from the VolleyError.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;

public class WSManagerRecipeApi$6
  implements Response.ErrorListener
{
  final WSManagerRecipeApi api;
  final WSCompletionHandler handler;

  public WSManagerRecipeApi$6(WSManagerRecipeApi api, WSCompletionHandler handler)
  {
    this.api = api;
    this.handler = handler;
  }

  @Override
  public final void onErrorResponse(VolleyError error)
  {
    this.handler.onCompletion(null, VolleyWebServiceManager.parseError(error));
  }
}
