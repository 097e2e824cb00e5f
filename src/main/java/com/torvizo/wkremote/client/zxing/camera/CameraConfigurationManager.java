/*
 * A plain holder with one public, mutable field; it stays null until openDriver in CameraManager
 * fills it.
 */
package com.torvizo.wkremote.client.zxing.camera;

import android.graphics.Point;

/**
 * Holds the preview size the camera delivers frames in, long side first (landscape), as the
 * camera sensor gives them.
 */
public final class CameraConfigurationManager {
  public Point cameraResolution;
}
