/*
 * Sets up the screen for adding a parameter: a titled bar, a text button in the title bar's right
 * slot, and the ll_content container kept in mLlContent.
 */
package com.health.client.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class ParamEditActivity extends BaseActivity {
    private LinearLayout mLlContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_param_edit);

        initViews();
    }

    private void initViews() {
        initTitle("新增参数");

        // The cast needs the right-tool view to be a Button. NoteActivity casts the same slot to
        // TextView.
        Button button = (Button) mTitleBar.setRightTool(2);
        button.setText("保存");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mLlContent = (LinearLayout) findViewById(R.id.ll_content);

    }
}
