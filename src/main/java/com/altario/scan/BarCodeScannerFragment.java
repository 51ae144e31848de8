package com.altario.scan;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.scan.access.WebServiceError;
import com.altario.scan.business.ProductManager;
import com.altario.scan.callback.ProductDelegate;
import com.altario.scan.callback.ScanDelegate;
import com.altario.scan.model.Product;
import com.altario.scan.util.ScanTypeEnum;

import java.io.IOException;

/**
 * Barcode scanner. Where the device has a camera that the app may use, the camera preview fills
 * the fragment, with the scan area outlined on it. No barcode is decoded from the picture: the
 * code is typed into the field at the bottom. While scanning is enabled, a code goes to the
 * delegate's onScanned; for a scan type other than RAW_SCAN the product is then looked up through
 * {@link ProductManager} with the credentials given, and the answer goes to the delegate's
 * onResult.
 */
public class BarCodeScannerFragment extends Fragment implements SurfaceHolder.Callback, ProductDelegate {
    private static final String remoteSidKey = "remoteSID";
    private static final String scanTypeKey = "scanType";

    /**
     * Receives the scanned codes and the products found.
     */
    public ScanDelegate delegate;

    private String accessToken;
    private boolean scanEnabled = true;
    private Rect framingRect;
    private View frameView;
    private EditText codeText;
    private Button useCodeButton;
    private Camera camera;

    /**
     * @param remoteSID the store whose products are looked up
     * @param scanType  what the scan is for
     */
    public static BarCodeScannerFragment newInstance(String remoteSID, ScanTypeEnum scanType) {
        BarCodeScannerFragment fragment = new BarCodeScannerFragment();
        Bundle args = new Bundle();
        args.putString(remoteSidKey, remoteSID);
        args.putSerializable(scanTypeKey, scanType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Session credentials for the product lookup; the token goes in the Authorization header.
     */
    public final void setCredentials(String authToken, String authSecret) {
        accessToken = authToken;
    }

    /**
     * Turns the taking of codes on or off.
     */
    public final void setScanEnabled(boolean enabled) {
        scanEnabled = enabled;
        if (codeText != null) {
            codeText.setEnabled(enabled);
            useCodeButton.setEnabled(enabled);
        }
    }

    /**
     * The scan area, in the fragment's coordinates.
     */
    public final void setFramingRect(Rect rect) {
        // Set from a layout listener: an unchanged rect is not applied again, so it does not
        // start another layout pass.
        if (!rect.equals(framingRect)) {
            framingRect = rect;
            if (frameView != null) {
                frameView.setLayoutParams(framingLayoutParams());
            }
        }
    }

    private FrameLayout.LayoutParams framingLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(framingRect.width(), framingRect.height());
        params.leftMargin = framingRect.left;
        params.topMargin = framingRect.top;
        return params;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(Color.BLACK);

        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            SurfaceView preview = new SurfaceView(context);
            preview.getHolder().addCallback(this);
            layout.addView(preview);
        }

        GradientDrawable outline = new GradientDrawable();
        outline.setStroke(4, Color.GREEN);
        frameView = new View(context);
        frameView.setBackground(outline);
        layout.addView(frameView, framingRect != null ? framingLayoutParams()
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        codeText = new EditText(context);
        codeText.setHint("Barcode number");
        codeText.setTextColor(Color.WHITE);
        codeText.setHintTextColor(Color.LTGRAY);
        codeText.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeText.setImeOptions(EditorInfo.IME_ACTION_GO);
        codeText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                takeCode(view.getText().toString());
                return true;
            }
        });
        useCodeButton = new Button(context);
        useCodeButton.setText(android.R.string.ok);
        useCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takeCode(codeText.getText().toString());
            }
        });
        codeText.setEnabled(scanEnabled);
        useCodeButton.setEnabled(scanEnabled);

        LinearLayout entry = new LinearLayout(context);
        entry.setBackgroundColor(0xAA000000);
        entry.addView(codeText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        entry.addView(useCodeButton);
        layout.addView(entry, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return layout;
    }

    final void takeCode(String code) {
        code = code.trim();
        if (!scanEnabled || code.isEmpty()) {
            return;
        }
        delegate.onScanned(code);
        if (getArguments().getSerializable(scanTypeKey) != ScanTypeEnum.RAW_SCAN) {
            ProductManager.INSTANCE.fetchProduct(this, getActivity(), accessToken,
                    getArguments().getString(remoteSidKey), code);
        }
    }

    @Override
    public void onDestroyView() {
        frameView = null;
        codeText = null;
        useCodeButton = null;
        super.onDestroyView();
    }

    @Override
    public void onResult(Product product, WebServiceError webServiceError) {
        delegate.onResult(product, webServiceError);
    }

    @Override
    public void onForbidden() {
        delegate.onResult(null, new WebServiceError(403, null));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Null when the device has no back-facing camera.
            camera = Camera.open();
            if (camera != null) {
                camera.setDisplayOrientation(getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT ? 90 : 0);
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (IOException | RuntimeException e) {
            // The camera is in use or can't be opened: the preview stays black.
            Utils.log("BarCodeScannerFragment", "No camera preview: " + e);
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
