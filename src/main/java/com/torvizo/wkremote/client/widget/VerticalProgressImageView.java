/*
 * Clips drawing to a band at the bottom whose height is proportional to progress, then lets
 * ImageView draw the image into that band.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image filled from the bottom up to its progress, 0 to 10000 (the drawable level scale); the
 * voice dialog shows the microphone volume with it.
 */
public class VerticalProgressImageView extends ImageView {
    private int progress = 0;

    public VerticalProgressImageView(Context context) {
        super(context);
    }

    public VerticalProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped to 0..10000, and the view redraws.
        this.progress = Math.max(0, Math.min(10000, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        canvas.save();
        // Example: height 200 and progress 2500 give a top of 200 - 50 = 150, so the bottom 50 px
        // show; multiplying before dividing keeps the integer result exact.
        canvas.clipRect(0, height - height * progress / 10000, getWidth(), height);
        super.onDraw(canvas);
        canvas.restore();
    }
}
