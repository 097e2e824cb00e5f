/*
 * DrawerLayout that pushes its other children aside as the named drawer slides in. The drawer
 * listener added in the constructor shifts every other child by the drawer's width times its slide
 * offset. A drawer on the right gives a negative shift. Until setDrawerView is called, no drawer
 * matches and nothing moves.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * DrawerLayout whose drawer pushes the main content aside as it slides in, instead of covering it.
 * setDrawerView names the drawer child; every other child moves with it.
 */
public class PushDrawerLayout extends DrawerLayout {

    private View drawerView;

    public PushDrawerLayout(Context context) {
        this(context, null);
    }

    public PushDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PushDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawer, float slideOffset) {
                // Any other drawer slides over the content as usual.
                if (drawer != drawerView) {
                    return;
                }
                // A right-hand drawer pushes the content to the left, a left-hand one to the right.
                float shift = drawer.getWidth() * slideOffset;
                int gravity = ((LayoutParams) drawer.getLayoutParams()).gravity;
                // Resolves start and end gravity against the layout direction, so right-to-left
                // layouts push the right way.
                if ((Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.RIGHT) == Gravity.RIGHT) {
                    shift = -shift;
                }
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child != drawerView) {
                        // Translation moves drawing and touch only; the children keep their
                        // laid-out positions.
                        child.setTranslationX(shift);
                    }
                }
            }
        });
    }

    public void setDrawerView(View view) {
        drawerView = view;
    }
}
