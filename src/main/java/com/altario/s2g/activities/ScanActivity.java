/*
 * Scanning screen that hosts BarCodeScannerFragment in raw-scan mode. It uses the selected store's
 * pseudo id, or the configured default when no store is selected. onCreate reuses a restored
 * fragment or creates and adds one, and makes this activity its delegate. It sets the scan frame
 * on layout passes and requests an anonymous session token. onSessionToken hands the credentials
 * to the fragment, or shows a connection error and disables scanning. A scanned barcode goes back
 * to the caller as the "barcode" extra with RESULT_OK, and the screen finishes.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.ShopRiteCircular.R;
import com.altario.access.webservice.s2g.apis.WSManagerAuthorizationApi;
import com.altario.access.webservice.s2g.callback.AnonymousSessionTokenDelegate;
import com.altario.p2g.business.StoreManager;
import com.altario.scan.BarCodeScannerFragment;
import com.altario.scan.access.WebServiceError;
import com.altario.scan.callback.ScanDelegate;
import com.altario.scan.model.Product;
import com.altario.scan.util.ScanTypeEnum;

import java.util.Map;

/**
 * The Class ScanActivity.
 */
public class ScanActivity extends FragmentActivity implements 
            AnonymousSessionTokenDelegate, ScanDelegate{
    private FrameLayout cameraLayout;
    /**
     * the fragment that will do the actual scanning
     */
    BarCodeScannerFragment scannerFragment;

    @Override
    public final void onResult(final Product prod, final WebServiceError error) {

    }

    /**
     * Returns the scanned barcode to the calling activity.
     *
     * @param barCode the scanned barcode
     */
    @Override
    public final void onScanned(final String barCode) {
        // The launching intent is reused as the result intent, so its other extras go back to the
        // caller as well.
        Intent intent = getIntent();
        intent.putExtra("barcode", barCode);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onSessionToken(final Map<String, String> sessionToken) {
        if (sessionToken != null) {
            final String authToken = sessionToken
                    .get("authorization_token");
            final String authSecret = sessionToken
                    .get("authorization_secret");

            // If either value is missing, the scanner gets no credentials and no alert is shown.
            if (authToken != null && authSecret != null) {
                scannerFragment
                        .setCredentials(authToken,
                                authSecret);
            }

        } else {
            // A null token map is the only case treated as a connection error.
            final String message = getString(R.string.message_genericConnectionError);

            (new AlertDialog.Builder(this)).setPositiveButton(R.string.alert_ok, null)
                    .setMessage(message).setCancelable(true).create().show();
            scannerFragment.setScanEnabled(false);
        }
    }

    @Override
    public final void onCancelled() {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2g_scan_fragment);
                
        String pseudoStoreId;
        // setting the store
        if (StoreManager
                .getInstance().selectedStore != null) {
            pseudoStoreId = StoreManager
                    .getInstance()
                    .selectedStore.pseudoStoreId;
        } else {
            pseudoStoreId = ConfigurationManager.getInstance().getValue("DefaultPseudoStoreID");
        }

        // The fragment is looked up only when state is being restored. On a fresh start it is
        // always created new.
        scannerFragment = savedInstanceState == null ? null
                : (BarCodeScannerFragment) getSupportFragmentManager().findFragmentById(R.id.cameraLayout);
        // Stops a restored fragment from being added to the container a second time.
        final boolean restored = scannerFragment != null;
        if (!restored) {
            scannerFragment = BarCodeScannerFragment.newInstance(pseudoStoreId,
                    ScanTypeEnum.RAW_SCAN);
        }
        // Set in both cases so that scan callbacks reach this activity instance.
        scannerFragment.delegate = this;
        cameraLayout = (FrameLayout) findViewById(R.id.cameraLayout);
        ViewTreeObserver viewTreeObserver = cameraLayout
                .getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            // The listener is never removed, so every global layout pass recomputes the framing
            // rect from the current size.
            viewTreeObserver
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            getSystemService(Context.WINDOW_SERVICE);

                            // getting view height
                            int viewHeight = findViewById(R.id.cameraLayout)
                                    .getHeight();
                            int viewWidth = findViewById(R.id.cameraLayout)
                                    .getWidth();

                            // the scan area is 90% of the camera layout, centred
                            int reducedHeight = (int) (viewHeight * .9);
                            int reducedWidth = (int) (viewWidth * .9);

                            // For example, a 1000 by 600 layout gives 900 by 540, so the rect is
                            // left 50, top 30, right 950, bottom 570.
                            Rect rect = new Rect((viewWidth - reducedWidth) / 2,
                                    (viewHeight - reducedHeight) / 2,
                                    (viewWidth - reducedWidth) / 2
                                            + reducedWidth,
                                    (viewHeight - reducedHeight) / 2
                                            + reducedHeight);

                            // setting the rect
                            scannerFragment.setFramingRect(rect);
                        }
                    });
        }
        if (!restored) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.cameraLayout, scannerFragment).commit();
        }
        // The answer arrives through onSessionToken, which needs scannerFragment to be set
        // already.
        WSManagerAuthorizationApi.getInstance().fetchSessionToken(this);
    }

}
