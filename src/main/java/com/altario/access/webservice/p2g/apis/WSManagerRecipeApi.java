/*
 * Lazily created singleton that holds the app preferences, read once when the instance is built;
 * the recipe listener classes receive it as their api argument.
 */
package com.altario.access.webservice.p2g.apis;

import android.content.SharedPreferences;

import com.altario.util.DataUtils;

public class WSManagerRecipeApi
{
  private static WSManagerRecipeApi instance;
  public final SharedPreferences preferences = DataUtils.getAppPreferences();

  private WSManagerRecipeApi() {
  }

  public static WSManagerRecipeApi getInstance()
  {
    if (instance == null)
    {
      instance = new WSManagerRecipeApi();
    }

    return instance;
  }
}
