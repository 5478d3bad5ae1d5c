/*
 * Shows one appointment's homework: the member's name in the title, a list of task items, a
 * collapsible risk-reminder panel and a button to add or edit the task's notes. initViews builds
 * the first item list from the serialized AppointInfo in the intent. It then requests the
 * appointment detail, the booking detail and the risk list. Each reply reaches a receiver
 * registered in onRegisterMsgReceiver, which replaces the item list (updateServiceList), refreshes
 * the notes button (setInfo) or fills the risk panel (updateList). The notes button's tag holds
 * the mipmap id of its current icon, and onClick reads that tag to choose between editing and
 * creating notes.
 */
package com.health.client.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.health.client.common.adapter.RiskRemindAdapter;
import com.health.client.common.adapter.WorkDetailAdapter;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.item.RehabPlanItem;
import com.health.client.common.item.RiskRemindItem;
import com.health.client.common.richtext.SummaryCreateActivity;
import com.health.client.common.richtext.TaskPastRecordListActivity;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.FlowLayoutManager;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.booking.BookingItemInfo;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.rehab.RehabPlan;
import com.jalvofen.health.core.domain.risk.RiskInfo;
import com.jalvofen.health.core.domain.task.TaskInfo;
import com.jalvofen.health.core.domain.task.TaskItemInfo;
import com.jalvofen.health.core.domain.user.UserInfo;
import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;

import java.util.ArrayList;
import java.util.List;

public class WorkDetailActivity extends BaseActivity implements View.OnClickListener{

    private RecyclerView mRvRiskRemind,mRvDetail;
    private TextView mTvLastRecord, mTvWorkDesc;
    private RelativeLayout mRlRiskRemind;
    /**
     * workspaceInfoContent is the JSON text of an AppointInfo, read only on the specialist client;
     * userId is the patient id sent to the past-record list.
     */
    private String memberName,workspaceInfoContent,userId;
    private UserInfo userInfo;
    /**
     * Current task; set by initViews and again by setInfo, and passed as "task_info" to
     * SummaryCreateActivity. Its doctor id is overwritten from the plan or booking it came from.
     */
    private TaskInfo taskInfo;
    private ImageView  mIvArrow, mIvSeparation;
    /**
     * Rows of the detail list. The same list object is handed to every WorkDetailAdapter, so
     * clearing and refilling it changes what the adapter shows.
     */
    private List<RehabPlanItem> mRehabPlanItems;
    /**
     * Risk rows are appended by updateList; this class never clears the list.
     */
    private List<RiskRemindItem> riskItems;
    private List<RiskInfo> riskList;
    /**
     * Set only on the specialist client, from the work_info JSON; it supplies the id used to
     * re-request booking detail after a notes update.
     */
    private AppointInfo rehabPlan;
    private List<BookingItemInfo> bookingItemList ;
    /**
     * The two request codes let onActivityResult tell a create-notes return from an edit-notes
     * return.
     */
    public static final int REQUEST_CODE_CREATE_SUMMARY = 3000;
    public static final int REQUEST_CODE_EDIT_SUMMARY = 3002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_detail);

        initViews();
    }

    private  void initViews(){
        // The wait dialog is shown before any request is sent; the receivers below hide it when a
        // reply arrives.
        showWaitDialog();
        initTitle("作业详情");

        mRlRiskRemind = (RelativeLayout)findViewById(R.id.rl_risk_remind);
        mIvArrow = (ImageView)findViewById(R.id.iv_arrow);
        mIvSeparation  = (ImageView)findViewById(R.id.iv_separation);
        mRvRiskRemind = (RecyclerView)findViewById(R.id.rv_risk_remind);
        mRvDetail = (RecyclerView)findViewById(R.id.recycler);
        mTvLastRecord = (TextView)findViewById(R.id.tv_last_record);
        mTvWorkDesc = (TextView)findViewById(R.id.tv_work_desc);
        // Default tag so that onClick finds a value before any reply changes the button.
        mTvWorkDesc.setTag(R.mipmap.ic_work_desc);
        mRlRiskRemind.setOnClickListener(this);
        mTvLastRecord.setOnClickListener(this);
        mTvWorkDesc.setOnClickListener(this);

        riskItems =new ArrayList<>();
        mRehabPlanItems = new ArrayList<>();

        Intent intent = getIntent();
        // This id keys the appointment detail request; its reply arrives at the
        // API_APPOINT_DETAIL_GET receiver.
        String id = intent.getStringExtra("appoint_id");//appointinfo的id
        BaseEngine.singleton().getAppointMgrNew().requestUserAppointInfoDetail(id);

          AppointInfo plan = (AppointInfo)intent.getSerializableExtra("data");
        // VIP users take the task from the intent's "data" plan. Specialists decode the plan from
        // the "work_info" content instead.
        if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER ){
            BaseEngine.singleton().getSummaryMgr().requestBookingDetail(plan.getId());
            taskInfo = plan.getTaskInfo();
            if(taskInfo==null){
                mTvWorkDesc.setVisibility(View.GONE);
            }else {
                taskInfo.setDoctorId(plan.getDoctorId());
                if (!TextUtils.isEmpty(taskInfo.getNotes())) {
                    mTvWorkDesc.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_work_desc, 0, 0, 0);
                    mTvWorkDesc.setTag(R.mipmap.ic_work_desc);
                    mTvWorkDesc.setText("作业说明");
                } else {
                    mTvWorkDesc.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_work_desc_add, 0, 0, 0);
                    mTvWorkDesc.setTag(R.mipmap.ic_work_desc_add);
                    mTvWorkDesc.setText("添加说明");
                    // On the VIP client an empty-notes task hides the button, so VIP users only
                    // see it when notes already exist.
                    mTvWorkDesc.setVisibility(View.GONE);
                }
            }
        }else if(BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_SPECIALIST){
            WorkspaceInfo appointInfo = (WorkspaceInfo)intent.getSerializableExtra("work_info");
            if (appointInfo != null) {
                workspaceInfoContent = appointInfo.getContent();
                Gson gson = new Gson();
                // If "work_info" is absent, rehabPlan stays null and the block below is skipped.
                rehabPlan = gson.fromJson(workspaceInfoContent, AppointInfo.class);
            }
        }

        // Same button setup as the VIP branch, except that the add-notes button stays visible.
        if(rehabPlan!=null){
            BaseEngine.singleton().getSummaryMgr().requestBookingDetail(rehabPlan.getId());
            taskInfo = rehabPlan.getTaskInfo();
            if(taskInfo==null){
                mTvWorkDesc.setVisibility(View.GONE);
            }else {
                taskInfo.setDoctorId(rehabPlan.getDoctorId());
                if (!TextUtils.isEmpty(taskInfo.getNotes())) {
                    mTvWorkDesc.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_work_desc, 0, 0, 0);
                    mTvWorkDesc.setTag(R.mipmap.ic_work_desc);
                    mTvWorkDesc.setText("作业说明");
                } else {
                    mTvWorkDesc.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_work_desc_add, 0, 0, 0);
                    mTvWorkDesc.setTag(R.mipmap.ic_work_desc_add);
                    mTvWorkDesc.setText("添加说明");

                }
            }
        }

        // The patient id comes from the intent plan; it is used for the risk request here and by
        // the past-record click.
        userId = plan.getUserId();
        BaseEngine.singleton().getRiskMgr().requestRiskList(userId);

        if (plan !=null){
            userInfo= plan.getUserInfo();

            List<TaskItemInfo > infos = plan.getTaskInfo() != null ? plan.getTaskInfo().getTaskItemList() : null;
            if (infos != null && infos.size() > 0) {
                for (int i = 0; i < infos.size(); i++) {
                    TaskItemInfo info = infos.get(i);
                    // Each row keeps its plan, its item and its position; for example, three task
                    // items give rows 0, 1 and 2.
                    RehabPlanItem item = new RehabPlanItem(plan, info, i);
                    mRehabPlanItems.add(item);
                }
            }

        }
        if(userInfo!=null) {
            memberName = userInfo.getName();
        }

        //标题显示
        if(!TextUtils.isEmpty(memberName)){
            initTitle(memberName+"的作业");
        }
        mRlRiskRemind = (RelativeLayout)findViewById(R.id.rl_risk_remind);
        mIvArrow = (ImageView)findViewById(R.id.iv_arrow);
        mIvSeparation  = (ImageView)findViewById(R.id.iv_separation);
        mRvRiskRemind = (RecyclerView)findViewById(R.id.rv_risk_remind);
        mRvDetail = (RecyclerView)findViewById(R.id.recycler);
        mTvLastRecord = (TextView)findViewById(R.id.tv_last_record);
        mTvWorkDesc = (TextView)findViewById(R.id.tv_work_desc);
        // The tag becomes ic_work_desc_add only when a task exists with empty notes. In every
        // other case, including a null task, it becomes ic_work_desc.
        mTvWorkDesc.setTag(taskInfo != null && TextUtils.isEmpty(taskInfo.getNotes()) ? R.mipmap.ic_work_desc_add : R.mipmap.ic_work_desc);
        mIvArrow.setOnClickListener(this);
        mTvLastRecord.setOnClickListener(this);
        mTvWorkDesc.setOnClickListener(this);

        // Risk tags flow across rows, while task items stack vertically.
        FlowLayoutManager flowLayout = new FlowLayoutManager(this);
        mRvRiskRemind.setLayoutManager(flowLayout);
        LinearLayoutManager ll = new LinearLayoutManager(this);
        mRvDetail.setLayoutManager(ll);
        // The adapter is bound to mRehabPlanItems, the same list that updateServiceList later
        // refills.
        WorkDetailAdapter workDetailAdapter= new WorkDetailAdapter(this,mRehabPlanItems);
        mRvDetail.setAdapter(workDetailAdapter);
        // VIP users do not get the past-record link.
        if (BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {
            mTvLastRecord.setVisibility(View.GONE);
        }

    }


    /**
     * Called with the booking detail reply. It takes the doctor id from the booking info and sets
     * the icon, tag and text, but it changes visibility only when the task is null, so a button
     * hidden earlier stays hidden.
     */
    private void setInfo(RehabPlan plan){
        if (plan != null){
            taskInfo = plan.getTaskInfo();

            if(taskInfo==null){
                mTvWorkDesc.setVisibility(View.GONE);
            }else {
                taskInfo.setDoctorId(plan.getBookingInfo().getDoctorId());
                if (!TextUtils.isEmpty(taskInfo.getNotes())) {
                    mTvWorkDesc.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_work_desc, 0, 0, 0);
                    mTvWorkDesc.setTag(R.mipmap.ic_work_desc);
                    mTvWorkDesc.setText("作业说明");
                } else {
                    mTvWorkDesc.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_work_desc_add, 0, 0, 0);
                    mTvWorkDesc.setTag(R.mipmap.ic_work_desc_add);
                    mTvWorkDesc.setText("添加说明");
                }
            }
        }
    }
    /**
     * Returns without change at any null or empty level. Otherwise the reply's rows replace the
     * rows built from the intent.
     */
    private void updateServiceList(InfoRes<AppointInfo> res) {
        if (res == null){
            return;
        }
        AppointInfo info = res.getInfo();
        if (info == null){
            return;
        }
        TaskInfo taskInfo = info.getTaskInfo();
        if (taskInfo == null){
            return;
        }
        List<TaskItemInfo> infoList = taskInfo.getTaskItemList();
        if (infoList == null || infoList.size() <=0 ){
            return;
        }
        // The shared list is cleared only after every null and empty check has passed, so a bad
        // reply keeps the rows built from the intent.
        mRehabPlanItems.clear();
        for (int i = 0; i < infoList.size(); i++){
            TaskItemInfo itemInfo = infoList.get(i);
            RehabPlanItem item = new RehabPlanItem(info, itemInfo, i);
            mRehabPlanItems.add(item);
        }
        WorkDetailAdapter workDetailAdapter= new WorkDetailAdapter(this,mRehabPlanItems);
        mRvDetail.setAdapter(workDetailAdapter);
    }

    /**
     * Fills the risk panel from the risk manager's cached list, in list order with each index as
     * the position. An empty or null list hides the whole panel.
     */
    private void updateList() {
        riskList = BaseEngine.singleton().getRiskMgr().getRiskList();
        if (riskList != null && riskList.size() > 0) {
            for (int i = 0; i < riskList.size(); i++) {
                RiskInfo info = riskList.get(i);
                RiskRemindItem item = new RiskRemindItem(i,info);
                riskItems.add(item);
            }
            RiskRemindAdapter riskAdapter= new RiskRemindAdapter(this,riskItems);
            mRvRiskRemind.setAdapter(riskAdapter);
        }else{
            mRlRiskRemind.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_risk_remind) {

            // The arrow starts with no tag, so the first click takes the else branch and expands
            // the panel. After that, the up tag collapses it and the down tag expands it.
            if (mIvArrow.getTag() != null && !mIvArrow.getTag().equals(R.mipmap.ic_arrow_down_gray)) {
                if (mIvArrow.getTag().equals(R.mipmap.ic_arrow_up_gray)) {
                    mIvArrow.setImageResource(R.mipmap.ic_arrow_down_gray);
                    mIvArrow.setTag(R.mipmap.ic_arrow_down_gray);
                    mRlRiskRemind.setBackgroundResource(R.drawable.bg_risk_remind_close);
                    mIvSeparation.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIvArrow.getLayoutParams();
                    // When collapsed, the arrow sits just right of the title; when expanded, it
                    // moves to the parent's right edge.
                    params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.RIGHT_OF, R.id.tv_risk_title);
                    mIvArrow.setLayoutParams(params);
                        mRvRiskRemind.setVisibility(View.GONE);
                }

            } else {
                        mIvArrow.setImageResource(R.mipmap.ic_arrow_up_gray);
                    mIvArrow.setTag(R.mipmap.ic_arrow_up_gray);
                    mRlRiskRemind.setBackgroundResource(R.drawable.bg_risk_remind_open);
                    mIvSeparation.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIvArrow.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.removeRule(RelativeLayout.RIGHT_OF);
                        mIvArrow.setLayoutParams(params);
                        mRvRiskRemind.setVisibility(View.VISIBLE);

            }

        } else if (id == R.id.tv_last_record) {

                Intent taskRecord = new Intent(this, TaskPastRecordListActivity.class);
                taskRecord.putExtra("patient_id",userId);
                startActivity(taskRecord);

        } else if (id == R.id.tv_work_desc) {
                 // The tag chooses the mode: ic_work_desc opens the editor with flag 1 (edit), and
                 // ic_work_desc_add opens it with flag 0 (create).
                 if (mTvWorkDesc.getTag().equals(R.mipmap.ic_work_desc)) {
                     Intent intent = new Intent(this, SummaryCreateActivity.class);
                     intent.putExtra("task_info", taskInfo);
                     intent.putExtra("flag",1);//1 编辑总结
                     startActivityForResult(intent, REQUEST_CODE_EDIT_SUMMARY);
                } else if (mTvWorkDesc.getTag().equals(R.mipmap.ic_work_desc_add)) {
                     // The button is hidden while notes are being created; onActivityResult shows
                     // it again for this request code, whatever the result code.
                     mTvWorkDesc.setVisibility(View.GONE);
                     Intent intent = new Intent(this, SummaryCreateActivity.class);
                     intent.putExtra("flag",0);//0 创建总结
                     intent.putExtra("task_info", taskInfo);
                     startActivityForResult(intent, REQUEST_CODE_CREATE_SUMMARY);

                 }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CREATE_SUMMARY) {
            mTvWorkDesc.setVisibility(View.VISIBLE);
        }

        if(resultCode==RESULT_OK && (requestCode == REQUEST_CODE_CREATE_SUMMARY || requestCode == REQUEST_CODE_EDIT_SUMMARY) && data!=null){
            TextUtils.isEmpty(data.getStringExtra("content"));
        }

    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        registerMsgReceiver(CommonAPI.API_APPOINT_DETAIL_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                // The error code is read before branching so that the failure toast can append it.
                String errInfo = msg.getData().getString("error_code", null);
                if (isMsgOK(msg)) {
                    //获取消息成功
                    InfoRes plans = (InfoRes) msg.obj;
                    updateServiceList(plans);
                } else if (isMsgError(msg)) {
                    //获取消息失败
                    Toast.makeText(WorkDetailActivity.this, "未获取到服务列表" + errInfo, Toast.LENGTH_SHORT).show();
                }
            }
        });
        registerMsgReceiver(CommonAPI.API_TASK_NOTES_UPDATE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {

                hideWaitDialog();

                msg.getData().getString("error_code", null);

                if (isMsgOK(msg)) {
                    // A successful notes update re-requests the booking detail, so setInfo redraws
                    // the button with the new notes. This happens only when rehabPlan was set,
                    // that is, on the specialist path.
                    if (rehabPlan != null) {
                        BaseEngine.singleton().getSummaryMgr().requestBookingDetail(rehabPlan.getId());
                    } else {
                        Toast.makeText(WorkDetailActivity.this, "Rehab == null", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        registerMsgReceiver(CommonAPI.API_BOOKING_DETAIL_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    // msg.obj is cast unchecked to a RehabPlan reply; setInfo ignores a null plan.
                    InfoRes<RehabPlan> item = (InfoRes<RehabPlan>) msg.obj;
                    RehabPlan plan = item.getInfo();

                    setInfo(plan);

                }
            }
        });
        registerMsgReceiver(CommonAPI.API_RISK_USER_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // The wait dialog is hidden on both success and error; on error the code is shown
                // through showTipInfo.
                String errInfo = msg.getData().getString("error_code");
                if (isMsgOK(msg)){
                    updateList();
                    hideWaitDialog();
                }
                else if (isMsgError(msg)){
                    hideWaitDialog();
                    BaseConstant.showTipInfo(WorkDetailActivity.this,errInfo);
                }

            }
        });
    }
}
