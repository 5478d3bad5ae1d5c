/*
 * Shows one appointment as a block in a day-by-time grid and lets the user tap, long-press or drag
 * it. After inflation the child views are looked up. setInfo then turns the appointment's day,
 * start time and duration into a column, a row and a height in cell units, applies them as layout
 * margins and size, fills the label and shows the flag icons. onTouchEvent follows each gesture
 * from its down point. On release a short, still touch is reported as a click; during moves a long
 * press is reported once, and otherwise the view shifts along its dominant axis while the opposite
 * offset goes to the move listener.
 */
package com.health.client.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.appointment.bean.MyAppointInfo;
import com.health.client.common.utils.DateUtils;
import com.jalvofen.health.core.domain.user.UserInfo;

/**
 * 预约排班系统预约控件
 */

public class AppointView extends RelativeLayout {

    private OnMoveListener mOnMoveListener;
    private Context mContext;
    private OnViewClickListener mOnViewClickListener;
    private OnViewLongClickListener mOnViewLongClickListener;
    /**
     * 单位时间
     */
    private int intervalTime =15;
    private TextView mTvCell;
    private int lastX;
    private int lastY;
    public View mViewBottom;
    public View mViewRight;
    /**
     * Cell size in pixels from dimension resources; setInfo multiplies the column by the width,
     * and the row and slot count by the height.
     */
    private final int mCellWidth = (int) getResources().getDimension(R.dimen.cell_width);
    private final int mCellHeight = (int) getResources().getDimension(R.dimen.cell_height);
    /**
     * These start at one cell, setInfo replaces them with the placed position, and onTouchEvent
     * compares the view's edges against them.
     */
    private int mTopMargin = mCellHeight;
    private int mLeftMargin = mCellWidth;
    private ImageView ivFlagNew;
    private ImageView ivFlagOverlap;
    private MyAppointInfo appointInfo;
    /**
     * Number of 15-minute slots the appointment spans, which sets the view's height; it keeps its
     * previous value when the duration is null.
     */
    private int count;


    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        mOnViewClickListener = onViewClickListener;
    }

    public void setOnViewLongClickListener(OnViewLongClickListener onViewLongClickListener) {
        mOnViewLongClickListener = onViewLongClickListener;
    }

    public void setOnMoveListener(OnMoveListener onMoveListener) {
        mOnMoveListener = onMoveListener;
    }

    public AppointView(Context context) {
        super(context);

    }

    public AppointView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvCell = (TextView) findViewById(R.id.tv_cell);
        mViewBottom = findViewById(R.id.view_bottom);
        mViewRight = findViewById(R.id.view_right);
        ivFlagNew = (ImageView) findViewById(R.id.iv_flag_new);
        ivFlagOverlap = (ImageView) findViewById(R.id.iv_flag_overlap);
    }

    /**
     * Only a non-null appointInfo changes anything; a null one leaves both the view and the stored
     * info as they were.
     */
    public void setInfo(MyAppointInfo appointInfo, String firstDay, String firstMonth) {

        if (appointInfo != null) {
            this.appointInfo = appointInfo;
            String bookStartTime = appointInfo.getBookStartTime();
            String bookDay = appointInfo.getBookDay();
            // Column index of the booking day relative to firstDay, as returned by DateUtils.
            int daySpace = DateUtils.compareStringDay(firstDay,bookDay);
            // The difference is divided into slots, so a difference of 90 becomes row 6 and a
            // negative difference becomes a negative row.
            int hourSpace = DateUtils.compareStringTimeMin(firstMonth +":00", bookStartTime);
            if (hourSpace != 0) {
                hourSpace = hourSpace / 15;
            }
            Integer bookDuration = appointInfo.getBookDuration();
            if(bookDuration!=null){
                // Integer division into slots, e.g. 45 minutes gives 3 rows and 50 minutes also
                // gives 3, with the remainder dropped.
                count = bookDuration/ intervalTime;

            }
            Integer firstFlag = appointInfo.getFirstFlag();
            // The flags only switch icons on here; nothing in this class hides them again.
            if(firstFlag!=null && firstFlag>0){
                ivFlagNew.setVisibility(VISIBLE);

            }
            Integer forcedFlag = appointInfo.getForcedFlag();
            if(forcedFlag!=null && forcedFlag>0){
                ivFlagOverlap.setVisibility(VISIBLE);
            }
            UserInfo userInfo = appointInfo.getUserInfo();
            if(userInfo!=null){
                String name = userInfo.getName();
                userInfo.getType();
                String idCardNo = userInfo.getUid();
                Integer serviceDuration = appointInfo.getServiceDuration();
                String expression = "";
                if(isMyUser){
                    String userName = appointInfo.getDoctorName();
                    // serviceDuration / 15 is shown as a unit count, e.g. 30 gives 2U, and a null
                    // duration leaves just U.
                    expression = userName + " " + "\n" + (serviceDuration != null ? String.valueOf(serviceDuration / 15) : "") + "U";
                }else{
                    // The label stacks the name, the unit count, the uid and a fixed text line;
                    // the text view is set only in this branch.
                    expression = name + " " + "\n " + (serviceDuration != null ? String.valueOf(serviceDuration / 15) : "") + " U" + " " + "\n " + idCardNo+
                            "\n+思飘扬、仙风举。星罗万卷，云驱千阵，飞毫海雨。长寿杯深，探春腔稳，江湖同赋。又看看、便系金狨莺晓，傍西湖路。";
                    mTvCell.setText(expression);
                }
                appointInfo.getBookingItemList();

            }

             // The margins are computed from the cell size, so each call places the view afresh.
             mLeftMargin = mCellWidth * daySpace;
             mTopMargin = mCellHeight * hourSpace;
             // Width is one cell less 2 px and height is count cells, e.g. count 3 spans three
             // rows; the margins put the top-left corner at column daySpace and row hourSpace.
             LayoutParams layoutParams = new LayoutParams(mCellWidth -2, mCellHeight *count);
            layoutParams.setMargins(mLeftMargin, mTopMargin, 0, 0);
            setLayoutParams(layoutParams);
        }
    }

    /**
     * Long-press state for the current gesture: the first flag marks that a long press was
     * detected, the second that the listener already fired; ACTION_UP clears both.
     */
    boolean isLongClickModule = false;
    boolean isLongClicking = false;
    private final long longPressTime = 1000;

    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the down point is stored, and move offsets are measured from it in the
                // view's own coordinates, which shift as the view moves.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (isLongClickModule) {
                    isLongClickModule = false;
                    isLongClicking = false;
                }

                // The release counts as a click only if the finger stayed within 10 px of the down
                // point and was lifted before longPressTime.
                if (isClickPressed(lastX, lastY, event.getX(), event.getY(), event.getDownTime(), event.getEventTime(),
                        longPressTime)) {
                    if (mOnViewClickListener != null) {
                        mOnViewClickListener.onclick(appointInfo);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int offsetX = x - lastX;
                int offsetY = y - lastY;

                // 检测是否长按
                if (!isLongClickModule) {
                    // Long presses are checked only on move events, against the down point and the
                    // time since the down event.
                    isLongClickModule = isLongPressed(lastX, lastY, event.getX(), event.getY(), event.getDownTime(),
                            event.getEventTime(), longPressTime);
                }
                // isLongClicking makes the long-click listener fire at most once per gesture.
                if (isLongClickModule && !isLongClicking) {
                    if (mOnViewLongClickListener != null) {
                        mOnViewLongClickListener.onLongClick(appointInfo);
                    }
                    isLongClicking = true;
                }
                Log.e("---","offsetX:"+offsetX + "---offsetY:"+offsetY);

                // A rightward drag while the left edge is already past mLeftMargin, or a downward
                // one while the top is past mTopMargin, moves nothing.
                if (offsetX > 0 && getLeft() > mLeftMargin) {
                    offsetLeftAndRight(0);
                } else if (offsetY > 0 && getTop() > mTopMargin) {
                    offsetTopAndBottom(0);
                }  else {
                    // 左右滑动距离大于上下移动距离：固定上下，移动左右
                    if (Math.abs(offsetX) > Math.abs(offsetY)) {
                        offsetY = 0;
                    } else if (Math.abs(offsetX) < Math.abs(offsetY)) {
                        offsetX = 0;
                    }
                    // Example: offsetX 12 and offsetY 5 zero the vertical part, so the listener
                    // gets (-12, 0) and the view moves 12 px right; equal offsets keep both axes.
                    mOnMoveListener.move(-offsetX, -offsetY);
                    // 移动控件
                    offsetLeftAndRight(offsetX);
                    offsetTopAndBottom(offsetY);
                }
                break;
            default:
                break;
        }
        // 返回true，控件自己处理触摸事件
        return true;
    }

    /**
     * 点击检测。以10px为界限
     *
     * @param startX
     * @param startY
     * @param endX
     * @param endY
     * @param startTime
     * @param endTime
     * @param longPressTime
     * @return
     */
    private boolean isClickPressed(float startX, float startY, float endX, float endY, long startTime, long endTime,
            long longPressTime) {
        float offsetX = Math.abs((endX - startX));
        float offsetY = Math.abs((endY - startY));
        long time = endTime - startTime;
        // The distance limits are inclusive and the time limit is exclusive, e.g. 8 px in 400 ms
        // is a click but 8 px in 1000 ms is not.
        if (offsetX <= 10 && offsetY <= 10 && time < longPressTime) {
            return true;
        }
        return false;
    }

    /**
     * 长按检测
     */
    private boolean isLongPressed(float startX, float startY, float endX, float endY, long startTime, long endTime,
            long longPressTime) {
        float offsetX = Math.abs((endX - startX));
        float offsetY = Math.abs((endY - startY));
        long time = endTime - startTime;
        // This is the time complement of isClickPressed: the same 10 px limit, but the press must
        // last at least longPressTime.
        if (offsetX <= 10 && offsetY <= 10 && time >= longPressTime) {
            return true;
        }
        return false;
    }

    public interface OnViewClickListener {
        /**
         * Receives the info from the last non-null setInfo, or null if none was set.
         */
        void onclick(MyAppointInfo appointInfo);
    }

    public interface OnViewLongClickListener {
        void onLongClick(MyAppointInfo appointInfo);
    }

    public interface OnMoveListener {
        /**
         * Gets the current move event's drag offset in pixels, negated.
         */
        void move(int spaceX, int spaceY);
    }
    /**
     * Chooses the label in setInfo: true builds a doctor-name label, false the patient label.
     */
    private boolean isMyUser = false;
}
