/*
 * Draws, in one colour, a 2 px line down the view's centre that ends at the centre of a dot whose
 * diameter is the view's width.
 */
package com.health.client.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.health.client.common.R;

/**
 * The feed's time line beside a day: a vertical line with a dot at its foot.
 */
public class PointDividerView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PointDividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.diary_comment_default));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float r = getWidth() / 2f;
        // With width 20 and height 100, the line runs from 0 to 90 and the dot of radius 10 is
        // centred at 90, touching the bottom edge.
        canvas.drawRect(cx - 1, 0, cx + 1, getHeight() - r, mPaint);
        canvas.drawCircle(cx, getHeight() - r, r, mPaint);
    }
}
