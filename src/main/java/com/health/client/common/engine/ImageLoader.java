/*
 * Loads bitmaps for callers on one background worker and serves them from an in-memory cache when
 * it can. Most public requests first look up the cache under a key built from filename, size and
 * fit type. On a miss they add a LoadItem to mQueue and return null. The worker pops items and
 * runs loadBitmap, which decodes the local file, scales down a larger local image, or downloads
 * the file through DownloadMgr. Requests waiting on the same filename share one mDownloadQueue
 * entry and all get that download's outcome through OnLoadedListener.onLoad, where error 0 marks
 * success. stop() ends the worker, and the next request starts a new one.
 */
package com.health.client.common.engine;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.health.client.common.utils.PTLog;
import com.health.client.common.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * cache + thread, assign task to worker.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";
    /**
     * A single counter, retryNum, is shared by the OOM, bad-file and download retry paths, so an
     * item gets one retry in total. For example, a corrupt local file raises retryNum to 1 before
     * downloading, and a later download error then goes straight to the listener.
     */
    private static final int MAX_RETRY_NUM = 1;
    // 加载状态，未定义
    public static final int UNDEFINE = 0;
    // 加载状态，正在加载
    public static final int LOADING = 1;
    // 加载状态，加载完毕
    public static final int LOADED = 2;
    // 加载状态，加载失败
    public static final int FAILED = 3;
    // 视频缩略
    public static final int VIDEO_THUMBNAIL = 3;
    // 适合大小，但是不会超过目标大小
    public static final int FIT_IN = 1;
    // 刚好填满这个Size，超出部分应该裁切掉
    public static final int FIT_OUT = 2;
    // 不加载
    public static final int NO_LOAD = 0;
    private ImageCacheMgr imageCacheMgr;
    /**
     * Pending requests; the worker removes from the end, so the newest request runs first, and
     * items put back at index 0 run only after everything else queued. Its monitor also guards the
     * mStop and mWorkerThread handoff with the worker.
     */
    private ArrayList<LoadItem> mQueue;
    /**
     * Keyed by local filename; each list holds every LoadItem waiting on the download of that
     * file, so a second request for the same file joins the list instead of starting another
     * download. Guarded by its own monitor.
     */
    private Map<String, ArrayList<LoadItem>> mDownloadQueue;
    /**
     * The worker reads this only while holding the mQueue lock, after each wake-up.
     */
    private boolean mStop;
    private Thread mWorkerThread;
    private DownloadMgr mDownloadManager;

    /**
     * One request. The same object is put back into mQueue on retry, so retryNum and
     * mLargeFilename changes carry over between attempts.
     */
    private static class LoadItem {
        String mFilename;
        String mLargeFilename;
        int mSize;
        String mUrl;
        int mOutWidth;
        int mOutHeight;
        boolean mCached;
        boolean mIsThumbnail;
        int mType;
        OnLoadedListener mLoadedListener;
        Object mTag;
        int retryNum;
        long mFid;

        LoadItem(String filename, String url, int outWidth, int outHeight, int type, long fid,
                 OnLoadedListener loadedListener, boolean cached, Object tag,
                 boolean isThumbnail) {
            mFilename = filename;
            mUrl = url;
            mLoadedListener = loadedListener;
            mLargeFilename = null;
            mSize = 0;
            mOutWidth = outWidth;
            mOutHeight = outHeight;
            mCached = cached;
            mIsThumbnail = isThumbnail;
            mType = type;
            mTag = tag;
            retryNum = 0;
            mFid = fid;
        }

        /**
         * Variant for scaling down a large local image: mCached is forced true and the output size
         * is zero. As a result, loadBitmap looks up and stores the result under the plain
         * filename.
         */
        LoadItem(String filename, String url, String largeFilename, int size, int type, long fid,
                 OnLoadedListener loadedListener, Object tag, boolean isThumbnail) {
            mFilename = filename;
            mUrl = url;
            mLoadedListener = loadedListener;
            mLargeFilename = largeFilename;
            mSize = size;
            mOutWidth = 0;
            mOutHeight = 0;
            mCached = true;
            mIsThumbnail = isThumbnail;
            mType = type;
            mTag = tag;
            retryNum = 0;
            mFid = fid;
        }
    }

    /**
     * handle the loaded image.
     */
    public interface OnLoadedListener {
        /**
         * @param tag
         * @param filename
         * @param error
         * @param bmp
         */
        void onLoad(Object tag, String filename, int error, Bitmap bmp);

        /**
         * Forwarded from DownloadMgr progress to every item still waiting on that download; items
         * served from disk or cache never get it.
         */
        void onProgress(String imageName, int totalSize, int currSize);
    }

    /**
     * constructor with default cache size.
     */
    public ImageLoader() {
        imageCacheMgr = new ImageCacheMgr();
        mQueue = new ArrayList<LoadItem>();
        mDownloadQueue = new HashMap<String, ArrayList<LoadItem>>();
        mDownloadManager = new DownloadMgr();
        // The worker starts at construction, so it is waiting on mQueue before the first request
        // arrives.
        this.start();
    }

    /**
     * @param size
     */
    public void setMaxCacheSize(int size) {
        if (imageCacheMgr != null) {
            imageCacheMgr.setMaxCacheSize(size);
        }
    }

    public void releaseHalfCache() {
        if (imageCacheMgr != null) {
            imageCacheMgr.releaseHalfCache();
        }
    }

    public void destroyCache() {
        if (imageCacheMgr != null) {
            imageCacheMgr.destroyCache();
        }
    }

    /**
     * Looks up the plain filename key, which holds only full-size, video and scaled-from-large
     * results.
     */
    public Bitmap getCacheBitmap(String file) {
        if (TextUtils.isEmpty(file)) {
            return null;
        }

        return imageCacheMgr.getBitmap(file);
    }

    public Bitmap getCacheBitmap(String file, int outWidth, int outHeight, float outputScale,
                                 int type) {
        if (TextUtils.isEmpty(file)) {
            return null;
        }

        // The sizes are divided by the scale before building the key; for example, 300x150 with
        // scale 1.5 looks up 200x100. A scale of zero or less uses the sizes as given.
        if (outputScale > 0) {
            outWidth = (int) (outWidth / outputScale);
            outHeight = (int) (outHeight / outputScale);
        }

        String cachedFilename = getCachedFilename(file, outWidth, outHeight, type);
        return imageCacheMgr.getBitmap(cachedFilename);
    }

    public void clearEmptyCache() {
        if (imageCacheMgr != null) {
            imageCacheMgr.clearEmptyCache();
        }
    }

    /**
     * returns the cached bitmap if present, otherwise queues a load task and
     * returns null.
     *
     * @param filename
     * @param tag
     * @return
     */
    public Bitmap getImageThumbnail(String filename, String url,
                                    int outWidth, int outHeight,
                                    int kind, long oid,
                                    OnLoadedListener loadedListener, Object tag) {
        if (loadedListener == null || filename == null) {
            return null;
        }

        // Any kind other than FIT_IN or FIT_OUT, or an API level below 11, falls back to a
        // full-size load, so the size is dropped to keep the key and the decode branch in
        // loadBitmap consistent.
        if ((kind != FIT_IN && kind != FIT_OUT)
                || Build.VERSION.SDK_INT < 11) {
            kind = 0;
            outWidth = outHeight = 0;
        }

        String cacheFile;
        if (kind == FIT_IN || kind == FIT_OUT) {
            // For example, "a.jpg", 100, 80, FIT_IN gives the key "a.jpg_100_80_1", the same key
            // loadBitmap stores the decoded result under.
            cacheFile = getCachedFilename(filename, outWidth, outHeight, kind);
        } else {
            cacheFile = filename;
        }

        Bitmap bmp = imageCacheMgr.getBitmap(cacheFile);
        if (bmp != null) {
            return bmp;
        } else {
            // A miss always queues a cached, thumbnail-flagged load; the caller's null return
            // means the result will come through the listener.
            addLoadTask(filename, url,
                    outWidth, outHeight,
                    kind, oid,
                    loadedListener, true, tag, true);
            return null;
        }
    }

    /**
     * download the file in specified path
     *
     * @param url
     * @param filename
     */
    public void downloadFile(String url, String filename,
                             OnLoadedListener loadedListener) {
        if (loadedListener == null || TextUtils.isEmpty(url)
                || TextUtils.isEmpty(filename)) {
            return;
        }

        // Uses a null tag, so loadCancel, which compares with tag.equals, cannot match this
        // request. With zero sizes, an existing valid image file is decoded at full size and
        // returned instead of downloaded.
        addLoadTask(filename, url, 0, 0, 0, 0, loadedListener, false, null, false);
    }

    /**
     * @param filename
     * @param url
     * @param outWidth
     * @param outHeight
     * @param type
     * @param loadedListener
     * @param cached
     * @param tag
     * @param isThumbnail
     */
    private void addLoadTask(String filename, String url,
                             int outWidth, int outHeight,
                             int type, long fid,
                             OnLoadedListener loadedListener,
                             boolean cached, Object tag,
                             boolean isThumbnail) {
        // Restarts the worker after stop(), so requests made after stop() still run.
        if (mWorkerThread == null || mStop) {
            // Makes sure a worker is running before the item is queued.
            this.start();
        }

        // Adding and notifying under the same lock the worker waits on means a worker that saw an
        // empty queue cannot miss this item.
        synchronized (mQueue) {
            LoadItem newItem = new LoadItem(filename, url, outWidth, outHeight,
                    type, fid,
                    loadedListener, cached, tag, isThumbnail);

            mQueue.add(newItem);
            mQueue.notifyAll();
        }
    }

    /**
     * @param filename
     * @param url
     * @param largeFilename
     * @param size
     * @param type
     * @param oid
     * @param loadedListener
     * @param tag
     * @param isThumbnail
     */
    private void addLoadTask(String filename, String url,
                             String largeFilename, int size,
                             int type, long oid,
                             OnLoadedListener loadedListener, Object tag,
                             boolean isThumbnail) {
        // Same restart and enqueue steps as the other addLoadTask, for the large-file variant.
        if (mWorkerThread == null || mStop) {
            this.start();
        }

        synchronized (mQueue) {
            LoadItem newItem = new LoadItem(filename, url, largeFilename, size,
                    type, oid,
                    loadedListener, tag, isThumbnail);

            mQueue.add(newItem);
            mQueue.notifyAll();
        }
    }

    /**
     * returns the cached bitmap if present, otherwise queues a load task and
     * returns null.
     *
     * @param filename
     * @param loadedListener
     * @param tag
     * @return
     */
    public Bitmap getBitmap(String filename, String url, long oid,
                            OnLoadedListener loadedListener, Object tag) {
        if (loadedListener == null || filename == null) {
            return null;
        }
        Bitmap bmp = imageCacheMgr.getBitmap(filename);
        if (bmp != null) {
            return bmp;
        } else {
            // NO_LOAD with zero sizes makes loadBitmap use the plain filename as the cache key and
            // decode at full size.
            addLoadTask(filename, url, 0, 0, NO_LOAD, oid, loadedListener, true, tag, true);

            return null;
        }
    }

    /**
     * 获得在指定的宽度和高度限制下得图片
     *
     * @param filename       原图文件名
     * @param url            原图url
     * @param outWidth       图片大小限制，宽度
     * @param outHeight      图片大小限制，高度
     * @param loadedListener 加载完毕后图片处理的回调
     * @param tag
     */
    public void getBitmapFitIn(String filename, String url,
                               int outWidth, int outHeight, long fid,
                               OnLoadedListener loadedListener, Object tag) {
        if (loadedListener == null || filename == null) {
            return;
        }

        // Passes cached as false, so loadBitmap neither checks nor fills the memory cache for this
        // scaled result.
        addLoadTask(filename, url, outWidth, outHeight, FIT_IN,
                fid, loadedListener, false, tag, true);
    }

    public static String getCachedFilename(String oldFileName,
                                           int outWidth, int outHeight, int type) {
        // String.valueOf turns a null name into "null". The key is name_width_height_type; for
        // example, ("b.png", 64, 64, FIT_OUT) gives "b.png_64_64_2".
        StringBuilder builder = new StringBuilder(String.valueOf(oldFileName));

        builder.append('_');
        builder.append(outWidth);
        builder.append('_');
        builder.append(outHeight);
        builder.append('_');
        builder.append(type);

        return builder.toString();
    }

    public static String getCachedFilename(String oldFileName,
                                           int outWidth, int outHeight, int type, int colorDepth) {
        // Appends the color depth as a fifth part; for example, ("b.png", 64, 64, 1, 16) gives
        // "b.png_64_64_1_16".
        StringBuilder builder = new StringBuilder(String.valueOf(oldFileName));

        builder.append('_');
        builder.append(outWidth);
        builder.append('_');
        builder.append(outHeight);
        builder.append('_');
        builder.append(type);
        builder.append('_');
        builder.append(colorDepth);
        return builder.toString();
    }

    /**
     * 获得在指定的宽度和高度限制下得图片
     *
     * @param filename       原图文件名
     * @param url            原图url
     * @param outWidth       图片大小限制，宽度
     * @param outHeight      图片大小限制，高度
     * @param loadedListener 加载完毕后图片处理的回调
     * @param cached         是否需要放入到Cache
     * @param tag
     * @return 如果内存缓存中已有，返回该Bitmap，否则返回null
     */
    public Bitmap getBitmapFitIn(String filename, String url,
                                 int outWidth, int outHeight, long fid,
                                 OnLoadedListener loadedListener, boolean cached,
                                 Object tag) {
        if (loadedListener == null || filename == null) {
            return null;
        }

        if (cached) {
            // This must match the key loadBitmap stores under for FIT_IN with positive sizes, or a
            // cached result would never be found here.
            String cachedFilename = getCachedFilename(filename, outWidth, outHeight, FIT_IN);
            Bitmap bmp = imageCacheMgr.getBitmap(cachedFilename);

            if (bmp != null) {
                return bmp;
            }
        }

        addLoadTask(filename, url, outWidth, outHeight, FIT_IN,
                fid, loadedListener, cached, tag, true);

        return null;
    }

    /**
     * 获得指定的宽度和高度大小下的图片
     *
     * @param filename       原图文件名
     * @param url            原图url
     * @param outWidth       图片大小限制，宽度
     * @param outHeight      图片大小限制，高度
     * @param loadedListener 加载完毕后图片处理的回调
     * @param cached         是否需要放入到Cache
     * @param tag
     * @return 如果内存缓存中已有，返回该Bitmap，否则返回null
     */
    public Bitmap getBitmapFitOut(String filename, String url,
                                  int outWidth, int outHeight, long fid,
                                  OnLoadedListener loadedListener, Object tag,
                                  boolean cached) {
        if (loadedListener == null || filename == null) {
            return null;
        }

        if (cached) {
            // Matches the FIT_OUT key loadBitmap uses when it stores a sized decode.
            String cachedFilename = getCachedFilename(filename, outWidth, outHeight, FIT_OUT);
            Bitmap bmp = imageCacheMgr.getBitmap(cachedFilename);

            if (bmp != null) {
                return bmp;
            }
        }
        addLoadTask(filename, url, outWidth, outHeight, FIT_OUT,
                fid, loadedListener, cached, tag, true);

        return null;
    }

    /**
     * @param filename
     * @param url
     * @param outWidth
     * @param outHeight
     * @param fid
     * @param loadedListener
     * @param tag
     */
    public void getBitmapFitOut(String filename, String url,
                                int outWidth, int outHeight, long fid,
                                OnLoadedListener loadedListener, Object tag) {
        if (loadedListener == null || filename == null) {
            return;
        }

        // Not cached, so each call decodes again even if an earlier identical request finished.
        addLoadTask(filename, url, outWidth, outHeight, FIT_OUT,
                fid, loadedListener, false, tag, true);
    }

    /**
     * 获得在指定的宽度和高度限制下得图片
     *
     * @param filename       原图文件名
     * @param url            原图url
     * @param largeFilename  大图文件名
     * @param size           图片大小限制
     * @param loadedListener 加载完毕后图片处理的回调
     * @param tag
     * @return 如果内存缓存中已有，返回该Bitmap，否则返回null
     */
    public Bitmap getBitmapFitIn(String filename, String url,
                                 String largeFilename, int size, long fid,
                                 OnLoadedListener loadedListener, Object tag) {
        if (loadedListener == null || filename == null) {
            return null;
        }

        // Looks up the plain filename because results scaled from the large image are written to
        // filename and cached under that name.
        Bitmap bmp = imageCacheMgr.getBitmap(filename);

        if (bmp != null) {
            return bmp;
        } else {
            addLoadTask(filename, url, largeFilename, size, FIT_IN,
                    fid, loadedListener, tag, true);

            return null;
        }
    }

    /**
     * getBitmapFitOut
     *
     * @param filename       本地缓存原图文件名
     * @param url            原图url
     * @param largeFilename  大图文件名
     * @param size           图片大小限制
     * @param fid
     * @param loadedListener 加载完毕后图片处理的回调
     * @param tag
     * @return 如果内存缓存中已有，返回该Bitmap，否则返回null
     */
    public Bitmap getBitmapFitOut(String filename, String url,
                                  String largeFilename, int size, long fid,
                                  OnLoadedListener loadedListener, Object tag) {
        if (loadedListener == null || filename == null) {
            return null;
        }

        // Same plain-filename lookup as the FIT_IN large-file variant.
        Bitmap bmp = imageCacheMgr.getBitmap(filename);

        if (bmp != null) {
            return bmp;
        } else {
            addLoadTask(filename, url, largeFilename, size, FIT_OUT,
                    fid, loadedListener, tag, true);

            return null;
        }
    }

    /**
     * cancel the load task with assigned tag.
     *
     * @param tag, if tag is null, return false without do nothing
     */
    public boolean loadCancel(Object tag) {
        if (tag == null) {
            return false;
        }

        synchronized (mQueue) {
            // Only the first queued match is removed and true returned at once, even if other
            // items with the same tag are queued or downloading.
            int idx = findItem(tag);

            if (idx >= 0) {
                mQueue.remove(idx);
                return true;
            }
        }

        /**
         * 如果正在下载，先取消之
         */
        synchronized (mDownloadQueue) {
            Collection<ArrayList<LoadItem>> cs = mDownloadQueue.values();
            if (cs != null) {
                for (ArrayList<LoadItem> list : cs) {
                    for (int i = 0; i < list.size(); ++i) {
                        LoadItem item = list.get(i);
                        if (tag.equals(item.mTag)) {
                            /**
                             * 尝试取消之
                             */
                            if (mDownloadManager.cancel(item.mUrl)) {
                                list.remove(i);
                                if (list.isEmpty()) {
                                    // An emptied list is dropped so a later request for the same
                                    // file starts a new download instead of joining a dead entry.
                                    mDownloadQueue.remove(item.mFilename);
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * find the <b>FIRST</b> item whose tag is equals the param.<br>
     * if not found, return -1
     *
     * @param tag tag param will not be null
     * @return the index if find it, else return -1
     */
    private int findItem(Object tag) {
        // Callers must hold the mQueue lock; tag is assumed non-null.
        for (int idx = 0; idx < mQueue.size(); idx++) {
            if (tag.equals(mQueue.get(idx).mTag)) {
                return idx;
            }
        }

        return -1;
    }

    /**
     * clear all wait task in queue.
     */
    public void clearAll() {
        synchronized (mQueue) {
            // Only waiting items are dropped; downloads already in mDownloadQueue keep running and
            // still call their listeners.
            mQueue.clear();
        }
    }

    /**
     * Runs on the worker thread. Each path ends by calling onLoad, putting the item back into
     * mQueue, or handing it to the download listener. The steps are tried in order: memory cache,
     * video thumbnail, existing local file, scaling from the large file, then download.
     */
    private void loadBitmap(LoadItem item) {
        String filename = item.mFilename;

        /**
         * If item.mFilename is null, the loaded listener will be called
         * with error 102 and null bitmap.
         */
        if (filename == null) {
            // Reports the null filename itself back to the listener.
            item.mLoadedListener.onLoad(item.mTag, filename, 102, null);
            return;
        }

        Object tag = item.mTag;

        boolean isThumbnail = item.mIsThumbnail;

        /**
         * look up the memory cache first.
         */
        if (item.mCached) {
            String cacheFileName = item.mFilename;
            // Uses the sized key only when the type is a fit mode with positive sizes; otherwise
            // it uses the plain filename, matching the keys the public methods check.
            if ((item.mType == FIT_IN
                    || item.mType == FIT_OUT) && item.mOutHeight > 0 && item.mOutWidth > 0) {
                cacheFileName = getCachedFilename(item.mFilename, item.mOutWidth,
                        item.mOutHeight, item.mType);
            }
            Bitmap bmp = imageCacheMgr.getBitmap(cacheFileName);
            if (bmp != null) {
                item.mLoadedListener.onLoad(tag, filename, 0, bmp);
                return;
            }
        }

        if (item.mType == VIDEO_THUMBNAIL) {
            // The video path skips the file checks and never downloads; the thumbnail is cached
            // under the plain filename when mCached is set.
            Bitmap bmp = ThumbnailUtils.createVideoThumbnail(filename, MediaStore.Video.Thumbnails.MINI_KIND);

            if (bmp != null && item.mCached) {
                imageCacheMgr.setBitmap(filename, bmp);
            }

            if (bmp == null) {
                item.mLoadedListener.onLoad(tag, filename, 100, null);
            } else {
                item.mLoadedListener.onLoad(tag, filename, 0, bmp);
            }

            return;
        }

        File file = new File(filename);

        if (file.exists()) {
            if (Utils.isValidImage(filename)) {
                Bitmap bmp = null;
                String cachedFileName = filename;
                try {
                    // Scales only when both sizes are positive. Any type other than FIT_IN is
                    // decoded as FIT_OUT, and the result is cached under the matching sized key.
                    if (item.mOutHeight > 0 && item.mOutWidth > 0) {
                        if (item.mType == FIT_IN) {
                            bmp = Utils.loadFitInBitmap(filename,
                                    item.mOutWidth, item.mOutHeight);
                            cachedFileName = getCachedFilename(item.mFilename,
                                    item.mOutWidth, item.mOutHeight, FIT_IN);
                        } else {
                            bmp = Utils.loadFitOutBitmap(filename,
                                    item.mOutWidth, item.mOutHeight, true);
                            cachedFileName = getCachedFilename(item.mFilename,
                                    item.mOutWidth, item.mOutHeight, FIT_OUT);
                        }
                        if (bmp != null && item.mCached) {
                            imageCacheMgr.setBitmap(cachedFileName, bmp);
                        }
                    } else {
                        // The full-size decode is stored under the plain filename even when
                        // mCached is false.
                        bmp = Utils.loadBitmap(filename);
                        if (bmp != null) {
                            imageCacheMgr.setBitmap(filename,
                                    bmp);
                        }
                    }
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                    clearEmptyCache();
                    // Putting the item at index 0 makes it run after every other queued request,
                    // giving memory time to be freed. A second OOM reports error 104.
                    if (item.retryNum < MAX_RETRY_NUM) {
                        item.retryNum++;
                        synchronized (mQueue) {
                            mQueue.add(0, item);
                            mQueue.notifyAll();
                        }
                    } else {
                        item.mLoadedListener.onLoad(tag, filename, 104, null);
                    }
                    return;
                }
                // Once retries are used up, the result is reported with code 0 even if bmp is
                // null, so listeners must check the bitmap. A first decode failure instead falls
                // through to delete and re-download.
                if (bmp != null || item.retryNum >= MAX_RETRY_NUM) {
                    item.mLoadedListener.onLoad(tag, filename, 0, bmp);
                    return;
                }
                PTLog.e(TAG, "decode failed! name = " + filename + ". re-download: url="
                        + item.mUrl);
            } else if (!isThumbnail) {
                // A file that is not a valid image, when not requested as a thumbnail, is reported
                // with code 0 and a null bitmap without retrying.
                item.mLoadedListener.onLoad(tag, filename, 0, null);
                return;
            }

            if (!TextUtils.isEmpty(item.mUrl)) {
                // The bad copy is deleted only when it can be downloaded again; without a url the
                // file stays.
                file.delete();
            }

            // For example, on the first failure retryNum goes from 0 to 1 and loading continues to
            // the large file or download; on a second visit it reports error 100.
            if (item.retryNum >= MAX_RETRY_NUM) {
                item.mLoadedListener.onLoad(tag, filename, 100, null);
                return;
            } else {
                item.retryNum++;
            }
        }

        String largeFilename = item.mLargeFilename;
        /** compress bitmap from big image. */
        if (largeFilename != null && item.mSize > 0) {
            File largeFile = new File(largeFilename);
            Bitmap bmp = null;

            if (largeFile.exists() && Utils.isValidImage(largeFilename)) {
                try {
                    if (item.mType == FIT_IN) {
                        // The large image is fitted into a size-by-size square, and FIT_OUT is
                        // used for any type other than FIT_IN.
                        bmp = Utils.loadFitInBitmap(largeFilename, item.mSize, item.mSize);
                    } else {
                        bmp = Utils.loadFitOutBitmap(largeFilename,
                                item.mSize, item.mSize, true);
                    }
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                    clearEmptyCache();
                    if (item.retryNum < MAX_RETRY_NUM) {
                        item.retryNum++;
                        synchronized (mQueue) {
                            mQueue.add(0, item);
                            mQueue.notifyAll();
                        }
                    } else {
                        item.mLoadedListener.onLoad(tag, filename, 104, null);
                    }
                    return;
                }
            }

            if (bmp != null) {
                /**
                 * Save to local cache file(from large bitmap).
                 */
                String suffix = Utils.getFileType(largeFilename);
                // Keeps PNG when the large file's suffix is ".png" in any case; every other
                // suffix, or a null suffix, is written as JPEG.
                boolean isPng = (suffix != null && suffix.equalsIgnoreCase(".png"));
                FileOutputStream out = null;

                try {
                    // The scaled image is written to filename so later requests find it as an
                    // ordinary local file.
                    out = new FileOutputStream(filename);
                    if (isPng) {
                        bmp.compress(Bitmap.CompressFormat.PNG, 85, out);
                    } else {
                        bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                /**
                 * now decode the "scale" bitmap again.
                 */
                try {
                    // The file is decoded again so the cached bitmap matches what was written. If
                    // that decode fails, the in-memory scaled bitmap is still delivered but not
                    // cached.
                    Bitmap rebmp = Utils.loadBitmap(filename);

                    if (rebmp != null) {
                        bmp.recycle();
                        bmp = rebmp;
                        imageCacheMgr.setBitmap(filename, rebmp);
                    }
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                    clearEmptyCache();
                }

                item.mLoadedListener.onLoad(tag, filename, 0, bmp);
                return;
            } else {
                // Clearing the name stops a requeued attempt of this item from trying the large
                // file again.
                item.mLargeFilename = null;
            }
        }

        // no usable local file, download it from the url
        String url = item.mUrl;

        if (url == null) {
            // With no local source and no url, the request ends with error 102.
            item.mLoadedListener.onLoad(tag, filename, 102, null);
            return;
        }

        DownloadMgr.OnDownloadListener downloadListener = new DownloadMgr.OnDownloadListener() {
            @Override
            public void onDownload(int errCode, boolean newDownload, Bitmap bmp) {
                // Taking the whole list ensures every request waiting on this file gets this
                // outcome once. Later requests for the same name start a fresh entry.
                ArrayList<LoadItem> itemList = removeFromDownloadQueue(filename);

                if (itemList != null) {
                    if (errCode == 0) {
                        if (newDownload) {
                            if (bmp != null) {
                                for (int i = 0; i < itemList.size(); i++) {
                                    LoadItem currItem = itemList.get(i);

                                    currItem.mLoadedListener.onLoad(
                                            currItem.mTag,
                                            currItem.mFilename, errCode, bmp);
                                }
                            } else {
                                // A new download that returned no bitmap sends the items back
                                // through the queue with retryNum unchanged, so the worker decodes
                                // the now-present file on their next visit.
                                synchronized (mQueue) {
                                    for (int i = 0; i < itemList.size(); i++) {
                                        mQueue.add(0, itemList.get(i));
                                    }

                                    mQueue.notifyAll();
                                }
                            }
                        } else {
                            // When the file was not newly downloaded, the given bitmap, possibly
                            // null, goes to every waiting item with code 0.
                            for (int i = 0; i < itemList.size(); i++) {
                                LoadItem currItem = itemList.get(i);

                                currItem.mLoadedListener.onLoad(currItem.mTag,
                                        currItem.mFilename, errCode, bmp);
                            }
                        }
                    } else if (errCode == 109) {
                        // Code 109 is passed to every waiter with no retry.
                        for (int i = 0; i < itemList.size(); i++) {
                            LoadItem currItem = itemList.get(i);
                            if (currItem != null) {
                                currItem.mLoadedListener.onLoad(currItem.mTag, currItem.mFilename,
                                        errCode, null);
                            }
                        }
                    } else if (errCode != -1) {
                        for (int i = 0; i < itemList.size(); i++) {
                            LoadItem currItem = itemList.get(i);

                            // Other error codes get one retry; the item is appended at the end, so
                            // the worker picks it up next.
                            if (currItem.retryNum < MAX_RETRY_NUM) {
                                currItem.retryNum++;
                                synchronized (mQueue) {
                                    mQueue.add(currItem);
                                }
                            } else {
                                currItem.mLoadedListener.onLoad(currItem.mTag, currItem.mFilename,
                                        errCode, null);
                            }

                        }

                        synchronized (mQueue) {
                            mQueue.notifyAll();
                        }
                    } else {
                        // Code -1 is passed on to every waiter without retrying.
                        for (int i = 0; i < itemList.size(); i++) {
                            LoadItem currItem = itemList.get(i);

                            currItem.mLoadedListener.onLoad(currItem.mTag,
                                    currItem.mFilename, errCode, null);
                        }
                    }
                }
            }

            @Override
            public void onProgress(String downloadingFilename, int total, int curr) {
                // Reads the live list without holding the lock while iterating; the existing catch
                // covers it shrinking meanwhile.
                ArrayList<LoadItem> itemList = getFromDownloadQueue(downloadingFilename);

                if (itemList != null) {
                    for (int i = 0; i < itemList.size(); i++) {
                        LoadItem currItem = null;
                        try {
                            currItem = itemList.get(i);
                        } catch (IndexOutOfBoundsException e) {
                            // the list may be changed by another thread meanwhile
                        }
                        if (currItem != null) {
                            currItem.mLoadedListener.onProgress(downloadingFilename, total, curr);
                        }
                    }
                }
            }
        };

        // The item is registered before the request and taken out again if DownloadMgr refuses
        // it. It joins an existing list when the same filename is already downloading.
        synchronized (mDownloadQueue) {
            // A second request for a file already downloading only joins the list; its own url and
            // listener are not handed to DownloadMgr.
            if (mDownloadQueue.containsKey(filename)) {
                mDownloadQueue.get(filename).add(item);
            } else {
                ArrayList<LoadItem> itemList = new ArrayList<LoadItem>(1);

                itemList.add(item);
                mDownloadQueue.put(filename, itemList);
            }
        }
        if (!mDownloadManager.downloadFile(filename, url, isThumbnail, downloadListener)) {
            synchronized (mDownloadQueue) {
                ArrayList<LoadItem> itemList = mDownloadQueue.get(filename);
                if (itemList != null) {
                    // If DownloadMgr refuses the request, only this item is withdrawn; other items
                    // already waiting on the filename stay registered.
                    itemList.remove(item);
                    if (itemList.isEmpty()) {
                        mDownloadQueue.remove(filename);
                    }
                }
            }
            item.mLoadedListener.onLoad(tag, filename, 100, null);
        }
    }

    /**
     * Returns null when no entry exists, for example after loadCancel removed the last waiter.
     */
    private ArrayList<LoadItem> removeFromDownloadQueue(String filename) {
        synchronized (mDownloadQueue) {
            ArrayList<LoadItem> itemList = mDownloadQueue.get(filename);
            mDownloadQueue.remove(filename);

            return itemList;
        }
    }

    private ArrayList<LoadItem> getFromDownloadQueue(String filename) {
        synchronized (mDownloadQueue) {
            // Returns the shared list itself, not a copy taken under the lock.
            return mDownloadQueue.get(filename);
        }
    }

    /**
     * Does nothing when a running worker exists, so repeated calls start at most one thread. A
     * stopping worker exits once it is no longer mWorkerThread.
     */
    private void start() {
        if (mWorkerThread != null && !mStop) {
            return;
        }

        mStop = false;
        // A new Thread object is created on each start, so a worker that is stopping sees it is no
        // longer mWorkerThread and exits.
        mWorkerThread = new Thread(new WorkerThread());
        mWorkerThread.setName("net-image-loader");
        mWorkerThread.start();
    }

    /**
     * Stops downloads first, then sets the flag under the queue lock so a waiting worker wakes and
     * sees it. join waits for the current loadBitmap call to finish. Queued items are kept. If the
     * join is interrupted, the next request starts a new worker.
     */
    public void stop() {
        mDownloadManager.stop();
        Thread worker;
        synchronized (mQueue) {
            mStop = true;
            mQueue.notifyAll();
            worker = mWorkerThread;
        }
        if (worker != null) {
            try {
                worker.join();
                synchronized (mQueue) {
                    if (mWorkerThread == worker) {
                        mWorkerThread = null;
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }

    private class WorkerThread implements Runnable {

        /**
         * worker thread runs at background priority.
         */
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                LoadItem item;
                synchronized (mQueue) {
                    // Checked under the lock after every item and wake-up, so stop() or a
                    // replacement worker ends this loop before it takes another item.
                    if (mStop || mWorkerThread != Thread.currentThread()) {
                        return;
                    }
                    if (mQueue.isEmpty()) {
                        try {
                            mQueue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        /**
                         * re-check the stop flag and the queue after waking up.
                         */
                        continue;
                    }
                    // Taking the last item makes the queue last-in, first-out.
                    item = mQueue.remove(mQueue.size() - 1);
                }

                // Runs outside the lock so callers can keep enqueuing while a decode or download
                // request is in progress.
                loadBitmap(item);
            }
        }
    }
}
