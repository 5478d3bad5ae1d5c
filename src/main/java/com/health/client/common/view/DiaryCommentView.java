/*
 * A LinearLayout that renders a list of comments as one inflated row per CommentItem, rebuilding
 * every row whenever data is set or notifyDataSetChanged is called. Each row's text is the
 * reviewer's name as a span. Type 2 comments add " 回复 " and a second name, and every row then gets
 * ": " and the content. Colors come from the PraiseView styleable attributes. Taps and long
 * presses on a row reach the registered listeners with the row position and its CommentInfo.
 */
package com.health.client.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.apannable.DiaryMovementMethod;
import com.health.client.common.apannable.SpannableClickable;
import com.health.client.common.item.CommentItem;
import com.jalvofen.health.core.domain.common.People;
import com.jalvofen.health.core.domain.diary.CommentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * desc:   评论
 */
public class DiaryCommentView extends LinearLayout {

    /**
     * Passed to every name span; read from item_color, with diary_comment_default when the
     * attribute is absent.
     */
    private int itemColor;
    /**
     * Passed to each row's DiaryMovementMethod; read from item_selector_color.
     */
    private int itemSelectorColor;
    private List<CommentItem> mDatas;
    private LayoutInflater layoutInflater;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public DiaryCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public DiaryCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    protected void initAttrs(AttributeSet attrs) {
        // The typed array is recycled in finally, so it is released even if reading a color
        // throws.
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.PraiseView, 0, 0);
        try {
            itemColor = ta.getColor(R.styleable.PraiseView_item_color, getResources().getColor(R.color.diary_comment_default));
            itemSelectorColor = ta.getColor(R.styleable.PraiseView_item_selector_color, getResources().getColor(R.color.diary_comment_selector_default));
        } finally {
            ta.recycle();
        }
    }

    public void setDatas(List<CommentItem> datas) {
        // Null becomes an empty list, which clears all rows. A non-null list is kept by reference,
        // so later edits show only after notifyDataSetChanged.
        this.mDatas = datas == null ? new ArrayList<CommentItem>() : datas;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Rows are never reused; all are removed and rebuilt on each refresh.
        removeAllViews();
        if (mDatas == null || mDatas.size() == 0) {
            return;
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < mDatas.size(); i++) {
            View v = getView(i);
            if (v == null) {
                // getView returns null for an entry that is null or has no mCommentInfo. Such an
                // entry aborts the rebuild here, leaving the earlier rows already added.
                throw new NullPointerException("listview item layout is null, please check getView()...");
            }
            // Index i keeps rows in list order; each row fills the width and wraps its height.
            addView(v, i, layoutParams);
        }
    }

    private View getView(final int position) {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(getContext());
        }
        // Inflating without a parent means the row's layout params come from the addView call.
        View view = layoutInflater.inflate(R.layout.item_comment, null, false);
        final TextView tvComment  = (TextView) view.findViewById(R.id.tv_comment);
        DiaryMovementMethod method = new DiaryMovementMethod(itemSelectorColor, itemSelectorColor);
        CommentItem item = mDatas.get(position);
        if (item == null || item.mCommentInfo == null) {
            return null;
        }
        final CommentInfo commentInfo = item.mCommentInfo;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        People reviewerInfo = commentInfo.getReviewerInfo();
        if (reviewerInfo != null && !TextUtils.isEmpty(reviewerInfo.getName())) {
            spannableStringBuilder.append(setClickableSpan(reviewerInfo.getName(), commentInfo.getId()));
        }
        // With reviewer "A", second name "B" and content "hi", type 2 reads "A 回复 B: hi", while
        // any other type gives "A: hi".
        if (commentInfo.getType() == 2) {
            People previewerInfo = commentInfo.getPreviewerInfo();
            if (previewerInfo != null && !TextUtils.isEmpty(previewerInfo.getName())) {
                spannableStringBuilder.append(" 回复 ");
                spannableStringBuilder.append(setClickableSpan(previewerInfo.getName(), previewerInfo.getId()));
            }
        }
        // The separator is added even without a reviewer name or content, so an empty comment
        // still shows ": ".
        spannableStringBuilder.append(": ");
        if (!TextUtils.isEmpty(commentInfo.getContent())) {
            spannableStringBuilder.append(commentInfo.getContent());
        }
        tvComment.setText(spannableStringBuilder);
        tvComment.setMovementMethod(method);
        tvComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v,position,commentInfo);
                }
            }
        });
        tvComment.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(v,position,commentInfo);
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
        return view;
    }

    private SpannableString setClickableSpan(final String name, final String userId) {
        SpannableString sb = new SpannableString(name);
        SpannableClickable clickableSpan = new SpannableClickable(itemColor) {
            @Override
            public void onClick(View widget) {
            }
        };
        // The span covers the whole name, and the exclusive flags keep it from spreading onto text
        // appended next to it.
        sb.setSpan(clickableSpan, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position, CommentInfo commentInfo);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View itemView, int position, CommentInfo commentInfo);
    }
}
