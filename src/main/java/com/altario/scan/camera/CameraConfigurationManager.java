package com.altario.scan.camera;

import android.graphics.Point;

/**
 * Holds the camera settings used by the preview.
 */
final class CameraConfigurationManager {

  /** Size of the preview frames; null until the camera has been configured. */
  Point cameraResolution;

}
