/*
 * Queues file downloads and runs at most MAX_THREADS of them at once, each on its own
 * DownloadFileThread. Callers add work with downloadFile; one worker thread moves items from the
 * wait queue to the downloading list whenever a slot is free, and waits on mLock otherwise. When a
 * download thread finishes, the shared listener removes its item from the downloading list,
 * forwards the result unless the item was cancelled, and wakes the worker. Queue state is guarded
 * by mLock, and changes that can unblock the worker are followed by notifyAll.
 */
package com.health.client.common.engine;

import android.graphics.Bitmap;

import com.health.client.common.utils.PTLog;
import com.health.client.common.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 下载管理器
 *
 */
public class DownloadMgr {
    /**
     * The worker waits while the downloading list holds this many items.
     */
    private static final int MAX_THREADS = 2;

    private Object mLock;

    private Thread mWorkerThread;

    private boolean mStop;

    /**
     * Items not yet started, served first-in first-out by the worker.
     */
    private Queue<DownloadItem> mWaitQueue;

    /**
     * Items whose download thread is running; an item leaves it only when its thread calls
     * onDownload.
     */
    private List<DownloadItem> mDownloadingQueue;

    public interface OnDownloadListener {
        public void onDownload(int status, boolean isBitmap, Bitmap bitmap);

        public void onProgress(String filename, int downloadedSize,
                int totalSize);
    }

    public DownloadMgr() {
        mDownloadingQueue = new ArrayList<DownloadItem>();
        mWaitQueue = new LinkedList<DownloadItem>();
        mLock = new Object();
        start();
    }

    private void start() {
        // Only one worker runs. After stop() a new one may be started at once: the stopping
        // worker sees it is no longer mWorkerThread and exits.
        if (mWorkerThread != null && !mStop)
            return;

        mStop = false;
        Runnable r = new WorkerThread();
        mWorkerThread = new Thread(r);
        mWorkerThread.setName("download-manager");
        mWorkerThread.start();
    }

    public void stop() {
        Thread worker;
        synchronized (mLock) {
            // notifyAll wakes a worker blocked in wait so it sees mStop. The join happens outside
            // the lock because the worker needs mLock to observe the flag and exit.
            mStop = true;
            mLock.notifyAll();
            worker = mWorkerThread;
        }
        if (worker != null) {
            try {
                worker.join();
                synchronized (mLock) {
                    // Clears the field only if downloadFile has not started a newer worker
                    // meanwhile. An interrupted join leaves the field set, and downloadFile then
                    // starts a new worker because mStop is true.
                    if (mWorkerThread == worker)
                        mWorkerThread = null;
                }
            } catch (InterruptedException ex) {
            }
        }
    }

    public boolean downloadFile(String filename, String url, boolean isBitmap,
            OnDownloadListener listener) {
        if (filename == null || url == null || listener == null)
            return false;
        // Rejected requests never reach the queue and return false; accepted ones are reported
        // later through listener.onDownload.
        if (!Utils.isSDCardValid()) {
            PTLog.e("DownLoadMgr", "sdcard invaild");
            return false;
        }
        synchronized (mLock) {
            // Restarts the worker after stop(), so a stopped manager still accepts work.
            if (mWorkerThread == null || mStop) {
                start();
            }
            DownloadItem item = new DownloadItem(url, filename, isBitmap,
                    listener);
            mWaitQueue.add(item);
            // Wakes the worker in case it is waiting on an empty queue.
            mLock.notifyAll();
        }
        return true;
    }

    public boolean cancel(String filename) {
        if (filename == null)
            return false;

        // Only waiting items are affected: the argument is compared with each waiting item's URL,
        // the first match is removed and no listener is called for it. Running downloads continue
        // and still report.
        synchronized (mLock) {
            Iterator<DownloadItem> iter = mWaitQueue.iterator();
            while (iter.hasNext()) {
                DownloadItem item = iter.next();
                if (filename.equals(item.mUrl)) {
                    // To cancel a download
                    iter.remove();
                    return true;
                }
            }
        }
        return false;
    }

    public void cancelAll() {
        synchronized (mLock) {
            // Running threads are not stopped. Their items are marked cancelled and keep their
            // slots until they finish, so the caller's listener is not called.
            mWaitQueue.clear();
            for (DownloadItem running : mDownloadingQueue) {
                running.mCancelled = true;
            }
        }
    }

    /**
     * Matches on both url and filename; with duplicate pairs the first listed item is removed, and
     * null means nothing matched.
     */
    private DownloadItem removeFromDownloadingQueue(String url, String filename) {
        synchronized (mLock) {
            for (int i = 0; i < mDownloadingQueue.size(); i++) {
                DownloadItem tmp = mDownloadingQueue.get(i);
                if (url.equals(tmp.mUrl) && filename != null
                        && filename.equals(tmp.mFilename)) {
                    // we know it is finished
                    mDownloadingQueue.remove(i);
                    return tmp;
                }
            }
        }
        return null;
    }

    /**
     * Same matching as removeFromDownloadingQueue but leaves the item listed, for progress
     * reports.
     */
    private DownloadItem getDownloadingItem(String url, String filename) {
        synchronized (mLock) {
            for (int i = 0; i < mDownloadingQueue.size(); i++) {
                DownloadItem tmp = mDownloadingQueue.get(i);
                if (url.equals(tmp.mUrl) && filename != null
                        && filename.equals(tmp.mFilename)) {
                    return tmp;
                }
            }
        }
        return null;
    }

    private static class DownloadItem {
        DownloadItem(String url, String filename, boolean isBitmap,
                OnDownloadListener listener) {
            mUrl = url;
            mFilename = filename;
            mListener = listener;
            mIsBitmap = isBitmap;
        }

        boolean mIsBitmap;

        /**
         * Written under mLock by cancelAll but read by download threads in the listener without
         * the lock, so volatile makes the change visible to them.
         */
        volatile boolean mCancelled;

        String mFilename;

        String mUrl;

        OnDownloadListener mListener;
    }

    private class WorkerThread implements Runnable {
        /**
         * One listener instance is shared by all download threads and runs on their threads, not
         * on the worker.
         */
        private DownloadFileThread.OnDownloadListener downloadListener = new DownloadFileThread.OnDownloadListener() {
            @Override
            public void onDownload(int status, Bitmap bitmap, String url,
                    String filename) {
                DownloadItem item = removeFromDownloadingQueue(url, filename);
                if (item != null) {

                    // A cancelled item still frees its slot; notifyAll then wakes the worker,
                    // which may be waiting because MAX_THREADS downloads were running.
                    if (!item.mCancelled)
                        item.mListener.onDownload(status, item.mIsBitmap, bitmap);
                    synchronized (mLock) {
                        mLock.notifyAll();
                    }
                }
            }

            @Override
            public void onProgress(String url, String filename,
                    int downloadedSize, int totalSize) {
                DownloadItem item = getDownloadingItem(url, filename);
                if (item != null && !item.mCancelled) {
                    item.mListener.onProgress(filename, downloadedSize,
                            totalSize);
                }
            }
        };

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                synchronized (mLock) {
                    // Checked under the lock on every pass, including after each wake-up.
                    if (mStop || mWorkerThread != Thread.currentThread()) {
                        break;
                    }

                    if (mWaitQueue.isEmpty()
                            || mDownloadingQueue.size() >= MAX_THREADS) {
                        try {
                            // wait releases mLock until downloadFile, stop or a finished download
                            // calls notifyAll; an interrupt is ignored and the loop re-checks its
                            // conditions.
                            mLock.wait();
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                    DownloadItem item = mWaitQueue.poll();
                    if (item != null) {
                        File file = new File(item.mFilename);
                        // An existing target file counts as done: OK is reported at once with a
                        // null bitmap, without a network request and without taking a slot. This
                        // listener call runs on the worker thread while it holds mLock.
                        if (file.exists()) { // 已经下载好了
                            item.mListener.onDownload(ErrorCode.OK,
                                    item.mIsBitmap, null);
                        } else {
                            String parentPath = file.getParent();
                            if (parentPath != null) {
                                File f = new File(parentPath);
                                if (!f.exists()) {
                                    // 创建父目录
                                    f.mkdirs();
                                }
                            }

                            // 启动下载线程
                            DownloadFileThread thread = new DownloadFileThread(
                                    item.mUrl, item.mFilename, item.mIsBitmap,
                                    downloadListener);
                            // The item is listed in the same locked block that started the thread,
                            // so the thread's callback, which needs mLock to remove the item,
                            // cannot run before the item is listed.
                            thread.start();
                            mDownloadingQueue.add(item);
                        }
                    }
                }
            }
        }
    }

}
