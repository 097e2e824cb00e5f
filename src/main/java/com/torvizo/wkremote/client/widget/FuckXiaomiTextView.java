package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torvizo.wkremote.client.Util.FileUtil;

/**
 * TextView that enforces a minimum width of 108dp when FileUtil.isXiaomi() reports true. All
 * constructors apply it after the superclass is set up.
 */
public class FuckXiaomiTextView extends TextView {

    public FuckXiaomiTextView(Context context) {
        super(context);
        applyMinWidth(context);
    }

    public FuckXiaomiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyMinWidth(context);
    }

    public FuckXiaomiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyMinWidth(context);
    }

    private void applyMinWidth(Context context) {
        if (FileUtil.isXiaomi()) {
            // 108dp is converted to pixels for the current display density.
            setMinWidth(FileUtil.dpToPx(context, 108.0F));
        }
    }
}
