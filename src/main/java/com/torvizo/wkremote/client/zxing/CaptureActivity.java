/*
 * Full-screen QR scanning activity that keeps the screen on, animates a scan line over the
 * preview, and opens the camera once the preview surface exists. Each onResume builds a new
 * CameraManager, and each onPause closes it. hasSurface records whether the surface still exists,
 * which decides whether initCamera runs at once or waits for surfaceCreated. initCamera also
 * creates the CaptureActivityHandler and maps the crop view onto camera-resolution pixels as
 * framingRect. onPause shuts the handler and its decode thread down before releasing the camera.
 */
package com.torvizo.wkremote.client.zxing;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.zxing.camera.CameraManager;
import com.torvizo.wkremote.client.zxing.handler.BeepManager;
import com.torvizo.wkremote.client.zxing.handler.CaptureActivityHandler;
import com.torvizo.wkremote.client.zxing.handler.InactivityTimer;

import java.io.IOException;
import java.lang.reflect.Field;

public final class CaptureActivity extends Activity implements SurfaceHolder.Callback {

  private static final String TAG = CaptureActivity.class.getSimpleName();

  public CaptureActivityHandler captureHandler;
  public InactivityTimer inactivityTimer;
  public BeepManager beepManager;
  public CameraManager cameraManager;

  private SurfaceView previewView = null;
  private FrameLayout cropView;
  private RelativeLayout captureContainer;

  /**
   * Null until initCamera succeeds. It holds the crop area in camera-resolution pixels, not view
   * pixels.
   */
  public Rect framingRect = null;
  private boolean hasSurface = false;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.activity_capture);
    this.previewView = (SurfaceView) findViewById(R.id.capture_preview);
    this.captureContainer = (RelativeLayout) findViewById(R.id.capture_container);
    this.cropView = (FrameLayout) findViewById(R.id.capture_crop_view);
    ImageView scanLine = (ImageView) findViewById(R.id.capture_scan_line);
    TextView backView = (TextView) findViewById(R.id.qr_scanner_back);
    backView.setOnClickListener(new BackClickListener(this));
    this.inactivityTimer = new InactivityTimer(this);
    this.beepManager = new BeepManager(this);
    // Moves the line vertically from -95% to +95% of the parent's height over 2500 ms and restarts
    // without end, because repeat count -1 means infinite.
    TranslateAnimation animation = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT, 0.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f,
        Animation.RELATIVE_TO_PARENT, -0.95f,
        Animation.RELATIVE_TO_PARENT, 0.95f);
    animation.setDuration(2500);
    animation.setRepeatCount(-1);
    animation.setRepeatMode(Animation.RESTART);
    scanLine.startAnimation(animation);
  }

  @Override
  protected final void onResume() {
    super.onResume();
    this.cameraManager = new CameraManager(getApplication());
    // Cleared so initCamera builds a fresh handler bound to the new camera manager.
    this.captureHandler = null;
    SurfaceHolder surfaceHolder = this.previewView.getHolder();
    if (this.hasSurface) {
      initCamera(surfaceHolder);
    } else {
      surfaceHolder.addCallback(this);
      // Type 3 is SURFACE_TYPE_PUSH_BUFFERS, which older Android versions need for a camera
      // preview surface.
      surfaceHolder.setType(3);
    }
    this.inactivityTimer.start();
  }

  @Override
  protected final void onPause() {
    if (this.captureHandler != null) {
      // Shuts the handler down inline: it marks the state DONE, stops the preview, then posts quit
      // to the decode thread.
      CaptureActivityHandler handler = this.captureHandler;
      handler.state = CaptureActivityHandler.State.DONE;
      handler.cameraManager.stopPreview();
      Message.obtain(handler.decodeThread.getHandler(), R.id.quit).sendToTarget();
      // give the decode thread a short time to finish
      try {
        // Waits at most 500 ms for the decode thread. An interrupt just ends the wait early.
        handler.decodeThread.join(500L);
      } catch (InterruptedException e) {
      }
      // Drops decode results that were posted before the thread quit, so they are not handled
      // after the pause.
      handler.removeMessages(R.id.decode_succeeded);
      handler.removeMessages(R.id.decode_failed);
      // Nulled so the next onResume creates a new handler.
      this.captureHandler = null;
    }
    this.inactivityTimer.cancel();
    this.beepManager.close();
    this.cameraManager.closeDriver();
    // The callback is removed only if the surface is gone. If the surface still exists, the
    // callback stays registered so surfaceDestroyed can still clear hasSurface.
    if (!this.hasSurface) {
      this.previewView.getHolder().removeCallback(this);
    }
    super.onPause();
  }

  @Override
  protected final void onDestroy() {
    this.inactivityTimer.shutdown();
    super.onDestroy();
  }

  @Override
  public final void surfaceCreated(SurfaceHolder holder) {
    // Guards against opening the camera twice if the callback fires again while the surface is
    // already known.
    if (!this.hasSurface) {
      this.hasSurface = true;
      initCamera(holder);
    }
  }

  @Override
  public final void surfaceDestroyed(SurfaceHolder holder) {
    // The next onResume then waits for surfaceCreated instead of opening the camera at once.
    this.hasSurface = false;
  }

  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  private void initCamera(SurfaceHolder surfaceHolder) {
    // Explicit check, so a missing holder fails here rather than inside openDriver.
    if (surfaceHolder == null) {
      throw new IllegalStateException("No SurfaceHolder provided");
    }
    // If the camera is already open, nothing runs, including the framingRect calculation.
    if (!this.cameraManager.isOpen()) {
      try {
        this.cameraManager.openDriver(surfaceHolder);
        if (this.captureHandler == null) {
          this.captureHandler = new CaptureActivityHandler(this, this.cameraManager);
        }
        // Horizontal view coordinates are scaled by resolution.y, and vertical ones by
        // resolution.x. Example: a 720x1280 container, a 1920x1080 resolution, and a 480x480 crop
        // at (120, 300) give Rect(180, 450, 900, 1170).
        int screenHeight = this.cameraManager.configManager.cameraResolution.y;
        int screenWidth = this.cameraManager.configManager.cameraResolution.x;
        int[] location = new int[2];
        cropView.getLocationInWindow(location);
        int x = location[0];
        // getLocationInWindow includes the status bar, so its height is subtracted from the
        // vertical position.
        int y = location[1] - getStatusBarHeight();
        int cropWidth = this.cropView.getWidth();
        int cropHeight = this.cropView.getHeight();
        int containerWidth = this.captureContainer.getWidth();
        int containerHeight = this.captureContainer.getHeight();
        // Multiplying before dividing keeps integer precision. A container width or height of 0
        // throws ArithmeticException, which the RuntimeException catch turns into the camera error
        // toast.
        int left = x * screenHeight / containerWidth;
        int top = y * screenWidth / containerHeight;
        int width = cropWidth * screenHeight / containerWidth;
        int height = cropHeight * screenWidth / containerHeight;
        framingRect = new Rect(left, top, left + width, top + height);

      } catch (IOException ioe) {
        showCameraError();
      } catch (RuntimeException e) {
        showCameraError();
      }
    }
  }

  private void showCameraError() {
    Toast cameraToast = Toast.makeText(this, getString(R.string.txt_camera_error), Toast.LENGTH_SHORT);
    cameraToast.show();
  }

  /**
   * Looks up the internal status_bar_height dimension by reflection. If any step fails, it returns
   * 0 and the crop position is left unadjusted.
   */
  private int getStatusBarHeight() {
    int statusBarHeight = 0;
    try {
      Class<?> c = Class.forName("com.android.internal.R$dimen");
      Object object = c.newInstance();
      Field field = c.getField("status_bar_height");
      int id = Integer.parseInt(field.get(object).toString());
      statusBarHeight = getResources().getDimensionPixelSize(id);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return statusBarHeight;
  }

}
