/*
 * Shows one user's tasks for the last eight days, today included, as a grid: task names in a
 * vertical column, dates in a top row, one column of task cells per day, and a bottom row of
 * per-day duration totals. onCreate fills the date list and asks the task manager for the data.
 * The reply message triggers updateList, which sorts the tasks into morning and afternoon, groups
 * them by date and fills the lists the adapters already hold. Touching the date, content or bottom
 * row attaches that row's scroll listener, which replays each scroll on the other two rows until
 * it goes idle.
 */
package com.health.client.common.archive.acography;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.DateUtils;
import com.jalvofen.health.core.domain.task.AcographyDay;
import com.jalvofen.health.core.domain.task.TaskItemInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MedicalRecordActivity extends BaseActivity {

    /**
     * Labels "1" to "8", one per date. Its size is the content row's item count, and labelAt reads
     * it to name the visible columns.
     */
    private List<String> mData;
    /**
     * One list per entry of dateList, at the same index, holding the tasks whose start date equals
     * that date, morning before afternoon.
     */
    private List<List<TaskItemInfo>> ordersList;
    /**
     * All tasks of the reply, morning ones first. The left column lists their names in this order,
     * and MyTimeAdapter holds this same list object.
     */
    private List<TaskItemInfo> timeList = new ArrayList<>();
    /**
     * Eight dates from seven days ago to today, oldest first. The date row shows them, and
     * updateList uses them to sort tasks into day columns.
     */
    private List<String> dateList =new ArrayList<>();
    /**
     * Total service minutes per date, at the same index as dateList and ordersList, shown by the
     * bottom row.
     */
    private List<Integer> bottomList =new ArrayList<>();

    RecyclerView mRvDate;
    RecyclerView mRvTime;
    RecyclerView mRvContent;
    RecyclerView mRvBottom;

    private TextView mTvTitle;
    private TextView mTvText;
    private UserInfo myUserInfo;
    /**
     * Holds the last DateUtils.compareStringDay result from updateList, where only 0 counts as a
     * match.
     */
    private int result;
    SimpleDateFormat  sf=new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Created with no looper argument, so it posts to the thread that builds the activity; it runs
     * the delayed first scroll.
     */
    public Handler mHandler=new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_record);
        // Must run before the adapters are attached below, since it looks up the RecyclerViews
        // they go on.
        initView();

        // Prefers getMyUserInfo and falls back to getUserInfo. If both are null, getUserId below
        // throws.
        myUserInfo= BaseEngine.singleton().getConfig().getMyUserInfo();
        if (myUserInfo==null){
            myUserInfo= BaseEngine.singleton().getConfig().getUserInfo();
        }
        String userId=myUserInfo.getUserId();
        String endDate=DateUtils.getNowDate();
        // Together with endDate this covers eight calendar days, matching the eight entries of
        // dateList.
        String startDate=DateUtils.getPastDate(7); //获取7天前的日期
        DateUtils.stringToDate(startDate, "yyyy-MM-dd");
        // i runs from 7 down to 0, so dateList gets eight dates, oldest first, with today last.
        for (int i=7;i>=0;i--){
            String pastDate = DateUtils.getPastDate(i);
            dateList.add(pastDate);
        }

        // The reply is handled by the API_TASK_ACOGRAPHY_LIST_GET receiver in
        // onRegisterMsgReceiver, which then calls updateList.
        BaseEngine.singleton().getTaskMgr().requestTaskAcographyList(userId,startDate,endDate);

        mTvTitle.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
            }
        });


        // Both must exist before the content adapter is first laid out, since its getItemCount and
        // onBindViewHolder read them.
        mData = new ArrayList<>();
        ordersList = new ArrayList<>();

        mRvTime.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        // The adapters hold the same list objects that updateList fills later, so
        // notifyDataSetChanged is enough to show new data.
        mRvTime.setAdapter(new MyTimeAdapter(this,timeList));

        mRvBottom.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false));
        mRvBottom.setAdapter(new MyBottomAdapter(this,bottomList));

        mRvDate.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false));
        mRvDate.setAdapter(new MyDateAdapter(this,dateList));

        mRvContent.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false));
        mRvContent.setAdapter(new MyContentAdapter(this));

        setSyncScrollListener();

        // One second after onCreate, scrolls the date and content rows to the same position, 10,
        // with zero offset. The bottom row is not moved by this.
        mHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                ((LinearLayoutManager)mRvDate.getLayoutManager()).scrollToPositionWithOffset(10,0);
                ((LinearLayoutManager)mRvContent.getLayoutManager()).scrollToPositionWithOffset(10,0);
            }

        }, 1000);
    }

    /**
     * Looks up the views and sets up the title bar; onCreate calls it before any of these fields
     * are used.
     */
    private void initView() {
        initTitle(getString(R.string.medical_record));

        mRvDate = findViewById(R.id.rv_date);
        mRvTime = findViewById(R.id.rv_time);
        mRvContent = findViewById(R.id.rv_content);
        mRvBottom = findViewById(R.id.rv_total);

        mTvText = findViewById(R.id.tv_txt);
        mTvTitle = findViewById(R.id.tv_title);

        //打印按钮
        TextView tv = (TextView) mTitleBar.setRightTool(2);
        tv.setPadding(30,10,30,10);
        tv.setText(getString(R.string.print));
        tv.setTextColor(Color.parseColor("#FF333333"));
        tv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // A duration of 0 is Toast.LENGTH_SHORT, so the print button only flashes its own
                // label.
                Toast.makeText(MedicalRecordActivity.this,getString(R.string.print),0).show();
            }
        });
    }

    /**
     * Builds every derived list from the task manager's stored acography list and then refreshes
     * all four rows. Null days and null or empty task lists are skipped, but the labels, columns
     * and totals are still added per date. With no data the grid therefore shows eight empty days
     * with totals of 0.
     */
    private void updateList() {
        List<AcographyDay> acographyDayList = BaseEngine.singleton().getTaskMgr().getAcographyList();
        if (acographyDayList!=null&&acographyDayList.size()>0){
            for (int i=0;i<acographyDayList.size();i++){
                AcographyDay item = acographyDayList.get(i);
                if (item!=null){
                    String serverDate = item.getDay();
                    List<TaskItemInfo> itemInfos = item.getTaskItemList();
                    if (itemInfos!=null&&itemInfos.size()>0){
                        for (int j=0;j<itemInfos.size();j++){
                            TaskItemInfo info = itemInfos.get(j);
                            String name = info.getName();
                            String startTime = info.getStartTime();
                            Integer serviceDuration = info.getServiceDuration();
                            // startTime must hold a space followed by "HH:mm". For a value ending
                            // in " 09:30:00" the split gives ["09","30","00"], so aHour is 9 and
                            // aMin is 30. Any other shape throws here.
                            String[] split = startTime.split(" ")[1].split(":");
                            int aHour = Integer.parseInt(split[0]);
                            int aMin = Integer.parseInt(split[1]);
                            //判断是否为上午（12:00 及之前）
                            if (aHour==12&&aMin==0||aHour<12){

                                // Every day of the reply adds its tasks to the morning and
                                // afternoon lists.
                                amTaskItemList.add(info);//把上午数据保存
                            }else{
                                // Because && binds before ||, exactly 12:00 counts as morning,
                                // while 12:01 or 13:00 lands here as afternoon.
                                pmTaskItemList.add(info);//把下午数据保存
                            }
                        }
                    }
                }
            }
            // Morning tasks go first, so the name column and every day column list morning before
            // afternoon. Within each half the order follows the reply.
            timeList.addAll(amTaskItemList);
            timeList.addAll(pmTaskItemList);
        }

        // One label per date: "1" for the oldest date and "8" for today.
        for (int i=1;i<=dateList.size();i++){
            mData.add(""+i+"");
        }


        // For each date, scans all of timeList and keeps the tasks whose start date, the text
        // before the space, is the same day. A task on the fourth date ends up in ordersList[3].
        // Tasks outside the eight dates go into no column but stay in timeList.
        for (int i=0;i<dateList.size();i++){
            List<TaskItemInfo> list=new ArrayList<>();
            for (int j=0;j<timeList.size();j++){
                //与标题时间表相比对
                String s = dateList.get(i);
                TaskItemInfo taskItemInfo = timeList.get(j);
                String taskTime = taskItemInfo.getStartTime();
                String yMd = taskTime.split(" ")[0];
                result = DateUtils.compareStringDay(s, yMd);

                if (result==0){
                    list.add(taskItemInfo);
                }
            }
            ordersList.add(list);
        }

        // Sums each day's service durations: 30 and 45 minutes give 75, and an empty day gives 0.
        // A null duration throws when it is unboxed for the addition.
        for (int i=0;i<ordersList.size();i++){
            Integer total=0;
            List<TaskItemInfo> list = ordersList.get(i);
            for (int j = 0; j < list.size(); j++) {
                Integer serviceDuration = list.get(j).getServiceDuration();
                total += serviceDuration;
            }
            bottomList.add(total);
        }

        // All four rows are refreshed because every list behind them may have changed.
        mRvTime.getAdapter().notifyDataSetChanged();
        mRvDate.getAdapter().notifyDataSetChanged();
        mRvContent.getAdapter().notifyDataSetChanged();
        mRvBottom.getAdapter().notifyDataSetChanged();

    }

    /**
     * Returns the label at position, or "" for any position outside mData, such as
     * RecyclerView.NO_POSITION (-1) when no item is visible.
     */
    private String labelAt(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : "";
    }

    /**
     * Gives the three horizontal rows the same touch handling. A touch that starts while a row is
     * idle makes that row the driver by attaching its scroll listener, and only the driver's
     * listener forwards scrolls. The other rows move through scrollBy without their own listeners
     * attached, so their movement is not sent back to the driver.
     */
    private void setSyncScrollListener() {
        mRvDate.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            // scrollX recorded at ACTION_DOWN and compared at ACTION_UP to tell a tap from a drag.
            private int mLastX;

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Returning false leaves the touch to the row, so RecyclerView never calls
                // onTouchEvent on its own. This forward is the only way it runs, and only while
                // the row is idle.
                if (rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    onTouchEvent(rv, e);
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                // ACTION_DOWN on an idle row attaches mRvDateOSL. If ACTION_UP arrives with
                // scrollX unchanged, the listener is removed again; otherwise MyOnScrollListener
                // removes it once the scroll settles.
                if (e.getAction() == MotionEvent.ACTION_DOWN && mRvDate.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    mLastX = rv.getScrollX();
                    rv.addOnScrollListener(mRvDateOSL);
                } else if (e.getAction() == MotionEvent.ACTION_UP && rv.getScrollX() == mLastX) {
                    rv.removeOnScrollListener(mRvDateOSL);
                }
            }
        });

        // Same logic as the date row, attaching mRvContentOSL.
        mRvContent.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            private int mLastX;

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    onTouchEvent(rv, e);
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN && mRvContent.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    mLastX = rv.getScrollX();
                    rv.addOnScrollListener(mRvContentOSL);
                } else if (e.getAction() == MotionEvent.ACTION_UP && rv.getScrollX() == mLastX) {
                    rv.removeOnScrollListener(mRvContentOSL);
                }
            }
        });

        // Same logic again, attaching mRvBottomOSL.
        mRvBottom.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            private int mLastX;

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    onTouchEvent(rv, e);
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN && mRvBottom.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    mLastX = rv.getScrollX();
                    rv.addOnScrollListener(mRvBottomOSL);
                } else if (e.getAction() == MotionEvent.ACTION_UP && rv.getScrollX() == mLastX) {
                    rv.removeOnScrollListener(mRvBottomOSL);
                }
            }
        });
    }

    /**
     * Attached to the content row while it drives. Each scroll step dx, dy is replayed on the date
     * and bottom rows, so they move by the same number of pixels.
     */
    private final RecyclerView.OnScrollListener mRvContentOSL = new MyOnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Any exception is logged. If the date row throws, the bottom row misses that step.
            try {
                mRvDate.scrollBy(dx, dy);
                mRvBottom.scrollBy(dx, dy);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("MainActivity", " mRvDate e:" + e);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The super call removes this listener when the new state is idle; the rest of this
            // call still runs and updates the label.
            super.onScrollStateChanged(recyclerView, newState);

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                int lastItem = manager.findLastVisibleItemPosition();
                int firstItem = manager.findFirstVisibleItemPosition();

                int lastItemPosition = manager.findLastCompletelyVisibleItemPosition();

                // Shows the labels of the last partly visible and last fully visible columns: "8 /
                // 7" when column 8 is cut off at the edge, "8 / 8" when it fits.
                String txt = labelAt(lastItem) + " / " + labelAt(lastItemPosition);
                mTvText.setText(txt);

                System.out.println(lastItem+"   "+firstItem);
            }
        }
    };

    /**
     * Counterpart for the date row. It replays its scroll steps on the content and bottom rows,
     * and on a state change it labels the date row's last visible items, whose indexes match
     * mData's.
     */
    private final RecyclerView.OnScrollListener mRvDateOSL = new MyOnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            try {
                mRvContent.scrollBy(dx, dy);
                mRvBottom.scrollBy(dx, dy);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("MainActivity", " mRvContent e:" + e);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                int lastItem = manager.findLastVisibleItemPosition();
                int firstItem = manager.findFirstVisibleItemPosition();
                int lastItemPosition = manager.findLastCompletelyVisibleItemPosition();
                String txt = labelAt(lastItem) + " / " + labelAt(lastItemPosition);
                mTvText.setText(txt);

                System.out.println(lastItem+"   "+firstItem);

            }
        }
    };

    /**
     * Counterpart for the bottom row, replaying its steps on the content and date rows.
     */
    private final RecyclerView.OnScrollListener mRvBottomOSL = new MyOnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            try {
                mRvContent.scrollBy(dx, dy);
                mRvDate.scrollBy(dx, dy);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("MainActivity", " mRvContent e:" + e);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                int lastItem = manager.findLastVisibleItemPosition();
                int firstItem = manager.findFirstVisibleItemPosition();

                int lastItemPosition = manager.findLastCompletelyVisibleItemPosition();

                String txt = labelAt(lastItem) + " / " + labelAt(lastItemPosition);
                mTvText.setText(txt);

                System.out.println(lastItem+"   "+firstItem);
            }
        }
    };

    /**
     * Shows one date string per item, reading the same list object the activity fills in onCreate.
     */
    private class MyDateAdapter extends RecyclerView.Adapter {
        private Context mContext;
        private List<String> dateList;
        public MyDateAdapter(Context context, List<String> date){
            this.mContext = context;
            this.dateList = date;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_date, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            String date = dateList.get(position);
            myViewHolder.mTextView.setText(date);
        }

        @Override
        public int getItemCount() {
            return dateList.size();
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            private final TextView mTextView;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                mTextView = itemView.findViewById(R.id.tv_date);
            }
        }
    }

    /**
     * Lays out one vertical list per day. The item count comes from mData, and each bound item
     * gets a MyAdapter over the ordersList entry at the same index. ordersList must therefore have
     * at least as many entries as mData.
     */
    private class MyContentAdapter extends RecyclerView.Adapter {
        private Context mContext;

        public MyContentAdapter(Context context) {
            this.mContext = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_list_layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder myViewHolder = (ViewHolder) holder;
            // A new layout manager and adapter are set on every bind, so a recycled column drops
            // the earlier day's tasks and shows the day at this position.
            myViewHolder.mRecyclerView.setLayoutManager(new LinearLayoutManager(MedicalRecordActivity.this, RecyclerView.VERTICAL, false));
            myViewHolder.mRecyclerView.setAdapter(new MyAdapter(MedicalRecordActivity.this, ordersList.get(position)));
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        private class ViewHolder extends RecyclerView.ViewHolder {

            private final RecyclerView mRecyclerView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                mRecyclerView = (RecyclerView) itemView.findViewById(R.id.rv_list);
            }
        }
    }

    /**
     * Lists task names in timeList order, morning before afternoon. These rows are not tied to any
     * day column.
     */
    private class MyTimeAdapter extends RecyclerView.Adapter{
        private Context mContext;
        private List<TaskItemInfo> timeList;
        public MyTimeAdapter(Context context,List<TaskItemInfo> time){
            this.mContext = context;
            this.timeList = time;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_time, parent, false);
            return  new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            TaskItemInfo info = timeList.get(position);
            String name = info.getName();
            myViewHolder.mTextView.setText(name);
        }

        @Override
        public int getItemCount() {
            return timeList.size();
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            private final TextView mTextView;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                mTextView = itemView.findViewById(R.id.tv_time);
            }
        }
    }

    /**
     * Shows each day's total as plain text, in the same order as the date row.
     */
    private class MyBottomAdapter extends RecyclerView.Adapter{
        private Context mContext;
        private List<Integer> totals;
        public MyBottomAdapter(Context context,List<Integer> data){
            this.mContext = context;
            this.totals = data;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_bottom, parent, false);
            return  new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            Integer data = totals.get(position);
            myViewHolder.mTextView.setText(""+String.valueOf(data));
        }

        @Override
        public int getItemCount() {
            return totals.size();
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            private final TextView mTextView;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                mTextView = itemView.findViewById(R.id.tv_total_u);
            }
        }
    }

    /**
     * Fills one day's column with task cells, from that day's entry of ordersList.
     */
    private class MyAdapter extends RecyclerView.Adapter {
        private Context mContext;
        private List<TaskItemInfo> taskItems;

        public MyAdapter(Context context, List<TaskItemInfo> taskItems) {
            this.mContext = context;
            this.taskItems = taskItems;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_room, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            TaskItemInfo taskItem = taskItems.get(position);
            if (taskItem != null) {
                String startTime = taskItem.getStartTime();
                // Takes the first five characters after the space, giving "09:30" from "09:30:00".
                // A shorter time part throws.
                String time = startTime.split(" ")[1].substring(0,5);

                Integer serviceDuration = taskItem.getServiceDuration();
                String doctorName = taskItem.getDoctorName();

                // The cell text has three lines: start time, duration followed by "min", and the
                // doctor's name, as in "09:30", "45min", then the name.
                String text = time  +"\n"+  serviceDuration + "min\n" + doctorName;

                myViewHolder.mTextView.setText(text);

                //点击事件
                myViewHolder.itemView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // Tapping a cell toasts the same three-line text; text is effectively
                        // final, so the listener can capture it.
                        Toast.makeText(MedicalRecordActivity.this,text,0).show();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return taskItems.size();
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            private final TextView mTextView;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                mTextView = itemView.findViewById(R.id.tv_txt);
            }
        }
    }

    //上午、下午的任务数据
    List<TaskItemInfo> amTaskItemList = new ArrayList<>();
    /**
     * Morning and afternoon halves of the reply, filled by updateList and then copied into
     * timeList. Though declared here, they are initialized with the other fields when the activity
     * is constructed, so they exist before updateList runs.
     */
    List<TaskItemInfo> pmTaskItemList= new ArrayList<>();


    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();

        // Handles the reply to the request sent in onCreate. On success updateList runs before the
        // wait dialog is hidden. On error the dialog is hidden and the message's error_code is
        // shown. A message that is neither changes nothing.
        registerMsgReceiver(CommonAPI.API_TASK_ACOGRAPHY_LIST_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String error_code =msg.getData().getString("error_code");
                // 消息数据有效，处理消息（ok状态）
                if (isMsgOK(msg)){
                    updateList();
                    hideWaitDialog();
                }else if (isMsgError(msg)){
                    hideWaitDialog();
                    BaseConstant.showTipInfo(MedicalRecordActivity.this, error_code);
                }

            }
        });


    }
}
