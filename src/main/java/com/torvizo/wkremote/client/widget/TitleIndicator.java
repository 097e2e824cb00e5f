/*
 * Draws a row of tab titles above a ViewPager, with a bar under the current tab that follows the
 * pager's scroll. Taps, focus changes and selectTab all go through setCurrentTab, which restyles
 * the old and new tab, hides the new tab's tips image and moves viewPager to match. onDraw places
 * the bar from currentTab and scrollOffset. viewPager must be assigned before a tab is selected,
 * and each tab child needs tab_title and tab_title_tips views. ScrolledTabInfo carries per-tab
 * data through a Parcel.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;

import java.util.List;

public class TitleIndicator extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * onClick expects tab ids of tabIdBase plus the tab index and subtracts it back, so id
     * tabIdBase + 2 selects tab 2.
     */
    private final int tabIdBase = 0xffff00;
    private Paint strokePaint;
    private Paint fillPaint;
    private Path indicatorPath = new Path();
    private int currentTab = 0;
    private boolean changeOnClick = true;
    private Context context;
    private int tabWidth = 0;
    /**
     * Held on the pager's scroll scale, where page n starts at n × (width + page margin); onDraw
     * turns it into the bar's shift.
     */
    int scrollOffset = 0;
    int pendingTab = 0;
    /**
     * Number of tabs that share the width. At 0 the bar spans the whole width and scrollOffset is
     * used unscaled.
     */
    int visibleTabCount = 0;
    List<ScrolledTabInfo> tabInfos;
    ViewPager viewPager;
    LayoutInflater inflater;
    float normalTextSize;
    private float selectedTextSize;
    ColorStateList textColors;
    private float indicatorThickness;
    private float indicatorGap;

    public TitleIndicator(Context context) {
        super(context);
        this.context = context;
        initPaints(4, 0xffffc445);
    }

    public TitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setOnFocusChangeListener(this);
        this.context = context;
        // Attributes are read by index: 6 is the bar colour, 2 the text colours, 3 and 4 the
        // normal and selected text sizes, 5 the bar thickness and 7 the bar gap. The selected size
        // falls back to the normal size.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleIndicator);
        int footerColor = a.getColor(6, 0xffffc445);
        textColors = a.getColorStateList(2);
        normalTextSize = a.getDimension(3, 0);
        selectedTextSize = a.getDimension(4, normalTextSize);
        indicatorThickness = a.getDimension(5, 4);
        indicatorGap = a.getDimension(7, 10);
        initPaints(indicatorThickness, footerColor);
        a.recycle();

    }

    /**
     * Both paints get the same colour, and onDraw fills the bar with fillPaint. The inflater is
     * fetched here, so context must be set before this call, as both constructors do.
     */
    private void initPaints(float indicatorThickness, int footerColor) {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setStrokeWidth(indicatorThickness);
        strokePaint.setColor(footerColor);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(footerColor);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float offset = 0.0f;
        if (visibleTabCount != 0) {
            tabWidth = getWidth() / visibleTabCount;

            // Integer arithmetic, truncated before it becomes a float. Example: width 600, 3 tabs,
            // margin 0, currentTab 1 and scrollOffset 900 give tabWidth 200 and offset (900 − 600)
            // / 3 = 100. The bar then spans 300 to 500, halfway toward tab 2.
            offset = (scrollOffset - currentTab * (getWidth() + viewPager.getPageMargin())) / visibleTabCount;
        } else {
            tabWidth = getWidth();
            offset = scrollOffset;
        }

        Path indicatorPath = this.indicatorPath;
        indicatorPath.rewind();
        float left = 0 + currentTab * tabWidth;
        float right = left + tabWidth;
        left += offset;
        right += offset;
        left -= 0;
        right -= 0;
        // The bar is indicatorGap tall and sits above a strip of indicatorThickness at the bottom,
        // moved down 1 px. Height 48, thickness 4 and gap 10 give rows 35 to 45.
        float top = getHeight() - indicatorThickness - indicatorGap;
        float bottom = getHeight() - indicatorThickness;
        indicatorPath.moveTo(left, top + 1);
        indicatorPath.lineTo(right, top + 1);
        indicatorPath.lineTo(right, bottom + 1);
        indicatorPath.lineTo(left, bottom + 1);
        indicatorPath.close();

        canvas.drawPath(indicatorPath, fillPaint);
    }

    public final synchronized void selectTab(final int position) {
        if (currentTab != position) {
            setCurrentTab(position);
            invalidate();
        }
    }

    /**
     * Only records the index: there is no restyling, pager move or redraw. The next setCurrentTab
     * treats the child at this index as the old tab.
     */
    public void setDisplayedPage(final int position) {
        this.currentTab = position;
    }

    public void setChangeOnClick(boolean changeOnClick) {
        this.changeOnClick = changeOnClick;
    }

    public boolean getChangeOnClick() {
        return changeOnClick;
    }

    public void onClick(final View view) {
        int idx = view.getId() - tabIdBase;
        setCurrentTab(idx);
    }

    public int getTabCount() {
        return getChildCount();
    }

    public synchronized void setCurrentTab(int idx) {
        // Indexes outside 0 to tabCount − 1 are ignored, such as a click on a view whose id is not
        // based on tabIdBase.
        if (idx < 0 || idx >= getTabCount()) {
            return;
        }

        View lastChild = getChildAt(currentTab);
        lastChild.setSelected(false);
        updateTabStyle(lastChild, false);

        currentTab = idx;

        View tabChild = getChildAt(currentTab);
        tabChild.setSelected(true);
        updateTabStyle(tabChild, true);

        ImageView newTips = (ImageView) tabChild.findViewById(R.id.tab_title_tips);
        newTips.setVisibility(GONE);

        // Keeps the pager in step with the title row, which is why viewPager must be set before
        // any selection.
        viewPager.setCurrentItem(currentTab);
        invalidate();
    }

    private void updateTabStyle(View tabChild, boolean selected) {
        TextView tv = (TextView) tabChild.findViewById(R.id.tab_title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? selectedTextSize : normalTextSize);
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        // Focus on the row itself is handed to the current tab, and a child that gains focus
        // becomes the current tab. Losing focus does nothing.
        if (view == this && focused && getTabCount() > 0) {
            View titleItem = getChildAt(currentTab);
            titleItem.requestFocus();
        } else {
            if (focused) {
                int tabCount = getTabCount();
                for (int i = 0; i < tabCount; i++) {
                    View child = getChildAt(i);
                    if (child == view) {
                        setCurrentTab(i);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // When the row is laid out on a nonzero tab before any scroll, scrollOffset is set to that
        // page's pager position. For example, width 600, margin 0 and tab 2 give 1200, so onDraw's
        // offset is 0 and the bar sits under tab 2.
        if (scrollOffset == 0 && currentTab != 0) {
            scrollOffset = (getWidth() + viewPager.getPageMargin()) * currentTab;

        }
    }

    public static class ScrolledTabInfo implements Parcelable {
        private int index;
        int scrollX;

        public static final Parcelable.Creator<ScrolledTabInfo> CREATOR = new ScrolledTabInfoCreator();
        String title = null;
        public boolean selected = false;
        public Fragment fragment = null;
        public boolean enabled = false;

        private ScrolledTabInfo(int index, String title, Fragment fragment, byte unused) {
            this.title = title;
            this.index = index;
            this.scrollX = 0;
            this.fragment = fragment;
        }

        /**
         * Reads in the order writeToParcel writes: index, title, scrollX, then enabled as 1 or 0.
         * fragment and selected are not parcelled, so a restored object has a null fragment and
         * selected set to false.
         */
        public ScrolledTabInfo(final Parcel in) {
            index = in.readInt();
            title = in.readString();
            scrollX = in.readInt();
            enabled = (in.readInt() == 1);
        }

        public ScrolledTabInfo(int index, String title, Fragment fragment) {
            this(index, title, fragment, (byte) 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeInt(index);
            dest.writeString(title);
            dest.writeInt(scrollX);
            dest.writeInt(enabled ? 1 : 0);
        }
    }
}
