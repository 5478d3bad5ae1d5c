package com.health.client.common.web;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.health.client.common.R;

/**
 * Thin bar showing a page's load progress. It fills at 100; WebActivity keeps counting up to 110
 * after the page finished and then hides it.
 */
public class WebViewProgressBar extends View {

    private int mProgress = 0;
    private Paint mPaint;

    public WebViewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setColor(context.getResources().getColor(R.color.main_bg));
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void increaseAuto(int step) {
        setProgress(mProgress + step);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() * Math.min(mProgress, 100) / 100f, getHeight(), mPaint);
    }
}
