/*
 * Keeps one controller for the whole app that owns at most one floating view, the icon or the
 * panel, added at the bottom right of the current activity's content. Switching between them
 * always removes the old view first, and moving to another activity takes the view off the
 * previous one.
 */
package com.torvizo.wkremote.client.Control;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.control.ControllerManager;

import java.lang.ref.WeakReference;

/**
 * The floating d-pad over the screens other than the remote: a round button in the corner that
 * opens a d-pad panel sending its keys to the TV; the panel's close button brings the round one
 * back. It sits on the activity it was last asked for.
 */
public final class FloatDpadController implements View.OnClickListener {
    private static FloatDpadController instance;
    /**
     * Weak so the controller does not keep a finished activity alive; once cleared, attach adds
     * nothing.
     */
    WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
    /**
     * The icon or panel on screen now, or null.
     */
    View shownView;

    public static synchronized FloatDpadController getInstance(Activity activity) {
        if (instance == null) {
            instance = new FloatDpadController();
        }
        // The view lives in the old activity's hierarchy, so it is removed before rebinding.
        if (instance.activityRef.get() != activity) {
            instance.removeIcon();
            instance.activityRef = new WeakReference<Activity>(activity);
        }
        return instance;
    }

    /**
     * Sends a d-pad key as a firmware key event: type 1 on press, 2 on release.
     */
    public static void sendKey(int keyCode, int type) {
        ControllerManager.getInstance().sendKeyForFirmware(keyCode, type);
    }

    public final void show() {
        showIcon();
    }

    public final void hide() {
        removeIcon();
    }

    public final void showIcon() {
        attach(R.layout.float_dpad_icon);
        shownView.setOnClickListener(this);
    }

    public final void switchToPanel() {
        attach(R.layout.float_dpad_panel);
        MultiNavigationButton navigator = (MultiNavigationButton) shownView.findViewById(R.id.float_dpad_navigator);
        navigator.setOnClickListener(this);
        // Both listeners are set on every attach because the panel is inflated fresh each time.
        navigator.setOnLongLongClickListener(new NavigatorPressListener(this));
        shownView.findViewById(R.id.float_dpad_close).setOnClickListener(this);
    }

    public final void removeIcon() {
        // The parent check lets this run when nothing is attached; shownView is cleared either
        // way.
        if (shownView != null && shownView.getParent() != null) {
            ((ViewGroup) shownView.getParent()).removeView(shownView);
        }
        shownView = null;
    }

    private void attach(int layout) {
        Activity activity = activityRef.get();
        // Removing first keeps only one floating view on screen.
        removeIcon();
        if (activity == null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        shownView = activity.getLayoutInflater().inflate(layout, content, false);
        // The content view is a FrameLayout, so FrameLayout params with BOTTOM|RIGHT gravity pin
        // the view to the lower right corner at its own size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        content.addView(shownView, params);
    }

    /**
     * The round button opens the panel; the panel's close button goes back to the round one; a tap
     * on the panel's navigator sends the key of the area tapped (a held one goes by
     * NavigatorPressListener).
     */
    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.float_dpad_navigator) {
            // Example: pressed flag 2 sends KEYCODE_DPAD_DOWN through the same table as
            // DpadFragment.
            ControllerManager.getInstance().handleKey(DpadFragment.NAVIGATOR_KEYS[((MultiNavigationButton) v).getPressedFlag()]);
        } else if (v.getId() == R.id.float_dpad_close) {
            showIcon();
        } else {
            // The only other view this listens to is the round icon.
            switchToPanel();
        }
    }
}
