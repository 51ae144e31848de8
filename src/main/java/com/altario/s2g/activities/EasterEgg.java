/*
 * Shows one bundled image full screen, with no title bar, in a WebView on a black background,
 * scaled to the screen width and zoomable.
 */
package com.altario.s2g.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.altario.ShopRiteCircular.R;

public class EasterEgg extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.s2g_easter_egg);
		
		WebView easterEggWebView = (WebView)findViewById(R.id.easter_egg_web_view);
	   String urlTochange = "<body bgcolor=\"black\"><img src=\"easter_egg.JPG\" width=\"100%\" height=\"auto\" style=\"vertical-align:middle;\"/></body>";
	   // The base URL points at the app's drawable resources, so the relative img src resolves to
	   // a packaged image.
	   easterEggWebView.loadDataWithBaseURL("file:///android_res/drawable/", urlTochange, "text/html", "utf-8", null);
	   WebSettings settings = easterEggWebView.getSettings();
      // Overview mode with a wide viewport fits the page to the screen at first; the built-in
      // controls then allow zooming in.
      settings.setLoadWithOverviewMode(true);
      settings.setUseWideViewPort(true);
      settings.setBuiltInZoomControls(true);
	}
}
