package com.health.client.common.richtext.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows a rich text read-only: a scrolling column of text pieces and pictures loaded by URL.
 * The editors below it build on the same column, with editable text pieces.
 */
public class RichTextView extends ScrollView {
    protected LinearLayout mAllLayout;
    protected boolean mEditable;

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAllLayout = new LinearLayout(context);
        mAllLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        mAllLayout.setPadding(padding, padding, padding, padding);
        addView(mAllLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void clearAllLayout() {
        mAllLayout.removeAllViews();
    }

    public int getLastIndex() {
        return mAllLayout.getChildCount();
    }

    public TextView addTextViewAtIndex(int index, CharSequence text) {
        TextView textView = mEditable ? new EditText(getContext()) : new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(16);
        mAllLayout.addView(textView, index);
        return textView;
    }

    /** The view's tag is the URL (or path) it shows. */
    public ImageView addImageViewAtIndex(int index, String url) {
        ImageView imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setTag(url);
        mAllLayout.addView(imageView, index);
        ImageLoader.getInstance().displayImage(url != null && url.startsWith("/") ? "file://" + url : url, imageView);
        return imageView;
    }
}
