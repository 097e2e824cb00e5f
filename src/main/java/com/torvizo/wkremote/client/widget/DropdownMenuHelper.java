/*
 * Opens a list-backed dropdown menu under an anchor view and reports which row was chosen. show()
 * builds a fresh DropdownPopup each time, sizes it to the widest adapter row capped at maxWidth,
 * and registers a global layout listener on the anchor's view tree. That listener re-shows the
 * popup as the layout changes and closes it once the anchor is hidden. Row clicks go to the
 * callback, and a click or the menu key closes the popup, whose dismiss hook clears the popup
 * reference and unregisters the layout listener.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.torvizo.wkremote.client.R;

public final class DropdownMenuHelper implements View.OnKeyListener,
        ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

    public Context context;
    public BaseAdapter adapter;
    public int maxWidth;
    public View anchor;
    public DropdownPopup popup;
    public ViewGroup container;
    public ViewTreeObserver viewTreeObserver;
    public MenuPopupCallback callback;

    /**
     * maxWidth is half the screen width or the abc_config_prefDialogWidth dimension, whichever is
     * larger. On a 1080-pixel-wide screen with a 320-pixel dimension it becomes 540.
     */
    public DropdownMenuHelper(Context context, BaseAdapter adapter, View anchor) {
        this.context = context;
        Resources res = context.getResources();
        maxWidth = Math.max(res.getDisplayMetrics().widthPixels / 2,
                res.getDimensionPixelSize(R.dimen.abc_config_prefDialogWidth));
        this.anchor = anchor;
        this.adapter = adapter;
    }

    /**
     * Opens the menu under the anchor, as wide as its widest row up to maxWidth; a second call
     * while it is showing closes it.
     */
    public final void show() {
        if (isPopupShowing()) {
            dismissIfShowing();
            return;
        }
        // A new popup is built for each opening, so no list view or listener state carries over
        // from the previous one.
        popup = new DropdownPopup(context);
        popup.popup.setOnDismissListener(this);
        popup.itemClickListener = this;
        popup.adapter = adapter;
        popup.modal = true;
        popup.popup.setFocusable(true);
        // The layout listener is added once, while no observer is held yet.
        if (viewTreeObserver == null) {
            viewTreeObserver = anchor.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(this);
        }
        popup.anchorView = anchor;
        // Uses the widest row, capped at maxWidth: rows of 400 and 700 px with a maxWidth of 540
        // give 540.
        popup.width = Math.min(measureContentWidth(), maxWidth);
        popup.show();
        // Added after show() because show() creates the list view on first use.
        popup.listView.setOnKeyListener(this);
    }

    /**
     * Measures each row with an unspecified spec so its natural width wins. The previous row view
     * is reused as the convert view, with a lazily created FrameLayout as parent. An empty adapter
     * gives 0.
     */
    private int measureContentWidth() {
        int width = 0;
        View itemView = null;
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (container == null) {
                container = new FrameLayout(context);
            }
            itemView = adapter.getView(i, itemView, container);
            itemView.measure(spec, spec);
            width = Math.max(width, itemView.getMeasuredWidth());
        }
        return width;
    }

    private void dismissIfShowing() {
        if (isPopupShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Called by the PopupWindow however it closes. A dead observer is swapped for the anchor's
     * current one, because listeners can only be removed from a live observer. Clearing the field
     * lets the next show() register again.
     */
    @Override
    public final void onDismiss() {
        popup = null;
        if (viewTreeObserver != null) {
            if (!viewTreeObserver.isAlive()) {
                viewTreeObserver = anchor.getViewTreeObserver();
            }
            viewTreeObserver.removeGlobalOnLayoutListener(this);
            viewTreeObserver = null;
        }
    }

    private boolean isPopupShowing() {
        return popup != null && popup.popup.isShowing();
    }

    /**
     * The row id, not its position, is cast to int and passed as the mode; the popup then closes.
     */
    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (callback != null) {
            callback.onModeSelected((int) l);
        }
        dismissIfShowing();
    }

    /**
     * Consumes only the release of the menu key, which closes the popup. Other keys return false,
     * so the list still handles them.
     */
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean result = false;
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
            dismissIfShowing();
            result = true;
        }
        return result;
    }

    /**
     * While the popup is showing and the anchor is visible, show() runs again so the popup
     * repositions and resizes for the new layout. A null or hidden anchor, or a popup that is not
     * showing, leads to dismissIfShowing instead.
     */
    @Override
    public final void onGlobalLayout() {
        if (isPopupShowing()) {
            View anchor = this.anchor;
            if (anchor != null && anchor.isShown()) {
                if (isPopupShowing()) {
                    popup.show();
                    return;
                }
                return;
            }
        }
        dismissIfShowing();
    }

    /**
     * onModeSelected receives the clicked row's id, cast to int.
     */
    public interface MenuPopupCallback {
        int getTitleRes();

        void onModeSelected(int mode);
    }
}
