/*
 * Creates its Handler on its own thread inside run, and getHandler blocks on a latch until that
 * has happened. The thread must be started first; otherwise getHandler waits forever.
 */
package com.torvizo.wkremote.client.zxing.decode;

import android.os.Handler;
import android.os.Looper;

import com.torvizo.wkremote.client.zxing.CaptureActivity;

import java.util.concurrent.CountDownLatch;

/**
 * The background thread that decodes preview frames; its handler exists once the thread runs.
 */
public final class DecodeThread extends Thread {
  private final CaptureActivity activity;
  private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
  private Handler handler;

  public DecodeThread(CaptureActivity activity) {
    this.activity = activity;
  }

  public Handler getHandler() {
    try {
      // If the wait is interrupted, the handler is returned as it stands, which may still be null.
      handlerInitLatch.await();
    } catch (InterruptedException e) {
    }
    return handler;
  }

  @Override
  public void run() {
    Looper.prepare();
    handler = new DecodeHandler(activity);
    // Counted down only after the handler field is set, so the latch makes that write visible to
    // every waiter.
    handlerInitLatch.countDown();
    Looper.loop();
  }
}
