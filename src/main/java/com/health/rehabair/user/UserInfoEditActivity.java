/*
 * Lets the signed-in user edit their own avatar, name, gender and birthday. loadPatientInfo fills
 * the labels from the user info cached in the engine config; it runs at start and again after each
 * update reply. The avatar goes through several steps, each handing off to the next:
 * PictureSelector returns a 1:1 crop to onActivityResult, which asks UploadUtil for an OSS token
 * and keeps the request id. The matching "/oss/token/get" reply uploads the file, and
 * uploadSuccess sends the resulting URL as a head update, whose reply closes the wait dialog.
 * Gender and birthday changes go through updateUserInfo and come back on "/user/info/update",
 * while name editing is handed to EditTextActivity.
 */
package com.health.rehabair.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.adapter.GridImageAdapter;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.MD5Util;
import com.health.client.common.utils.UploadUtil;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.BaseDialog;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.utils.Constant;
import com.jalvofen.health.core.domain.common.Definition;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener, UploadUtil.OnUploadListener {

    /**
     * Replaced from the config cache on every reload, so it reflects the latest server-confirmed
     * data only after an update reply.
     */
    private UserInfo mUserInfo;

    private ImageView mIvHeader;
    private RelativeLayout mRlHeader;
    private RelativeLayout mRlName;
    private TextView mTvName;
    private RelativeLayout mRlGender;
    private TextView mTvGender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_edit);
        initViews();
    }

    private void initViews() {
        initTitle("完善信息");
        mRlHeader = (RelativeLayout) findViewById(R.id.rl_header);
        mRlName = (RelativeLayout) findViewById(R.id.rl_name);
        mRlGender = (RelativeLayout) findViewById(R.id.rl_gender);
        mRlBirthday = (RelativeLayout) findViewById(R.id.rl_birthday);

        mIvHeader = (ImageView) findViewById(R.id.iv_header);
        mTvName = (TextView) findViewById(R.id.tv_name_value);
        mTvGender = (TextView) findViewById(R.id.tv_gender_value);
        mTvBirthday = (TextView) findViewById(R.id.tv_birthday_value);

        mRlHeader.setOnClickListener(this);
        mRlName.setOnClickListener(this);
        mRlGender.setOnClickListener(this);
        mRlBirthday.setOnClickListener(this);

        // Must exist before any token reply arrives, because the "/oss/token/get" handler uploads
        // through it.
        uploadUtil = new UploadUtil();
        uploadUtil.setOnUploadListener(this);

        // The first fill uses only cached data; no network request is made on open.
        loadPatientInfo();
    }

    private void loadPatientInfo() {
        mUserInfo = BaseEngine.singleton().getConfig().getUserInfo();
        if (mUserInfo != null) {
            String url = mUserInfo.getPortrait();
            if (!TextUtils.isEmpty(url)) {
                Utils.loadImage(url, mIvHeader, R.mipmap.ic_default_avatar,
                        R.mipmap.ic_default_avatar, R.mipmap.ic_default_avatar, 6);
            }
            if (!TextUtils.isEmpty(mUserInfo.getName())) {
                mTvName.setText(mUserInfo.getName());
            } else {
                mTvName.setText("");
            }

            Integer gender = mUserInfo.getGender();
            if (gender != null && gender != -1) {
                if (gender == Definition.USER_WOMAN) {
                    mTvGender.setText(R.string.str_gender_female);
                } else if (gender == Definition.USER_MAN) {
                    mTvGender.setText(R.string.str_gender_male);
                }
            }

            String birthday = mUserInfo.getBirthday();
            if (!TextUtils.isEmpty(birthday)) {
                // The birthday is stored as yyyy-MM-dd and shown as yyyy.MM.dd, so "1990-05-03" is
                // displayed as "1990.05.03". A value that fails to parse leaves the label
                // unchanged.
                try {
                    mTvBirthday.setText(dayFormatPoint.format(dayFormat.parse(mUserInfo.getBirthday())));
                } catch (Exception e) {
                }
            } else {
                mTvBirthday.setText("");
            }
        }
    }

    private int gender = Definition.USER_MAN;
    private RelativeLayout mRlBirthday;
    private TextView mTvBirthday;

    /**
     * Display format; showBirthChooseDlg parses the label back with it, so the label and this
     * pattern must stay in step.
     */
    private SimpleDateFormat dayFormatPoint = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * Storage format, used when reading the cached birthday and when sending a new one.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Id returned by UploadUtil.initOss for this screen's token request; token replies carrying
     * any other id are dropped.
     */
    private int requestOssId;
    private String mAvatarFile;
    private UploadUtil uploadUtil;


    @Override
    public void onRegisterMsgReceiver() {
        this.registerMsgReceiver("/oss/token/get", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // A reply without a requestId reads as 0.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestOssId != requestId) {
                    return;
                }
                if (BaseActivity.isMsgOK(msg)) {
                    // Hashing the UID together with the current millisecond gives each upload a
                    // fresh name. For example, UID "u1" at time 1000 hashes "u11000" and appends
                    // ".png".
                    String fileName = MD5Util.MD5Encode(BaseEngine.singleton().getConfig().getUID() + System.currentTimeMillis()) + ".png";
                    uploadUtil.uploadFileToOss(UserInfoEditActivity.this, Constant.OSS_URL_PATIENT_PORTRAIT, fileName, mAvatarFile, null);
                } else if (BaseActivity.isMsgError(msg)) {
                    // A token error only closes the wait dialog; no message is shown.
                    hideWaitDialog();
                }
            }
        });

        this.registerMsgReceiver("/user/head/portrait/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // The dialog is closed before the branch, so it also closes on the error path and
                // on replies that are neither OK nor error.
                hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {
                    loadPatientInfo();
                } else if (BaseActivity.isMsgError(msg)) {
                    BaseConstant.showError(UserInfoEditActivity.this, msg);
                }
            }
        });

        this.registerMsgReceiver("/user/info/update", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMsgOK(msg)) {
                    loadPatientInfo();
                } else if (BaseActivity.isMsgError(msg)) {
                    // Both outcomes reload from the cache; the error path then also shows the
                    // server error.
                    loadPatientInfo();
                    BaseConstant.showError(UserInfoEditActivity.this, msg);
                }
            }
        });
    }

    private String birthday;
    private String name;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_header:
                onAddPicClickListener.onAddPicClick();
                break;
            case R.id.rl_name:
                // The editor is started without a request code, so it returns nothing to
                // onActivityResult here.
                Intent it = new Intent(UserInfoEditActivity.this, EditTextActivity.class);
                int type = 0;
                it.putExtra("type", type);
                it.putExtra("data", mTvName.getText().toString());
                startActivity(it);
                break;
            case R.id.rl_birthday:
                showBirthChooseDlg();
                break;
            case R.id.rl_gender:
                showGenderChooseDlg();
                break;
        }
    }

    private void showBirthChooseDlg() {
        // The picker opens on the date currently shown. It falls back to today when the label is
        // empty or does not parse.
        Date birthdayDate = null;
        String birthday = mTvBirthday.getText().toString();
        if (!TextUtils.isEmpty(birthday)) {
            try {
                birthdayDate = dayFormatPoint.parse(birthday);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (birthdayDate == null) {
            birthdayDate = new Date();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(birthdayDate);
        BaseDialog.showDatePickerDialog(this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                System.currentTimeMillis(), new BaseDialog.OnDlgDatePickerListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Only the year, month and day are overwritten. The time of day from
                        // getInstance is kept but dropped again by the formatter.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        //时间选择器
                        UserInfoEditActivity.this.birthday = dayFormatPoint.format(calendar.getTime());
                        // The label updates before the server confirms, and a failed update
                        // restores it from the cached user info.
                        mTvBirthday.setText(UserInfoEditActivity.this.birthday);

                        try {
                            // Converts the dotted form back to the storage form, so "2001.02.03"
                            // becomes "2001-02-03". If parsing fails, the dotted value is sent as
                            // is.
                            UserInfoEditActivity.this.birthday = dayFormat.format(dayFormatPoint.parse(UserInfoEditActivity.this.birthday));
                        } catch (Exception e) {
                        }
                        // Passes 0 in the slot the gender dialog fills with USER_MAN or
                        // USER_WOMAN, and the birthday in the slot that dialog leaves null.
                        MyEngine.singleton().getUserMgr().updateUserInfo(null, 0, UserInfoEditActivity.this.birthday, -1);
                    }
                });
    }

    private void showGenderChooseDlg() {
        BaseDialog.showListDialog(UserInfoEditActivity.this, R.string.str_gender, new String[]{getResources().getString(R.string.str_gender_male),
                getResources().getString(R.string.str_gender_female)}, true, new BaseDialog.OnDlgListItemClickListener() {
            @Override
            public void onListItemClick(int which) {
                // Indexes follow the array order above: 0 is male and 1 is female.
                if (which == 0) {
                    MyEngine.singleton().getUserMgr().updateUserInfo(null, Definition.USER_MAN, null, -1);
                } else if (which == 1) {
                    MyEngine.singleton().getUserMgr().updateUserInfo(null, Definition.USER_WOMAN, null, -1);
                }
                // Shown after the request is sent; the "/user/info/update" handler closes it.
                showWaitDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a code other than RESULT_OK and changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Matches the forResult(188) code used when opening the picker.
                case 188:
                    List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);
                    // Only the first entry is read, since the picker allows exactly one image.
                    // Crop is enabled, so the cropped file path is the one that gets uploaded.
                    mAvatarFile = localMedia.get(0).getCutPath();
                    showWaitDialog();
                    // The wait dialog stays up until the token reply fails, the upload fails, or
                    // the head update reply arrives.
                    requestOssId = UploadUtil.initOss(UserInfoEditActivity.this);
                    break;
            }
        }
    }

    // 添加图片监听
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            PictureSelector.create(UserInfoEditActivity.this).openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)
                    .maxSelectNum(1)       // 最大图片选择数量 int
                    .minSelectNum(1)       // 最小选择数量 int
                    .imageSpanCount(4)// 每行显示个数 int
                    .selectionMode(1)       // 多选 or 单选
                    .previewImage(true)    // 是否可预览图片 true or false
                    .compressGrade(3)           // luban压缩档次
                    .isCamera(true)        // 是否显示拍照按钮 true or false
                    .isZoomAnim(true)      // 图片列表点击 缩放效果
                    .compress(true)        // 是否压缩 true or false
                    .compressMode(2)// 压缩方法
                    .glideOverride(100, 100)      // glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度 int
                    .compressMaxKB(1024)    //压缩图片大小 int
                    .rotateEnabled(true)     // 裁剪是否可旋转图片
                    .scaleEnabled(true)     // 裁剪是否可放大缩小图片
                    .enableCrop(true)        // 是否裁剪 true or false
                    .withAspectRatio(1, 1)    //裁剪比例
                    .forResult(188);        //结果回调onActivityResult code
        }
    };

    @Override
    public void uploadSuccess(String tag, String url, Object params) {
        // The stored avatar address is the OSS base URL, then the tag, then the uploaded path,
        // joined with no separator.
        String fullUrl = Constant.OSS_URL_HEAD + tag + url;
        // The reply arrives on "/user/head/portrait/update", which closes the dialog and reloads
        // the labels.
        MyEngine.singleton().getUserMgr().requestUpdateHead(fullUrl);
    }

    @Override
    public void uploadFail() {
        // Closes the dialog opened in onActivityResult, so the screen does not stay blocked after
        // a failed upload.
        hideWaitDialog();
        Constant.showTipInfo(UserInfoEditActivity.this, R.string.upload_fail);
    }


}
