package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class OrientationViewPager extends ViewPager
{
    public OrientationViewPager (Context context)
    {
        super(context, null);
    }

    public OrientationViewPager (Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Only the XML constructor attaches the listener; pagers built with the one-argument
        // constructor never report changes. It reports every page the pager settles on.
        setOnPageChangeListener(new OrientationPageChangeListener(this));
    }

    boolean scrolling = false;
    /*
     * -1, not in change
     */
    int targetPage = -1;
    int lastPosition;

    ChangeViewCallback changeViewCallback = null;

    public interface ChangeViewCallback
    {
        public void onViewChanged();
        public void onPageSelected (int position);
    }

    public void setChangeViewCallback (ChangeViewCallback callback)
    {
        changeViewCallback = callback;
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new OnPageChangeListener() 
    {
        @Override
        public void onPageScrollStateChanged (int state)
        {
            scrolling = (state == ViewPager.SCROLL_STATE_DRAGGING);
            if (scrolling)
            {
                // A new drag clears any earlier target so only this gesture counts.
                targetPage = -1;
            }
            // handle swipe to next screen
            if (state == ViewPager.SCROLL_STATE_IDLE)
            {
                // Only page 1 is ever recorded as a target, so this fires only after a drag that
                // landed on page 1.
                if (targetPage > 0)
                {
                    // No null check: a callback must be set before the first settle, or this
                    // throws.
                    changeViewCallback.onViewChanged();
                }
            }
        }

        @Override
        public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels)
        {
            if (scrolling)
            {
                // Marks page 1 as the target only when the scrolled position changes to 1 during a
                // drag.
                if (lastPosition != position && position == 1)
                {
                    /*
                     * record when swipe from recomme to one of others.
                     * targetPage means next view show when finish swipe.
                     */
                    targetPage = 1;
                }
            }
            lastPosition = position;
        }

        @Override
        public void onPageSelected (int position)
        {
            // Also throws if no callback has been set.
            changeViewCallback.onPageSelected(position);
        }
    };
}
