/*
 * Downloads one URL on its own thread and either stores the body in a file or, for images, decodes
 * it into an in-memory Bitmap. The base run method calls the hooks in order: isPrepared checks the
 * inputs, preData names the temporary file, and parseData streams or decodes the body. postData
 * then closes the temporary file, renames it to the target and registers it with FileCacheMgr, and
 * recycle plus downloadNotify finish the run. File mode writes "<filename>.tmp" first, so the
 * target path only appears once the whole body was written.
 */
package com.health.client.common.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.health.client.common.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 
 * 下载文件线程 File download thread
 * 
 */
public class DownloadFileThread extends DownloadThread {
    
    private static final String TAG = "DownloadFileThread";
    
    public static final String THREAD_NAME = "Download File Thread";
    
    private static final String TMP_SUFFIX = ".tmp";
    
    private String mFilename;
    
    private String mTempFilename;
    
    /**
     * Bytes written so far in the current parseData call; parseData resets it to 0 when it ends,
     * and so does resetDownLoadedSize.
     */
    private int mDownloadedSize = 0;
    
    private OnDownloadListener mOnDownloadListener;
    
    /**
     * Open only from parseData until postData or recycle closes it; stays null in in-memory bitmap
     * mode.
     */
    private RandomAccessFile mFile;
    
    /**
     * Set only in memory mode, so downloadNotify passes null in file mode.
     */
    private Bitmap mBitmap;

    private boolean mIsBitmap;
    
    /**
     * When true, parseData decodes into mBitmap instead of writing a file; it is only ever set
     * when mIsBitmap is true, including when the temporary file cannot be opened.
     */
    private boolean mDownloadBitmap; // 当sdcard 没有可用空间时，下载图片放在内存

    /**
     * 下载结果通知回调
     * 
     */
    public interface OnDownloadListener {
        public void onDownload(int status, Bitmap bitmap, String url,
                String filename);

        public void onProgress(String url, String filename,
                int downloadedSize, int totalSize);
    }

    public DownloadFileThread(String url, String filename, boolean isBitmap,
            OnDownloadListener listener) {
        super(url);
        mFilename = filename;
        mOnDownloadListener = listener;
        mIsBitmap = isBitmap;
        mDownloadBitmap = false;
        setName(THREAD_NAME);
    }

    @Override
    protected boolean isPrepared() {
        // All three are required; returning false makes run report INVALID_PARAMETER through
        // downloadNotify without opening a connection.
        if (mUrl == null || mFilename == null || mOnDownloadListener == null) {
            mStatus = ErrorCode.INVALID_PARAMETER;
            return false;
        }
        return true;
    }

    private static String getTempFile(String fileName) {
        return fileName + TMP_SUFFIX;
    }

    @Override
    protected boolean preData() {
        mTempFilename = getTempFile(mFilename);
        return true;
    }

    @Override
    protected boolean postData() {
        // mFile is null in memory mode, so only file mode renames and registers. If close fails,
        // returning false skips the OK status and recycle deletes the temporary file.
        if (mFile != null) {
            try {
                mFile.close();
                mFile = null;
            } catch (Exception e) {
                return false;
            }
            (new File(mTempFilename)).renameTo(new File(mFilename));
            // Registering after the rename lets FileCacheMgr measure the final file's size; this
            // call may delete older cached files.
            FileCacheMgr.Instance().addFile(mFilename);
        } 
        return true;
    }

    @Override
    protected boolean isCancelled() {
        return (mStatus == ErrorCode.CANCELLED);
    }
    
    /**
     * 重置已下载大小
     */
    public void resetDownLoadedSize(){
    	// Zeroes both counts that are passed to onProgress.
    	mDownloadedSize=0;
    	mTotalSize = 0;
    }

    @SuppressWarnings("resource")
    @Override
    protected boolean parseData(InputStream inStream)
            throws FileNotFoundException, IOException {
        if (inStream == null) {
            return false;
        }
        // Storage checks only run when the available store is below 52428800. Example: with
        // mTotalSize 2000000 and 3000000 available, 2000000 + 1064960 = 3064960 exceeds it, so a
        // plain file download throws "SDCard is full", which run maps to NETWORK_ERROR; an image
        // download switches to memory instead.
        long sdCardAvailableStore = Utils.getSDAvailableStore();
        if (sdCardAvailableStore < 52428800L) {
            if (mIsBitmap) {
                mDownloadBitmap = true;
            } else {
                if (!Utils.isSDCardValid()) {
                    throw new IOException("SDCard is invalid");
                }
                if (mTotalSize + 1064960 > sdCardAvailableStore) {
                    throw new IOException("SDCard is full");
                }
            }
        }
        if (!mDownloadBitmap) {
            try {
                File file = new File(mTempFilename);
                // An existing temp file is reused: it is emptied, so no stale bytes from an
                // earlier run stay behind, and writing starts at its beginning.
                file.createNewFile();
                mFile = new RandomAccessFile(file, "rw");
                mFile.setLength(0);
                mFile.seek(0);
            } catch (FileNotFoundException e) {
                // For images any failure to create or open the temporary file falls back to
                // decoding in memory; for other files the exception goes to run, where
                // FileNotFoundException becomes FILE_NOT_FIND and other IOExceptions
                // NETWORK_ERROR.
                if (mIsBitmap) {
                    mDownloadBitmap = true;
                } else {
                    throw e;
                }
            } catch (IOException e) {
                if (mIsBitmap) {
                    mDownloadBitmap = true;
                } else {
                    throw e;
                }
            }
        }
        if (isCancelled()) {
            return false;
        }
        if (!mDownloadBitmap) {
            byte[] buffer = new byte[DOWNLOAD_MAX_BUFFER_SIZE];
            int offset = 0;
            // Reads up to DOWNLOAD_MAX_BUFFER_SIZE bytes per pass. Cancellation is checked before
            // each write, so a cancelled run returns false and recycle deletes the partial
            // temporary file; progress is reported after every chunk.
            while ((offset = inStream.read(buffer)) != -1) {
                if (isCancelled()) {
                    return false;
                }
                mFile.write(buffer, 0, offset);
                mDownloadedSize += offset;
                mOnDownloadListener.onProgress(mUrl, mFilename,
                        mDownloadedSize, mTotalSize);
            }
        } else {
        	BitmapFactory.Options options = Utils.createNativeAllocOptions(false);
            try {
            	// decodeStream returns null for data it cannot decode; an OutOfMemoryError is
            	// caught and recorded as OUT_OF_MEMORY.
            	mBitmap = BitmapFactory.decodeStream(inStream, null, options);
            } catch (OutOfMemoryError e) {
            	e.printStackTrace();
            	mStatus = ErrorCode.OUT_OF_MEMORY;
            }
            // Memory mode has no chunk count, so a decoded bitmap is reported once, with the
            // downloaded size equal to mTotalSize.
            if (mBitmap != null) { 
                // 回调告知下载成功
                mOnDownloadListener.onProgress(mUrl, mFilename, mTotalSize, mTotalSize);
            }
        }
        // Returning true lets run call postData; in memory mode that call finds mFile null and
        // succeeds.
        mDownloadedSize = 0;
        return true;
    }

    @Override
    protected void recycle() {
        // Called from run's finally block on every path that reached the connection step,
        // including cancels and errors, so it closes a file left open there. After a successful
        // rename the temporary file no longer exists and the downloaded file is kept.
        if (mFile != null) {
            try {
                mFile.close();
                mFile = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mTempFilename != null) {
            File file = new File(mTempFilename);
            if (file.exists()) {
                file.delete();
            }
        }
        
    }

    /**
     * DownloadMgr finds its queued item by the url and filename passed here.
     */
    @Override
    protected void downloadNotify() {
        // 回调告知下载结果
        mOnDownloadListener.onDownload(mStatus, mBitmap, mUrl, mFilename);
    }

}
