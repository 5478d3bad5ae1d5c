/*
 * Shows a web page through the inherited WebActivity and, unless launched as read-only, adds a 完成
 * title-bar button. That button calls the page's finish() JavaScript function. The returned JSON
 * text is unwrapped and parsed with Gson into TaskPrepareParam items.
 */
package com.health.client.common.task;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.health.client.common.web.WebActivity;
import com.jalvofen.health.core.domain.task.TaskPrepareParam;

import java.util.List;

public class TaskAfterWebActivity extends WebActivity {
    private static final String TAG = "TaskAfterWebActivity";
    private int index = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }


    @Override
    protected void init() {
        super.init();
        // JavaScript must be enabled so that evaluateJavascript can run the page's finish()
        // function.
        mWebView.getSettings().setJavaScriptEnabled(true);//设置是否启用 JavaScript
        Intent intent = getIntent();
        // A missing isRead extra defaults to false, so the button is shown.
        boolean isRead = intent.getBooleanExtra("isRead", false);
        TextView mNextStep = (TextView) mTitleBar.setRightTool(2);
        if (isRead){
            mNextStep.setVisibility(View.GONE);
        }else {
            mNextStep.setVisibility(View.VISIBLE);
        }
        mNextStep.setText("完成");
        mNextStep.setTextColor(Color.parseColor("#FFB857"));
        mNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(TaskAfterWebActivity.this, "Finish", Toast.LENGTH_SHORT).show();
                // The page function is only called while the inherited mCanClick flag is true;
                // otherwise the click only shows the toast.
                if (mCanClick) {
                    mWebView.evaluateJavascript("javascript:finish()", new ValueCallback<String>() {
                        /**
                         *
                         * @param value web返回的 JavaScript 函数的返回值
                         */
                        @Override
                        public void onReceiveValue(String value) {
                            Log.i(TAG, "onReceiveValue value=" + value);
                            if (!TextUtils.isEmpty(value)) {
                                // WebView reports a null or undefined JavaScript result as the
                                // text "null", which holds nothing to parse.
                                if (value.equals("null")) {
                                    return;
                                }
                                Gson gson = new Gson();
                                // Dropping the first and last characters removes the quotes around
                                // the string result, and then every backslash is removed. For
                                // example, "[{\"id\":1}]" in quotes becomes [{"id":1}].
                                String json = value.substring(1, value.length());
                                json = json.substring(0, json.length() - 1);
                                json = json.replace("\\", "");
                                Log.i(TAG, "截取后: json= " + json);
                                List<TaskPrepareParam> list = gson.fromJson(json, new TypeToken<List<TaskPrepareParam>>() {
                                }.getType());


                            }
                        }
                    });
                }
            }
        });
    }
}
