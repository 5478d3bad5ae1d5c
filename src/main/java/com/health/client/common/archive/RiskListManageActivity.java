/*
 * Shows the current user's risk items, each with a general/high degree choice, and sends every
 * change to the risk manager. On create it resolves the user, asks the risk manager for the list
 * and shows a wait dialog. The API_RISK_USER_SHOW reply fills the RecyclerView through updateList.
 * The edit action opens a selection screen in another package with the current list; its result is
 * deduplicated, has zero degrees raised to one, is sent as an update and redrawn. VIP-user clients
 * get no edit action, and their radio groups are disabled.
 */
package com.health.client.common.archive;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.TitleBar;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.risk.RiskInfo;
import com.jalvofen.health.core.domain.risk.UserRisk;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.io.Serializable;
import java.util.List;

public class RiskListManageActivity extends BaseListActivity {

    /**
     * Matched in onActivityResult so that only the selection screen's reply is handled.
     */
    private final int REQUEST_CODE_GET_RISK_LIST = 1001;

    /**
     * Per-row degree the user picked: 0 general, 1 high, -1 cleared; one slot per list row,
     * recreated in updateList.
     */
    private int[] state;
    /**
     * Per-row id of the radio button the user last checked, or -1 for none; the adapter reads it
     * on bind to restore choices on recycled rows.
     */
    private int[] stateId;
    /**
     * Update payload shared by every row listener: its user id is set on each bind and its risk
     * list is replaced before each update request.
     */
    UserRisk userRisk = new UserRisk();

    private RecyclerView mRecyclerView;

    private List<RiskInfo> riskList;
    /**
     * User whose risks are edited; falls back to the config's getUserInfo when getMyUserInfo
     * returns null.
     */
    private UserInfo myUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_manage);
        initView();
    }

    private void initView() {
        initTitle(getString(R.string.risk));
        // Right tool 2 is used as the edit action; its taps arrive through the OnNextListener
        // below.
        TextView tvEditRisk = (TextView) mTitleBar.setRightTool(2);
        tvEditRisk.setText(R.string.edit);
        tvEditRisk.setTextColor(Color.BLACK);
        if(BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER){
            tvEditRisk.setVisibility(View.GONE);
        }

        myUserInfo = BaseEngine.singleton().getConfig().getMyUserInfo();
        if (myUserInfo == null) {
            myUserInfo = BaseEngine.singleton().getConfig().getUserInfo();
        }

        mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View v) {
                finish();
            }
        });

        mTitleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View v) {
                // Explicit component in another package, so the target is reached by class name
                // rather than by an intent filter.
                ComponentName componentName = new ComponentName("com.health.rehabair.doctor", "com.health.rehabair.doctor.activity.SelectRiskSymptomActivity");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                // Hands over the current list, which is still null if no list has loaded yet.
                intent.putExtra("risk_list", (Serializable) riskList);
                startActivityForResult(intent, REQUEST_CODE_GET_RISK_LIST);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.risk_recycle_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The reply comes back as an API_RISK_USER_SHOW message handled in onRegisterMsgReceiver,
        // which also closes the wait dialog shown below.
        BaseEngine.singleton().getRiskMgr().requestRiskList("");

        showWaitDialog();
    }

    /**
     * Starts from the manager's cached list, and a non-null argument overrides it. Only a
     * non-empty result resizes the arrays and installs a new adapter. A null or empty list leaves
     * the previous rows on screen.
     */
    private void updateList(List<RiskInfo> riskListNew) {
        riskList = BaseEngine.singleton().getRiskMgr().getRiskList();

        if (riskListNew != null) {
            riskList = riskListNew;
        }
        if (riskList != null && riskList.size() > 0){
            // Must come before the adapter is built, because its constructor fills stateId and
            // binding indexes both arrays by position.
            stateId = new int [riskList.size()];
            state = new int [riskList.size()];
            mRecyclerView.setAdapter(new RiskItemAdapter(this, riskList));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the selection screen closes without setting a result.
        if (data != null) {
            List<RiskInfo> riskList = (List<RiskInfo>) data.getSerializableExtra("risk_list");
            if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_GET_RISK_LIST && riskList != null) {
                // removeDuplicate edits this list in place and returns the same object.
                riskList = removeDuplicate(riskList);
                for (int x=0; x<riskList.size(); x++){
                    RiskInfo risk = riskList.get(x);
                    // A zero degree becomes 1, so every sent item carries a nonzero degree;
                    // degrees [0, 2] become [1, 2].
                    if (risk.getDegree()==0){
                        risk.setDegree(1);
                    }
                }

                String userId = myUserInfo.getUserId();
                // A fresh local payload, separate from the userRisk field that the row listeners
                // reuse.
                UserRisk userRisk = new UserRisk();
                userRisk.setUserId(userId);
                userRisk.setRiskList(riskList);
                BaseEngine.singleton().getRiskMgr().requestRiskListUpdate(userRisk);

                // Redraws right away from the edited list instead of waiting for the update reply.
                updateList(riskList);
            }
        }
    }

    /**
     * In place, each item removes every later item that shares its id or its name, so the earliest
     * one survives. j walks down from the end, so a removal never shifts an index still to be
     * visited. [A(id1), B(id2), C(id1)]: i=0, j=2 matches and C is removed, giving [A, B]. The id
     * and name of each later item must be non-null, because equals is called on them.
     */
    public static List removeDuplicate(List<RiskInfo> list)  {
        for  ( int  i  =   0 ; i  <  list.size()  -   1 ; i ++ )  {  
            for  ( int  j  =  list.size()  -   1 ; j  >  i; j -- )  {  
                if  (list.get(j).getId().equals(list.get(i).getId())||list.get(j).getName().equals(list.get(i).getName()))  {  
                    list.remove(j);  
                }  
            }  
        }
        return  list;  
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();

        //获取风险等级
        registerMsgReceiver(CommonAPI.API_RISK_USER_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Read before the branch so the error path can show the matching tip.
                String errorCode = msg.getData().getString("error_code");
                if (isMsgOK(msg)) {
                    // A null argument makes updateList use the list the risk manager has just
                    // cached.
                    updateList(null);
                    hideWaitDialog();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    BaseConstant.showTipInfo(RiskListManageActivity.this, errorCode);
                }
            }
        });

        //修改风险等级
        registerMsgReceiver(CommonAPI.API_RISK_USER_UPDATE, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                String errorCode = msg.getData().getString("error_code");
                if (isMsgOK(msg)) {
                    // On success the update is only logged; the list is not reloaded.
                    Log.e("RiskListManageActivity", "更新风险等级成功"+errorCode);
                } else if (isMsgError(msg)) {
                    Log.e("RiskListManageActivity", "更新风险等级 error"+errorCode);
                    BaseConstant.showTipInfo(RiskListManageActivity.this, errorCode);
                }
            }
        });
    }

    /**
     * Disables every child view so the user cannot change the checked button.
     */
    public void disableRadioGroup(RadioGroup radioGroup) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(false);
        }
    }


    /**
     * Binds one row per risk and writes choices back into the outer stateId, state and userRisk.
     * That is why it is an inner class rather than a static nested one.
     */
    public class RiskItemAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private Context mContext;

        List<RiskInfo> riskList;

        public RiskItemAdapter(Context ctx, List<RiskInfo> list) {
            mContext = ctx;
            inflater = LayoutInflater.from(mContext);
            this.riskList = list;
            // No row starts with a remembered choice.
            for (int x = 0; x<stateId.length; x++) {
                stateId[x] = -1;
            }
        }

        @Override
        public RiskItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View riskItem = inflater.inflate(R.layout.risk_list_item, null);
            RiskItemViewHolder riskItemViewHolder = new RiskItemViewHolder(riskItem);
            return riskItemViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {

            RiskInfo risk = riskList.get(i);
            String riskName = risk.getName();
            int riskDegree = risk.getDegree();

            RiskItemViewHolder itemViewHolder = (RiskItemViewHolder) holder;
            itemViewHolder.tvRiskName.setText(riskName);

            // Cleared before the programmatic checks below, so restoring a recycled row does not
            // fire an update request.
            itemViewHolder.radioGroup.setOnCheckedChangeListener(null);

            // Position kept on the group so the listener reads the row it belongs to, not a
            // position captured at an earlier bind.
            itemViewHolder.radioGroup.setTag(i);

            // Restores the button the user last picked for this row, or clears a recycled group.
            if (stateId[i] != -1) {
                for (int x=0; x<itemViewHolder.radioGroup.getChildCount(); x++){
                    RadioButton radioButton = (RadioButton) itemViewHolder.radioGroup.getChildAt(x);
                    if (stateId[i]==radioButton.getId()){
                        radioButton.setChecked(true);
                    }
                }
            } else {
                itemViewHolder.radioGroup.clearCheck();
            }

            // The item's own degree then decides the checked button. HIGH checks high; GENERAL and
            // every other value check general.
            if(riskDegree == BizConsts.RiskDegreeEnum.GENERAL.getValue()) {
                itemViewHolder.rbRiskGeneral.setChecked(true);
            } else if (riskDegree == BizConsts.RiskDegreeEnum.HIGH.getValue()) {
                itemViewHolder.rbRiskHigh.setChecked(true);
            } else {
                itemViewHolder.rbRiskGeneral.setChecked(true);
            }

            // Every bind rewrites the shared payload's user id before any listener can send it.
            userRisk.setUserId(myUserInfo.getUserId());

            if(BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER==BaseConfig.APP_CLIENT_TYPE){
                disableRadioGroup(itemViewHolder.radioGroup);
            }else{
                itemViewHolder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                        // The tag, not the captured i, identifies the row.
                        int key = (int) radioGroup.getTag();

                        // Remembered so onBindViewHolder can restore this choice when the row is
                        // recycled.
                        stateId[key] = checkedId;

                        RiskInfo riskTemp = riskList.get(key);
                        // Each branch records the choice in state and updates the item's degree
                        // before the whole list is sent.
                        if (checkedId == radioGroup.findViewById(R.id.rb_risk_general).getId()){
                            state[key] = 0;
                            riskTemp.setDegree(BizConsts.RiskDegreeEnum.GENERAL.getValue());
                            ((RadioButton)radioGroup.findViewById(R.id.rb_risk_general)).setChecked(true);
                        }else if (checkedId == radioGroup.findViewById(R.id.rb_risk_high).getId()){
                            state[key] = 1;
                            ((RadioButton)radioGroup.findViewById(R.id.rb_risk_high)).setChecked(true);
                            riskTemp.setDegree(BizConsts.RiskDegreeEnum.HIGH.getValue());
                        } else {
                            // Any other id, such as -1 from clearCheck, records -1 and returns
                            // without sending an update.
                            state[key] = -1;
                            radioGroup.clearCheck();
                            return;
                        }
                        // The whole adapter list goes out on each change, not just the changed
                        // row.
                        userRisk.setRiskList(riskList);
                        BaseEngine.singleton().getRiskMgr().requestRiskListUpdate(userRisk);
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows.
            return riskList==null? 0:riskList.size();
        }

        /**
         * Caches the row's name label, the two degree buttons and their group, so binding does not
         * look them up again.
         */
        public class RiskItemViewHolder extends RecyclerView.ViewHolder{
            TextView tvRiskName;
            RadioButton rbRiskHigh;
            RadioButton rbRiskGeneral;
            RadioGroup radioGroup;
            public RiskItemViewHolder(View itemView) {
                super(itemView);
                tvRiskName = (TextView) itemView.findViewById(R.id.tv_risk_name);
                rbRiskHigh = (RadioButton) itemView.findViewById(R.id.rb_risk_high);
                rbRiskGeneral = (RadioButton) itemView.findViewById(R.id.rb_risk_general);
                radioGroup=(RadioGroup)itemView.findViewById(R.id.radioGroup);
            }
        }
    }

    /**
     * Base-class hooks, left inert here: type 0, no local cache directory, and image callbacks
     * ignored.
     */
    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onAvatarLoaded(View view, int scrollState, String url, Bitmap bitmap) {

    }

    @Override
    protected void onImageLoaded(View view, int position, String url, int scrollState, Bitmap bitmap) {

    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

}
