/*
 * Screen listing a patient's past task records. If the summary manager's cached TaskInfo list has
 * items, it is shown at once. The screen then asks the manager for the history of the patient id
 * from the launching intent. When the API_TASK_HISTORY_SHOW reply arrives, the list is rebuilt
 * from it. Tapping a record opens NoteActivity with that TaskInfo.
 */
package com.health.client.common.richtext;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.NoteActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.EmptyRecyclerView;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.rehab.RehabPlan;
import com.jalvofen.health.core.domain.rehab.RehabSummary;
import com.jalvofen.health.core.domain.task.TaskInfo;

import java.util.List;

public class TaskPastRecordListActivity extends BaseListActivity {
    private List<RehabSummary> rehabSummaryList;
    private List<TaskInfo> rehabPlanList;
    private String userId;
    private EmptyRecyclerView recyclerView;

    /**
     * The BaseListActivity hooks get neutral values: type 0, no cache directory, and image and
     * avatar callbacks that do nothing.
     */
    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected void onImageLoaded(View view, int styleType, String imgUrl, int position, Bitmap resource) {

    }

    @Override
    protected void onAvatarLoaded(View view, int styleType, String url, Bitmap loadedImage) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_task_past_record);

        // initData must run before initView, because the history request sent in initView uses the
        // userId read here.
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        // There is no fallback here: if the extra is absent, userId stays null and the request is
        // sent with null.
        userId = intent.getStringExtra("patient_id");
    }

    private void initView(){
        initTitle("以往记录");
        List<TaskInfo> rehabPlanList = BaseEngine.singleton().getSummaryMgr().getRehabPlanList();
        // The cached list is drawn only when it holds items; otherwise the screen stays as laid
        // out until the reply arrives.
        if (rehabPlanList != null && rehabPlanList.size() != 0){
            updateList(rehabPlanList);
        }
        BaseEngine.singleton().getSummaryMgr().requestTaskHistoryShowList(userId);
    }

    /**
     * Each call looks the views up again and builds a fresh layout manager and adapter. The whole
     * list is replaced rather than updated in place, and the tv_empty view is handed to
     * EmptyRecyclerView.
     */
    private void updateList(List<TaskInfo> dataList) {
        recyclerView = (EmptyRecyclerView) findViewById(R.id.recycle_view_list);
        TextView mEmptyView = (TextView)findViewById(R.id.tv_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        PastRecordAdapter adapter = new PastRecordAdapter(this, dataList);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(mEmptyView);
        adapter.setOnItemClickListener(new PastRecordAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, TaskInfo taskInfo) {
                Intent intent = new Intent(TaskPastRecordListActivity.this, NoteActivity.class);
                // Flag 1 is the value this screen passes to NoteActivity together with the
                // selected TaskInfo.
                intent.putExtra("task_info", taskInfo);
                intent.putExtra("flag", 1);
                TaskPastRecordListActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        registerMsgReceiver(CommonAPI.API_TASK_HISTORY_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // The wait dialog is hidden whether the reply succeeds or fails.
                hideWaitDialog();
                String err_msg = msg.getData().getString("error_code");
                if (BaseActivity.isMsgOK(msg)) {
                    rehabPlanList = BaseEngine.singleton().getSummaryMgr().getRehabPlanList();
                    ListRes res = (ListRes) msg.obj;
                    // The raw List from ListRes goes to updateList unchecked; nothing here
                    // verifies that its elements are TaskInfo.
                    List dataList = res.getList();

                    updateList(dataList);
                } else {
                    // On failure, the error_code from the message bundle is shown and the current
                    // list stays as it was.
                    BaseConstant.showError(TaskPastRecordListActivity.this, err_msg, 1);
                }
            }
        });
    }
}
