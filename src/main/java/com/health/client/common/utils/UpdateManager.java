/*
 * Shows a non-cancelable update dialog and, on the positive button, downloads the new package into
 * BaseConfig.UPDATE_DIR and opens it in the package installer through a FileProvider URI.
 * singleton keeps one shared instance but rebinds its context on every call, so the dialog uses
 * the most recently passed context. The later button only calls the registered DialogCallback.
 * Download results are posted to the main thread before any toast or installer launch.
 */
package com.health.client.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.health.client.common.R;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.engine.DownloadMgr;
import com.health.client.common.engine.ErrorCode;
import com.jalvofen.health.core.domain.common.Definition;

import java.io.File;

/**
 * The update dialog for a newer version (flag 2 advises, flag 3 forces) and the download of the
 * new package, which is then handed to the installer.
 */
public class UpdateManager {

    private static final String TAG = UpdateManager.class.getName();

    private static UpdateManager sUpdateManager;

    private Context mContext;
    private DialogCallback mDialogCallback;

    public interface DialogCallback {
        void startThread();
    }

    public UpdateManager(Context context) {
        mContext = context;
    }

    /**
     * Created on the first call; later calls reuse it and only swap the context, so a callback set
     * earlier stays in place.
     */
    public static UpdateManager singleton(Context context) {
        if (sUpdateManager == null) {
            sUpdateManager = new UpdateManager(context);
        }
        sUpdateManager.mContext = context;
        return sUpdateManager;
    }

    public void setDialogCallback(DialogCallback dialogCallback) {
        mDialogCallback = dialogCallback;
    }

    /**
     * Only a forced update (flag 3) has no "later": the dialog can't be left without updating.
     */
    public void checkUpdateInfo(int flag, String descr, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(R.string.str_update_title)
                .setMessage(descr)
                .setCancelable(false)
                .setPositiveButton(R.string.str_update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(url);
                    }
                });
        // Compared only with the force constant, so every other flag value gets a later button.
        if (flag != Definition.APP_UPDATE_FORCE) {
            builder.setNegativeButton(R.string.str_update_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mDialogCallback != null) {
                        mDialogCallback.startThread();
                    }
                }
            });
        }
        builder.show();
    }

    private void download(String url) {
        // Any earlier package at the fixed save path is deleted, so the download starts a fresh
        // file; mkdirs creates the update folder when needed.
        final File file = new File(BaseConfig.UPDATE_DIR, BaseConstant.SAVE_NAME);
        file.getParentFile().mkdirs();
        file.delete();
        // Captured now, so a later singleton call that swaps mContext doesn't change where the
        // result is shown.
        final Context context = mContext;
        // Results go through the main looper, so toasts and startActivity run on the UI thread
        // whichever thread calls the listener.
        final Handler handler = new Handler(Looper.getMainLooper());
        Toast.makeText(context, R.string.str_update_downloading, Toast.LENGTH_SHORT).show();
        new DownloadMgr().downloadFile(file.getPath(), url, false, new DownloadMgr.OnDownloadListener() {
            @Override
            public void onDownload(final int status, boolean isBitmap, Bitmap bitmap) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status != ErrorCode.OK) {
                            Toast.makeText(context, R.string.str_update_fail, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The authority is the package name plus ".provider", which has to match a
                        // FileProvider declared for the app.
                        intent.setDataAndType(FileProvider.getUriForFile(context,
                                context.getPackageName() + ".provider", file),
                                "application/vnd.android.package-archive");
                        // The read grant lets the installer open the file; NEW_TASK lets the start
                        // work from a context that is not an activity.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            }

            @Override
            public void onProgress(String filename, int downloadedSize, int totalSize) {
            }
        });
    }
}
