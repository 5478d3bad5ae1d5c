/*
 * Edits one line of text passed in through the intent's "data" extra, with the "type" extra
 * choosing what is edited. Only type 0, the user's name, gets a title and sends an update here.
 * Saving checks the text, sends it through the user manager and shows a wait dialog. The
 * "/user/info/update" receiver hides the dialog and closes the screen on success. Leaving with
 * changed, non-empty text asks for confirmation first.
 */
package com.health.rehabair.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.TitleBar;
import com.health.rehabair.user.engine.MyEngine;

public class EditTextActivity extends BaseActivity {
    private static final int MAX_LOC_COUNT = 50;
    private static final int MAX_SIGN_COUNT = 60;
    /**
     * Limit for a name, measured with String.length, so it counts UTF-16 units.
     */
    private static final int MAX_NAME_COUNT = 20;
    private EditText mInputEt;
    private String mOriText;
    private int mType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 when the extra is missing, which matches no edit type.
        mType = getIntent().getIntExtra("type", -1);
        mOriText = getIntent().getStringExtra("data");

        setContentView(R.layout.edit_info);
        initViews();

    }

    private void initViews() {

        if (mType == 0) {
            initTitle("修改名字");
        }


        Button btnEnsure = (Button) mTitleBar.setRightTool(2);
        btnEnsure.setText(R.string.save);

        mTitleBar.setOnNextListener(new TitleBar.OnNextListener() {
            @Override
            public void onNext(View v) {
                // mInputEt is bound below, after this listener is registered; the null check
                // covers a tap before that.
                String s = null;
                if (mInputEt != null) {
                    s = mInputEt.getText().toString().toString();
                }
                if (TextUtils.isEmpty(s)) {
                    BaseConstant.showTipInfo(EditTextActivity.this, R.string.str_input_empty);
                    return;
                }

                int length = s.length();

                if (mType == 0) {
                    if (length > MAX_NAME_COUNT) {
                        BaseConstant.showTipInfo(EditTextActivity.this, getResources()
                                .getString(R.string.str_person_info_too_long, MAX_NAME_COUNT));
                        return;
                    }
                    // Only type 0 sends an update; the new name is passed with the other arguments
                    // as shown.
                    MyEngine.singleton().getUserMgr().updateUserInfo(s, 0, null, -1);

                }


                // The wait dialog stays up until the update receiver's reply hides it.
                showWaitDialog();
            }
        });
        mInputEt = (EditText) findViewById(R.id.et_input);

        if (!TextUtils.isEmpty(mOriText)) {
            mInputEt.setText(mOriText);
            mInputEt.setSelection(mOriText.length());
        }
    }

    @Override
    protected void back() {
        String locText = null;

        if (mInputEt != null) {
            locText = mInputEt.getText().toString().toString();
        }

        // The prompt appears only for non-empty text that differs from the original. Example:
        // original "Tom" and an empty field exits without asking.
        if (!TextUtils.isEmpty(locText) && !locText.equals(mOriText)) {
            showBackPrompt();
            return;
        }
        hideSoftKeyBoard(mInputEt);
        finish();
    }

    @Override
    public void onRegisterMsgReceiver() {
        registerMsgReceiver("/user/info/update", new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();

                // The dialog is hidden on any reply, but only success closes the screen; on
                // failure the user stays here with the text intact.
                if (isMsgOK(msg)) {
                    BaseConstant.showTipInfo(EditTextActivity.this, R.string.change_success);
                    hideSoftKeyBoard(mInputEt);
                    finish();
                }
            }
        });
    }

    private void showBackPrompt() {
        BaseDialog.showCommonDialog(this, R.string.presentation, R.string.str_abandon_modify,
                null, true, R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {

                    @Override
                    public void onPositiveClick() {
                        hideSoftKeyBoard(mInputEt);
                        finish();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }


    private void hideSoftKeyBoard(EditText et) {
        if (et == null)
            return;

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was forced open.
        imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
