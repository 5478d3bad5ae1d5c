/*
 * Builds a title bar whose title view and left and right slot groups come from its inflated
 * children, and fills those slots with clickable tools chosen by the TOOL_ constants.
 * onFinishInflate caches the title view and both groups. The title and tool setters use those
 * cached references, so they work only after inflation has finished. Each set...Tool call clears
 * its group, inflates the chosen tool's layout, tags it with its constant and attaches it. Clicks
 * go through the listener fields, which are read when the click happens, so a listener set after a
 * tool was added still receives its clicks.
 */
package com.health.client.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.utils.PTLog;

/**
 * The listener fields are the only state shared between the setters and the click handlers; which
 * tools are present is known only from the child views inside the two groups.
 */
public class TitleBar extends RelativeLayout {
    private static final String TAG = TitleBar.class.getName();

    /**
     * These tool type codes are passed to the set...Tool methods and stored as each added item's
     * tag. Each addTool overload accepts only a subset of them, and any other value adds nothing
     * and yields null.
     */
    public static final int TOOL_BACK = 1;
    public static final int TOOL_NEXT = 2;
    public static final int TOOL_USER = 3;
    public static final int TOOL_MSG = 4;
    public static final int TOOL_PREVIOUS = 5;
    public static final int TOOL_IMAGE = 6;
    public static final int TOOL_TWO_IMAGE = 7;
    public static final int TOOL_TEXT_IMAGE = 8;

    private TextView mTextTitle;
    private ViewGroup mGroupLeft;
    private ViewGroup mGroupRight;

    /**
     * Each listener starts null and may be replaced or cleared at any time. Every click handler
     * checks for null, so a click with no listener set does nothing.
     */
    private OnBackListener mOnBackListener = null;
    private OnNextListener mOnNextListener = null;
    private OnUserListener mOnUserListener = null;
    private OnMsgListener mOnMsgListener = null;
    private OnPreviousListener mOnPreviousListener = null;
    private OnClickImageListener mOnclickImageListener = null;
    private OnClickTitleListener mOnClickTitleListener = null;
    private OnClickTwoImageListener mOnClickTwoImageListener = null;
    private OnClickTextImageListener mOnClickTextImageListener = null;

    public interface OnBackListener {
        void onBack(View view);
    }

    public interface OnNextListener {
        void onNext(View view);
    }

    public interface OnUserListener {
        void onUser(View view);
    }

    public interface OnMsgListener {
        void onMsg(View view);
    }

    public interface OnPreviousListener {
        void onPrevious(View view);
    }

    public interface OnClickImageListener {
        void onClickImage(View view);
    }

    public interface OnClickTitleListener {
        void onClickTitle(View view);
    }

    /**
     * The single-callback listeners are handed the whole TitleBar. This listener and
     * OnClickTextImageListener instead receive the child ImageView or TextView that was clicked.
     */
    public interface OnClickTwoImageListener {
        void onClickImage1(View view);

        void onClickImage2(View view);
    }

    public interface OnClickTextImageListener {
        void onClickText(View view);

        void onClickImage(View view);
    }

    public TitleBar(Context context) {
        super(context);
        init();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    /**
     * Caches the title view and both slot groups once the children exist, and sends title clicks
     * to the title listener, which receives the title TextView itself. The layout must contain
     * title_bar_title, title_bar_left and title_bar_right, since the title and tool setters use
     * these fields directly.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            mTextTitle = (TextView) findViewById(R.id.title_bar_title);
            mTextTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickTitleListener != null) {
                        mOnClickTitleListener.onClickTitle(v);
                    }
                }
            });
            mGroupLeft = (ViewGroup) findViewById(R.id.title_bar_left);
            mGroupRight = (ViewGroup) findViewById(R.id.title_bar_right);
        } catch (Resources.NotFoundException e) {
            PTLog.e(
                    TAG,
                    "Can't find necessary layout elements for "
                            + "TitleBar");
        }
    }

    public void setOnBackListener(OnBackListener l) {
        mOnBackListener = l;
    }

    public void setOnNextListener(OnNextListener l) {
        mOnNextListener = l;
    }

    public void setOnUserListener(OnUserListener l) {
        mOnUserListener = l;
    }

    public void setOnMsgListener(OnMsgListener l) {
        mOnMsgListener = l;
    }

    public void setOnPreviousListener(OnPreviousListener l) {
        mOnPreviousListener = l;
    }

    public void setOnClickImageListener(OnClickImageListener l) {
        mOnclickImageListener = l;
    }

    public void setOnClickTitleListener(OnClickTitleListener l) {
        mOnClickTitleListener = l;
    }

    public void setOnClickTwoImageListener(OnClickTwoImageListener l) {
        mOnClickTwoImageListener = l;
    }

    public void setOnClickTextImageListener(OnClickTextImageListener l) {
        mOnClickTextImageListener = l;
    }

    /**
     * Sets the text for the titlebar
     *
     * @param res The resource ID of the string to be used as the title.
     */
    public void setTitle(int res) {
        mTextTitle.setText(res);
    }

    /**
     * Sets the text for the titlebar
     *
     * @param seq character sequence to be displayed
     */
    public void setTitle(CharSequence seq) {
        mTextTitle.setText(seq);
    }

    /**
     * @return The TextView that displays the title.
     */
    public View getTitleView() {
        return mTextTitle;
    }

    /**
     * @param color The text color of the title.
     */
    public void setTitleColor(int color) {
        mTextTitle.setTextColor(color);
    }

    /**
     * Set image position and padding for title
     */
    public void setTitleImg(int start, int top, int end, int bottom,
                            int padding) {
        // Each argument is a drawable resource id for the start, top, end or bottom side, with 0
        // meaning no drawable. Start and end follow the layout direction, so they swap in
        // right-to-left locales. padding is the gap in pixels between the text and the drawables.
        mTextTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top,
                end, bottom);
        mTextTitle.setCompoundDrawablePadding(padding);
    }

    /**
     * Unlike the other title methods, this one works before inflation has finished and returns
     * null in that case. It also returns null if reading the text throws.
     */
    public String getTitle() {
        String title = null;
        if (mTextTitle == null) {
            return title;
        }
        try {
            title = mTextTitle.getText().toString();
        } catch (Exception e) {

        }
        return title;
    }

    /**
     * @param resId Tool type, one of the TOOL_ constants
     */
    public View setLeftTool(int resId) {
        // Clearing first makes each call replace the slot's contents rather than add to them. With
        // an unsupported type the slot is left empty and null is returned.
        mGroupLeft.removeAllViews();
        return addTool(mGroupLeft, resId);
    }

    /**
     * @param resId Tool type, one of the TOOL_ constants
     */
    public View setRightTool(int resId) {
        mGroupRight.removeAllViews();
        return addTool(mGroupRight, resId);
    }

    /**
     * For TOOL_MSG the extra int is the unread count shown on the badge; for TOOL_IMAGE it is the
     * drawable resource id. Any other type clears the slot and returns null.
     */
    public View setRightTool(int resId, int extraImageId) {
        mGroupRight.removeAllViews();
        return addTool(mGroupRight, resId, extraImageId);
    }

    /**
     * Calls the same four-argument addTool as setRightTwoTool, so the type argument, not the
     * method name, picks the layout. TOOL_TEXT_IMAGE takes a string resource id (or -1) followed
     * by a drawable id, and TOOL_TWO_IMAGE takes two drawable ids.
     */
    public View setRightTextImageTool(int resId, int imageFirst, int imageSecond) {
        mGroupRight.removeAllViews();
        return addTool(mGroupRight, resId, imageFirst, imageSecond);
    }

    public View setRightTwoTool(int resId, int image1, int image2) {
        mGroupRight.removeAllViews();
        return addTool(mGroupRight, resId, image1, image2);
    }

    /**
     * Handles only the tools that need no extra data. TOOL_MSG and the image types are not matched
     * here and return null.
     */
    private View addTool(ViewGroup group, int resId) {
        View view = null;
        switch (resId) {
            case TOOL_BACK:
                view = addBack(group);
                break;
            case TOOL_NEXT:
                view = addNext(group);
                break;
            case TOOL_USER:
                view = addUser(group);
                break;
            case TOOL_PREVIOUS:
                view = addPrevious(group);
                break;
        }
        return view;
    }

    private View addTool(ViewGroup group, int resId, int extraImageId) {
        View view = null;
        switch (resId) {
            case TOOL_MSG:
                view = addMsg(group, extraImageId);
                break;
            case TOOL_IMAGE:
                view = addImage(group, extraImageId);
                break;
            default:
                break;
        }
        return view;
    }

    private View addTool(ViewGroup group, int resId, int extraImageId1, int extraImageId2) {
        View view = null;
        switch (resId) {
            case TOOL_TWO_IMAGE:
                view = addImage(group, extraImageId1, extraImageId2);
                break;
            case TOOL_TEXT_IMAGE:
                view = addTextImage(group, extraImageId1, extraImageId2);
                break;
            default:
                break;
        }
        return view;
    }

    private View addNext(ViewGroup group) {
        // Inflating with attachToRoot false gives the item the group's layout parameters without
        // adding it, so the explicit addView below adds it exactly once.
        View item = LayoutInflater.from(getContext()).inflate(R.layout.title_bar_next, group, false);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnNextListener != null) {
                    mOnNextListener.onNext(TitleBar.this);
                }
            }
        });
        // The tag lets a caller holding the returned view, or scanning the group, tell which tool
        // it is.
        item.setTag(TOOL_NEXT);
        group.addView(item);
        return item;
    }

    private View addBack(ViewGroup group) {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.title_bar_back, group, false);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBackListener != null) {
                    mOnBackListener.onBack(TitleBar.this);
                }
            }
        });
        item.setTag(TOOL_BACK);
        group.addView(item);
        return item;
    }

    private View addUser(ViewGroup group) {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.title_bar_user, group, false);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnUserListener != null) {
                    mOnUserListener.onUser(TitleBar.this);
                }
            }
        });
        item.setTag(TOOL_USER);
        group.addView(item);
        return item;
    }

    /**
     * Example: a count of 7 shows "7", 150 shows the string resource for many unread, and 0 or any
     * negative count hides the badge.
     */
    private View addMsg(ViewGroup group, int msgUnreadCount) {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.title_bar_msg, group, false);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMsgListener != null) {
                    mOnMsgListener.onMsg(TitleBar.this);
                }
            }
        });

        TextView tvUnreadCount = (TextView) item.findViewById(R.id.tv_unread_count);

        if (msgUnreadCount > 0) {
            tvUnreadCount.setVisibility(View.VISIBLE);
            // Counts from 1 to 99 are shown as digits; 100 and above switch to a fixed string.
            if (msgUnreadCount < 100) {
                tvUnreadCount.setText(msgUnreadCount + "");
            } else {
                tvUnreadCount.setText(R.string.im_many_unread_number);
            }
        } else {
            // INVISIBLE hides the badge but still reserves its space in the item's layout.
            tvUnreadCount.setVisibility(View.INVISIBLE);
        }

        item.setTag(TOOL_MSG);
        group.addView(item);
        return item;
    }

    private View addPrevious(ViewGroup group) {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.title_bar_previous, group, false);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPreviousListener != null) {
                    mOnPreviousListener.onPrevious(TitleBar.this);
                }
            }
        });
        item.setTag(TOOL_PREVIOUS);
        group.addView(item);
        return item;
    }

    private View addImage(ViewGroup group, int resId) {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.title_bar_image, group, false);
        // The inflated root must itself be an ImageView, because it is cast directly rather than
        // looked up by id.
        ImageView imageView = (ImageView) item;
        imageView.setImageResource(resId);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnclickImageListener != null) {
                    mOnclickImageListener.onClickImage(TitleBar.this);
                }
            }
        });
        item.setTag(TOOL_IMAGE);
        group.addView(item);
        return item;
    }

    /**
     * Both images report through the same two-image listener, each passing its own ImageView, so
     * the listener can tell them apart by the argument or by which method is called.
     */
    private View addImage(ViewGroup group, int resId1, int resId2) {
        RelativeLayout twoImageView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.title_bar_two_image, group, false);
        ImageView imageView1 = (ImageView) twoImageView.findViewById(R.id.iv_image1);
        ImageView imageView2 = (ImageView) twoImageView.findViewById(R.id.iv_image2);
        imageView1.setImageResource(resId1);
        imageView2.setImageResource(resId2);
        imageView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickTwoImageListener != null) {
                    mOnClickTwoImageListener.onClickImage1(v);
                }
            }
        });

        imageView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickTwoImageListener != null) {
                    mOnClickTwoImageListener.onClickImage2(v);
                }
            }
        });
        twoImageView.setTag(TOOL_TWO_IMAGE);
        group.addView(twoImageView);
        return twoImageView;
    }

    private View addTextImage(ViewGroup group, int resId1, int resId2) {
        RelativeLayout textImageView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.title_bar_text_image, group, false);
        TextView textView = (TextView) textImageView.findViewById(R.id.tv_text);
        ImageView imageView = (ImageView) textImageView.findViewById(R.id.iv_image);

        // -1 means no text: the text view is left empty while the image is still shown and
        // clickable.
        if (resId1 != -1) {
            textView.setText(resId1);
        } else {
            textView.setText("");
        }
        imageView.setImageResource(resId2);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickTextImageListener != null) {
                    mOnClickTextImageListener.onClickText(v);
                }
            }
        });

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickTextImageListener != null) {
                    mOnClickTextImageListener.onClickImage(v);
                }
            }
        });
        textImageView.setTag(TOOL_TEXT_IMAGE);
        group.addView(textImageView);
        return textImageView;
    }
}
