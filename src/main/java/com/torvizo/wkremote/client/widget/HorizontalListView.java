/*
 * Horizontal AdapterView that rebuilds its children on every layout pass. onLayout measures every
 * adapter row from the first, keeps only those that overlap the visible width after the shift by
 * scrollX, and sets maxX to the total width minus the view width. Gestures change scrollX through
 * scrollTo, which clamps it to 0..maxX and requests a layout. A fling runs a Scroller that each
 * layout pass reads and keeps going by posting another layout. Taps find their row through a
 * position tag written during layout.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.torvizo.wkremote.client.R;

/**
 * A list that lays its adapter's rows out side by side and scrolls them sideways by drag or
 * fling; a tap on a row goes to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Registered with whichever adapter is current and moved to the new one in setAdapter.
     */
    private final DataSetObserver dataObserver = new HorizontalListViewDataObserver(this);
    private final Scroller scroller;
    /**
     * Not private, so other classes in this package can reach the detector.
     */
    GestureDetector gestureDetector;
    /**
     * Horizontal offset in pixels from the first row's left edge to the view's left edge, kept
     * within 0..maxX.
     */
    private int scrollX;
    /**
     * Largest allowed scrollX; unbounded until a layout pass computes it from the row widths, so
     * scrolls before that are clamped only at 0.
     */
    private int maxX = Integer.MAX_VALUE;
    /**
     * Raised by markDataChanged and cleared at the start of every layout pass.
     */
    private boolean dataChanged;
    private boolean notified;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling so the list stays where the finger catches it.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so adding it moves the rows
                // left; e.g. scrollX 100 and a 30 px drag to the left give 130, clamped to maxX.
                scrollTo(scrollX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling has negative velocity but must
                // raise scrollX; the 0..maxX bounds keep the fling inside the rows.
                scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
                // The fling advances only through layout: each pass reads the scroller and posts
                // the next pass while it still runs.
                post(new RequestLayoutRunnable(HorizontalListView.this));
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Only rows that overlap the visible width are children, so a hit is always a
                    // row on screen.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // Every child added in onLayout carries this position tag, so it maps the
                        // child back to its adapter row.
                        int position = (Integer) child.getTag(R.id.horizontal_list_position);
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                // The tap fell in empty space past the last row, so no item is clicked.
                return false;
            }
        });
        setOnTouchListener(new HorizontalListViewTouchListener(this));
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Detaches from the old adapter so its changes no longer reach this view.
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // A new adapter starts at the first row with no fling running and no old children.
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // Always null; the view keeps no selected row.
        return null;
    }

    /** Scrolls so that the row at position is the first one shown. */
    @Override
    public void setSelection(int position) {
        int x = 0;
        // Sums the widths of the rows before position, measuring a fresh view for each; a position
        // past the end stops at the count, and scrollTo then clamps. Example: rows 80, 120 and 100
        // wide with position 2 give x = 200.
        for (int i = 0; adapter != null && i < Math.min(position, adapter.getCount()); i++) {
            x += measureRow(adapter.getView(i, null, this));
        }
        scrollTo(x);
    }

    void markDataChanged() {
        dataChanged = true;
    }

    void resetNotifiedState() {
        notified = false;
    }

    /** Keeps the scroll position inside the rows the adapter now has. */
    void sync() {
        // Drops the old limit so the next layout pass recomputes it for the new rows; until then
        // only 0 bounds scrolling.
        maxX = Integer.MAX_VALUE;
        notified = true;
    }

    void reset() {
        // Back to the first row with no fling; the children removed here are rebuilt by the next
        // layout pass.
        scrollX = 0;
        maxX = Integer.MAX_VALUE;
        scroller.forceFinished(true);
        removeAllViewsInLayout();
    }

    private void scrollTo(int x) {
        // Example: with maxX 400, x 450 gives 400 and x -20 gives 0.
        scrollX = Math.max(0, Math.min(x, maxX));
        requestLayout();
    }

    private int measureRow(View child) {
        // Width is left unconstrained so a row takes its natural width, and height is capped at
        // the view's own height.
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        return child.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // computeScrollOffset returns true while a fling runs; this pass takes its current x, and
        // the posted request drives the next frame.
        if (scroller.computeScrollOffset()) {
            scrollX = Math.max(0, Math.min(scroller.getCurrX(), maxX));
            post(new RequestLayoutRunnable(this));
        }
        // Every child is discarded and rebuilt each pass from getView(i, null, this), so rows
        // never get a recycled view.
        removeAllViewsInLayout();
        dataChanged = false;
        if (adapter == null) {
            return;
        }
        int x = 0;
        int width = right - left;
        int count = adapter.getCount();
        // Walks every row, even those off screen, because the total width is needed for maxX; the
        // cost grows with the adapter's size.
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, null, this);
            int childWidth = measureRow(child);
            int childLeft = x - scrollX;
            // Keeps rows that overlap 0..width. Example: width 300 and scrollX 100: a row at x 0
            // that is 80 wide spans -100..-20 and is skipped, while a row at x 80 that is 120 wide
            // spans -20..100 and is added.
            if (childLeft + childWidth > 0 && childLeft < width) {
                child.setTag(R.id.horizontal_list_position, i);
                addViewInLayout(child, -1, generateDefaultLayoutParams(), true);
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
            }
            x += childWidth;
        }
        // Example: rows totalling 500 px in a 300 px view give maxX 200; rows narrower than the
        // view give 0.
        maxX = Math.max(0, x - width);
        // When the rows have shrunk, the offset is pulled back to the end and another pass is
        // posted, because the children just placed used the old offset.
        if (scrollX > maxX) {
            scrollX = maxX;
            post(new RequestLayoutRunnable(this));
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Rows wrap their width and fill the view's height.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }
}
