/*
 * Finishes the CaptureActivity it was built with, whatever view was clicked.
 */
package com.torvizo.wkremote.client.zxing;

import android.view.View;

/**
 * The scanner's back text closes the scan screen.
 */
final class BackClickListener implements View.OnClickListener {
  final CaptureActivity activity;

  BackClickListener(CaptureActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    this.activity.finish();
  }
}
