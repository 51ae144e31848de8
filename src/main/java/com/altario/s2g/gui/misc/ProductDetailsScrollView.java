/*
 * ScrollView for product details. It hands every child focus request to the normal handling except
 * those where the newly focused view is a WebView, which are dropped entirely.
 */
package com.altario.s2g.gui.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

public class ProductDetailsScrollView extends ScrollView {

	public ProductDetailsScrollView(Context context) {
		super(context);
	}

	public ProductDetailsScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProductDetailsScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		// keep a focused WebView from scrolling this view
		if (!(focused instanceof WebView)) {
			super.requestChildFocus(child, focused);
		}
	}
}
