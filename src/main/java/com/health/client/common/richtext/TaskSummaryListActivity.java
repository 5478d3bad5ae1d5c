/*
 * Screen listing rehab summaries for one patient, with an add button for non-VIP clients. initData
 * resolves the patient id from the intent extra, falling back to the configured own user and then
 * the configured user info. It also builds a RehabSummary template carrying that id and the
 * configured doctor name. initView shows the cached summary list, requests a fresh one and wires
 * the add button. Message receivers handle the list, add and update replies: a list reply rebuilds
 * the adapter, and a successful add or update triggers a new list request. Tapping a row opens
 * NoteActivity with the chosen summary.
 */
package com.health.client.common.richtext;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.NoteActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.EmptyRecyclerView;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.rehab.RehabPlan;
import com.jalvofen.health.core.domain.rehab.RehabSummary;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.util.List;

public class TaskSummaryListActivity extends BaseActivity {

    private List<RehabSummary> rehabSummaryList;
    private SummaryListAdapter summaryListAdapter;
    private TextView tvSummaryRehab;
    private String userId;
    private String doctorName;
    /**
     * Template passed to SummaryCreateActivity. It is built once in initData, so a doctor or user
     * change after onCreate does not reach it.
     */
    private RehabSummary summary;
    private EmptyRecyclerView recyclerView;
    private TextView mEmptyView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_summary_list);
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("patient_id");
        // The fallback runs only when the extra is null or empty. If neither config object is
        // present, userId keeps its empty or null value.
        if (TextUtils.isEmpty(userId)) {
            UserInfo userInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
            if (userInfo != null) {
                userId = userInfo.getUserId();
            } else {
                UserInfo user = BaseEngine.singleton().getConfig().getUserInfo();
                if (user != null) {
                    userId = user.getUserId();
                }
            }
        }

        RehabPlan rehabPlan = (RehabPlan) intent.getSerializableExtra("rehab_plan");
        DoctorInfo doctorInfo = BaseEngine.singleton().getConfig().getDoctorInfo();
        // Without a configured doctor, doctorName stays null and the template carries a null
        // doctor name.
        if (doctorInfo != null) {
            doctorName = doctorInfo.getName();
        }
        summary = new RehabSummary();
        summary.setDoctorName(doctorName);
        summary.setUserId(userId);
    }

    private void initView() {
        initTitle(getString(R.string.summary));

        recyclerView = (EmptyRecyclerView) findViewById(R.id.id_task_list);
        mEmptyView = (TextView)findViewById(R.id.tv_empty);
        List<RehabSummary> rehabSummaryList = BaseEngine.singleton().getSummaryMgr().getRehabSummaryList();
        // The cached list is drawn only when non-empty; the request below refreshes it either way.
        if (rehabSummaryList != null && rehabSummaryList.size() != 0) {
            updateList(rehabSummaryList);
        }
        // The wait dialog opened here is closed by the API_REHAB_SUMMARY_HISTORY_SHOW receiver,
        // whether the reply succeeds or fails.
        showWaitDialog();
        BaseEngine.singleton().getSummaryMgr().requestRehabSummaryList(userId);

        // VIP-user clients get no add button. Every other client type gets an add icon as the
        // title bar's right tool.
        if (BaseConfig.APP_CLIENT_TYPE != BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {
            ImageView iv_task = (ImageView) mTitleBar.setRightTool(6, R.mipmap.ic_add_member);
            iv_task.setPadding(40, 0, 60, 0);
            iv_task.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TaskSummaryListActivity.this, SummaryCreateActivity.class);
                    intent.putExtra("rehab_summary", summary);
                    // Flag 2 travels with a fresh template for creation. Row taps below instead
                    // pass flag 3 to NoteActivity with an existing summary.
                    intent.putExtra("flag", 2);
                    TaskSummaryListActivity.this.startActivity(intent);
                }
            });
        }
    }

    /**
     * Called for the cached list and for every list reply. Each call replaces the layout manager
     * and adapter rather than updating the old adapter's data.
     */
    private void updateList(List<RehabSummary> dataList) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        summaryListAdapter = new SummaryListAdapter(this, dataList);
        recyclerView.setAdapter(summaryListAdapter);
        recyclerView.setEmptyView(mEmptyView);
        summaryListAdapter.setOnItemClickListener(new SummaryListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, RehabSummary rehabSummary) {
                Intent intent = new Intent(TaskSummaryListActivity.this, NoteActivity.class);
                intent.putExtra("rehab_summary", rehabSummary);
                intent.putExtra("flag", 3);
                TaskSummaryListActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Shared by the add and update receivers. It reopens the wait dialog and re-requests the list,
     * and the reply then rebuilds the adapter through updateList.
     */
    private void refreshSummaryList() {
        showWaitDialog();
        BaseEngine.singleton().getSummaryMgr().requestRehabSummaryList(userId);
    }

    @Override
    protected void onResume() {
        // Nothing is reloaded on resume; the list changes only through the message receivers
        // below.
        super.onResume();

    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        registerMsgReceiver(CommonAPI.API_REHAB_SUMMARY_HISTORY_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                // On failure, the dialog is closed and the old list stays, with no message shown.
                if (isMsgOK(msg)) {
                    ListRes res = (ListRes) msg.obj;
                    List dataList = res.getList();
                    rehabSummaryList = BaseEngine.singleton().getSummaryMgr().getRehabSummaryList();

                    updateList(dataList);
                }
            }
        });

        registerMsgReceiver(CommonAPI.API_REHAB_SUMMARY_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    // The list is refreshed before the tip is shown; the refresh reopens the wait
                    // dialog that was just hidden.
                    refreshSummaryList();
                    BaseConstant.showTipInfo(TaskSummaryListActivity.this, "添加成功");
                } else {
                    BaseConstant.showTipInfo(TaskSummaryListActivity.this, "添加失败");
                }
            }
        });

        registerMsgReceiver(CommonAPI.API_REHAB_SUMMARY_UPDATE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                // The error code is read before the result check, and it is used only on the
                // failure path.
                String error_code = msg.getData().getString("error_code");
                if (BaseActivity.isMsgOK(msg)) {
                    refreshSummaryList();
                    BaseConstant.showTipInfo(TaskSummaryListActivity.this, "更新成功");
                } else {
                    // For E00001 the bare code is shown as a separate tip first; every failure
                    // then shows the code with the failure note.
                    if (error_code.equals("E00001")) {
                        BaseConstant.showTipInfo(TaskSummaryListActivity.this, error_code);
                    }
                    BaseConstant.showTipInfo(TaskSummaryListActivity.this, error_code + "\n更新失败");
                }
            }
        });
    }
}
