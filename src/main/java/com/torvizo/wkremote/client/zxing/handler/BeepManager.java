/*
 * Plays a short beep and a short vibration per call. The tone generator is made on first use and
 * kept until close releases it. Both methods lock the instance, so a beep and a release never run
 * at the same time.
 */
package com.torvizo.wkremote.client.zxing.handler;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Beeps and vibrates briefly when a code has been read.
 */
public final class BeepManager {
  private final Activity activity;
  private ToneGenerator toneGenerator;

  public BeepManager(Activity activity) {
    this.activity = activity;
  }

  public synchronized void playBeepSoundAndVibrate() {
    if (toneGenerator == null) {
      toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
    }
    // Both the tone and the vibration last 200 ms.
    toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    if (vibrator != null) {
      vibrator.vibrate(200L);
    }
  }

  public synchronized void close() {
    if (toneGenerator != null) {
      toneGenerator.release();
      // Nulled so that a later beep builds a new generator.
      toneGenerator = null;
    }
  }
}
