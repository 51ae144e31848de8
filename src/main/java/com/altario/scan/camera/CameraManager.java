/*
 * Owns the single Camera: open configures it and starts its preview, requestPreviewFrame arms a
 * one-shot callback for the next frame, and close stops and releases it. The configuration and the
 * callback share one CameraConfigurationManager, so the frame size recorded in open is the one the
 * callback reports.
 */
package com.altario.scan.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The back camera while the scanner shows its preview: opens and sets it up, and hands single
 * preview frames to a handler on request (through {@link PreviewCallback}).
 */
public final class CameraManager {

  private final CameraConfigurationManager configManager = new CameraConfigurationManager();
  private final PreviewCallback previewCallback = new PreviewCallback(configManager);
  /**
   * Null before open and after close; requestPreviewFrame and close do nothing then.
   */
  private Camera camera;

  /**
   * Opens the camera and starts its preview on the holder's surface.
   *
   * @return false when the device has no back-facing camera
   * @throws IOException      when the preview can't be shown on the surface
   * @throws RuntimeException when the camera is in use or can't be opened
   */
  public boolean open(SurfaceHolder holder, int displayOrientation, FrontLightMode lightMode) throws IOException {
    // Camera.open() without an argument opens the first back-facing camera and returns null when
    // there is none.
    camera = Camera.open();
    if (camera == null) {
      return false;
    }
    configManager.setDesiredCameraParameters(camera, lightMode);
    camera.setDisplayOrientation(displayOrientation);
    // Needs the holder's surface to exist, which is why the scanner calls open from
    // surfaceCreated.
    camera.setPreviewDisplay(holder);
    camera.startPreview();
    return true;
  }

  /**
   * The next preview frame goes to the handler as a message: what, the frame's width in arg1, its
   * height in arg2 and its bytes (NV21) as obj.
   */
  public void requestPreviewFrame(Handler handler, int what) {
    if (camera != null) {
      previewCallback.setHandler(handler, what);
      // One-shot: only the next frame is delivered, so each further frame needs another call.
      camera.setOneShotPreviewCallback(previewCallback);
    }
  }

  public void close() {
    if (camera != null) {
      // The preview is stopped before release, and the field is nulled so a second close does
      // nothing.
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }
}
