/*
 * Flow layout that places children left to right and wraps to a new line when the next child, with
 * its margins, would exceed the content width. onMeasure sums the widest line and the line heights
 * to size the view, counting at most maxLines lines when maxLines is non-zero. onLayout repeats
 * the same wrapping to fill parallel lists of line views, heights and x offsets. It then positions
 * each line by the container's gravity and each child by its own vertical gravity, and lays out
 * lines beyond maxLines with zero size.
 */
package com.torvizo.wkremote.client.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.torvizo.wkremote.client.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AutoSwitchLineLayout extends ViewGroup {
    /**
     * Rebuilt on each onLayout; entry i of these three lists gives the children, height and
     * starting x of line i.
     */
    private final List<List<View>> lineViews = new ArrayList<>();
    private final List<Integer> lineHeights = new ArrayList<>();
    private final List<Integer> lineOffsets = new ArrayList<>();
    /**
     * Default is start (left before API 14) and top; setGravity fills in the same defaults for any
     * missing axis.
     */
    private int gravity = (isRtlSupported() ? Gravity.START : Gravity.LEFT) | Gravity.TOP;
    /**
     * 0 means no line limit.
     */
    private int maxLines = 0;

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // -1 is MATCH_PARENT for both width and height.
        return new AutoSwitchLayoutParams(-1, -1);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new AutoSwitchLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new AutoSwitchLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // The casts to AutoSwitchLayoutParams in onMeasure and onLayout depend on this check;
        // other params are converted through generateLayoutParams(LayoutParams).
        return p instanceof AutoSwitchLayoutParams;
    }

    public AutoSwitchLineLayout(Context context) {
        super(context);
    }

    public AutoSwitchLineLayout(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public AutoSwitchLineLayout(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        TypedArray a = context.obtainStyledAttributes(set, R.styleable.FlowLayout,
                defStyle, 0);
        try {
            // The first attribute of the FlowLayout styleable gives the container gravity; values
            // of 0 or less, including the -1 used when it is absent, keep the default.
            int layoutGravity = a.getInt(0, -1);
            if (layoutGravity > 0) {
                setGravity(layoutGravity);
            }
        } finally {
            a.recycle();
        }
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Widths include child margins. Example with 300 content width and children 120, 120 and
        // 100 wide: the first two share a line of 240, and the third would reach 340, so width
        // becomes 240, the first line's height is added and a new line of 100 starts. As the last
        // item it closes that line too, giving width 240 plus padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int height = getPaddingTop() + getPaddingBottom();
        int width = 0;
        int lineWidth = 0;
        int lineHeight = 0;

        int lines = 0;
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            boolean lastItem = index == childCount - 1;

            // A gone child takes no space, but if it is last it still closes the open line so that
            // line's height is counted.
            if (child.getVisibility() == GONE) {
                if (lastItem) {
                    width = Math.max(width, lineWidth);
                    // lines++ compares the old count, so with maxLines 2 the first two closed
                    // lines add height and later ones do not; with maxLines 0 the count is not
                    // advanced.
                    if (maxLines == 0 || lines++ < maxLines) {
                        height += lineHeight;
                    }
                }
                continue;
            }

            // The child.measure call below replaces this measurement, so the final size follows
            // the specs built from lp.
            measureChildWithMargins(child, widthMeasureSpec, lineWidth, heightMeasureSpec, height);

            AutoSwitchLayoutParams lp = (AutoSwitchLayoutParams) child.getLayoutParams();

            int childWidthMode;
            int childWidthSize;
            // MATCH_PARENT fills the content width minus margins, a fixed width is used exactly,
            // and WRAP_CONTENT may take up to the full content width.
            if (lp.width == LayoutParams.MATCH_PARENT) {
                childWidthMode = MeasureSpec.EXACTLY;
                childWidthSize = widthSize - (lp.leftMargin + lp.rightMargin);
            } else if (lp.width >= 0) {
                childWidthMode = MeasureSpec.EXACTLY;
                childWidthSize = lp.width;
            } else {
                childWidthMode = MeasureSpec.AT_MOST;
                childWidthSize = widthSize;
            }

            int childHeightMode;
            int childHeightSize;
            if (lp.height >= 0) {
                childHeightMode = MeasureSpec.EXACTLY;
                childHeightSize = lp.height;
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightMode = MeasureSpec.UNSPECIFIED;
                childHeightSize = 0;
            } else {
                childHeightMode = MeasureSpec.AT_MOST;
                childHeightSize = heightSize;
            }
            child.measure(MeasureSpec.makeMeasureSpec(childWidthSize, childWidthMode),
                    MeasureSpec.makeMeasureSpec(childHeightSize, childHeightMode));

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // Wrapping closes the current line: its width may raise the widest-line total, its
            // height is added, and this child starts the next line.
            if ((lineWidth + childWidth) > widthSize) {
                width = Math.max(width, lineWidth);
                lineWidth = childWidth;

                if (maxLines == 0 || lines++ < maxLines) {
                    height += lineHeight;
                }
                lineHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }

            if (lastItem) {
                width = Math.max(width, lineWidth);
                if (maxLines == 0 || lines++ < maxLines) {
                    height += lineHeight;
                }
            }
        }
        width += getPaddingLeft() + getPaddingRight();

        // In EXACTLY mode the computed widthSize and heightSize are used; otherwise the widest
        // line plus horizontal padding and the summed line heights plus vertical padding.
        setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? widthSize : width,
                (heightMode == MeasureSpec.EXACTLY) ? heightSize : height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The lists are cleared first because onLayout can run many times, and stale entries would
        // misplace children.
        lineViews.clear();
        lineHeights.clear();
        lineOffsets.clear();

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight();

        int linesTall = getPaddingTop();
        List<View> lineViews = new ArrayList<>();
        float xFraction = 0;
        // START and END carry the LEFT and RIGHT bits, so under this mask they act as left and
        // right. Example: width 300, a line of 240 and CENTER_HORIZONTAL give an offset of 30 plus
        // left padding.
        switch (this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                xFraction = 0;
                break;
            case Gravity.CENTER_HORIZONTAL:
                xFraction = .5f;
                break;
            case Gravity.RIGHT:
                xFraction = 1;
                break;
        }

        int lineWidth = 0;
        int lineHeight = 0;
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (child.getVisibility() == GONE) {
                continue;
            }
            AutoSwitchLayoutParams lp = (AutoSwitchLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Wrapping uses the width minus padding, as in onMeasure.
            if ((lineWidth + childWidth) > width) {
                // Closing a line records its height, its children and its x offset, which is the
                // leftover width times the horizontal fraction plus left padding.
                this.lineHeights.add(lineHeight);
                this.lineViews.add(lineViews);
                this.lineOffsets.add((int) ((width - lineWidth) * xFraction) + getPaddingLeft());

                linesTall += lineHeight;
                lineHeight = 0;
                lineWidth = 0;
                lineViews = new ArrayList<>();
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            lineViews.add(child);
        }
        // The last open line is recorded even with no visible children, so numLines is at least 1.
        this.lineHeights.add(lineHeight);
        this.lineViews.add(lineViews);
        this.lineOffsets.add((int) (xFraction * (width - lineWidth)) + getPaddingLeft());

        linesTall += lineHeight;
        xFraction = 0;
        // xFraction is reused for the vertical fraction, which places the whole block of lines
        // inside the view height.
        switch (this.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                xFraction = 0;
                break;
            case Gravity.CENTER_VERTICAL:
                xFraction = .5f;
                break;
            case Gravity.BOTTOM:
                xFraction = 1;
                break;
        }
        // linesTall counts top padding and every line, including those hidden by maxLines.
        // Example: height 400 and linesTall 200 give offsetY 200 for BOTTOM and 100 for
        // CENTER_VERTICAL.
        int offsetY = (int) (xFraction * (height - linesTall));

        int numLines = this.lineViews.size();
        int top = getPaddingTop();
        for (int line = 0; line < numLines; line++) {
            // Lines past maxLines are not shown; their children are laid out with zero size.
            if (maxLines != 0 && line >= maxLines) {
                for (View child : this.lineViews.get(line)) {
                    child.layout(0, 0, 0, 0);
                }
                continue;
            }
            lineHeight = this.lineHeights.get(line);
            lineViews = this.lineViews.get(line);
            int lineOffsetX = this.lineOffsets.get(line);

            for (View child : lineViews) {
                if (child.getVisibility() == GONE) {
                    continue;
                }
                AutoSwitchLayoutParams lp = (AutoSwitchLayoutParams) child.getLayoutParams();

                // Children with MATCH_PARENT height are measured again with an exact height of the
                // line height minus vertical margins, so they stretch to the tallest child in the
                // line.
                if (lp.height == LayoutParams.MATCH_PARENT) {
                    // width uses the content width, as in onMeasure
                    int childWidthMode;
                    int childWidthSize;
                    if (lp.width == LayoutParams.MATCH_PARENT) {
                        childWidthMode = MeasureSpec.EXACTLY;
                        childWidthSize = width - (lp.leftMargin + lp.rightMargin);
                    } else if (lp.width >= 0) {
                        childWidthMode = MeasureSpec.EXACTLY;
                        childWidthSize = lp.width;
                    } else {
                        childWidthMode = MeasureSpec.AT_MOST;
                        childWidthSize = width;
                    }
                    child.measure(MeasureSpec.makeMeasureSpec(childWidthSize, childWidthMode),
                            MeasureSpec.makeMeasureSpec(lineHeight - lp.topMargin - lp.bottomMargin,
                                    MeasureSpec.EXACTLY));
                }

                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                int extraChildVerticalGravityOffset = 0;
                if (Gravity.isVertical(lp.gravity)) {
                    switch (lp.gravity) {
                        case Gravity.CENTER:
                        case Gravity.CENTER_VERTICAL:
                            extraChildVerticalGravityOffset = (lineHeight - childHeight -
                                    lp.topMargin - lp.bottomMargin) / 2;
                            break;
                        case Gravity.BOTTOM:
                            extraChildVerticalGravityOffset = lineHeight - childHeight -
                                    lp.topMargin - lp.bottomMargin;
                            break;
                    }
                }

                // Each child sits at the running x offset plus its left margin, and at the line
                // top plus its top margin, its gravity offset and the block offset offsetY.
                child.layout(lineOffsetX + lp.leftMargin,
                        top + lp.topMargin + extraChildVerticalGravityOffset + offsetY,
                        lineOffsetX + lp.leftMargin + childWidth,
                        top + lp.topMargin + childHeight + extraChildVerticalGravityOffset + offsetY);

                // Advancing by both margins and the width keeps the spacing used when the line was
                // built.
                lineOffsetX += lp.leftMargin + childWidth + lp.rightMargin;
            }

            top += lineHeight;
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setGravity(int gravity) {
        // The comparison uses the raw argument, before missing axes are filled; a change calls
        // requestLayout so onLayout reads the new gravity.
        if (this.gravity != gravity) {
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= (isRtlSupported() ? Gravity.START : Gravity.LEFT);
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            this.gravity = gravity;
            requestLayout();
        }
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * Treats API 14 and later as able to use Gravity.START.
     */
    private static boolean isRtlSupported() {
        return Build.VERSION.SDK_INT >= 14;
    }

    public static final class AutoSwitchLayoutParams extends MarginLayoutParams {
        /**
         * -1 means no per-child gravity; otherwise the value comes from the first attribute of the
         * FlowLayout_Layout styleable.
         */
        public int gravity = -1;

        public AutoSwitchLayoutParams(int w, int h) {
            super(w, h);
        }

        public AutoSwitchLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);
            try {
                gravity = a.getInt(0, -1);
            } finally {
                a.recycle();
            }
        }

        public AutoSwitchLayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }
    }
}
