/*
 * Keeps one delayed finish task on the main looper. onActivity, which start also calls, removes
 * any pending task and schedules it again five minutes out, so each call restarts the countdown.
 * cancel and shutdown only remove the task; without them the activity finishes five minutes after
 * the last call.
 */
package com.torvizo.wkremote.client.zxing.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scan screen after five minutes without a scan, to spare the battery.
 */
public final class InactivityTimer {
  private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable finishTask;

  public InactivityTimer(final Activity activity) {
    this.finishTask = new Runnable() {
      @Override
      public void run() {
        activity.finish();
      }
    };
  }

  public void onActivity() {
    // Removing the task first keeps at most one finish pending.
    cancel();
    handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
  }

  public void start() {
    onActivity();
  }

  public void cancel() {
    handler.removeCallbacks(finishTask);
  }

  public void shutdown() {
    cancel();
  }
}
