/*
 * Provides the lifecycle behaviour shared by the app's activities: registration with AppManager,
 * message-listener bookkeeping, foreground and background tracking, a waiting dialog, a title bar
 * and single-avatar loading. Each listener added through registerMsgReceiver goes both to the
 * engine's message looper and to a local list, and onDestroy uses that list to unregister all of
 * them. onStop marks the shared config inactive once the whole app has left the foreground. The
 * next onResume that sees the inactive flag sets it active again and calls aSyncResources, unless
 * the activity's simple class name is "Launcher". Subclasses hook in by overriding
 * onRegisterMsgReceiver, aSyncResources, getSingleAvatarCacheDir and onSingleAvatarLoaded.
 */
package com.health.client.common;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.health.client.common.engine.AppManager;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.ErrorCode;
import com.health.client.common.engine.ImageLoader;
import com.health.client.common.engine.OutOfMemoryException;
import com.health.client.common.item.FileItem;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.TitleBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getName();
    // 等待框
    private static final int DLG_WAITING = 0x100;

    /**
     * Holds every listener this activity registered with the looper, so onUnregisterMsgReceiver
     * can remove them all on destroy.
     */
    ArrayList<BaseMsgLooper.OnMsgListener> mPtMsgListeners;
    protected TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        // Window features must be requested before a content view is set, which is why this call
        // sits in the base onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The list must exist before the onRegisterMsgReceiver hook runs, because that hook's
        // registerMsgReceiver calls add to it.
        mPtMsgListeners = new ArrayList<>();
        onRegisterMsgReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears BaseDialog's static showing flag whenever this activity pauses, and again when it
        // is destroyed.
        BaseDialog.setIsShowing(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed from the looper before the activity is dropped from AppManager, so
        // no message reaches a destroyed activity.
        onUnregisterMsgReceiver();
        AppManager.getInstance().finishActivity(this);
        BaseDialog.setIsShowing(false);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Moving from one activity of the app to another still leaves the process in the
        // foreground, so the flag flips only when the whole app goes to the background.
        if (!isAppOnForeground()) {
            // app 进入后台
            BaseEngine.singleton().getConfig().setIsActive(false);//记录当前已经进入后台
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!BaseEngine.singleton().getConfig().isActive()) {
            //app 从后台唤醒，进入前台
            BaseEngine.singleton().getConfig().setIsActive(true);

            // Whole hours since the stored check time: a stored time 3 hours 20 minutes earlier
            // gives h = 3. Formatting and reparsing "now" drops its milliseconds, so both dates
            // have second precision. A missing or malformed stored value makes parse throw, and
            // the exception is printed without stopping onResume.
            String checkCacheTime = BaseEngine.singleton().getConfig().getCheckUpdateTime();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = simpleDateFormat.parse(checkCacheTime);
                Date now = new Date();
                now = simpleDateFormat.parse(simpleDateFormat.format(now));
                long h = (now.getTime() - date.getTime()) / 3600000;
                if (h > 2.0) {
                    this.getClass().getSimpleName().equals("Launcher");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs on every return from the background, whatever the parse above produced, except
            // in the activity named "Launcher".
            if (this.getClass().getSimpleName().equals("Launcher") == false) {
                this.aSyncResources();
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DLG_WAITING: {

                // The dialog is built once for this id and kept by the framework, so later
                // showDialog calls reuse it. Because it is not cancelable, the back key does not
                // dismiss it.
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(this.getString(R.string.waiting));
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);

                // 用户取消的通知
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        hideWaitDialog();
                    }
                });

                return dialog;

            }
        }

        return super.onCreateDialog(id);
    }

    public void hideWaitDialog() {
        try {
            // dismissDialog throws IllegalArgumentException if this id was never shown, so
            // hideWaitDialog can be called whether or not the dialog is up.
            dismissDialog(DLG_WAITING);
        } catch (IllegalArgumentException e) {
            // Do nothing
        }
    }

    public void showWaitDialog() {
        try {
            showDialog(DLG_WAITING);
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * 注册消息接收器
     */
    public void onRegisterMsgReceiver() {

    }

    /**
     * Records the listener locally as well as in the looper, so it is removed automatically on
     * destroy.
     */
    public void registerMsgReceiver(String type, BaseMsgLooper.OnMsgListener listener) {
        BaseEngine.singleton().getMsgLooper().registerMsgReceiver(type, listener);
        mPtMsgListeners.add(listener);
    }

    public void unregisterMsgReceiver(BaseMsgLooper.OnMsgListener listener) {
        BaseEngine.singleton().getMsgLooper().unregisterMsgReceiver(listener);
        mPtMsgListeners.remove(listener);
    }

    public void onUnregisterMsgReceiver() {
        BaseMsgLooper msgLooper = BaseEngine.singleton().getMsgLooper();
        // Unregisters every recorded listener and then empties the list, so a second call does
        // nothing.
        for (BaseMsgLooper.OnMsgListener listener : mPtMsgListeners) {
            msgLooper.unregisterMsgReceiver(listener);
        }
        mPtMsgListeners.clear();
    }

    // 解析消息返回过来的errorcode判断命令请求是否成功
    public final static boolean isMsgOK(Message msg) {
        // The looper's reply carries its error code in arg1.
        return ErrorCode.isOK(msg.arg1);
    }

    // 解析消息返回过来的errorcode判断命令请求是否失败
    public final static boolean isMsgError(Message msg) {
        return ErrorCode.isError(msg.arg1);
    }

    /**
     * Returns "" for a null item. Otherwise the path is the subclass's cache directory, a
     * separator, the MD5 that Utils computes from the item, and ".jpg".
     */
    private String getSingleAvatarCacheFile(FileItem fileItem) {
        if (fileItem == null) {
            return "";
        }
        return getSingleAvatarCacheDir() + File.separator + Utils.getUrlMD5(fileItem) + ".jpg";
    }

    /**
     * 初始标题
     */
    protected void initTitle(String title) {
        // Finds the bar by R.id.title_bar, so it only works after the content view is set. If the
        // layout has no such view, no title is applied.
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        if (mTitleBar != null) {
            mTitleBar.setTitle(title);
            mTitleBar.setLeftTool(1);
            mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
                @Override
                public void onBack(View v) {
                    back();
                }
            });
        }
    }

    /**
     * 点击返回标签
     */
    protected void back() {
        finish();
    }

    protected String getSingleAvatarCacheDir() {
        return null;
    }

    protected void aSyncResources() {
        //异步刷新数据
    }

    /**
     * 禁止系统字体缩放，始终使用默认配置
     */
    @Override
    public Resources getResources() {
        // Each call applies a freshly defaulted Configuration to the shared Resources, so the font
        // scale stays at its default whatever the system setting is.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * 屏蔽搜索
     */
    @Override
    public boolean onSearchRequested() {
        return false;
    }

    /**
     * A null item returns with no callback. A non-positive display size or an empty URL reports
     * (null, null). Otherwise the loader either returns a cached bitmap at once, reported with the
     * cache path, or later calls the listener, reported with the URL on the UI thread. With
     * isCircle the bitmap is cropped first, and an OutOfMemoryException there skips the callback.
     */
    protected void loadSingleAvatar(FileItem fileItem, final boolean isCircle) {
        if (fileItem == null) {
            return;
        }

        if (fileItem.displayWidth <= 0 || fileItem.displayHeight <= 0) {
            onSingleAvatarLoaded(null, null);
            return;
        }

        if (!TextUtils.isEmpty(fileItem.url)) {
            final String url = fileItem.url;
            final String cacheFile = getSingleAvatarCacheFile(fileItem);
            fileItem.cachedFile = cacheFile;
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(cacheFile)) {
                ImageLoader.OnLoadedListener onLoadedListener = new ImageLoader.OnLoadedListener() {

                    @Override
                    public void onLoad(Object tag, final String url, int oper, Bitmap bitmap) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    onSingleAvatarLoaded(url, isCircle ? Utils.getCircleCornerBitmap(bitmap, 0) : bitmap);
                                } catch (OutOfMemoryException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onProgress(String url, int numDownloaded, int totalToDownload) {

                    }

                };
                // The listener is stored in loadTag and also passed as the loader's tag, so the
                // request can later be matched or cancelled through loadTag. scaleType 1 selects
                // fit-in scaling and any other value selects fit-out; the two methods take their
                // last two arguments in different orders.
                fileItem.loadTag = onLoadedListener;
                ImageLoader imageLoader = BaseEngine.singleton().getImageLoader();
                if (fileItem.scaleType == 1) {
                    bitmap = imageLoader.getBitmapFitIn(cacheFile, url, fileItem.displayWidth, fileItem.displayHeight, 0, onLoadedListener, true, fileItem.loadTag);
                } else {
                    bitmap = imageLoader.getBitmapFitOut(cacheFile, url, fileItem.displayWidth, fileItem.displayHeight, 0, onLoadedListener, fileItem.loadTag, true);
                }
            }
            if (bitmap != null) {
                try {
                    onSingleAvatarLoaded(cacheFile, isCircle ? Utils.getCircleCornerBitmap(bitmap, 0) : bitmap);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
            }
        } else {
            onSingleAvatarLoaded(null, null);
        }
    }

    /**
     * Default does nothing; subclasses override it to show the avatar. filePath is null when there
     * is no image to show.
     */
    protected void onSingleAvatarLoaded(String filePath, Bitmap bitmap) {

    }

    /**
     * 监测app是否处于前台
     */
    public boolean isAppOnForeground() {
        // Returns true only when a running process whose name equals the package name reports
        // IMPORTANCE_FOREGROUND. A null process list counts as not in the foreground.
        boolean result = false;
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                result = true;
                break;
            }
        }
        return result;
    }
}
