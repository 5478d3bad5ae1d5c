/*
 * Binds a date header row in a timeline list: an unread-message badge that opens the comment list,
 * a timeline divider whose top margin depends on whether the row is first, and a date label shown
 * as today, yesterday, tomorrow or a formatted date. setInfo runs on each bind after
 * onFinishInflate has found the child views; the badge and divider may be absent from the layout
 * and are then skipped.
 */
package com.health.client.common.view;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.CommentListActivity;
import com.health.client.common.R;
import com.health.client.common.item.TimeItem;
import com.health.client.common.utils.DateUtils;
import com.health.client.common.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainTimeView extends RelativeLayout {
    private TextView mTvTime;
    private PointDividerView mPvTimeLine;
    private TextView mTvNewMsg;
    private Context mContext;

    public MainTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvNewMsg = (TextView) findViewById(R.id.tv_new_msg);
        mPvTimeLine = (PointDividerView) findViewById(R.id.pv_time_line);
    }

    /**
     * A null item only clears the date label and leaves the badge and divider as they were.
     */
    public void setInfo(final TimeItem timeItem, int position) {
        if (timeItem == null) {
            mTvTime.setText("");
            return;
        }
        if (mTvNewMsg != null) {
            if (timeItem.newMsgNumber > 0) {
                mTvNewMsg.setVisibility(View.VISIBLE);
                mTvNewMsg.setText(timeItem.newMsgNumber + "条未读消息");
                mTvNewMsg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent msgIntent = new Intent(mContext, CommentListActivity.class);
                        // The count is cleared on the item itself before opening the list, so the
                        // next bind of this item hides the badge.
                        timeItem.newMsgNumber = 0;
                        mContext.startActivity(msgIntent);
                    }
                });
            } else {
                mTvNewMsg.setVisibility(View.GONE);
            }
        }
        if (mPvTimeLine != null) {
            // The first row's divider starts 32dp down, while later rows pull it up by 7dp; every
            // row extends it 3dp past the bottom.
            if (position == 0) {
                Utils.setMargins(mPvTimeLine, Utils.dp2px(12, mContext), Utils.dp2px(32, mContext), 0, Utils.dp2px(-3, mContext));
            } else {
                Utils.setMargins(mPvTimeLine, Utils.dp2px(12, mContext), Utils.dp2px(-7, mContext), 0, Utils.dp2px(-3, mContext));
            }
        }
        if (!TextUtils.isEmpty(timeItem.time)) {
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy.MM.dd");
            try {
                Date date = simpleDateFormat1.parse(timeItem.time);
                // A result of 0 shows today, 1 yesterday and -1 tomorrow; any other value falls
                // through to the formatted date.
                int result = DateUtils.compareDay(date, new Date());
                if (result == 0) {//今天
                    mTvTime.setText("今天");
                } else if (result == 1) {//今天之前
                    mTvTime.setText("昨天");
                } else if (result == -1) {//今天之后
                    mTvTime.setText("明天");
                } else {
                    SpannableString string = new SpannableString(simpleDateFormat2.format(date));
                    // The formatted date is ten characters; the span from index 5 to the end draws
                    // month and day at 14dp while the year keeps the label's own size.
                    string.setSpan(new AbsoluteSizeSpan(Utils.dp2px(14, mContext)), 5, string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    mTvTime.setText(string);
                }
            } catch (Exception ex) {
                // A time that cannot be parsed clears the label instead of showing raw text.
                mTvTime.setText("");
            }
        } else {
            mTvTime.setText("");
        }
    }
}
