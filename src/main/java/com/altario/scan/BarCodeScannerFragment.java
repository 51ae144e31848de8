/*
 * Ties the camera surface's lifecycle to a decode loop. surfaceCreated opens the camera through
 * CameraManager and starts a HandlerThread; requestFrame asks for one preview frame, which arrives
 * as frameMessage on that thread, is decoded, and comes back as decodedMessage on the main thread,
 * where handleMessage either takes the code or asks for the next frame. framePending keeps at most
 * one frame in flight, and previewing and scanEnabled stop the loop. releaseCamera, on surface
 * loss or a failed open, closes the camera and ends the thread.
 */
package com.altario.scan;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.altario.scan.access.WebServiceError;
import com.altario.scan.business.ProductManager;
import com.altario.scan.callback.ProductDelegate;
import com.altario.scan.callback.ScanDelegate;
import com.altario.scan.camera.CameraManager;
import com.altario.scan.camera.FrontLightMode;
import com.altario.scan.model.Product;
import com.altario.scan.util.ScanTypeEnum;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Barcode scanner. Where the device has a camera that the app may use, the camera preview fills
 * the fragment, with the scan area outlined on it, and its frames are decoded one after another
 * (ZXing) on a thread of their own until one holds a barcode. While scanning is enabled, that
 * code goes to the delegate's onScanned, and scanning stops until it is enabled again; for a scan
 * type other than RAW_SCAN the product is then looked up through {@link ProductManager} with the
 * credentials given, and the answer goes to the delegate's onResult.
 */
public class BarCodeScannerFragment extends Fragment implements SurfaceHolder.Callback, ProductDelegate, Handler.Callback {
    /**
     * Keys of the argument bundle built by newInstance and read back in takeCode.
     */
    private static final String remoteSidKey = "remoteSID";
    private static final String scanTypeKey = "scanType";
    /** A preview frame, to be decoded on the decode thread. */
    private static final int frameMessage = 1;
    /** The text decoded from a frame (null when it held no barcode), back on the main thread. */
    private static final int decodedMessage = 2;

    /**
     * Receives the scanned codes and the products found.
     */
    public ScanDelegate delegate;

    /**
     * Passed to ProductManager with each lookup; null until setCredentials is called.
     */
    private String accessToken;
    /**
     * True at start; takeCode turns it off, so one code is taken per enabling.
     */
    private boolean scanEnabled = true;
    /**
     * Null until setFramingRect is called; until then the outline fills the fragment.
     */
    private Rect framingRect;
    private View frameView;
    /**
     * One CameraManager for the fragment's life, opened in surfaceCreated and closed in
     * releaseCamera.
     */
    private final CameraManager cameraManager = new CameraManager();
    /**
     * True only between a successful open and releaseCamera; frames are asked for only while it
     * holds.
     */
    private boolean previewing;
    /** A frame has been asked for and its decoding has not come back yet. */
    private boolean framePending;
    /**
     * 90 in portrait, 0 otherwise; set in surfaceCreated and read by decode on the decode thread.
     */
    private int displayOrientation;
    private HandlerThread decodeThread;
    /**
     * Runs handleMessage on the decode thread; it and resultHandler both call back into this
     * fragment, which tells them apart by message.what.
     */
    private Handler decodeHandler;
    /**
     * Delivers decode results to handleMessage on the main thread.
     */
    private final Handler resultHandler = new Handler(Looper.getMainLooper(), this);
    /**
     * Reused for every frame and reset after each one; used on the decode thread.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    /**
     * @param remoteSID the store whose products are looked up
     * @param scanType  what the scan is for
     */
    public static BarCodeScannerFragment newInstance(String remoteSID, ScanTypeEnum scanType) {
        // Arguments go in a Bundle so they survive the fragment being re-created by the system.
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
     * Turns the taking of codes on or off; turned on, the next frames are decoded again.
     */
    public final void setScanEnabled(boolean enabled) {
        scanEnabled = enabled;
        // Enabling restarts the loop, which stopped after takeCode; disabling asks for nothing, as
        // requestFrame checks scanEnabled.
        requestFrame();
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
        // The rect's size becomes the view's size and its left and top become margins: a rect from
        // (20, 100) to (300, 250) gives a 280×150 outline placed 20 across and 100 down.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(framingRect.width(), framingRect.height());
        params.leftMargin = framingRect.left;
        params.topMargin = framingRect.top;
        return params;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout layout = new FrameLayout(context);
        // Black shows wherever there is no preview, such as with no camera or no permission.
        layout.setBackgroundColor(Color.BLACK);

        // Without the camera feature or the CAMERA permission no surface is added, so
        // surfaceCreated never runs and nothing is decoded; the outline is still shown.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            SurfaceView preview = new SurfaceView(context);
            preview.getHolder().addCallback(this);
            layout.addView(preview);
        }

        GradientDrawable outline = new GradientDrawable();
        // Only a 4-pixel green stroke is set on the drawable.
        outline.setStroke(4, Color.GREEN);
        frameView = new View(context);
        frameView.setBackground(outline);
        // Added after the preview, so the outline is drawn on top of it.
        layout.addView(frameView, framingRect != null ? framingLayoutParams()
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    final void takeCode(String code) {
        // Turned off first, so later decoded frames are not taken until setScanEnabled(true).
        scanEnabled = false;
        delegate.onScanned(code);
        // The arguments must come from newInstance; a missing scan type is not RAW_SCAN and so
        // still leads to a lookup.
        if (getArguments().getSerializable(scanTypeKey) != ScanTypeEnum.RAW_SCAN) {
            ProductManager.INSTANCE.fetchProduct(this, getActivity(), accessToken,
                    getArguments().getString(remoteSidKey), code);
        }
    }

    /**
     * Asks the camera for the next frame, unless one is on its way or scanning is off.
     */
    private void requestFrame() {
        // framePending keeps at most one request with the camera; setScanEnabled(true) while a
        // frame is being decoded asks for nothing, and the loop goes on when that frame's result
        // arrives.
        if (previewing && scanEnabled && !framePending) {
            framePending = true;
            cameraManager.requestPreviewFrame(decodeHandler, frameMessage);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Both handlers call this method: frameMessage arrives on the decode thread,
        // decodedMessage on the main thread.
        if (message.what == frameMessage) {
            // On the decode thread: arg1 and arg2 are the frame's width and height.
            resultHandler.obtainMessage(decodedMessage, decode((byte[]) message.obj, message.arg1, message.arg2)).sendToTarget();
        } else if (previewing) {
            framePending = false;
            // A code found while scanning is off is dropped; requestFrame then asks for nothing,
            // and the loop waits for setScanEnabled(true).
            if (message.obj != null && scanEnabled) {
                takeCode((String) message.obj);
            } else {
                requestFrame();
            }
        }
        return true;
    }

    /**
     * The text of the barcode in the frame's luminance (the first width × height bytes), or null.
     */
    private String decode(byte[] data, int width, int height) {
        if (displayOrientation == 90) {
            // The camera's picture is turned a quarter clockwise for the upright screen; turn the
            // frame the same way, so the code is read as the user holds it.
            byte[] turned = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixel (x, y) goes to row x, column height − 1 − y of the turned frame, which
                    // is height wide: in a 3×2 frame the top-left pixel lands at index 0·2 + 2 − 1
                    // − 0 = 1, the right end of the first row.
                    turned[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            data = turned;
            // The turned frame is height wide and width tall, so the two values swap.
            int turnedWidth = height;
            height = width;
            width = turnedWidth;
        }
        try {
            // The whole frame is the region read, from left 0 and top 0 at full size, not
            // mirrored.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)))).getText();
        } catch (ReaderException e) {
            // A frame without a barcode is the usual case; null tells handleMessage to ask for the
            // next frame.
            return null;
        } finally {
            // Reset after every frame, found or not, since the same reader is reused.
            reader.reset();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared so setFramingRect after the view is gone touches no view; the next onCreateView
        // builds the outline again from framingRect.
        frameView = null;
        super.onDestroyView();
    }

    @Override
    public void onResult(Product product, WebServiceError webServiceError) {
        // Product lookup results are passed on unchanged.
        delegate.onResult(product, webServiceError);
    }

    @Override
    public void onForbidden() {
        // A refused lookup is reported as status 403 with no message and no product.
        delegate.onResult(null, new WebServiceError(403, null));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Portrait turns both the preview and the decoded frames by 90 degrees; any other
        // orientation leaves them as they are.
        displayOrientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 90 : 0;
        try {
            // Returns false on a device with no back camera, which leaves previewing false and
            // starts no decode thread.
            previewing = cameraManager.open(holder, displayOrientation,
                    FrontLightMode.fromPreferences(PreferenceManager.getDefaultSharedPreferences(getActivity())));
        } catch (IOException | RuntimeException e) {
            // The camera is in use or can't be opened: the preview stays black.
            Utils.log("BarCodeScannerFragment", "No camera preview: " + e);
            // Closes whatever was opened before the failure and keeps previewing false.
            releaseCamera();
        }
        if (previewing) {
            decodeThread = new HandlerThread("BarCodeScannerFragment");
            decodeThread.start();
            // The handler needs the thread's looper, so the thread is started first.
            decodeHandler = new Handler(decodeThread.getLooper(), this);
            requestFrame();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview can't go on without its surface; a decode result that still arrives is
        // ignored by handleMessage.
        releaseCamera();
    }

    private void releaseCamera() {
        // Cleared first, so a late decode result is ignored and requestFrame asks for nothing.
        previewing = false;
        framePending = false;
        cameraManager.close();
        if (decodeThread != null) {
            // quit ends the looper without handling messages still queued on it.
            decodeThread.quit();
            decodeThread = null;
        }
    }
}
