/*
 * Replaces TextView's drawing with its own. For each line of the already computed layout, it draws
 * either the plain text or each character on its own, spreading the spare width evenly between
 * characters. Line breaks and baselines come from TextView's layout; only the left and top padding
 * offset the drawing.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that spreads the characters of each full line over the whole width; the last line of
 * a paragraph stays as it is.
 */
public class JustifyTextView extends TextView {

    public JustifyTextView(Context context) {
        super(context);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // Before the first layout there are no lines to draw, so normal drawing takes over.
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        // drawText here bypasses TextView's own drawing, so the current colour and drawable state
        // are copied into the paint first.
        paint.drawableState = getDrawableState();
        CharSequence text = getText();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            String line = text.subSequence(start, end).toString();
            float y = getPaddingTop() + layout.getLineBaseline(i);
            // A line that ends in a newline closes a paragraph, and so does the very last line.
            boolean lastOfParagraph = line.endsWith("\n") || i == layout.getLineCount() - 1;
            line = line.replace("\n", "");
            // A line of one character has no gap to spread, and the division below would divide by
            // zero.
            if (lastOfParagraph || line.length() < 2) {
                canvas.drawText(line, getPaddingLeft(), y, paint);
                continue;
            }
            // Example: width 300 and a 7-character line measuring 240 give gap = 60 / 6 = 10 px
            // between each pair.
            float gap = (width - paint.measureText(line)) / (line.length() - 1);
            float x = getPaddingLeft();
            for (int c = 0; c < line.length(); c++) {
                String ch = String.valueOf(line.charAt(c));
                canvas.drawText(ch, x, y, paint);
                // Each step advances by the character's own width plus the gap, so the last
                // character ends near the right padding.
                x += paint.measureText(ch) + gap;
            }
        }
    }
}
