/*
 * Wraps one camera behind open and previewing flags. openDriver opens the camera, attaches the
 * preview surface and records the preview size in configManager. startPreview and stopPreview
 * switch the preview on and off. requestPreviewFrame arms a one-shot callback that posts the next
 * frame as a message. Calls must go open, start preview, then request; each request yields at most
 * one frame, so the decoder has to ask again after each one. Without a camera the recorded size
 * comes from the screen.
 */
package com.torvizo.wkremote.client.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.torvizo.wkremote.client.R;

import java.io.IOException;

/**
 * Stand-in for the camera driver (the camera is a device, not rebuilt here): it opens
 * android.hardware.Camera when the phone has one and hands each requested preview frame to the
 * decode handler as an R.id.decode message (obj = NV21 bytes, arg1/arg2 = width/height). Without a
 * camera the viewfinder shows and no frames come.
 */
public final class CameraManager {
  /**
   * Public so other scanner code can read the resolution that openDriver fills in.
   */
  public final CameraConfigurationManager configManager = new CameraConfigurationManager();
  private final Context context;
  private Camera camera;
  /**
   * Set by openDriver even when there is no camera, so isOpen does not show whether frames can
   * arrive.
   */
  private boolean open;
  private boolean previewing;

  public CameraManager(Context context) {
    this.context = context;
  }

  public boolean isOpen() {
    return open;
  }

  public void openDriver(SurfaceHolder holder) throws IOException {
    // null when the phone has no back camera; a camera that can't be opened throws, and the
    // activity shows its error.
    camera = Camera.open();
    if (camera != null) {
      camera.setPreviewDisplay(holder);
      Camera.Size size = camera.getParameters().getPreviewSize();
      // The long side goes first, whatever the parameters report; e.g. 480x640 is stored as
      // 640x480.
      configManager.cameraResolution = new Point(Math.max(size.width, size.height), Math.min(size.width, size.height));
    } else {
      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      // Same ordering, from screen pixels; e.g. a 1080x1920 screen gives 1920x1080.
      configManager.cameraResolution = new Point(Math.max(dm.widthPixels, dm.heightPixels), Math.min(dm.widthPixels, dm.heightPixels));
    }
    open = true;
  }

  public void closeDriver() {
    if (camera != null) {
      // Release frees the camera, and nulling it turns the later preview calls into no-ops.
      camera.release();
      camera = null;
    }
    open = false;
    // previewing is reset too, since a released camera has no preview.
    previewing = false;
  }

  public void startPreview() {
    // The flag stops a second start from reaching the camera.
    if (camera != null && !previewing) {
      camera.startPreview();
      previewing = true;
    }
  }

  public void stopPreview() {
    if (camera != null && previewing) {
      // Clears a pending one-shot request, so no frame arrives after the stop.
      camera.setOneShotPreviewCallback(null);
      camera.stopPreview();
      previewing = false;
    }
  }

  /** Sends the next preview frame to the handler once; nothing is sent without a camera. */
  public void requestPreviewFrame(final Handler handler) {
    // A request made while not previewing is dropped and no message follows, so the preview must
    // be started first.
    if (camera != null && previewing) {
      camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
          // The size sent is the stored one, long side first, not one read from cam; the decoder
          // takes it as width and height.
          Point size = configManager.cameraResolution;
          if (handler != null && data != null) {
            // The frame's bytes ride to the handler's thread as the message object.
            handler.obtainMessage(R.id.decode, size.x, size.y, data).sendToTarget();
          }
        }
      });
    }
  }
}
