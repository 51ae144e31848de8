/*
 * Volley success listener that casts the response to a String, parses it with
 * RecipeDetailsParser.parseRecipeDetails and passes the parsed details to the completion handler
 * with a null error.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.handlers.RecipeDetailsParser;

public class WSManagerRecipeApi$7
  implements Response.Listener
{
  final WSManagerRecipeApi api;
  final WSCompletionHandler handler;

  public WSManagerRecipeApi$7(WSManagerRecipeApi api, WSCompletionHandler handler)
  {
    this.api = api;
    this.handler = handler;
  }

  @Override
  public final void onResponse(Object response)
  {
    String result = (String)response;
    this.handler.onCompletion(RecipeDetailsParser.parseRecipeDetails(result), null);
  }
}
