/*
 * Runs on the decode thread's looper. A decode message carries frame bytes with width and height,
 * and a quit message stops the looper. Each frame is rotated into a new buffer, and the full
 * upright frame is intersected with the activity's framingRect. Exactly one result message goes to
 * captureHandler per frame, or none if that handler is null.
 */
package com.torvizo.wkremote.client.zxing.decode;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.zxing.CaptureActivity;

/**
 * Decodes one landscape camera frame (Y plane first, as NV21 gives it) with ZXing: the frame is
 * turned upright to match the portrait screen, cropped to the activity's framingRect and read.
 * The result goes back to the activity's handler as decode_succeeded or decode_failed.
 */
final class DecodeHandler extends Handler {
  private final CaptureActivity activity;
  /**
   * One reader is reused for every frame; the reset after each attempt clears its state.
   */
  private final MultiFormatReader multiFormatReader = new MultiFormatReader();

  DecodeHandler(CaptureActivity activity) {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message message) {
    if (message.what == R.id.decode) {
      decode((byte[]) message.obj, message.arg1, message.arg2);
    } else if (message.what == R.id.quit) {
      // Ends Looper.loop in DecodeThread.run, so the thread exits and later messages are never
      // handled.
      Looper.myLooper().quit();
    }
  }

  private void decode(byte[] data, int width, int height) {
    // Only the luminance plane is copied, width * height bytes; the colour data after it is
    // ignored.
    byte[] rotated = new byte[width * height];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        // Rotates 90 degrees clockwise: pixel (x, y) of the frame lands at row x, column height -
        // 1 - y of an image height pixels wide. Example: width 4 and height 3 send pixel (0, 0) to
        // index 2, the top-right corner.
        rotated[x * height + height - y - 1] = data[x + y * width];
      }
    }
    // After the rotation the image is height wide and width tall.
    Rect rect = new Rect(0, 0, height, width);
    // intersect shrinks rect to the overlap and returns false when there is none, and then the
    // frame is not read; a null framingRect means the whole frame is read.
    if (activity.framingRect != null && !rect.intersect(activity.framingRect)) {
      rect.setEmpty();
    }
    Result rawResult = null;
    if (!rect.isEmpty()) {
      // Data width and height follow the rotated buffer, the crop is rect, and false means no
      // horizontal flip.
      PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width,
          rect.left, rect.top, rect.width(), rect.height(), false);
      try {
        rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
      } catch (ReaderException re) {
      } finally {
        // Runs after a success and after a failure alike.
        multiFormatReader.reset();
      }
    }
    Handler handler = activity.captureHandler;
    if (handler != null) {
      if (rawResult != null) {
        Message.obtain(handler, R.id.decode_succeeded, rawResult).sendToTarget();
      } else {
        // An empty crop also counts as a failure, so the activity hears back about every frame
        // whenever it has a handler.
        Message.obtain(handler, R.id.decode_failed).sendToTarget();
      }
    }
  }
}
