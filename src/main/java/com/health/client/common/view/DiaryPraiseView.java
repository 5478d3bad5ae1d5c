/*
 * Builds a line that starts with a heart and then lists each liker's name separated by ", ", where
 * each name carries its own clickable span that reports its list index to the listener. The name
 * colour and pressed colour come from the PraiseView styleable attributes, with colour resources
 * as defaults. setDatas replaces the whole text on each call and installs DiaryMovementMethod so
 * the spans receive taps.
 */
package com.health.client.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.apannable.DiaryMovementMethod;
import com.health.client.common.apannable.SpannableClickable;
import com.jalvofen.health.core.domain.diary.PraiseInfo;

import java.util.List;

/**
 * The names of those who liked a diary, "♥ A, B, C"; a tap on a name reports its position.
 */
public class DiaryPraiseView extends TextView {
    private int itemColor;
    private int itemSelectorColor;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public DiaryPraiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PraiseView, 0, 0);
        try {
            itemColor = ta.getColor(R.styleable.PraiseView_item_color, getResources().getColor(R.color.diary_comment_default));
            itemSelectorColor = ta.getColor(R.styleable.PraiseView_item_selector_color, getResources().getColor(R.color.diary_comment_selector_default));
        } finally {
            // Recycled in finally, so the TypedArray is released even if a colour lookup throws.
            ta.recycle();
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public void setDatas(List<PraiseInfo> datas) {
        SpannableStringBuilder builder = new SpannableStringBuilder("\u2665 ");
        // A null list is treated as empty, leaving only the heart and a space.
        for (int i = 0; datas != null && i < datas.size(); i++) {
            if (i > 0) {
                builder.append(", ");
            }
            // Copied to a final local so each anonymous span keeps its own index.
            final int position = i;
            // A null name gives an empty span, so each position still matches its index in the
            // list.
            String name = datas.get(i).getName() == null ? "" : datas.get(i).getName();
            int start = builder.length();
            builder.append(name);
            builder.setSpan(new SpannableClickable(itemColor) {
                @Override
                public void onClick(View widget) {
                    // The listener is read at tap time, so one set after setDatas still receives
                    // clicks.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(position);
                    }
                }
            }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(builder);
        // Without a movement method, clickable spans in a TextView don't receive touch events.
        setMovementMethod(new DiaryMovementMethod(itemSelectorColor, itemSelectorColor));
    }
}
