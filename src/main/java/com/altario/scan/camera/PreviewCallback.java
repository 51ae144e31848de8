/*
 * Forwards a camera preview frame to a Handler as one Message carrying the frame bytes and the
 * camera resolution. The callback is one-shot: once a frame is sent the handler is cleared, so
 * setHandler must be called again before each frame that is wanted.
 */
package com.altario.scan.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Handles preview frames from the camera.
 *
 */
final class PreviewCallback implements Camera.PreviewCallback {

  private static final String TAG = PreviewCallback.class.getSimpleName();

  private final CameraConfigurationManager configManager;
  private Handler handler;
  private int messageWhat;

  PreviewCallback(CameraConfigurationManager configManager) {
    this.configManager = configManager;
  }

  void setHandler(Handler handler, int messageWhat) {
    this.handler = handler;
    this.messageWhat = messageWhat;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    Point cameraResolution = configManager.cameraResolution;
    Handler thePreviewHandler = handler;

    if (cameraResolution != null && thePreviewHandler != null){

      Message message = thePreviewHandler.obtainMessage(this.messageWhat, cameraResolution.x,
              cameraResolution.y, data);
      message.sendToTarget();
      // Clearing here drops later frames until setHandler is called again; a frame that arrives
      // with no handler or resolution is only logged.
      handler = null;
    } else {
      Log.d(TAG, "Got preview callback, but no handler or resolution available");
    }
  }

}
