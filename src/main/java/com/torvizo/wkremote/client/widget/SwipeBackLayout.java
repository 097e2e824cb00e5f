/*
 * Takes over touches once a drag moves right by more than the touch slop, then moves contentView
 * with the finger. On release it compares the distance with a third of its own width: past that it
 * finishes the activity, otherwise it animates the content back. contentView must be set before
 * any drag reaches onTouchEvent.
 */
package com.torvizo.wkremote.client.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds an activity's content and lets a drag to the right take it away: released past a third
 * of the width the activity finishes, otherwise the content slides back.
 */
public class SwipeBackLayout extends FrameLayout {
    /**
     * Finished after a long enough swipe; while it is null, every release slides the content back.
     */
    public Activity activity;
    private View contentView;
    private final int touchSlop;
    private float downX;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Minimum movement in pixels before a drag counts, so taps and small jitters still reach
        // the children.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContentView(View view) {
        contentView = view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Raw screen x is used, so the content's own translation doesn't change the measured
            // distance.
            downX = event.getRawX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getRawX() - downX > touchSlop) {
            dragging = true;
        }
        // Once this returns true, later events of the gesture come to onTouchEvent instead of the
        // children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Distance from the down point, floored at 0 so the content never moves left of its place.
        float shift = Math.max(0, event.getRawX() - downX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                contentView.setTranslationX(shift);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example: at width 900 the threshold is 300 px, so a release at 350 px finishes
                // and a release at 250 px springs back; a cancel is judged the same way.
                if (shift > getWidth() / 3f && activity != null) {
                    activity.finish();
                } else {
                    contentView.animate().translationX(0).start();
                }
                dragging = false;
                break;
        }
        return true;
    }
}
