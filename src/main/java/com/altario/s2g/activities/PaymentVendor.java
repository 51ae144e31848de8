/*
 * Runs the payment provider's page in a WebView and turns the provider's redirects into app
 * navigation. The page address comes from PaymentManager's paymentLinks, and the two callback URIs
 * come from its payment. Every request passing through onPageStarted, onLoadResource and
 * shouldOverrideUrlLoading is compared with those URIs after the query string is removed. A match
 * with the success URI opens CheckoutOrderReview, and a match with the cancel URI finishes this
 * activity. The shared navigationHandled flag lets only the first match act, even when several
 * callbacks see the same address.
 */
package com.altario.s2g.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.altario.ShopRiteCircular.R;
import com.altario.s2g.business.PaymentManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

public class PaymentVendor extends S2GSlideMainActivity
{
	private WebView webView;

	/**
	 * Set once by whichever WebViewClient callback first sees a callback URI and never reset, so
	 * later matches neither start another review screen nor finish again.
	 */
	boolean navigationHandled;


	@Override
	public int getLayoutResourceId()
	{
		return R.layout.s2g_payment_webview;
	}


	@Override
	public void setupSlider()
	{
	}


	/**
	 * Back, and the page's cancel callback, return to the payment step that opened this page
	 * (the navigation screens' back goes home).
	 */
	@Override
	public void onBackPressed()
	{
		finish();
	}


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final TextView titleText = (TextView) findViewById(R.id.title_bar_title_text);
		final TextView step = (TextView) findViewById(R.id.title_bar_step);
		titleText.setText(PaymentManager.getInstance().payment.name);
		
		String stepString = (String) getResources().getString(R.string.mcNavigation_checkoutProgressLabel_text);
		// The checkout progress label is formatted with 3 and 4, showing this page as step three
		// of four.
		step.setText(String.format(stepString, 3, 4));

		// Dismissed by onPageFinished or onReceivedError, while onPageStarted shows it again on
		// each new page.
		ActivityUtil.showProgressDialog(this);

		this.webView = (WebView) this.findViewById(R.id.payment_webview);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.loadUrl(PaymentManager.getInstance().paymentLinks.url);
		this.webView.getSettings().setBuiltInZoomControls(true);

		this.webView.setWebViewClient(new WebViewClient()
		{


			@Override
			public void onLoadResource(WebView view, String url)
			{

				// Only the part before "?" is compared, so a callback URI with a query such as
				// ?status=ok still matches.
				if (DataUtils.substringBefore(url, "?").equals(PaymentManager.getInstance().payment.successCallbackUri))
				{
					// Loading is stopped and the view cleared on every callback match, even after
					// navigation was already handled.
					view.stopLoading();
					view.clearView();

					if (!navigationHandled)
					{
						navigationHandled = true;
						ActivityUtil.launchActivityWithAnimationAndFlags(PaymentVendor.this, CheckoutOrderReview.class, true, R.anim.slide_in_right, R.anim.slide_out_left, false);

					}

				}
				else if (DataUtils.substringBefore(url, "?").equals(PaymentManager.getInstance().payment.cancelCallbackUri))
				{
					view.stopLoading();
					view.clearView();
					if (!navigationHandled)
					{
						navigationHandled = true;
						onBackPressed();
					}
				}
				else
				{
					super.onLoadResource(view, url);
				}
			}


			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);

				ActivityUtil.dismissDialogForActivity(PaymentVendor.this);
			}


			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				if (DataUtils.substringBefore(url, "?").equals(PaymentManager.getInstance().payment.successCallbackUri))
				{
					view.stopLoading();
					view.clearView();
					
					if (!navigationHandled)
					{
						navigationHandled = true;
						ActivityUtil.launchActivityWithAnimationAndFlags(PaymentVendor.this, CheckoutOrderReview.class, true, R.anim.slide_in_right, R.anim.slide_out_left, false);

					}

				}
				else if (DataUtils.substringBefore(url, "?").equals(PaymentManager.getInstance().payment.cancelCallbackUri))
				{
					view.stopLoading();
					view.clearView();
					if (!navigationHandled)
					{
						navigationHandled = true;
						onBackPressed();
					}
					
				}
				else
				{
					super.onPageStarted(view, url, favicon);
				}

				// Runs on every path, including callback matches whose load was just stopped.
				ActivityUtil.showProgressDialog(PaymentVendor.this);

			}


			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				boolean returnParam = false;

				if (DataUtils.substringBefore(url, "?").equals(PaymentManager.getInstance().payment.successCallbackUri))
				{
					if (!navigationHandled)
					{
						navigationHandled = true;
						ActivityUtil.launchActivityWithAnimationAndFlags(PaymentVendor.this, CheckoutOrderReview.class, true, R.anim.slide_in_right, R.anim.slide_out_left, false);

					}
					// Returning true stops the WebView from loading either callback URI itself;
					// any other URL gets the default answer from the superclass.
					returnParam = true;
				}
				else if (DataUtils.substringBefore(url, "?").equals(PaymentManager.getInstance().payment.cancelCallbackUri))
				{
					if (!navigationHandled)
					{
						navigationHandled = true;
						onBackPressed();
					}
					returnParam = true;
				}
				else
				{
					returnParam = super.shouldOverrideUrlLoading(view, url);
				}

				return returnParam;
			}


			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);

				ActivityUtil.dismissDialogForActivity(PaymentVendor.this);

				// check if returnUrl or ErrorUrl
				if (!DataUtils.substringBefore(failingUrl, "?").equals(PaymentManager.getInstance().payment.successCallbackUri)
						&& !DataUtils.substringBefore(failingUrl, "?").equals(PaymentManager.getInstance().payment.cancelCallbackUri))
				{
					new AlertDialog.Builder(PaymentVendor.this).setMessage(description).setCancelable(false).setPositiveButton(PaymentVendor.this.getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).create().show();
				}

			}

		});
	}
}
