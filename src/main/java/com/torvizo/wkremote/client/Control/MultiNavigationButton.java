package com.torvizo.wkremote.client.Control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * Round d-pad: one button with five areas. The area under the finger is the pressed flag: 1 up,
 * 2 down, 3 left, 4 right, 5 center (the inner third of the radius). A tap is a click; a press
 * held past the long-press time is a "long long click" instead: the PressListener is told when it
 * goes down and when the finger lifts, and no click follows.
 */
public class MultiNavigationButton extends ImageButton implements View.OnLongClickListener {

    /**
     * Told when an area is held down and when it is released.
     */
    public interface PressListener {
        void onNavigatorDown(int buttonFlag);

        void onNavigatorUp(int buttonFlag);
    }

    private int pressedFlag = 0;
    private PressListener pressListener;
    private boolean held;

    public MultiNavigationButton(Context context) {
        super(context);
    }

    public MultiNavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiNavigationButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLongLongClickListener(PressListener listener) {
        this.pressListener = listener;
        setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        held = true;
        pressListener.onNavigatorDown(pressedFlag);
        return true;
    }

    /**
     * The area of the last press; it stays set after the release so the click listener can read it.
     */
    public int getPressedFlag() {
        return pressedFlag;
    }

    static int flagAt(float x, float y, int width, int height) {
        float dx = x - width / 2f;
        float dy = y - height / 2f;
        float radius = Math.min(width, height) / 2f;
        if (dx * dx + dy * dy < radius * radius / 9f) {
            return 5;
        }
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx < 0 ? 3 : 4;
        }
        return dy < 0 ? 1 : 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedFlag = flagAt(event.getX(), event.getY(), getWidth(), getHeight());
                held = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (held) {
                    held = false;
                    pressListener.onNavigatorUp(pressedFlag);
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
