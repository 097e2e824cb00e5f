/*
 * Draws one dot per page of the attached pager's adapter, with a 4 dp radius and centres 3 radii
 * apart, and a filled dot on the current page. setViewPager registers the indicator as a page
 * listener. onPageSelected moves the filled dot and redraws, and all three page events go on to
 * the listener. Measuring and drawing both read the page count from the adapter each time, so with
 * no pager or no adapter nothing is drawn.
 */
package com.torvizo.wkremote.client.widget.guidepage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots under a ViewPager: one ring per page, the current page filled. It listens to the pager
 * and hands every page event on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Three paints: the fill inside each ring, the ring outline and the current-page dot.
     */
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels, 4 dp times the density; e.g. 8 px at density 2.
     */
    private final float radius;
    /**
     * While null the page count is 0 and nothing is drawn.
     */
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Index of the filled dot, read from the pager on attach and afterwards changed only by
     * onPageSelected.
     */
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(0x00000000);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFFDDDDDD);
        // The ring outline is one dp wide by default.
        strokePaint.setStrokeWidth(density);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Adds the indicator as one more listener on the pager; listeners already there stay.
        pager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        // The page count may change the width needed, so the view is measured again as well as
        // redrawn.
        requestLayout();
        invalidate();
    }

    /**
     * Holds one listener; a new call replaces the old one.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
        listener = l;
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        float stroke = strokePaint.getStrokeWidth();
        // Width holds count diameters plus count - 1 gaps of one radius, the stroke on both sides
        // and one pixel for rounding. Example: 3 pages, radius 8, stroke 2: 48 + 16 + 4 + 1 = 69,
        // plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius + 2 * stroke + 1);
        // Example: radius 8 and stroke 2 give 16 + 4 + 1 = 21, plus padding.
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 2 * stroke + 1);
        // resolveSize keeps an exact size from the parent and caps the wanted size at an at-most
        // limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Centre-to-centre spacing: one diameter plus a one-radius gap.
        float step = 3 * radius;
        // Centres the row across the whole width, ignoring padding, and starts at the first
        // centre. Example: width 100, 3 pages, radius 8: (100 - 64) / 2 + 8 = 26, then 50 and 74.
        float left = (getWidth() - (count * 2 * radius + (count - 1) * radius)) / 2f + radius;
        // Vertical centre of the area inside the padding.
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            canvas.drawCircle(cx, cy, radius, pagePaint);
            // Android draws a zero-width stroke as a hairline, so the outline is skipped at width
            // 0.
            if (strokePaint.getStrokeWidth() > 0) {
                canvas.drawCircle(cx, cy, radius, strokePaint);
            }
        }
        // Drawn last so it covers the current page's ring; it jumps on selection and does not
        // follow the scroll.
        canvas.drawCircle(left + currentPage * step, cy, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a selection moves the dot; scroll offsets are forwarded but not drawn.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
