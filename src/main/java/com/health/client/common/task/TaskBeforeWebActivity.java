/*
 * Shows a web page through the inherited WebActivity with a back icon that closes the screen and,
 * unless launched as read-only, a 下一步 button. Clicking it calls the page's next() function and
 * decodes the returned JSON string into TaskPrepareParam items. Those items are stored with
 * SPUtils under a key made from the appointment id taken from the launching Intent's "data" extra.
 */
package com.health.client.common.task;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.health.client.common.adapter.TaskCompleteDetailAdapter;
import com.health.client.common.utils.SPUtils;
import com.health.client.common.web.WebActivity;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.task.TaskPrepareParam;

import java.util.List;

public class TaskBeforeWebActivity extends WebActivity {
    private static final String TAG = "TaskBeforeWebActivity";
    private int index = 0;
    private AppointInfo appointInfo;
    /**
     * Holds the id of the appointment passed in. It stays null when no "data" extra is given, and
     * then the storage key becomes "param_list_null".
     */
    private String appointInfoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    protected void init() {
        super.init();
        mWebView.getSettings().setJavaScriptEnabled(true);//设置是否启用 JavaScript
        Intent intent = getIntent();
        boolean isRead = intent.getBooleanExtra("isRead", false);
        // Expects a Serializable AppointInfo under the "data" key; a missing extra leaves
        // appointInfo null.
        appointInfo = (AppointInfo) intent.getSerializableExtra("data");
        if (appointInfo != null) {
            appointInfoId = appointInfo.getId();
        }
        TextView mNextStep = (TextView) mTitleBar.setRightTool(2);
        if (isRead) {
            mNextStep.setVisibility(View.GONE);
        } else {
            mNextStep.setVisibility(View.VISIBLE);
        }
        // The left tool's view is cast to ImageView so that its click can close the screen
        // directly.
        ImageView mExitIcon = (ImageView) mTitleBar.setLeftTool(1);
        mExitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving here drops the answers entered on the page.
                Log.e(TAG, "返回数据将丢失");
                finish();
            }
        });
        mNextStep.setText("下一步");
        mNextStep.setTextColor(Color.parseColor("#FFB857"));
        mNextStep.setOnClickListener(new View.OnClickListener() {
            // evaluateJavascript exists only from API level 19, which is why the annotation is
            // present.
            @TargetApi(19)
            @Override
            public void onClick(View view) {
                // Clicks do nothing unless the inherited mCanClick flag is true.
                if (mCanClick) {
                    mWebView.evaluateJavascript("javascript:next()", new ValueCallback<String>() {
                        /**
                         *
                         * @param value web返回的 JavaScript 函数的返回值
                         */
                        @Override
                        public void onReceiveValue(String value) {
                            Log.i(TAG, "onReceiveValue value=" + value);
                            if (!TextUtils.isEmpty(value)) {
                                // The text "null" means the page returned null or undefined, so
                                // nothing is stored.
                                if (value.equals("null")) {
                                    return;
                                }
                                Gson gson = new Gson();
                                // A string result arrives as a JSON string literal:
                                // "[{\"id\":1}]" is decoded to [{"id":1}], escapes included.
                                String json = gson.fromJson(value, String.class);
                                Log.i(TAG, "截取后: json= " + json);
                                // An anonymous TypeToken subclass keeps the generic
                                // List<TaskPrepareParam> type, so Gson builds TaskPrepareParam
                                // elements rather than generic maps.
                                List<TaskPrepareParam> list = gson.fromJson(json, new TypeToken<List<TaskPrepareParam>>() {
                                }.getType());

                                // Each appointment has its own key, so answers for one appointment
                                // overwrite only that appointment's earlier list.
                                SPUtils.putListData(TaskBeforeWebActivity.this, "param_list_" + appointInfoId,
                                        list);
                                Intent intent = new Intent(TaskBeforeWebActivity.this, TaskCompleteDetailAdapter.class);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Passes isPage unchanged to WebActivity's back handling and adds nothing of its own.
     */
    @Override
    protected void back(boolean isPage) {
        super.back(isPage);
    }
}
