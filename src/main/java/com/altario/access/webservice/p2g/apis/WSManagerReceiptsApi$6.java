/*
 * Volley error listener that reports the failure to the completion handler as a null result,
 * together with the error message that VolleyWebServiceManager.parseError builds from the
 * VolleyError.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;

public class WSManagerReceiptsApi$6
  implements Response.ErrorListener
{
  final WSManagerReceiptsApi api;
  final WSCompletionHandler handler;

  public WSManagerReceiptsApi$6(WSManagerReceiptsApi api, WSCompletionHandler handler)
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
