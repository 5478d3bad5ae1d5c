/*
 * Runs one HTTP download as a template: subclasses supply validation, cancellation, body handling
 * and cleanup, while run fixes the order of the steps and turns every outcome into one status
 * code. Each run calls downloadNotify exactly once; when a connection was attempted, that happens
 * after recycle and after the stream and connection are closed. Other threads change mStatus
 * through cancel.
 */
package com.health.client.common.engine;

import com.health.client.common.utils.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * 下载线程
 * 
 */
public abstract class DownloadThread extends Thread {
    private static final int INVALID_SIZE = 0;

    protected static final int DOWNLOAD_MAX_BUFFER_SIZE = 1024;

    private static final String LOG_TAG = "DownloadThread";

    private static final int HTTP_CONNECT_TIMEOUT = 30 * 1000;

    private static final int HTTP_READ_TIMEOUT = 30 * 1000;

    protected String mUrl;

    /**
     * Set from the response's content length, which HttpURLConnection gives as -1 when unknown;
     * INVALID_SIZE (0) until then.
     */
    protected int mTotalSize = INVALID_SIZE;

    /**
     * volatile so a cancel() from another thread is seen by the subclass's isCancelled checks
     * during the download.
     */
    protected volatile int mStatus = ErrorCode.UNKNOWN_ERROR;

    public DownloadThread(String url) {
        mUrl = url;
    }

    protected abstract boolean isPrepared();

    protected abstract boolean isCancelled();

    protected abstract boolean parseData(InputStream stream)
            throws FileNotFoundException, IOException;

    protected boolean preData() {
        return true;
    }

    protected boolean postData() {
        return true;
    }

    protected abstract void recycle();

    protected abstract void downloadNotify();

    @Override
    public void run() {
        if (!isPrepared()) {
            downloadNotify();
            return;
        }

        // Status stays UNKNOWN_ERROR (or CANCELLED) on every early return unless a catch sets
        // another code; only the full path sets OK.
        synchronized (this) {
            // Synchronized with cancel(), so a cancel issued before run starts keeps CANCELLED
            // instead of being overwritten.
            if (mStatus != ErrorCode.CANCELLED) {
                mStatus = ErrorCode.UNKNOWN_ERROR;
            }
        }

        if (isCancelled()) {
            downloadNotify();
            return;
        }

        HttpURLConnection httpConnection = null;
        InputStream inputStream = null;
        try {
            try {
                httpConnection = (HttpURLConnection) ((new URL(mUrl)).openConnection());
                // Connection Time out
                httpConnection.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
                // 30000 ms bounds the connect and each blocking read, so a stalled server ends in
                // an IOException, recorded as NETWORK_ERROR.
                httpConnection.setReadTimeout(HTTP_READ_TIMEOUT);
                httpConnection.setDoInput(true);
                httpConnection.connect();

                // prepare
                if (!preData()) {
                    return;
                }

                // Read after preData and the connect; subclasses see it through the field in
                // parseData.
                mTotalSize = httpConnection.getContentLength();

                if (isCancelled()) {
                    return;
                }
                inputStream = httpConnection.getInputStream();

                // parse data
                if (isCancelled()) {
                    return;
                }

                // A false return skips the remaining steps but still reaches the finally block, so
                // cleanup and notification happen.
                if (parseData(inputStream) == false) {
                    return;
                }

                // post
                if (postData() == false) {
                    return;
                }

                mStatus = ErrorCode.OK;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                mStatus = ErrorCode.INVALID_PARAMETER;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                mStatus = ErrorCode.FILE_NOT_FIND;
            } catch (IOException e) {
                e.printStackTrace();
                mStatus = ErrorCode.NETWORK_ERROR;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mStatus = ErrorCode.INVALID_PARAMETER;
            } catch (Exception e) {
                e.printStackTrace();
                mStatus = ErrorCode.NETWORK_ERROR;
            }
        } finally {
            // recycle runs before the stream is closed and before downloadNotify, so the listener
            // is called with the subclass's cleanup already done.
            this.recycle();
            Utils.closeSilently(inputStream);
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            this.downloadNotify();
            try {
                this.finalize();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only records the request; the download stops at the subclass's next isCancelled check.
     */
    public synchronized void cancel() {
        mStatus = ErrorCode.CANCELLED;
    }
}
