/*
 * Shows the user's FSN from app preferences together with its barcode image. If BarcodeManager
 * already has a barcode file, onCreate shows it right away. Otherwise it registers two broadcast
 * receivers, shows a progress dialog and starts an async image download through FileManager with a
 * BarcodeHandler. Whichever of the done or error broadcasts arrives first unregisters both
 * receivers and dismisses the dialog, then either shows the barcode or hides the image view.
 */
package com.altario.p2g.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.ShopRiteCircular.R;
import com.altario.access.persistence.FileManager;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.BarcodeManager;
import com.altario.p2g.business.BarcodeManager.BarcodeHandler;
import com.altario.p2g.business.BusinessConstants;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.HashMap;

public class FsnBarcodeActivity extends P2GSlideMainActivity {
	private String				fsn;
	ImageView					barcodeImage;
	BroadcastReceiver			barcodeReadyReceiver;
	private IntentFilter		barcodeReadyFilter;
	BroadcastReceiver			barcodeFailedReceiver;
	private IntentFilter		barcodeFailedFilter;

	/**
	 * If no bitmap can be loaded, nothing changes and the image view keeps the visibility it has.
	 */
	final void showBarcode() {
		BarcodeManager.getInstance2();
		Bitmap barcodeBitmap = BarcodeManager.loadBarcodeBitmap();

		if (barcodeBitmap != null) {
			// clear the bitmap's density so it is drawn without scaling
			barcodeBitmap.setDensity(0);
			barcodeImage.setImageBitmap(barcodeBitmap);
			barcodeImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final int getLayoutResourceId() {
		return R.layout.p2g_fsn_barcode_screen;
	}

	@Override
	public void onBackPressed() {
		// Back always returns to the home screen instead of the previous activity.
		ActivityUtil.returnToHome(this, isSliderOpen());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// hide title bar
		findViewById(R.id.title_bar).setVisibility(View.GONE);

		// Missing FSN is read as "", which leaves the text empty and an empty segment in the
		// download URL.
		fsn = DataUtils.getAppPreferences().getString("UserFSN", "");

		TextView fsnText = (TextView) findViewById(R.id.fsn_barcode_screen_fsn_text);
		fsnText.setText(fsn);

		barcodeImage = (ImageView) findViewById(R.id.fsn_barcode_screen_barcode_image);

		BarcodeManager.getInstance2();
		if (BarcodeManager.hasBarcodeFile()) {
			showBarcode();
		}
		else {
			// create receivers
			if (barcodeReadyReceiver == null) {
				barcodeReadyReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// Both receivers are unregistered so a later broadcast of the other kind
						// is not handled after this outcome.
						ActivityUtil.unregisterReceiver(FsnBarcodeActivity.this,
								barcodeReadyReceiver);
						ActivityUtil.unregisterReceiver(FsnBarcodeActivity.this,
								barcodeFailedReceiver);
						showBarcode();
						ActivityUtil.dismissDialogForActivity(FsnBarcodeActivity.this);
					}
				};
			}
			if (barcodeReadyFilter == null) {
				this.barcodeReadyFilter = new IntentFilter(
						BusinessConstants.BARCODE_IMAGE_DONE);
			}
			if (barcodeFailedReceiver == null) {
				barcodeFailedReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						ActivityUtil.unregisterReceiver(FsnBarcodeActivity.this,
								barcodeReadyReceiver);
						ActivityUtil.unregisterReceiver(FsnBarcodeActivity.this,
								barcodeFailedReceiver);
						barcodeImage.setVisibility(View.GONE);
						ActivityUtil.dismissDialogForActivity(FsnBarcodeActivity.this);
					}
				};
			}
			if (barcodeFailedFilter == null) {
				this.barcodeFailedFilter = new IntentFilter(
						BusinessConstants.BARCODE_IMAGE_ERROR);
			}
			// show progress dialog
			ActivityUtil.showProgressDialog(this);
			// register listeners
			this.registerReceiver(barcodeReadyReceiver, barcodeReadyFilter);
			this.registerReceiver(barcodeFailedReceiver, barcodeFailedFilter);
			// attempt to download
			BarcodeManager.getInstance2();
			String userFsn = this.fsn;
			// For an FSN of 123 the URL is the content service URL + "Barcode/upca/123/300/200".
			StringBuilder barcodeUrl = new StringBuilder(BarcodeManager.getContentServiceUrl()).append("Barcode/upca/")
					.append(userFsn).append("/300/200");
			BarcodeHandler handler = new BarcodeHandler();
			FileManager.getInstance().loadImageAsync(barcodeUrl.toString(), handler);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean didConsume = super.onKeyDown(keyCode, event);
		// A long press of the menu key is reported as consumed even if the superclass did not
		// handle it.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
			didConsume = true;
		}
		return didConsume;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Two page views are logged on every resume, and the browse event names only the FSN path.
		Logger.getInstance().logPageView("/planning/topshopper/");
		Logger.getInstance().logPageView("/general/FSN/");
		Logger.getInstance().dispatch(new HashMap<String, Object>() {
            {
                put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                put("KeyLotameScreenName", "/general/FSN/");
                put("KeyLotameChainId",
                        ConfigurationManager.getInstance().getValue("ChainID"));
            }
        });

		if (!isFinishing()) {
			Logger.getInstance().log(LoggerEventId.PAGE_LOAD,
					"<Name>" + FsnBarcodeActivity.class.getSimpleName() + "</Name>");
		}
	}

}
