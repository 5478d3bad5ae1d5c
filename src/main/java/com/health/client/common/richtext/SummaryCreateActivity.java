/*
 * Lets the user write or edit rich text, meaning text mixed with uploaded images and videos, for a
 * task's notes or a rehab summary, chosen by the flag extra. In edit modes the stored encoded text
 * is decoded and split off the main thread, then rebuilt piece by piece into the SortRichEditor.
 * Adding media runs a permission check, the gallery, an OSS token request and then per-file
 * uploads, and each file's final URL goes into the editor at once. Saving turns the editor back
 * into tagged markup, URL-encodes it, writes it into the model object and sends that object to the
 * summary manager.
 */
package com.health.client.common.richtext;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.engine.AppManager;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.richtext.editor.SEditorData;
import com.health.client.common.richtext.editor.SortRichEditor;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.MD5Util;
import com.health.client.common.utils.StringUtils;
import com.health.client.common.utils.UploadUtil;
import com.health.client.common.utils.Utils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.jalvofen.health.core.domain.rehab.RehabSummary;
import com.jalvofen.health.core.domain.task.TaskInfo;

import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 作业说明的编辑界面
 */

public class SummaryCreateActivity extends BaseActivity implements UploadUtil.OnUploadListener, View.OnClickListener {
    private SortRichEditor etEditor;
    private RehabSummary rehabSummary;
    private TaskInfo taskInfo;
    /**
     * 0 is new task notes, 1 edit task notes, 2 add rehab summary and 3 edit rehab summary. A
     * missing extra gives -1, which sets no title and loads nothing.
     */
    private int flag;//是作业的说明还是病例概述 0，1作业 2,3康复概述
    private ImageView ivAddPhoto;//添加图片的按钮
    private String objectname;

    private int maxSelectNum = 16;//一次可选取的最大图片数
    private List<LocalMedia> selectList = new ArrayList<>();//图片集合对象
    private ProgressDialog insertDialog;//插入图片时的弹框
    private Subscription subsLoading;
    /**
     * Written by saveNoteData before it can return early, so the save click handler can skip the
     * request when there is nothing to send.
     */
    private boolean contentEmpty;//最近一次保存时内容是否为空
    /**
     * Producer is the io thread and consumer the main thread; the order of entries matches the
     * order of emitted pieces.
     */
    private final Queue<Boolean> loadedIsMedia = new ConcurrentLinkedQueue<>();//加载的每一段是否为多媒体

    private static final int REQUEST_EXTERNAL_STORAGE = 100;
    /**
     * 需要的系统权限
     */
    private static final String[] PERMISSION_EXTERNAL_STORAGE = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };
    UploadUtil uploadUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_create);
        initView();
    }

    //初始化界面
    private void initView() {
        etEditor = (SortRichEditor) findViewById(R.id.et_new_content);
        ivAddPhoto = (ImageView) findViewById(R.id.btn_add_photo);
        ivAddPhoto.setOnClickListener(this);

        Intent intent = getIntent();
        flag = intent.getIntExtra("flag", -1);

        taskInfo = (TaskInfo) intent.getSerializableExtra("task_info");
        rehabSummary = (RehabSummary) intent.getSerializableExtra("rehab_summary");


        // Only modes 1 and 3 load stored content, and they clear the editor first so the loaded
        // pieces are its only children.
        if (flag == 0) {
            initTitle("新建作业说明");
        } else if (flag == 1) {
            initTitle("编辑作业说明");
            etEditor.clearAllLayout();
            if (taskInfo != null) {
                showDataSync(taskInfo.getNotes());
            }

        } else if (flag == 2) {
            initTitle("添加概述");
        } else if (flag == 3) {
            initTitle("编辑概述");
            etEditor.clearAllLayout();
            if (rehabSummary != null) {
                showDataSync(rehabSummary.getSummary());
            }
        }


        // saveNoteData must run first because it writes the encoded text into taskInfo or
        // rehabSummary, which the request then sends. In modes 0, 1 and 3 it has already called
        // finish(), which only schedules the close, so the request below is still sent.
        Button tvSave = (Button) mTitleBar.setRightTool(2);
        tvSave.setText(getString(R.string.save));
        tvSave.setTextColor(Color.parseColor("#FFB858"));
        tvSave.setPadding(40, 0, 60, 0);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNoteData();
                if (contentEmpty) {
                    return;
                }
                // Modes 0 and 1 need a task_info extra and modes 2 and 3 a rehab_summary extra. Of
                // these replies, this class listens only for the add-summary one.
                if (flag == 0 || flag == 1) {
                    //更新作业说明
                    BaseEngine.singleton().getSummaryMgr().requestTaskNotes(taskInfo);
                } else if (flag == 2) {
                    //添加康复概述
                    BaseEngine.singleton().getSummaryMgr().requestRehabSummary(rehabSummary);
                } else if (flag == 3) {
                    //更新康复概述
                    BaseEngine.singleton().getSummaryMgr().requestRehabSummaryUpdate(rehabSummary);
                }

            }
        });


        // Upload results come back to this activity through uploadSuccess and uploadFail.
        uploadUtil = new UploadUtil();
        uploadUtil.setOnUploadListener(this);
        insertDialog = new ProgressDialog(this);
        insertDialog.setMessage("正在加载...");
        insertDialog.setCanceledOnTouchOutside(false);

        // Asks for write storage at start. If granted, the picture selector's cache directory is
        // cleared; if denied, only a toast is shown.
        new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new io.reactivex.Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            PictureFileUtils.deleteCacheDirFile(SummaryCreateActivity.this);
                        } else {
                            Toast.makeText(SummaryCreateActivity.this, getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        inputMethodManager.showSoftInput(etEditor, 0);
    }

    private void showDataSync(final String contentStr) {
        // Decoding runs inside the io-thread work here and uses only URLDecoder. If decoding
        // fails, nothing is emitted and the stream never completes.
        subsLoading = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                //解码
                URLDecoder url = new URLDecoder();

                try {
                    String html = url.decode(contentStr, "UTF-8");
                    showEditData(subscriber, html);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.d("TaskDetailActivity", "作业说明解码: " + e.getMessage());
                }

            }
        })
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String text) {
                        // Each piece takes the next queued flag. Media become image views built
                        // from an empty LocalMedia plus the src, text becomes edit texts, and both
                        // go at the end.
                        if (Boolean.TRUE.equals(loadedIsMedia.poll())) {
                            etEditor.insertImageViewAtIndex(etEditor.getLastIndex(), new LocalMedia(), false, text);
                            Log.d("SummaryCreateActivity", "在指定位置添加图片");
                        } else {
                            etEditor.insertEditTextAtIndex(etEditor.getLastIndex(), text);
                            Log.d("SummaryCreateActivity", "在指定位置添加文字");
                        }
                    }
                });
    }


    /**
     * Reads back the "<img src=" and "<video src=" pieces that saveNoteData writes, passing on
     * only the src found in their JSON body. The flag is queued before onNext. An exception ends
     * the stream through onError, which the subscriber ignores, so the pieces loaded so far stay.
     */
    private void showEditData(Subscriber<? super String> subscriber, String content) {
        try {
            List<String> textList = StringUtils.cutStringByTag(content);
            for (int i = 0; i < textList.size(); i++) {
                String text = textList.get(i);
                if (text.startsWith("<img src=")) {
                    String json = StringUtils.getImgStr(text, "img", "src");
                    SEditorData editorData = new Gson().fromJson(json, SEditorData.class);
                    loadedIsMedia.offer(true);
                    subscriber.onNext(editorData.getSrc());
                } else if (text.startsWith("<video src=")) {
                    String json = StringUtils.getImgStr(text, "video", "src");
                    SEditorData editorData = new Gson().fromJson(json, SEditorData.class);
                    loadedIsMedia.offer(true);
                    subscriber.onNext(editorData.getSrc());
                } else {
                    loadedIsMedia.offer(false);
                    subscriber.onNext(text);
                }
            }
            subscriber.onCompleted();
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    //点击保存按钮进行的操作
    private void saveNoteData() {
        // Pieces come in editor order. A piece adds its text if it has any, else its media as
        // markup, else nothing.
        List<SEditorData> editList = etEditor.buildEditData();
        String content = "";
        for (SEditorData itemData : editList) {
            if (itemData.getInputStr() != null && !TextUtils.isEmpty(itemData.getInputStr())) {
                content += itemData.getInputStr();
            } else if (itemData.getSrc() != null && !TextUtils.isEmpty(itemData.getSrc())) {
                // For example, src S with picture type 1 gives <img src=S>J</img>, where J is the
                // Gson JSON of the whole item. Type 2 gives the same with video tags, and other
                // types add nothing. J is the body showEditData parses on reload.
                String json = new Gson().toJson(itemData);
                if (itemData.getPictureType() == 1) {
                    content += "<img src=" + itemData.getSrc();
                    content += ">";
                    content += json;
                    content += "</img>";
                } else if (itemData.getPictureType() == 2) {
                    content += "<video src=" + itemData.getSrc();
                    content += ">";
                    content += json;
                    content += "</video>";
                }
            }
        }


        String encodeHtml = Utils.urlEncode(content);

        // 使用convert.UrlEncode进行编码之后，所有" "会转换为了"+"，这里处理替换成unicode空格"%20"
        encodeHtml = encodeHtml.replace("+", "%20");

        Intent resultData = new Intent();
        resultData.putExtra("content", encodeHtml);
        // An editor with no text and no media gives an empty string here, which stops the save
        // before the model is touched.
        contentEmpty = TextUtils.isEmpty(encodeHtml);
        if (TextUtils.isEmpty(encodeHtml)) {
            Toast.makeText(SummaryCreateActivity.this, "输入内容为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // Mode 0 also clears the title and puts the encoded text under a taskInfo extra. Modes 0
        // and 1 store it with setNotes, and modes 2 and 3 with setSummary.
        if (flag == 0) {
            initTitle("");
            taskInfo.setNotes(encodeHtml);
            resultData.putExtra("taskInfo", encodeHtml);
        } else if (flag == 1) {
            taskInfo.setNotes(encodeHtml);
        } else if (flag == 2) {
            rehabSummary.setSummary(encodeHtml);
        } else if (flag == 3) {
            rehabSummary.setSummary(encodeHtml);
        }


        // Mode 2 stays open until the add-summary reply arrives. Every other mode returns
        // RESULT_OK with the content extra and closes now.
        if (flag != 2) {
            setResult(RESULT_OK, resultData);
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        //添加多媒体（图片，可播放的视频）
        if (v.getId() == R.id.btn_add_photo) {
            verifyStoragePermissions(this);
        }

    }

    public void insertImg(View view) {
        Toast.makeText(this, "添加图片", Toast.LENGTH_SHORT).show();
        // Follows the same permission-then-gallery path as the add button, with a toast first.
        verifyStoragePermissions(this);
    }

    //显示图库
    private void callGallery() {
        // Picks up to 9 images or videos, with a camera option, compression to at most 1024 KB and
        // videos up to 600 s. The result returns under request code 188.
        PictureSelector.create(SummaryCreateActivity.this)
                .openGallery(PictureMimeType.ofAll())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_default_style)//主题样式设置 R.style.picture.white.style
                .maxSelectNum(9)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(2)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .compressGrade(3)// luban压缩档次，默认3档 Luban.FIRST_GEAR、Luban.CUSTOM_GEAR
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(false)// 图片列表点击 缩放效果 默认true
                .compress(true)// 是否压缩 true or false
                .compressMode(2)//系统自带 or 鲁班压缩 PictureConfig.SYSTEM_COMPRESS_MODE or LUBAN_COMPRESS_MODE
                .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .selectionMedia(null)// 是否传入已选图片 List<LocalMedia> list
                .compressMaxKB(1024)//压缩图片大小 kb
                .videoQuality(0)// 视频录制质量 0 or 1 int
                .videoSecond(600)// 显示多少秒以内的视频or音频也可适用 int
                .recordVideoSecond(600)//视频秒数录制 默认60s int
                .forResult(188);//结果回调onActivityResult code
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code other than RESULT_OK, a null intent or another request code is ignored.
        switch (resultCode) {
            case RESULT_OK:
                if (data != null) {
                    if (requestCode == 188) {
                        insertImagesSync(data);
                    }
                }
                break;
        }
    }

    private void insertImagesSync(Intent data) {
        // Each pick replaces selectList, which updateFiles reads once the OSS token reply arrives.
        selectList = PictureSelector.obtainMultipleResult(data);
        if (selectList != null && selectList.size() > 0) {
            // 先去查询 阿里云TOKEN是否可用或者存在
            UploadUtil.initOss(SummaryCreateActivity.this);
        }
    }

    private void verifyStoragePermissions(Activity activity) {
        // Checks only write permission. When it is missing, both storage permissions are requested
        // under code 100 and the gallery is not opened in this call.
        int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSION_EXTERNAL_STORAGE, REQUEST_EXTERNAL_STORAGE);
        } else {
            callGallery();
        }
    }

    /**
     * Shows the progress dialog, then for each picked file picks an object name, starts its upload
     * and inserts the final URL, built from OSS_URL_HEAD plus folder plus name, into the editor
     * straight away without waiting for the upload. Type 1 is uploaded as .jpg from its compressed
     * path and type 2 as .mp4 from its original path. Paths that already contain the summary-photo
     * folder are skipped.
     */
    private void updateFiles() {
        insertDialog.show();
        for (int i = 0; i < selectList.size(); i++) {
            LocalMedia media = selectList.get(i);
            String type = media.getPictureType();
            int mediaType = PictureMimeType.pictureToVideo(type);
            if (media.getPath().contains(BaseConstant.OSS_URL_TASK_SUMMARY_PHOTO)) {
                continue;
            }

            if (mediaType == 1) {
                long timeStamp = System.currentTimeMillis();
                // The index keeps names apart within one millisecond: timestamp T with i = 2 gives
                // T followed by 2, and its MD5 plus ".jpg" is the object name.
                String picName = timeStamp + "" + i;
                Log.i("pictures----", picName);
                String ossIMGName = MD5Util.MD5Encode(picName) + ".jpg";
                String imagePath_ = media.getCompressPath();

                uploadUtil.uploadFileToOss(SummaryCreateActivity.this,
                        BaseConstant.OSS_URL_TASK_SUMMARY_PHOTO,
                        ossIMGName, imagePath_, media);
                String rehabPictUrl = BaseConstant.OSS_URL_HEAD +
                        BaseConstant.OSS_URL_TASK_SUMMARY_PHOTO +
                        ossIMGName;
                etEditor.addImage(rehabPictUrl, media);

            } else if (mediaType == 2) {
                // The video object name is the MD5 of the timestamp, the index and the file name.
                String imgName = MD5Util.MD5Encode(System.currentTimeMillis() + "" + i + getRealFilePath(this, Uri.parse(media.getPath()))) + ".mp4";
                uploadUtil.uploadFileToOss(SummaryCreateActivity.this,
                        BaseConstant.OSS_URL_TASK_SUMMARY_VIDEO,
                        imgName, media.getPath(), media);
                String posturl = BaseConstant.OSS_URL_HEAD +
                        BaseConstant.OSS_URL_TASK_SUMMARY_VIDEO +
                        imgName;
                etEditor.addImage(posturl, media);
            }
        }


    }

    private String videoPath;

    /**
     * Returns only the file-name part of a path. File and scheme-less URIs use getPath, and
     * content URIs use the DATA column of the first row. A path ending in /DCIM/a.mp4 gives a.mp4,
     * and a path with no slash is returned whole because lastIndexOf gives -1. A null uri, another
     * scheme, an empty cursor or a missing column gives null. The result is also stored in
     * videoPath.
     */
    public String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }

        if (data == null) return null;
        return videoPath = data.substring(data.lastIndexOf("/") + 1, data.length());
    }


    @Override
    public void uploadSuccess(final String objectName, final String filePath, final Object object) {
        // Closes the dialog on the first successful upload even if others are still running, since
        // the editor already holds every URL.
        insertDialog.dismiss();

    }

    /**
     * 上传多张图片失败
     */
    @Override
    public void uploadFail() {
        // Only reports the failure; the URL inserted for that file stays in the editor.
        Toast.makeText(SummaryCreateActivity.this, "图片插入失败:", Toast.LENGTH_SHORT).show();
        insertDialog.dismiss();
        Log.d(SummaryCreateActivity.class.getSimpleName(), "图片插入失败");
    }

    @Override
    public void onRegisterMsgReceiver() {
        //获取OSS令牌的回调监听
        registerMsgReceiver(CommonAPI.API_OSS_TOKEN_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    updateFiles();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                }
            }
        });

        //添加康复概述的回调监听
        registerMsgReceiver(CommonAPI.API_REHAB_SUMMARY_ADD, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Mode 2 closes here with RESULT_OK on success. On error it stays open and shows
                // the error, so saving can be tried again.
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    Intent data = new Intent();
                    setResult(RESULT_OK, data);
                    AppManager.getInstance().finishActivity(SummaryCreateActivity.this);
                } else if (isMsgError(msg)) {
                    BaseConstant.showError(SummaryCreateActivity.this, msg);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops loaded pieces from being inserted into the editor after it is destroyed.
        if (subsLoading != null && !subsLoading.isUnsubscribed()) {
            subsLoading.unsubscribe();
        }
        super.onDestroy();
    }


}
