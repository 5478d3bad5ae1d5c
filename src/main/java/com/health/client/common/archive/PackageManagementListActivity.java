/*
 * Shows the cached rehab package list from the engine's package manager in a RecyclerView, and
 * asks the manager for a fresh list on create. onCreate sets the layout, then initView builds the
 * title bar and list, and then initData draws whatever is cached and sends the request. When a
 * reply to API_REHAB_PACKAGE_SHOW arrives, the registered listener rebuilds the adapter from the
 * manager's list or shows the error code as a tip. The add button and row taps both open
 * EditRehabPackageActivity: the add button sends a new-package flag, and a row tap sends the
 * chosen package as an extra.
 */
package com.health.client.common.archive;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.health.client.common.BaseActivity;
import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.adapter.ReHabPackageAdapter;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.jalvofen.health.core.domain.rehab.RehabPackage;

import java.util.List;

/**
 * 类: PackageManagementListActivity<br>
 * 描述: 康复服务包管理列表<br>
 */
public class PackageManagementListActivity extends BaseListActivity {

    private RecyclerView mRvPackageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up
        // recycle_view_package_list in it.
        setContentView(R.layout.activity_package_management);
        initView();
        initData();
    }

    private void initView() {
        initTitle(getString(R.string.package_management));

        // The add tool starts the editor with rehab_package_flag set to true and no package extra.
        // Row taps differ: they pass the package itself.
        ImageView toolAdd = (ImageView)mTitleBar.setRightTool(6, R.mipmap.ic_add_member);
        toolAdd.setPadding(10, 10, 40, 10);
        toolAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PackageManagementListActivity.this, EditRehabPackageActivity.class);
                intent.putExtra("rehab_package_flag", true);
                startActivity(intent);
            }
        });

        // Clients of the VIP user type get no add button, and GONE means it takes no space in the
        // title bar.
        if(BaseConfig.APP_CLIENT_TYPE == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER){
            toolAdd.setVisibility(View.GONE);
        }

        mRvPackageList = (RecyclerView)findViewById(R.id.recycle_view_package_list);
        // The layout manager is set once here, while updateList only swaps adapters on this view.
        mRvPackageList.setLayoutManager(new LinearLayoutManager(this));

    }

    private void initData() {
        List<RehabPackage> rehabPackageInfoList = BaseEngine.singleton().getRehabPackageMgr().getRehabPackageInfoList();
        // Any non-null cached list, even an empty one, is drawn here. The adapter is built again
        // when the API_REHAB_PACKAGE_SHOW reply arrives.
        if(rehabPackageInfoList != null && rehabPackageInfoList.size() >= 0){
            updateList();
            setState(1, false, true);
        }else{
            updateList();
            setState(0, false, false);
        }
        // The request goes out after the cached list is drawn. The reply is handled by the
        // listener in onRegisterMsgReceiver, which redraws the list.
        BaseEngine.singleton().getRehabPackageMgr().requestRehabPackageList();
    }

    /**
     * Each call builds a new adapter over the manager's current list rather than notifying the old
     * one. A null list returns early and leaves any earlier adapter on screen.
     */
    private void updateList() {
        List<RehabPackage> rehabPackageInfoList = BaseEngine.singleton().getRehabPackageMgr().getRehabPackageInfoList();
        if(rehabPackageInfoList == null){
            return ;
        }
        ReHabPackageAdapter adapter = new ReHabPackageAdapter(this, rehabPackageInfoList);
        mRvPackageList.setAdapter(adapter);
        if (BaseConfig.APP_CLIENT_TYPE != BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER) {
            adapter.setOnItemClickListener(new ReHabPackageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RehabPackage rp, int position) {
                    Intent intent = new Intent(PackageManagementListActivity.this, EditRehabPackageActivity.class);
                    intent.putExtra("rehab_package_info", rp);
                    startActivity(intent);
                }
            });
        }

        // This listener replaces any set just above, so on every client type, VIP included, a row
        // tap opens the editor with the package as rehab_package_info.
        adapter.setOnItemClickListener(new ReHabPackageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RehabPackage rp, int position) {
                Intent intent = new Intent(PackageManagementListActivity.this, EditRehabPackageActivity.class);
                intent.putExtra("rehab_package_info", rp);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        registerMsgReceiver(CommonAPI.API_REHAB_PACKAGE_SHOW, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // The error code is read before the status check and is used only in the error
                // branch.
                String errorCode = (String)msg.getData().get("error_code");

                // A message that is neither OK nor an error is ignored.
                if (BaseActivity.isMsgOK(msg)) {
                    updateList();
                } else if (BaseActivity.isMsgError(msg)) {
                    BaseConstant.showTipInfo(PackageManagementListActivity.this, errorCode);
                }
            }
        });
    }

    @Override
    protected void onAvatarLoaded(View view, int pos, String url, Bitmap bitmap) { }

    @Override
    protected void onImageLoaded(View view, int pos, String imageId, int state, Bitmap bitmap) { }

    @Override
    protected int getMoreType() { return 0;  }

    @Override
    protected String getLocalCacheDir() { return null; }
}
