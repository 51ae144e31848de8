/*
 * Applies the light setting to an opened camera and records the preview size it delivers, which
 * CameraManager shares with its PreviewCallback.
 */
package com.altario.scan.camera;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

/**
 * Holds the camera settings used by the preview.
 */
final class CameraConfigurationManager {

  /** Size of the preview frames; null until the camera has been configured. */
  Point cameraResolution;

  /**
   * Takes the preview size the camera delivers, and turns the camera's light on for
   * {@link FrontLightMode#ON} where the camera has one. AUTO, which would follow a light sensor,
   * leaves the light off like OFF.
   */
  void setDesiredCameraParameters(Camera camera, FrontLightMode lightMode) {
    Camera.Parameters parameters = camera.getParameters();
    List<String> flashModes = parameters.getSupportedFlashModes();
    // The torch is set only when the camera lists it; otherwise no setParameters call is made.
    if (lightMode == FrontLightMode.ON && flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
      parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
      camera.setParameters(parameters);
    }
    // The current preview size is read, not chosen, so frames come at the camera's default size.
    Camera.Size size = parameters.getPreviewSize();
    cameraResolution = new Point(size.width, size.height);
  }
}
