/*
 * Screen for writing or editing a rehabilitation diary entry with text, a date and picked photos
 * or videos. The upload button runs checkResult, which fills a DiaryInfo and wraps it as JSON in a
 * WorkspaceInfo. With no media it sends the add or update request at once. With media it first
 * asks for an OSS token; the reply runs updateFiles, which uploads files not yet on the server
 * through UploadUtil. The upload callbacks count finished files and send add or update once the
 * count reaches needUploadCount, or store the entry as failed. selectList, mMultimediaList and the
 * two counters are shared across these steps.
 */
package com.health.client.common;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.health.client.common.adapter.GridImageAdapter;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.item.DiaryItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.MD5Util;
import com.health.client.common.utils.UploadUtil;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.FullyGridLayoutManager;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.jalvofen.health.core.domain.diary.DiaryInfo;
import com.jalvofen.health.core.domain.diary.MultimediaInfo;
import com.jalvofen.health.core.domain.workspace.WorkspaceInfo;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @desc 康复记录相关页面
 **/

public class AddDiaryActivity extends BaseActivity implements UploadUtil.OnUploadListener {

    private static final String TAG = AddDiaryActivity.class.getSimpleName();
    private Button mLeftView;
    private Button mRightView;
    /**
     * Read from the "edit_flag" extra; it switches the title, prefills the form from mDiaryInfo,
     * and makes every request an update instead of an add.
     */
    private boolean editFlag = false;
    /**
     * The entry being built, taken from the "data" extra or created empty; checkResult,
     * updateFiles and the upload callbacks all write into it.
     */
    private DiaryInfo mDiaryInfo;
    /**
     * Carries the diary as JSON content; it is broadcast with "action.upload" and returned as the
     * activity result.
     */
    private WorkspaceInfo mWorkspaceInfo;
    /**
     * Final media list sent to the server: updateFiles adds the items it keeps as they are,
     * uploadSuccess adds each uploaded file, and uploadFail replaces the whole list.
     */
    private List<MultimediaInfo> mMultimediaList;
    private long itemId;
    /**
     * From the "work_id" extra; used as the workspace id only in edit mode.
     */
    private String workId;
    /**
     * From the "id" extra, which replaces this default; it is stored as the diary's user and mixed
     * into uploaded file names.
     */
    private String userId = "";
    private TextView mTvDate;
    private EditText mEtContent;
    //RecyclerView
    private RecyclerView mRecyclerView;
    /**
     * Shared with the adapter; the picker result replaces it with a new list. In edit mode it
     * starts with the entry's server URLs as paths.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private GridImageAdapter adapter;
    /**
     * Shooting time from the EXIF data of a picked photo, in server format; it is handed to the
     * date screen.
     */
    private String photoTime;
    /**
     * Extension of the last video path seen by updateFiles, including the dot: "/x/clip.mp4" gives
     * ".mp4".
     */
    private String fileFormat;
    /**
     * Passed to both the picker and the grid adapter, so both stop at 16 items.
     */
    private int maxSelectNum = 16;

    /**
     * Incremented once per successful upload; when it equals needUploadCount the diary request
     * goes out. uploadFail resets both to 0.
     */
    private int uploadSuccessCount = 0;
    /**
     * Number of files updateFiles handed to uploadUtil.
     */
    private int needUploadCount = 0;

    /**
     * Opens the picker with the current selectList preselected; its result comes back to
     * onActivityResult under request code 188.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // Images only, multiple selection, with compression to at most 1024 KB; updateFiles
            // uploads the compressed path. 60 * 100 gives a 6000-second video limit.
            PictureSelector.create(AddDiaryActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)
                    .maxSelectNum(maxSelectNum)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .selectionMode(2)
                    .previewImage(true)
                    .previewVideo(true)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .compress(true)
                    .compressMode(2)
                    .glideOverride(160, 160)
                    .selectionMedia(selectList)
                    .compressMaxKB(1024)
                    .videoSecond(60 * 100)
                    .recordVideoSecond(60 * 100)
                    .forResult(188);
        }
    };


    /**
     * The layout has to be set before initViews looks up views by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_add);
        initViews();
    }

    @Override
    public void onRegisterMsgReceiver() {
        // Reply to UploadUtil.initOss, which checkResult calls only when media are selected.
        registerMsgReceiver(CommonAPI.API_OSS_TOKEN_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // A token result starts the uploads, which report to this object even after the
                // screen closes. An error stores the diary item with status "3" instead of the "1"
                // set by the upload button, and broadcasts "action.upload" without extras. Either
                // way the screen closes now, as the upload button left it open for this reply.
                if (isMsgOK(msg)) {
                    updateFiles();
                    finish();
                } else if (isMsgError(msg)) {
                    finish();
                    hideWaitDialog();
                    DiaryItem diaryItem = new DiaryItem(mDiaryInfo, "", BaseConstant.upload_fail, 0);
                    BaseEngine.singleton().getDiaryMgr().setUploadDiary(diaryItem);
                    Intent intent = new Intent();
                    intent.setAction("action.upload");
                    sendBroadcast(intent);
                }
            }
        });
    }


    /**
     * Builds the title bar buttons, reads the intent extras, prefills the form in edit mode, then
     * sets up the media grid and the storage permission request.
     */
    private void initViews() {
        initTitle("康复记录");
        mLeftView = (Button) mTitleBar.setLeftTool(5);
        mLeftView.setText("取消");
        mLeftView.setTextColor(Color.parseColor("#333333"));
        mLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRightView = (Button) mTitleBar.setRightTool(2);
        mRightView.setText("上传");
        mRightView.setTextColor(Color.parseColor("#FFB857"));
        mRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkResult validates and also starts either the token request or the direct
                // add/update, so a false result means nothing was sent.
                boolean result = checkResult();
                if (result) {
                    DiaryItem diaryItem = new DiaryItem(mDiaryInfo, "", BaseConstant.uploading, 0);
                    BaseEngine.singleton().getDiaryMgr().setUploadDiary(diaryItem);
                    // Stored in the manager as well as broadcast, so receivers can read it either
                    // way.
                    BaseEngine.singleton().getWorkspaceMgr().setWorkspaceInfo(mWorkspaceInfo);

                    Intent intent = new Intent();
                    intent.putExtra("data", mWorkspaceInfo);
                    intent.setAction("action.upload");
                    sendBroadcast(intent);
                    // The same intent is returned to the caller, carrying the workspace under
                    // "data".
                    setResult(RESULT_OK, intent);
                    // With photos it stays open until the upload token arrives (its listener
                    // closes it); finishing now would drop that reply and the uploads.
                    if (selectList.size() == 0) {
                        finish();
                    }
                }
                Log.e(TAG, "上传数据检验结果：" + result);
            }
        });

        // Extras read here: "edit_flag", "data" (the diary), "work_id" and "id".
        Intent intent = getIntent();
        editFlag = intent.getBooleanExtra("edit_flag", false);
        mDiaryInfo = (DiaryInfo) intent.getSerializableExtra("data");
        workId = intent.getStringExtra("work_id");
        userId = intent.getStringExtra("id");
        // A blank entry keeps the setters below from hitting null when no diary was passed.
        if (mDiaryInfo == null) {
            mDiaryInfo = new DiaryInfo();
        }
        mWorkspaceInfo = new WorkspaceInfo();
        mWorkspaceInfo.setContentClass(DiaryInfo.class.getSimpleName());
        mWorkspaceInfo.setType(BaseConstant.WORKSPACE_DIARY);
        mMultimediaList = new ArrayList<>();
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mEtContent = (EditText) findViewById(R.id.et_content);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Opens the date screen with the photo time, the shown text and the edit flag; its answer
        // is handled under REQUEST_CODE_SELECT_DATE.
        mTvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("data", photoTime);
                intent.putExtra("time", mTvDate.getText().toString());
                intent.putExtra("edit_flag", editFlag);
                intent.setClass(AddDiaryActivity.this, SelectDateActivity.class);
                startActivityForResult(intent, BaseConstant.REQUEST_CODE_SELECT_DATE);
            }
        });
        // Runs before the edit prefill, so in edit mode the stored happenTime overwrites the
        // current time, while timeType 2 set here stays.
        setDateTime();
        if (editFlag) {
            mTitleBar.setTitle("康复记录修改");
            if (mDiaryInfo != null) {
                try {
                    mWorkspaceInfo.setId(workId);
                    // Parsing and formatting again brings happenTime into server format; if it
                    // does not parse, the catch skips the rest of the prefill, content and media
                    // included.
                    mTvDate.setText(serverformat.format(serverformat.parse(mDiaryInfo.getHappenTime())));
                    mEtContent.setText(mDiaryInfo.getContent());
                    List<MultimediaInfo> multimediaList = mDiaryInfo.getMultimediaList();
                    for (int i = 0; i < multimediaList.size(); i++) {
                        // A single entry with a null URL means the diary has no media, so no empty
                        // tile is added: [{url: null}] leaves selectList empty.
                        if (multimediaList.size() == 1 && multimediaList.get(0).getUrl() == null) {
                            break;
                        }
                        MultimediaInfo multimediaInfo = multimediaList.get(i);
                        LocalMedia localMedia = new LocalMedia();
                        // The server URL becomes the path; updateFiles sees its "http" prefix and
                        // keeps the item without uploading it again.
                        localMedia.setPath(multimediaInfo.getUrl());
                        localMedia.setWidth(multimediaInfo.getWidth());
                        localMedia.setHeight(multimediaInfo.getHeight());
                        multimediaInfo.setType(getMediaType(multimediaInfo.getType() + ""));
                        selectList.add(localMedia);
                    }
                } catch (Exception e) {

                }
            }
        }

        // This activity is the listener, so uploadSuccess and uploadFail below receive every
        // upload result.
        uploadUtil = new UploadUtil();
        uploadUtil.setOnUploadListener(this);
        // Four columns, matching imageSpanCount(4) in the picker.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        adapter = new GridImageAdapter(this, onAddPicClickListener);
        adapter.setList(selectList);
        adapter.setSelectMax(maxSelectNum);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position, View v) {
                // An empty list would make get(position) throw.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    // 1 previews the picked images starting at the tapped one; 2 plays the tapped
                    // video from its path; any other value does nothing.
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(AddDiaryActivity.this).externalPicturePreview(position, selectList);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(AddDiaryActivity.this).externalPictureVideo(media.getPath());
                            break;
                    }
                }
            }
        });

        //获取写的权限
        RxPermissions permissions = new RxPermissions(this);
        // When granted, the picture library's cache folder is cleared; when refused, only a toast
        // is shown. Errors and completion are ignored.
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    PictureFileUtils.deleteCacheDirFile(AddDiaryActivity.this);
                } else {
                    Toast.makeText(AddDiaryActivity.this,
                            getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT).show();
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


    /**
     * Defaults the shown date to now in server format; timeType becomes 1 for an EXIF time, or
     * whatever the date screen returns.
     */
    private void setDateTime() {
        Date now = new Date();
        String nowTime = serverformat.format(now);
        mTvDate.setText(nowTime);
        mDiaryInfo.setTimeType(2);
    }

    /**
     * Runs once the OSS token arrives. Images go to the photo folder and videos to the video
     * folder, named with an MD5 of userId, the current milliseconds and the index. Other items are
     * kept with their path as URL. For userId "u1", millis 1000 and index 2, the token is
     * "u110002".
     */
    private void updateFiles() {
        for (int i = 0; i < selectList.size(); i++) {
            LocalMedia localMedia = selectList.get(i);
            String pictureType = localMedia.getPictureType();
            int mediaType = getMediaType(pictureType + "");
            // In edit mode a photo already on the server has its URL as path and no local copy:
            // it is kept as it is (the else branch), not uploaded again.
            boolean uploaded = localMedia.getPath() != null && localMedia.getPath().startsWith("http");
            if (mediaType == 1 && !uploaded) {
                needUploadCount++;

                // The index keeps names distinct when two files start in the same millisecond.
                String createToken = userId + System.currentTimeMillis() + i;
                Log.i("pictures----", createToken);
                String fileName = MD5Util.MD5Encode(createToken) + ".jpg";
                // localMedia is passed as the tag object that uploadSuccess casts back to read
                // type and size.
                uploadUtil.uploadFileToOss(this, BaseConstant.OSS_URL_DIARY_PHOTO, fileName, localMedia.getCompressPath(), localMedia);
            } else if (mediaType == 2 && !uploaded) {

                String path = localMedia.getPath();

                if (!TextUtils.isEmpty(path)) {
                    fileFormat = path.substring(path.lastIndexOf("."));
                }
                // Counted before the upload call, like the photo branch.
                needUploadCount++;
                String createToken = userId + System.currentTimeMillis() + i;
                Log.i("video ----", createToken);
                String fileName = MD5Util.MD5Encode(createToken) + fileFormat;
                uploadUtil.uploadFileToOss(this, BaseConstant.OSS_URL_DIARY_VIDEO, fileName, localMedia.getCompressPath(), localMedia);
            } else {
                //其他类型目前按照本地链接保存
                MultimediaInfo multimediaInfo = new MultimediaInfo();
                // Other types keep their path as it stands; server URLs from edit mode also land
                // here.
                multimediaInfo.setUrl(localMedia.getPath());
                multimediaInfo.setType(mediaType);
                multimediaInfo.setHeight(localMedia.getHeight());
                multimediaInfo.setWidth(localMedia.getWidth());
                mMultimediaList.add(multimediaInfo);
            }
        }

        //编辑模式下无需上传文件时直接请求更新接口
        if (editFlag) {
            if (needUploadCount == 0) {
                // With nothing to upload no uploadSuccess call will come, so the update goes out
                // here with only the kept items.
                mDiaryInfo.setMultimediaList(mMultimediaList);
                BaseEngine.singleton().getDiaryMgr().requestDiaryUpdate(mDiaryInfo);
            }
        }
    }

    int requestId = 0;

    /**
     * Only RESULT_OK replies are handled; a cancelled picker or date screen leaves the form as it
     * was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:

                    // 图片、视频、音频选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    // The adapter held the old list, so the new one must be set before refreshing.
                    adapter.setList(selectList);
                    adapter.notifyDataSetChanged();
                    if (Utils.isDebug()) {
                        Log.i(TAG, "onActivityResult:" + selectList.size());
                    }
                    // 读取照片拍摄时间和视频尺寸
                    for (LocalMedia media : selectList) {
                        String pictureType = media.getPictureType();
                        int mediaType = getMediaType(pictureType + "");
                        if (mediaType == 1) {
                            try {
                                ExifInterface exifInterface = new ExifInterface(media.getPath());
                                String timeString = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                                if (!TextUtils.isEmpty(timeString)) {
                                    // EXIF writes the date with colons ("yyyy:MM:dd");
                                    // sysPhotoTime reads that and serverformat rewrites it with
                                    // dashes.
                                    photoTime = serverformat.format(sysPhotoTime.parse(timeString));

                                    mDiaryInfo.setTimeType(1);
                                    mTvDate.setText(photoTime);
                                    return;
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "exifInterface-error:" + e.toString());
                            }
                        } else if (mediaType == 2) {
                            // Width, height and duration come from the picker result's URI. A
                            // missing or non-numeric width or height throws, is printed, and
                            // leaves the sizes unset; the cursor is closed either way.
                            Uri videoUri = data.getData();
                            Cursor cursor = getContentResolver().query(videoUri, null, null, null, "title");
                            try {
                                cursor.moveToFirst();
                                while (!cursor.isAfterLast()) {
                                    cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                    long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
                                    cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
                                    String videoWidth = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
                                    String videoHeight = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));
                                    media.setWidth(Integer.parseInt(videoWidth));
                                    media.setHeight(Integer.parseInt(videoHeight));
                                    media.setDuration(duration);
                                    cursor.moveToNext();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                cursor.close();
                            }
                        }
                    }
                    break;
                // The date screen returns its text under "data" and an int under "type"; empty
                // text keeps the shown date, but the type (0 if absent) is still applied.
                case BaseConstant.REQUEST_CODE_SELECT_DATE:
                    String time = data.getStringExtra("data");
                    int typeTime = data.getIntExtra("type", 0);
                    if (!TextUtils.isEmpty(time)) {
                        mTvDate.setText(time);
                    }
                    mDiaryInfo.setTimeType(typeTime);
                    break;
            }
        }
    }

    /** Each file's upload reports on a thread of the OSS client, several at once. */
    @Override
    public synchronized void uploadSuccess(String url, String fileName, Object object) {

        // The synchronized method keeps the counter and the list consistent across those threads.
        uploadSuccessCount++;
        int count = uploadSuccessCount;


        LocalMedia media = (LocalMedia) object;
        MultimediaInfo imageInfo = new MultimediaInfo();
        // The stored URL is OSS_URL_HEAD, then the returned path, then the file name.
        imageInfo.setUrl(BaseConstant.OSS_URL_HEAD + url + fileName);
        imageInfo.setType(PictureMimeType.pictureToVideo(media.getPictureType()));
        imageInfo.setWidth(media.getWidth());
        imageInfo.setHeight(media.getHeight());
        mMultimediaList.add(imageInfo);
        // The last expected upload sends the request: with three files, the third success triggers
        // add or update.
        if (uploadSuccessCount == needUploadCount) {
            mDiaryInfo.setMultimediaList(mMultimediaList);
            if (editFlag) {
                BaseEngine.singleton().getDiaryMgr().requestDiaryUpdate(mDiaryInfo);
            } else {
                BaseEngine.singleton().getDiaryMgr().requestDiaryAdd(mDiaryInfo);
            }
        }
    }

    @Override
    public void uploadFail() {

        // Counters and list start over, so a later attempt does not mix old successes in.
        uploadSuccessCount = 0;
        needUploadCount = 0;
        mMultimediaList = new ArrayList<>();
        // Every selected item is stored with its local path, including any already uploaded, so
        // the failed entry holds the full selection.
        for (LocalMedia media : selectList) {
            MultimediaInfo imageInfo = new MultimediaInfo();
            imageInfo.setUrl(media.getPath());
            imageInfo.setWidth(media.getWidth());
            imageInfo.setHeight(media.getHeight());
            imageInfo.setType(getMediaType(imageInfo.getType() + ""));
            mMultimediaList.add(imageInfo);
        }
        mDiaryInfo.setMultimediaList(mMultimediaList);
        insertFailData();
    }

    /**
     * Keeps the diary, with its local paths, in the upload list as failed ("3"), for a re-upload.
     */
    private void insertFailData() {
        // Unlike the upload button's broadcast, this one carries no extras.
        BaseEngine.singleton().getDiaryMgr().setUploadDiary(new DiaryItem(mDiaryInfo, "", BaseConstant.upload_fail, 0));
        sendBroadcast(new Intent("action.upload"));
    }

    /**
     * Returns false only when both the text and the selection are empty. Otherwise it fills the
     * diary, starts the token request or the direct request, and stores the diary as JSON in the
     * workspace.
     */
    private boolean checkResult() {
        String timeText = mTvDate.getText().toString();
        mDiaryInfo.setHappenTime(timeText);
        String editContent = mEtContent.getText().toString();
        if (TextUtils.isEmpty(editContent) && (selectList == null || selectList.size() == 0)) {
            BaseConstant.showTipInfo(this, "内容不能为空");
            return false;
        }
        // Each pass overwrites the type, so the last item wins: [image, video] gives 2.
        for (int i = 0; i < selectList.size(); i++) {
            LocalMedia localMedia = selectList.get(i);
            String pictureType = localMedia.getPictureType();
            int mediaType = getMediaType(pictureType);
            mDiaryInfo.setType(mediaType);
        }
        // Empty text leaves the previous content, which in edit mode is the passed diary's.
        if (!TextUtils.isEmpty(editContent)) {
            mDiaryInfo.setContent(editContent);
        }

        if (selectList != null && selectList.size() > 0) {
            // The token reply reaches the listener in onRegisterMsgReceiver, which continues with
            // updateFiles.
            UploadUtil.initOss(AddDiaryActivity.this);
        } else if (editFlag) {
            BaseEngine.singleton().getDiaryMgr().requestDiaryUpdate(mDiaryInfo);
        } else {
            BaseEngine.singleton().getDiaryMgr().requestDiaryAdd(mDiaryInfo);
        }


        Gson gson = GsonUtil.createGson();
        mDiaryInfo.setUserId(userId);
        mDiaryInfo.setCreatedTime(serverformat.format(new Date()));
        mDiaryInfo.setModifiedTime(serverformat.format(new Date()));
        mWorkspaceInfo.setUpdateTime(mDiaryInfo.getHappenTime());
        mWorkspaceInfo.setType(BaseConstant.WORKSPACE_DIARY);
        // Local paths are stored here for the workspace copy; uploaded URLs later go into
        // mMultimediaList instead.
        List<MultimediaInfo> multimediaList = new ArrayList<>();
        if (selectList != null && selectList.size() > 0) {
            for (LocalMedia media : selectList) {
                MultimediaInfo multimediaInfo = new MultimediaInfo();
                multimediaInfo.setUrl(media.getPath());
                multimediaInfo.setHeight(media.getHeight());
                multimediaInfo.setWidth(media.getWidth());
                multimediaInfo.setType(PictureMimeType.pictureToVideo(media.getPictureType()));
                multimediaList.add(multimediaInfo);
            }
            mDiaryInfo.setMultimediaList(multimediaList);
        }
        // Serialized after user, times and media are set, so the workspace content carries all of
        // them.
        String diaryInfo = gson.toJson(mDiaryInfo, DiaryInfo.class);
        mWorkspaceInfo.setContent(diaryInfo);
        return true;
    }

    /**
     * Every case keeps the value, so the result equals pictureToVideo: 1 for images, 2 for videos,
     * otherwise unchanged.
     */
    private int getMediaType(String pictureType) {
        int mediaType = PictureMimeType.pictureToVideo(pictureType);
        switch (mediaType) {
            case 1:
                mediaType = 1;
                break;
            case 2:
                mediaType = 2;
                break;
            default:
                break;
        }
        return mediaType;
    }

    UploadUtil uploadUtil;
    /**
     * Matches the colon-separated EXIF DateTime layout.
     */
    SimpleDateFormat sysPhotoTime = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
    SimpleDateFormat dayformat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Layout for the shown date, happenTime and the created and modified times.
     */
    SimpleDateFormat serverformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


}
