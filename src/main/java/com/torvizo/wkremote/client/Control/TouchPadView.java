package com.torvizo.wkremote.client.Control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The touch surface of the touch modes. It draws the cursor drawable where the finger last was
 * (the middle before the first touch).
 */
public class TouchPadView extends View {
    private Drawable cursor;
    private float touchX = -1;
    private float touchY = -1;

    public TouchPadView(Context context) {
        super(context);
    }

    public TouchPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCursorDrawable(Drawable drawable) {
        this.cursor = drawable;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cursor == null) {
            return;
        }
        int x = (int) (touchX < 0 ? getWidth() / 2f : touchX);
        int y = (int) (touchY < 0 ? getHeight() / 2f : touchY);
        int w = cursor.getIntrinsicWidth() > 0 ? cursor.getIntrinsicWidth() : 48;
        int h = cursor.getIntrinsicHeight() > 0 ? cursor.getIntrinsicHeight() : 48;
        cursor.setBounds(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
        cursor.draw(canvas);
    }
}
