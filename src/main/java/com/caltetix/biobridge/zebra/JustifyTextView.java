/*
 * Draws the text itself instead of calling TextView's onDraw. The Layout supplies each line's
 * character range and baseline, and the paint takes the current text colour and drawable state
 * before any line is drawn.
 */
package com.caltetix.biobridge.zebra;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * A TextView that spreads every full line to both edges by adding equal space between its
 * characters (this also works for Chinese text, which has no spaces between words). The last
 * line of each paragraph stays left-aligned. Styled text (with spans) is drawn as usual.
 */
public class JustifyTextView extends TextView {

    public JustifyTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        CharSequence text = getText();
        // Without a layout, before the first measure, or with spans, TextView draws as usual.
        if (layout == null || text instanceof Spanned) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        float width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        float left = getCompoundPaddingLeft();
        int top = getExtendedPaddingTop();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            String line = text.subSequence(start, end).toString();
            float baseline = top + layout.getLineBaseline(i);
            boolean paragraphEnd = line.endsWith("\n") || i == layout.getLineCount() - 1;
            // The newline kept at the end of a line is dropped, so it is neither drawn nor counted
            // as a character.
            String shown = line.endsWith("\n") ? line.substring(0, line.length() - 1) : line;
            // A line under two characters has no gap to spread space over; dividing by length-1
            // would divide by zero.
            if (paragraphEnd || shown.length() < 2) {
                canvas.drawText(shown, left, baseline, paint);
                continue;
            }
            // A 300 px line whose text measures 240 px over 7 characters gets 60 / 6 = 10 px after
            // every character but the last.
            float gap = (width - paint.measureText(shown)) / (shown.length() - 1);
            float x = left;
            for (int c = 0; c < shown.length(); c++) {
                String ch = String.valueOf(shown.charAt(c));
                canvas.drawText(ch, x, baseline, paint);
                x += paint.measureText(ch) + gap;
            }
        }
    }
}
