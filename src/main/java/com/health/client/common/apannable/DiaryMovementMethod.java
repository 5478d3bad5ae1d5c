package com.health.client.common.apannable;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Lets a comment row's names be tapped: a touch on a ClickableSpan paints it with the selector
 * color while pressed and runs it on release; a touch elsewhere goes on to the row's own click.
 */
public class DiaryMovementMethod extends BaseMovementMethod {
    private final int mPressedColor;
    private ClickableSpan mPressedSpan;
    private BackgroundColorSpan mBgSpan;

    /** rowPressedColor is taken for the caller's sake; the row keeps its own pressed state. */
    public DiaryMovementMethod(int pressedColor, int rowPressedColor) {
        mPressedColor = pressedColor;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mPressedSpan = findSpan(widget, buffer, event);
            if (mPressedSpan != null) {
                mBgSpan = new BackgroundColorSpan(mPressedColor);
                buffer.setSpan(mBgSpan, buffer.getSpanStart(mPressedSpan), buffer.getSpanEnd(mPressedSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return true;
            }
        } else if (mPressedSpan != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            buffer.removeSpan(mBgSpan);
            Selection.removeSelection(buffer);
            if (action == MotionEvent.ACTION_UP && mPressedSpan == findSpan(widget, buffer, event)) {
                mPressedSpan.onClick(widget);
            }
            mPressedSpan = null;
            return true;
        } else if (mPressedSpan != null) {
            return true;
        }
        // Not on a name: the row handles the touch (click, long click).
        return false;
    }

    private ClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        if (widget.getLayout() == null) {
            return null;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = widget.getLayout().getLineForVertical(y);
        if (x > widget.getLayout().getLineWidth(line)) {
            return null;
        }
        int off = widget.getLayout().getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
