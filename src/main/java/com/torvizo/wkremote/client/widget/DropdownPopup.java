/*
 * Lays out adapter rows in a PopupWindow below an anchor, with an optional hint view and a pointer
 * image header aimed at the anchor's centre. show() serves both as the first display and as the
 * refresh path. The first call builds the list, its animations and the content view; later calls
 * reuse them. Every call measures the rows against the space above or below the anchor, then
 * either updates the showing window or shows it as a dropdown. dismiss() tears the content down so
 * the next show() rebuilds it, and the touch, scroll and data listeners re-run show() through
 * runnables on one shared Handler.
 */
package com.torvizo.wkremote.client.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.FileUtil;

import java.util.Locale;

public final class DropdownPopup {
    private static final String TAG = "WKListPopupWindow";
    /**
     * The list view is created with this value negated, so a non-modal popup gets a list that
     * claims focus and forced touch mode.
     */
    public boolean modal;
    /**
     * When false, show() overwrites verticalOffset with the negative top background padding.
     */
    public boolean overlapAnchor;
    public View anchorView;
    public int verticalOffset;
    public ListAdapter adapter;
    public DataSetObserver dataSetObserver;
    public DropDownListView listView;
    public AdapterView.OnItemClickListener itemClickListener;
    public PopupWindow popup;
    public Rect backgroundPadding;
    public int width;
    Handler handler;
    /**
     * ShowListRunnable gives up once the list has more visible children than this; the default
     * Integer.MAX_VALUE means that limit is never reached.
     */
    int maxListChildCount;
    final ShowListRunnable showListRunnable;
    private Context context;
    private View hintView;
    private int hintPosition;
    /**
     * Reused scratch arrays for the anchor's window and screen coordinates when the pointer is
     * placed.
     */
    private int[] windowLocation, screenLocation;
    private int horizontalOffset;
    private Drawable listSelector;
    private final TouchListener touchListener;
    /**
     * Both flags start false, so the window receives outside touches. The force flag also makes
     * show() skip measuring rows and take all the available height.
     */
    private boolean forceIgnoreOutsideTouch;
    private boolean ignoreOutsideTouch;
    private ImageView pointerView;
    private final LayoutRunnable layoutRunnable;
    private Runnable showRunnable;
    private AdapterView.OnItemSelectedListener itemSelectedListener;
    private int height;
    private final ScrollListener scrollListener;

    /**
     * Width and height start as WRAP_CONTENT. The popup uses the popupMenuStyle attribute, a
     * transparent background and input method mode 1; ShowListRunnable later switches the mode to
     * 2.
     */
    public DropdownPopup(Context context) {
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        forceIgnoreOutsideTouch = false;
        ignoreOutsideTouch = false;
        maxListChildCount = Integer.MAX_VALUE;
        hintPosition = 0;
        backgroundPadding = new Rect();
        showListRunnable = new ShowListRunnable();
        touchListener = new TouchListener();
        scrollListener = new ScrollListener();
        layoutRunnable = new LayoutRunnable();
        handler = new Handler();
        windowLocation = new int[2];
        screenLocation = new int[2];
        this.context = context;
        popup = new PopupWindow(context, null, R.attr.popupMenuStyle);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setInputMethodMode(1);
        Locale locale = this.context.getResources().getConfiguration().locale;
    }

    public final void show() {
        int height;
        // The first call, or the first after dismiss(), builds the list and content view. Later
        // calls only reread the hint height from its last measurement.
        if (listView == null) {
            final Context localContext = context;
            this.showRunnable = new ShowWhenAttachedRunnable(this);
            // The list gets !modal as its own flag, which turns on its focus overrides for
            // non-modal popups.
            this.listView = new DropDownListView(localContext, !modal);
            if (this.listSelector != null) {
                this.listView.setSelector(this.listSelector);
            }
            pointerView = new ImageView(context);
            pointerView.setImageResource(R.drawable.dropdown_list_pointer);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            pointerView.setLayoutParams(params);
            // The pointer image is a non-dividing list header unless
            // FileUtil.hidesDropdownPointer() says to hide it.
            if (!FileUtil.hidesDropdownPointer()) {
                listView.addHeaderView(pointerView);
            }
            listView.setHeaderDividersEnabled(false);
            listView.setAdapter(this.adapter);
            this.listView.setOnItemClickListener(itemClickListener);
            this.listView.setFocusable(true);
            this.listView.setClipChildren(false);
            this.listView.setFocusableInTouchMode(true);
            this.listView.setDividerHeight(-1);
            this.listView.setVerticalScrollBarEnabled(false);
            // Each row fades in and slides down from one row height above over 100 ms, and each
            // row starts half a duration after the one before.
            AnimationSet set = new AnimationSet(true);
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(100);
            set.addAnimation(animation);
            int type = Animation.RELATIVE_TO_SELF;
            animation = new TranslateAnimation(type, 0.0f, type, 0,
                    type, -1.0f, type, 0);
            animation.setDuration(100);
            set.addAnimation(animation);
            LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
            listView.setLayoutAnimation(controller);
            // A custom itemSelectedListener replaces ItemSelectionListener, and then
            // layoutRequested is no longer cleared when a row is selected.
            this.listView.setOnItemSelectedListener(new ItemSelectionListener(this));
            this.listView.setOnScrollListener(scrollListener);
            if (this.itemSelectedListener != null) {
                this.listView.setOnItemSelectedListener(this.itemSelectedListener);
            }
            DropDownListView listView = this.listView;
            View hintView = this.hintView;
            View view = listView;
            height = 0;
            // With a hint, a vertical LinearLayout becomes the content. Position 0 puts the hint
            // above the list and 1 below it, with the list taking the leftover height through
            // weight 1. Any other value logs an error and adds neither view.
            if (hintView != null) {
                final LinearLayout hintContainer = new LinearLayout(localContext);
                view = hintContainer;
                hintContainer.setOrientation(LinearLayout.VERTICAL);
                final LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
                switch (hintPosition) {
                    case 1: {
                        hintContainer.addView(listView, hintParams);
                        hintContainer.addView(hintView);
                        break;
                    }
                    case 0: {
                        hintContainer.addView(hintView);
                        hintContainer.addView(listView, hintParams);
                        break;
                    }
                    default: {
                        Log.e(TAG, "Invalid hint position " + hintPosition);
                        break;
                    }
                }
                // The hint width is bounded by this.width, and a height spec of 0 is UNSPECIFIED
                // with size 0. Its height plus vertical margins is reserved out of the list's
                // space.
                hintView.measure(View.MeasureSpec
                        .makeMeasureSpec(this.width, View.MeasureSpec.AT_MOST), 0);
                final LinearLayout.LayoutParams hiderLp = (LinearLayout.LayoutParams) hintView
                        .getLayoutParams();
                height = hintView.getMeasuredHeight() + hiderLp.topMargin + hiderLp.bottomMargin;
            }
            popup.setContentView(view);
        } else {
            // Reuses the hint's earlier measurement, so a changed hint size is not picked up until
            // the list is rebuilt.
            popup.getContentView();
            final View hintView = this.hintView;
            height = 0;
            if (hintView != null) {
                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hintView
                        .getLayoutParams();
                height = hintView.getMeasuredHeight() + layoutParams.topMargin
                        + layoutParams.bottomMargin;
            }
        }
        final Drawable bkg = popup.getBackground();
        int n;
        int heightPixels;
        // Records the background padding in backgroundPadding and keeps its vertical sum as n.
        // With the constructor's transparent ColorDrawable all padding is 0, so verticalOffset
        // becomes 0 unless overlapAnchor is set.
        if (bkg != null) {
            bkg.getPadding(backgroundPadding);
            n = backgroundPadding.top + backgroundPadding.bottom;
            if (!overlapAnchor) {
                verticalOffset = -backgroundPadding.top;
            }
        } else {
            backgroundPadding.setEmpty();
            n = 0;
        }
        // Mode 2 measures against the full display height instead of the visible frame's bottom,
        // which excludes areas covered by system windows such as a soft keyboard.
        final boolean b = popup.getInputMethodMode() == 2;
        final View anchorView = this.anchorView;
        final int verticalOffset = this.verticalOffset;
        final Rect rect = new Rect();
        anchorView.getWindowVisibleDisplayFrame(rect);
        if (b) {
            heightPixels = anchorView.getContext().getResources().getDisplayMetrics().heightPixels;
        } else {
            heightPixels = rect.bottom;
        }
        final int[] array = new int[2];
        anchorView.getLocationOnScreen(array);
        // Takes the larger of the space below and above the anchor. For a screen height of 1920,
        // an anchor at y 300 with height 100, an offset of -10 and a frame top of 60: below =
        // 1920-400+10 = 1530 and above = 300-60-10 = 230, so 1530 is used.
        final int maxAvailableHeight = Math.max(heightPixels - (array[1] + anchorView.getHeight())
                - verticalOffset, array[1] - rect.top + verticalOffset);
        final Drawable background2 = popup.getBackground();
        int n2 = maxAvailableHeight;
        // The background's vertical padding is taken off, since the rows must fit inside it.
        if (background2 != null) {
            background2.getPadding(backgroundPadding);
            n2 = maxAvailableHeight - (backgroundPadding.top + backgroundPadding.bottom);
        }
        int contentHeight;
        // Rows are measured only when outside touches are not force-ignored and the height is not
        // MATCH_PARENT; otherwise the popup takes all the available height plus padding.
        if ((!forceIgnoreOutsideTouch && this.height != ViewGroup.LayoutParams.MATCH_PARENT)) {
            int widthSpec;
            // WRAP_CONTENT lets rows measure up to the screen width minus side padding,
            // MATCH_PARENT forces that width, and an explicit width is used exactly.
            switch (this.width) {
                case ViewGroup.LayoutParams.WRAP_CONTENT:
                    widthSpec = this.context.getResources().getDisplayMetrics()
                            .widthPixels - (backgroundPadding.left + backgroundPadding.right);
                    widthSpec =
                            View.MeasureSpec.makeMeasureSpec(widthSpec, View.MeasureSpec.AT_MOST);
                    break;
                case ViewGroup.LayoutParams.MATCH_PARENT:
                    widthSpec = this.context.getResources().getDisplayMetrics()
                            .widthPixels - (backgroundPadding.left + backgroundPadding.right);
                    widthSpec =
                            View.MeasureSpec.makeMeasureSpec(widthSpec, View.MeasureSpec.EXACTLY);
                    break;
                default:
                    widthSpec = View.MeasureSpec.makeMeasureSpec(this.width, View.MeasureSpec.EXACTLY);
                    break;
            }
            // The list may use only the space left after the hint. Padding is added only when the
            // rows have height: 300 px of rows, padding 20 and hint 40 give 360, while empty rows
            // give just the hint's 40.
            final int measureContentHeight = this.listView
                    .measureContentHeight(widthSpec, n2 - height);
            contentHeight =
                    measureContentHeight + (((measureContentHeight > 0) ? (n + height) : height));
        } else {
            // Available height plus padding; the padding is added back because n2 had it removed.
            contentHeight = n2 + n;
        }
        int extraSpace;
        // Room for the pointer is added to the window height: 16 dp when the pointer is hidden,
        // otherwise the pointer drawable's intrinsic height, or 0 when there is no drawable.
        if (FileUtil.hidesDropdownPointer()) {
            extraSpace = FileUtil.dpToPx(this.context, 16.0F);
        } else {
            extraSpace = 0;
            if (pointerView != null) {
                Drawable drawable = pointerView.getDrawable();
                if (drawable != null) {
                    extraSpace = drawable.getIntrinsicHeight();
                }
            }
        }
        final int n3 = contentHeight + extraSpace;
        final boolean inputMethodNeeded = isInputMethodNeeded();
        // Already showing: sizes are resolved to concrete values and passed to update, so the
        // window moves and resizes in place. A WRAP_CONTENT width follows the anchor's width, not
        // the measured rows.
        if (popup.isShowing()) {
            int width;
            if (this.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (this.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                width = anchorView.getWidth();
            } else {
                width = this.width;
            }
            int contentHeight2;
            // With a MATCH_PARENT height, the window layout mode keeps width MATCH_PARENT only
            // when this.width is MATCH_PARENT. The height fills the screen, except in input method
            // mode 2, where the computed height n3 is used.
            if (this.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                if (inputMethodNeeded) {
                    contentHeight2 = n3;
                } else {
                    contentHeight2 = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                if (inputMethodNeeded) {
                    int width2;
                    if (this.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                        width2 = ViewGroup.LayoutParams.MATCH_PARENT;
                    } else {
                        width2 = 0;
                    }
                    popup.setWindowLayoutMode(width2, 0);
                } else {
                    int width3;
                    if (this.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                        width3 = ViewGroup.LayoutParams.MATCH_PARENT;
                    } else {
                        width3 = 0;
                    }
                    popup.setWindowLayoutMode(width3, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            } else if (this.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                contentHeight2 = n3;
            } else {
                contentHeight2 = this.height;
            }
            popup.setOutsideTouchable(!ignoreOutsideTouch && !forceIgnoreOutsideTouch);
            popup.update(anchorView, horizontalOffset,
                    verticalOffset, width, contentHeight2);
        } else {
            // First display: explicit sizes go through setWidth and setHeight with layout mode 0,
            // so those sizes apply. WRAP_CONTENT resolves to the anchor's width and to the
            // measured height n3.
            int width4;
            int height2;
            if (this.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                width4 = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (this.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                popup.setWidth(anchorView.getWidth());
                width4 = 0;
            } else {
                popup.setWidth(this.width);
                width4 = 0;
            }
            if (this.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                height2 = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (this.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                popup.setHeight(n3);
                height2 = 0;
            } else {
                popup.setHeight(this.height);
                height2 = 0;
            }
            popup.setWindowLayoutMode(width4, height2);
            popup.setOutsideTouchable(!ignoreOutsideTouch && !forceIgnoreOutsideTouch);
            // The interceptor arms ShowListRunnable on presses inside the window.
            popup.setTouchInterceptor(touchListener);
            popup.showAsDropDown(anchorView, horizontalOffset, verticalOffset);
            // INVALID_POSITION leaves no row selected when the popup opens.
            this.listView.setSelection(AdapterView.INVALID_POSITION);
            if (!FileUtil.hidesDropdownPointer()) {
                // Keep the pointer under the anchor's centre when the popup is pushed back into the visible frame.
                final View anchor = this.anchorView;
                final int width5 = this.width;
                final int width6 = anchor.getWidth();
                anchor.getLocationInWindow(windowLocation);
                int n4 = windowLocation[0];
                anchor.getLocationOnScreen(screenLocation);
                final Rect windowVisibleDisplayFrame = new Rect();
                anchor.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                // If the popup would run past the frame's right edge, it is shifted left and the
                // pointer moves right by the same amount. With a frame of 0..1080, an anchor at x
                // 900 and 100 px wide, and a width of 300: the overflow is 120, the pointer offset
                // is 50+120 = 170, and the popup starts at 780, so the pointer sits at 950, the
                // anchor's centre.
                int n5 = windowVisibleDisplayFrame.right - windowVisibleDisplayFrame.left;
                final int leftTopStart = width5 + n4;
                int n6 = width6 / 2;
                if (leftTopStart > n5) {
                    n4 -= leftTopStart - n5;
                    n6 += leftTopStart - n5;
                }
                // If the anchor starts left of the visible frame, the pointer moves left by that
                // gap.
                if (n4 < windowVisibleDisplayFrame.left) {
                    n6 -= windowVisibleDisplayFrame.left - n4;
                }
                int intrinsicWidth = 0;
                if (pointerView.getDrawable() != null) {
                    intrinsicWidth = pointerView.getDrawable().getIntrinsicWidth() / 2;
                }
                // The left padding centres the pointer drawable on offset n6: with n6 = 170 and a
                // 20 px drawable, the padding is 160.
                pointerView.setPadding(n6 - intrinsicWidth, 0, 0, 0);
            }
            // A non-modal popup's list reports touch mode while layoutRequested is set, so it gets
            // a layout request here. Non-modal popups also post one more request to run after this
            // pass.
            if (!modal || this.listView.isInTouchMode()) {
                requestListLayout();
            }
            if (!modal) {
                handler.post(layoutRunnable);
            }
        }
    }

    /**
     * Removing the hint from its wrapper lets a later show() add it to a new container. Nulling
     * listView makes that show() rebuild everything. The pending ShowListRunnable is removed so a
     * held press cannot re-show the dismissed popup.
     */
    public final void dismiss() {
        popup.dismiss();
        if (hintView != null) {
            final ViewParent parent = hintView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(hintView);
            }
        }
        popup.setContentView(null);
        listView = null;
        handler.removeCallbacks(showListRunnable);
    }

    /**
     * layoutRequested is read by DropDownListView.isInTouchMode and cleared by
     * ItemSelectionListener once a real row is selected.
     */
    public final void requestListLayout() {
        final DropDownListView listView = this.listView;
        if (listView != null) {
            listView.layoutRequested = true;
            listView.requestLayout();
        }
    }

    /**
     * True only for input method mode 2, which ShowListRunnable sets; ScrollListener and show()
     * branch on it.
     */
    public final boolean isInputMethodNeeded() {
        return popup.getInputMethodMode() == 2;
    }

    /**
     * When its flag is set, the list claims window focus and focus, and it claims touch mode while
     * layoutRequested holds. The cache colour hint is cleared.
     */
    @SuppressLint("ViewConstructor")
    public static final class DropDownListView extends ListView {
        boolean layoutRequested;
        private boolean modal;

        public DropDownListView(Context context, boolean modal) {
            super(context, null, R.attr.dropDownListViewStyle);
            this.modal = modal;
            setCacheColorHint(0);
        }

        @Override
        public final boolean isInTouchMode() {
            return (modal && layoutRequested) || super.isInTouchMode();
        }

        @Override
        public final boolean hasWindowFocus() {
            return modal || super.hasWindowFocus();
        }

        @Override
        public final boolean isFocused() {
            return modal || super.isFocused();
        }

        @Override
        public final boolean hasFocus() {
            return modal || super.hasFocus();
        }

        // Sums the measured item heights, stopping once maxHeight is reached.
        final int measureContentHeight(int widthMeasureSpec, int maxHeight) {
            int listPaddingTop = getListPaddingTop();
            int listPaddingBottom = getListPaddingBottom();
            int listPaddingLeft = getListPaddingLeft();
            int listPaddingRight = getListPaddingRight();
            int dividerHeight = getDividerHeight();
            Drawable divider = getDivider();
            final ListAdapter adapter = getAdapter();
            // Without an adapter only the vertical padding counts.
            if (adapter == null) {
                return listPaddingTop + listPaddingBottom;
            }
            int n = listPaddingBottom + listPaddingTop;
            // A divider counts only when it has a drawable and a positive height.
            if (dividerHeight <= 0 || divider == null) {
                dividerHeight = 0;
            }
            final int count = adapter.getCount();
            int viewType = 0;
            View view = null;
            for (int i = 0; i < count; ++i) {
                final int itemViewType = adapter.getItemViewType(i);
                // A convert view is reused only among rows of the same view type, so getView
                // receives either null or a view of the matching type.
                if (itemViewType != viewType) {
                    viewType = itemViewType;
                    view = null;
                }
                view = adapter.getView(i, view, this);
                int childHeight = view.getLayoutParams().height;
                // A positive layout height is measured exactly; WRAP_CONTENT, MATCH_PARENT or 0
                // measure unbounded.
                view.measure(widthMeasureSpec, childHeight > 0
                        ? View.MeasureSpec.makeMeasureSpec(childHeight, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                if (i > 0) {
                    n += dividerHeight;
                }
                n += view.getMeasuredHeight();
                // Stops at the cap. With padding 8+8, rows of 48, a divider of 1 and a maxHeight
                // of 120, the sums are 64, then 113, then 162 ≥ 120, so 120 is returned.
                if (n >= maxHeight) {
                    return maxHeight;
                }
            }
            return n;
        }
    }

    private final class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public final void onScroll(AbsListView absListView, int n, int n2, int n3) {
        }

        @Override
        public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // When a drag starts, the delayed ShowListRunnable is replaced by an immediate run.
            // This is skipped if mode 2 already applies or there is no content.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL &&
                    !isInputMethodNeeded() && popup.getContentView() != null) {
                handler.removeCallbacks(showListRunnable);
                showListRunnable.run();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private final class TouchListener implements View.OnTouchListener {

        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            // Action 0 is ACTION_DOWN and 1 is ACTION_UP. A press inside the window's bounds
            // schedules ShowListRunnable after 250 ms, and a release cancels it. Returning false
            // leaves the event to the window.
            int action = motionEvent.getAction();
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            if (action == 0 && DropdownPopup.this.popup != null &&
                    DropdownPopup.this.popup.isShowing() && x >= 0 &&
                    x < DropdownPopup.this.popup.getWidth() && y >= 0 &&
                    y < DropdownPopup.this.popup.getHeight()) {
                DropdownPopup.this.handler.postDelayed(DropdownPopup.this.showListRunnable, 250L);
            } else if (action == 1) {
                DropdownPopup.this.handler.removeCallbacks(DropdownPopup.this.showListRunnable);
            }
            return false;
        }
    }

    private final class ShowListRunnable implements Runnable {

        @Override
        public final void run() {
            // Does nothing without a list, when every item already has a child view, or when the
            // visible children exceed maxListChildCount. Otherwise it switches to mode 2 and
            // re-shows, now measuring against the full display height.
            if (DropdownPopup.this.listView == null ||
                    DropdownPopup.this.listView.getCount() <= DropdownPopup.this.listView
                            .getChildCount() ||
                    DropdownPopup.this.listView.getChildCount() > DropdownPopup.this
                            .maxListChildCount) {
                return;
            }
            DropdownPopup.this.popup.setInputMethodMode(2);
            DropdownPopup.this.show();
        }
    }

    /**
     * Posted by show() for non-modal popups, so the list gets another layout request after the
     * current pass.
     */
    private final class LayoutRunnable implements Runnable {

        @Override
        public final void run() {
            DropdownPopup.this.requestListLayout();
        }
    }

    /**
     * Re-runs show() when the data changes while the popup is showing, so the size follows the
     * rows, and dismisses the popup when the data is invalidated.
     */
    public final class AdapterDataObserver extends DataSetObserver {

        @Override
        public final void onChanged() {
            if (popup.isShowing()) {
                DropdownPopup.this.show();
            }
        }

        @Override
        public final void onInvalidated() {
            dismiss();
        }
    }
}
