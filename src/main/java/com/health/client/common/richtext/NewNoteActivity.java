/*
 * Edits one rich-text note made of text fields and pictures or videos, and stores it through
 * NoteDao as a single string with <img src> tags. When started with flag 1 it reads a Note from
 * the intent, and showDataSync parses its content on an io thread and rebuilds the editor on the
 * main thread; otherwise the editor starts empty. Picked gallery items wait in selectList until a
 * successful API_OSS_TOKEN_GET reply runs updateFiles, which uploads them and inserts their remote
 * URLs. Saving runs from the save button, the back key and a background autosave in onStop, and
 * flag records whether the next save inserts or updates.
 */
package com.health.client.common.richtext;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.engine.AppManager;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.richtext.editor.RichTextEditor;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.MD5Util;
import com.health.client.common.utils.ScreenUtils;
import com.health.client.common.utils.StringUtils;
import com.health.client.common.utils.UploadUtil;
import com.health.client.common.utils.Utils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewNoteActivity extends BaseActivity
        implements UploadUtil.OnUploadListener {
    private RichTextEditor et_new_content;
    private Subscription subsInsert;
    private Subscription subsLoading;
    /**
     * Pairs with each emission of showEditData: the io thread pushes a segment's kind just before
     * its onNext, and the main-thread observer polls one entry per value. Both sides keep stream
     * order, and a missing picture pushes nothing, so entry n describes value n. A concurrent
     * queue is used because producer and consumer run on different threads.
     */
    private final Queue<Boolean> loadedIsImage = new ConcurrentLinkedQueue<>();//加载的每一段是否为图片
    /**
     * Set by insertImagesSync from the picker result and read later by updateFiles, which
     * overwrites each item's path with the uploaded URL before inserting it.
     */
    private List<LocalMedia> selectList;
    private int screenWidth;
    private int screenHeight;
    private NoteDao noteDao;
    private Note note;
    private GroupDao groupDao;
    private ImageView ivAddPhoto;
    private String myGroupName;
    /**
     * 0 while the note has never been stored, 1 when it came from the intent or after the first
     * insert; saveNoteData inserts on 0, updates on 1 and moves 0 to 1.
     */
    private int flag;
    private ProgressDialog insertDialog;
    private ProgressDialog loadingDialog;
    private static final int cutTitleLength = 20;

    UploadUtil uploadUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_note);
        initView();
    }

    private void initView() {
        initTitle("新建");
        Button bReturn = (Button) mTitleBar.setRightTool(2);
        bReturn.setText(getString(R.string.save));
        bReturn.setTextColor(Color.parseColor("#FFB858"));
        bReturn.setPadding(40, 0, 60, 0);
        bReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(NewNoteActivity.this, "保存笔记", Toast.LENGTH_SHORT).show();
                saveNoteData(false);
            }
        });

        ivAddPhoto = (ImageView) findViewById(R.id.btn_add_photo);
        ivAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callGallery();
            }
        });


        groupDao = new GroupDao(this);
        noteDao = new NoteDao(this);
        note = new Note();

        // Cached here, while updateFiles reads the screen size again on its own thread.
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        insertDialog = new ProgressDialog(this);
        insertDialog.setMessage("正在插入图片...");
        insertDialog.setCanceledOnTouchOutside(false);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("图片解析中...");
        loadingDialog.setCanceledOnTouchOutside(false);
        et_new_content = (RichTextEditor) findViewById(R.id.et_new_content);

        //上一个界面传递过来的数据
        Intent intent = getIntent();
        flag = intent.getIntExtra("flag", 0);
        // Edit mode needs a Serializable Note under "note" in the "data" bundle, and its group
        // must exist, because getName is called directly on the lookup result.
        if (flag == 1) {
            Bundle bundle1 = intent.getBundleExtra("data");
            note = (Note) bundle1.getSerializable("note");

            myGroupName = groupDao.queryGroupById(note.getGroupId()).getName();
            setTitle("编辑笔记");

            // Posted so that clearing and refilling the editor happens after the view is attached,
            // not in the middle of onCreate.
            et_new_content.post(new Runnable() {
                @Override
                public void run() {
                    et_new_content.clearAllLayout();
                    showDataSync(note.getContent());
                }
            });
        } else {
            setTitle("新建笔记");

            // On this path myGroupName has not been assigned yet, so a new note always goes to the
            // default group name, which saveNoteData must find in GroupDao or nothing is saved.
            if (myGroupName == null || "全部笔记".equals(myGroupName)) {
                myGroupName = "默认笔记";
            }
        }

        // Registers this activity for the callbacks of the uploadFileToOss calls made in
        // updateFiles.
        uploadUtil = new UploadUtil();
        uploadUtil.setOnUploadListener(this);
    }


    private void showDataSync(final String html) {
        // The dialog is dismissed on both completion and error; the subscription is kept so
        // onDestroy can stop a parse that is still running.
        loadingDialog.show();
        subsLoading=Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                showEditData(subscriber, html);
            }
        })
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                        Toast.makeText(NewNoteActivity.this, "解析错误：图片不存在或已损坏", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(String text) {
                        // Only <img> segments count as pictures; every other segment becomes a
                        // text field.
                        if (Boolean.TRUE.equals(loadedIsImage.poll())) {
                            // getLastIndex places each segment after those already added, so the
                            // editor rebuilds the note in its stored order.
                            et_new_content.addImageViewAtIndex(et_new_content.getLastIndex(), text);
                        } else {
                            et_new_content.addEditTextAtIndex(et_new_content.getLastIndex(), text);
                        }
                    }
                });
    }


    /**
     * Runs on the io scheduler. Text segments are emitted unchanged, and an <img> segment is
     * emitted as its src path only if it is a URL or that file still exists; missing files are
     * skipped with a toast on the main thread. Any exception ends the stream through onError.
     */
    protected void showEditData(Subscriber<? super String> subscriber, String html) {
        try {
            // Splits the stored string into text and <img> segments; any segment containing <img
            // is treated as one picture whose path comes from getImgSrc.
            List<String> textList = StringUtils.cutStringByImgTag(html);
            for (int i = 0; i < textList.size(); i++) {
                String text = textList.get(i);
                if (text.contains("<img")) {
                    String imagePath = StringUtils.getImgSrc(text);
                    File file = new File(imagePath);
                    // A picture inserted from the gallery is stored as its uploaded URL.
                    if (imagePath.startsWith("http") || file.exists()) {
                        loadedIsImage.offer(true);
                        subscriber.onNext(imagePath);
                    } else {
                        // lost is the segment index and counts text segments too: for text,
                        // picture, missing picture the toast reports 2. It is copied into a final
                        // local for the runnable.
                        final int lost = i;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(NewNoteActivity.this, "图片" + lost + "已丢失，请重新插入！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    loadedIsImage.offer(false);
                    subscriber.onNext(text);
                }
            }
            // Skipped pictures do not fail the stream, so completion still dismisses the loading
            // dialog.
            subscriber.onCompleted();
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }


    /**
     * Each editor block becomes its text as is or an <img src="..."/> tag, in editor order; a
     * block with text is written as text even if it also has a path, and a block with neither is
     * dropped. Example: text a, picture /p.jpg, text b gives a<img src="/p.jpg"/>b.
     */
    private String getEditData() {
        List<RichTextEditor.EditData> editList = et_new_content.buildEditData();
        StringBuffer content = new StringBuffer();
        for (RichTextEditor.EditData itemData : editList) {
            if (itemData.inputStr != null) {
                content.append(itemData.inputStr);
            } else if (itemData.imagePath != null) {
                content.append("<img src=\"").append(itemData.imagePath).append("\"/>");
            }
        }
        return content.toString();
    }


    /**
     * isOutSide is true only for the autosave from onStop. There the note is saved without
     * finishing the screen. If no group matches myGroupName, nothing is saved. The create time is
     * reset to now on every save.
     */
    private void saveNoteData(boolean isOutSide) {
        String content = getEditData();
        Group currentGroup = groupDao.queryGroupByName(myGroupName);
        if (currentGroup != null) {
            int GroupId = currentGroup.getId();
            note.setContent(content);
            note.setGroupId(GroupId);
            note.setType(2);
            note.setBgColor("#FFFFFF");
            note.setIsEncrypt(0);
            note.setCreateTime(Utils.timeStamp2Date(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            if (flag == 0) {
                // The row id from insertNote is narrowed to int and written back and flag becomes
                // 1, so a later save, such as an onStop autosave followed by back, updates the
                // same row instead of inserting a second copy.
                long id = noteDao.insertNote(note);
                note.setId((int) id);
                flag = 1;
                if (!isOutSide) {
                    Intent intent = new Intent();
                    intent.putExtra("note", note);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else if (flag == 1) {
                // The result is set before updateNote and also on autosave, so the caller receives
                // the edited note even if the screen is closed later without another save.
                Intent intent = new Intent();
                intent.putExtra("note", note);
                setResult(RESULT_OK, intent);
                noteDao.updateNote(note);
                if (!isOutSide) {
                    finish();
                }
            }
        }
    }

    @Override
    public void uploadSuccess(String result, String contentType, Object obj) {
    }

    @Override
    public void uploadFail() {
        // Only failures are reported; updateFiles builds each remote URL itself and does not wait
        // for a success callback.
        Toast.makeText(NewNoteActivity.this, "uploadFail() called", Toast.LENGTH_SHORT).show();
    }


    /**
     * Opens the picker for pictures and videos, one to nine items, compressed to at most 1024 KB;
     * the result comes back to onActivityResult under request code 188, which must match the case
     * there.
     */
    private void callGallery() {
        // 进入相册
        PictureSelector.create(NewNoteActivity.this)
                .openGallery(PictureMimeType.ofAll())// 全部
                .theme(R.style.picture_default_style)// 主题样式设置
                .maxSelectNum(9)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(2)// 多选
                .previewImage(true)// 是否可预览图片 true or false
                .compressGrade(3)// luban压缩档次
                .isCamera(true)// 是否显示拍照按钮 ture or false
                .isZoomAnim(false)// 图片列表点击 缩放效果
                .compress(true)// 是否压缩 true or false
                .compressMode(2)// 压缩method
                .glideOverride(160, 160)// glide 加载宽高
                .selectionMedia(null)// 配置本地已存在的数据 List<LocalMedia> 传入
                .compressMaxKB(1024)//压缩最大值kb
                .videoQuality(0)// 视频录制质量 0 or 1
                .videoSecond(600)// 显示多少秒以内的视频 or 音频也可适用 int
                .recordVideoSecond(600)//视频秒数录制 int
                .forResult(188);//结果回调onActivityResult code
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a null result intent is ignored.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // 图片选择结果回调
                case 188:
                    insertImagesSync(data);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Only keeps the selection and initialises the uploader; the insertion itself waits for a
     * successful API_OSS_TOKEN_GET reply, which calls updateFiles. A null or empty selection
     * initialises nothing.
     */
    private void insertImagesSync(final Intent data) {
        // 图片选择结果回调
        selectList = PictureSelector.obtainMultipleResult(data);
        if (selectList != null) {
            if (selectList.size() > 0) {
                UploadUtil.initOss(this);  //初始化上传工具
            }
        }
    }


    /**
     * 照片插入
     */
    private void updateFiles() {
        // Runs on the io scheduler with one emission per selected item in selection order, and the
        // main-thread observer inserts each; an exception stops the remaining items and shows only
        // the failure toast.
        insertDialog.show();
        subsInsert=Observable.create(new Observable.OnSubscribe<LocalMedia>() {
            @Override
            public void call(Subscriber<? super LocalMedia> subscriber) {
                try {

                    // Measuring with two zero (UNSPECIFIED) specs gives the editor a measured
                    // width, which onNext passes to insertImage.
                    et_new_content.measure(0, 0);
                    int width = ScreenUtils.getScreenWidth(NewNoteActivity.this);
                    int height = ScreenUtils.getScreenHeight(NewNoteActivity.this);
                    String imgUrl ;
                    List<String> heads = new ArrayList<>();


                    for (LocalMedia media : selectList) {

                        int type = com.luck.picture.lib.config.PictureMimeType.pictureToVideo
                                (media.getPictureType());
                        imgUrl = media.getPath();

                        // 1：图片，2：视频
                        if(type == 1){
                            // A picture is decoded scaled to the screen size, written to the SD
                            // card, and that copy is uploaded under a name hashed from the current
                            // time; the editor gets OSS_URL_HEAD + OSS_URL_TASK_SUMMARY_PHOTO +
                            // name, built here rather than taken from the upload result.
                            String PicPath = SDCardUtil.saveToSdCard(Utils.loadFitInBitmap(imgUrl, width,
                                    height));
                            String PicName = MD5Util.MD5Encode(System.currentTimeMillis()+ "") + ".jpg";
                            uploadUtil.uploadFileToOss(NewNoteActivity.this, BaseConstant.OSS_URL_TASK_SUMMARY_PHOTO, PicName, PicPath, media);
                            imgUrl =  BaseConstant.OSS_URL_HEAD + BaseConstant.OSS_URL_TASK_SUMMARY_PHOTO + PicName;
                        }else if(type == 2){
                            // A video uploads two files: a 500x300 thumbnail PNG named from id,
                            // and the original video under a name hashed from the saved
                            // thumbnail's real path. The editor receives the .mp4 URL; media of
                            // any other type keeps its local path.
                            long id = System.currentTimeMillis();
                            Bitmap bmThumbnail = Utils.createVideoThumbnail(media.getPath(), 500, 300);
                            String videoPath = SDCardUtil.saveToSdCard(bmThumbnail);
                            Utils.saveBitmapAsPng(bmThumbnail,id+"");
                            String PicName = MD5Util.MD5Encode(BaseConfig.CAPTURE_TEMP_DIR + "/" +id)+".png";
                            // The uploaded local file is CAPTURE_TEMP_DIR/<id>.png, using the id
                            // passed to saveBitmapAsPng just above.
                            uploadUtil.uploadFileToOss(NewNoteActivity.this, BaseConstant.OSS_URL_TASK_SUMMARY_PHOTO, PicName, BaseConfig.CAPTURE_TEMP_DIR + "/" +id+".png", media);
                            String PicUrl =  BaseConstant.OSS_URL_HEAD + BaseConstant.OSS_URL_TASK_SUMMARY_PHOTO + PicName;

                            Uri uri = Uri.parse(videoPath);
                            String mp4Name = MD5Util.MD5Encode(Utils.getRealFilePath(NewNoteActivity.this,uri))+".mp4";
                            uploadUtil.uploadFileToOss(NewNoteActivity.this, BaseConstant.OSS_URL_TASK_SUMMARY_VIDEO, mp4Name, media.getPath(), media);
                            String mp4Url =  BaseConstant.OSS_URL_HEAD + BaseConstant.OSS_URL_TASK_SUMMARY_VIDEO + mp4Name ;
                            imgUrl = mp4Url;
                        }

                        // The path is overwritten before emitting, so selectList ends up holding
                        // remote URLs for uploaded items.
                        media.setPath(imgUrl);
                        subscriber.onNext(media);
                    }

                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        })
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LocalMedia>() {
                    @Override
                    public void onCompleted() {
                        insertDialog.dismiss();
                        // After the last item a one-space text field is appended at the end, so
                        // the note does not end on a media block.
                        et_new_content.addEditTextAtIndex(et_new_content.getLastIndex(), " ");
                        Toast.makeText(NewNoteActivity.this, "图片插入成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        insertDialog.dismiss();
                        Toast.makeText(NewNoteActivity.this, "图片插入失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(LocalMedia imageItem) {
                        String imgUrl = imageItem.getPath();
                        et_new_content.insertImage(imageItem, et_new_content.getMeasuredWidth());
                    }
                });
    }




    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Only the parse subscription is stopped; its anonymous observer refers to this activity
        // and its views.
        if (subsLoading != null && !subsLoading.isUnsubscribed()) {
            subsLoading.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * A successful OSS token reply starts updateFiles for the pending selectList, and an error
     * only hides the wait dialog. A successful summary-add reply returns RESULT_OK and closes this
     * screen through AppManager, and an error is shown with BaseConstant.showError.
     */
    @Override
    public void onRegisterMsgReceiver() {
        //oss 获取到token然后开始 上传文件
        registerMsgReceiver(CommonAPI.API_OSS_TOKEN_GET, new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    updateFiles();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                }
            } // end onMsg()
        });

        registerMsgReceiver(CommonAPI.API_REHAB_SUMMARY_ADD, new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                if (isMsgOK(msg)) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    AppManager.getInstance().finishActivity(NewNoteActivity.this);

                } else if (isMsgError(msg)) {
                    BaseConstant.showError(NewNoteActivity.this, msg);
                }
            } // end onMsg()
        });


    }





    @Override
    protected void onStop() {
        super.onStop();
        // Autosaves only when the app goes to the background or the screen locks, not on ordinary
        // navigation. isOutSide=true keeps the screen open.
        if (!isAppOnForeground() || CommonUtil.isLockScreen(getApplicationContext())) {
            saveNoteData(true);
        }
    }


    /**
     * Both modes save through saveNoteData(false); finish() is then called even when no group
     * matched and nothing was saved.
     */
    private void dealwithExit() {
        String content = getEditData();
        if (flag == 0) {
            saveNoteData(false);
        } else if (flag == 1) {
            saveNoteData(false);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through dealwithExit, so leaving this way saves before closing.
        dealwithExit();
    }


}
