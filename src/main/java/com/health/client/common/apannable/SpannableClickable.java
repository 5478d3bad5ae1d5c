package com.health.client.common.apannable;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span drawn in its own color, without the underline.
 */
public abstract class SpannableClickable extends ClickableSpan {
    private int mTextColor;

    public SpannableClickable(int textColor) {
        mTextColor = textColor;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(mTextColor);
        ds.setUnderlineText(false);
    }
}
