/*
 * Queues HTTP API calls and runs them one at a time on a single background worker thread,
 * reporting each outcome to a listener and to the engine's message looper. runGet, runPost and
 * runPostHttps wrap the call in a Request with a fresh id and append it to a shared queue. The
 * worker loops on execute(), which waits for the queue, takes the head as the current request,
 * rebuilds or retunes the shared HttpClient when needed, sends JSON to a signed URL built by
 * getRequestParam, parses the reply with Gson and maps the outcome to an integer result. cancel
 * and cancelAll drop queued requests or mark the running one canceled and shut down its
 * connections. init must run before any request and uninit stops the worker, while the synchronous
 * variants bypass the queue with a throwaway client per call.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.PTLog;
import com.health.client.common.utils.ShaUtil;
import com.health.client.common.utils.SignUtil;
import com.health.client.common.utils.Utils;
import com.jalvofen.health.core.domain.common.BaseRes;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.GenericSignatureFormatError;
import java.lang.reflect.Type;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.net.ssl.SSLException;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpCommand {

    private static final String TAG = HttpCommand.class.getName();

    public static final int SOCKET_BUFFER_SIZE = 8192;

    /**
     * Chosen by createHttpParams from the Wi-Fi state: on Wi-Fi both connect and read time out
     * after 10 s, otherwise connect still gets 10 s but reads get 20 s.
     */
    public static final int TIMEOUT_CONNECTION_WIFI = 10000;// ms
    public static final int TIMEOUT_SOCKET_WIFI = 10000;// ms
    public static final int TIMEOUT_CONNECTION_2G = 10000;// ms
    public static final int TIMEOUT_SOCKET_2G = 20000;// ms

    public static final int TIMEOUT_SOCKET = 90000;
    public static final int TIMEOUT_CONNECTION = 30000;
    /**
     * Wi-Fi state seen at init or by the last execute(); a mismatch with the current state makes
     * execute() rebuild the client with the other timeouts.
     */
    private boolean mLastIsWifi = false;
    private Context mContext;
    // client
    private HttpClient mHttpClient = null;
    /**
     * Cached once built; createHttpClient reuses it, so only changeParams replaces the timeouts.
     */
    private HttpParams mHttpParameters = null;

    private Gson mGson = GsonUtil.createGson();

    // Request
    private Queue<Request> mRequestQueue;
    /**
     * Written by the worker under mCurRequestLock and read by cancel threads under the same lock.
     */
    private Request mCurrentRequest = null;
    private final Object mCurRequestLock = new Object();
    /**
     * Locks are taken in the order queue, then mCurRequestLock, then mHttpClientLock, and no shown
     * path takes them the other way round.
     */
    private final Object mHttpClientLock = new Object();
    private String mTaskName;

    private WorkRunThread mWorkThread;
    /**
     * Last id handed out; guarded by mRequestIDLock so concurrent callers never get the same id.
     */
    private int mRequestID = 0;
    private final Object mRequestIDLock = new Object();
    /**
     * Set when a request fails with an SSLException and reset whenever a client is built.
     */
    private boolean mIsSslException = false;
    /**
     * Taken from BaseEngine in init; sendHttpCommandMessage dereferences it, so results cannot be
     * broadcast before init.
     */
    private BaseMsgLooper mMsgLooper = null;

    /**
     * constructor
     *
     * @param name name of the worker thread
     */
    public HttpCommand(String name) {
        // Only stores the thread name; no client, queue or worker exists until init.
        mTaskName = name;
    }

    /**
     * init http connection
     */
    public void init(Context context) {
        // Context and Wi-Fi state are set before initHttpClient because createHttpParams reads
        // mLastIsWifi and createHttpClient reads mContext.
        mContext = context;
        mLastIsWifi = Utils.networkIsAvailable(context,
                ConnectivityManager.TYPE_WIFI);
        mMsgLooper = BaseEngine.singleton().getMsgLooper();
        initHttpClient();
        // The queue must exist before the worker starts, since its first execute() synchronizes on
        // it.
        mRequestQueue = new LinkedList<Request>();
        initWorkThread();
    }

    /**
     * app exist call uninit();
     */
    public void uninit() {
        // cancelAll first reports every queued request as -1 and marks the running one canceled,
        // so each listener hears once before the worker stops.
        cancelAll();
        mWorkThread.setPriority(mWorkThread.getPriority() + 3);
        mWorkThread.stopRequest();
        // Wakes the worker if it is blocked in mRequestQueue.wait(); execute() catches the
        // InterruptedException with no current request, reports nothing, and run() then sees the
        // stop flag.
        mWorkThread.interrupt();
        Thread.yield();
        try {
            mWorkThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Done after join so the worker is no longer using the client when its connections close.
        connectShutDown();
        if (mWorkThread != null) {
            mWorkThread = null;
        }
        mHandler.removeMessages(0);
        System.gc();
    }

    public HttpClient getHttpClient() {
        return mHttpClient;
    }

    /**
     * Produces host + apiName + "?" + signed query; throws TokenException when no token is
     * configured, except for the token API itself.
     */
    public static String getAPIUrl(String apiName, Map<String, Object> params,
                                   Object requestBean) throws TokenException {

        return getConnectUrl(apiName) + getRequestParam(apiName, params, requestBean);
    }

    /**
     * Only drops the client; the next execute() rebuilds it from the cached mHttpParameters, so
     * timeouts are unchanged until execute() sees the Wi-Fi state flip.
     */
    public void switchNetworkType() {
        synchronized (mHttpClientLock) {
            if (mHttpClient != null) {
                mHttpClient.getConnectionManager().shutdown();
                mHttpClient = null;
            }
        }
    }

    private HttpParams createHttpParams(boolean isWifi) {
        BasicHttpParams httpParams = new BasicHttpParams();
        if (isWifi) {
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    TIMEOUT_CONNECTION_WIFI);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET_WIFI);
        } else {
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    TIMEOUT_CONNECTION_2G);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET_2G);
        }
        // Every client gets an 8192-byte socket buffer regardless of network type.
        HttpConnectionParams
                .setSocketBufferSize(httpParams, SOCKET_BUFFER_SIZE);

        return httpParams;
    }

    /**
     * Returns null if any step throws, since the exception is only logged. Registers plain http on
     * port 80 and https on 443 with the default SSL factory. A thread-safe connection manager lets
     * cancel threads shut it down while the worker is inside a request.
     */
    private HttpClient createHttpClient() {

        if (mHttpParameters == null) {
            mHttpParameters = createHttpParams(mLastIsWifi);
        }
        HttpClient httpclient = null;

        try {
            SSLSocketFactory socketFactory = SSLSocketFactory
                    .getSocketFactory();
            mIsSslException = false;

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", socketFactory, 443));

            ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(
                    mHttpParameters, schemeRegistry);

            httpclient = new DefaultHttpClient(clientConnectionManager,
                    mHttpParameters);
            ArrayList<BasicHeader> headers = new ArrayList<BasicHeader>();
            // The "Connection: Close" default header depends on whether the network is 2G at the
            // moment the client is built, not at each request.
            if (Utils.is2GNetwork(mContext)) {
                headers.add(new BasicHeader("Connection", "Close"));
            }

            // DefaultHttpClient adds the headers stored under this parameter to every request it
            // sends.
            httpclient.getParams().setParameter("http.default-headers", headers);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return httpclient;
    }

    /**
     * Loads a KeyStore of the platform default type from a null stream, which yields an empty
     * store, and wraps it in a CustomSSLSocketFactory.
     */
    public static CustomSSLSocketFactory initCustomSSLSocketFactory() throws KeyStoreException,
            NoSuchAlgorithmException, CertificateException, IOException,
            KeyManagementException, UnrecoverableKeyException {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);

        return new CustomSSLSocketFactory(trustStore);
    }

    private void initHttpClient() {
        mHttpClient = createHttpClient();
    }

    /**
     * Errors while creating or starting the thread, including OutOfMemoryError, are swallowed, so
     * queued requests then wait with no worker to take them.
     */
    private void initWorkThread() {
        try {
            mWorkThread = new WorkRunThread(this);
            if (mTaskName != null) {
                mWorkThread.setName(mTaskName);
            } else {
                mWorkThread.setName("RPC thread");
            }
            mWorkThread.start();
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * Closes the connections but keeps the reference; the canceled path in execute()'s finally
     * clears mHttpClient so a fresh client is built next time.
     */
    private void connectShutDown() {
        synchronized (mHttpClientLock) {
            if (mHttpClient != null) {
                mHttpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Pre-increments, so the first id is 1. When the counter passes 0x7FFFFFF0 it resets: the call
     * that yields 0x7FFFFFF1 still returns it, and the next call returns 1, so ids stay positive
     * and never overflow.
     */
    public int generateRequestID() {
        synchronized (mRequestIDLock) {
            int requestId = ++mRequestID;
            if (mRequestID > 0x7FFFFFF0) {
                mRequestID = 0;
            }
            return requestId;
        }
    }

    private void addRequestQueue(Request r) {
        synchronized (mRequestQueue) {
            mRequestQueue.add(r);
            // notifyAll wakes the worker waiting in execute(); requests run in FIFO order.
            mRequestQueue.notifyAll();
        }
    }

    /**
     * cancel all request
     */
    public void cancelAll() {
        // Listener onResponse runs on the caller's thread while the queue lock is held, and
        // afterResponse is posted to mHandler.
        synchronized (mRequestQueue) {
            for (Request r : mRequestQueue) {
                if (r != null && r.listener != null) {
                    onResponse(r, -1, null, null);
                }
            }
            mRequestQueue.clear();
        }

        // The running request cannot be removed, so its connections are shut down to abort the
        // call and the flag makes execute() report it as -1.
        synchronized (mCurRequestLock) {
            if (mCurrentRequest != null) {
                connectShutDown();
                mCurrentRequest.canceled = true;
            }
        }
    }

    /**
     * Removes at most the first queued request with this id and returns. Only when none is queued
     * does it check the running request. An unknown id does nothing.
     */
    public void cancel(int requestId) {
        synchronized (mRequestQueue) {
            Iterator<Request> iterator = mRequestQueue.iterator();
            Request r;
            while (iterator.hasNext()) {
                r = iterator.next();
                if (r == null || r.id != requestId) {
                    continue;
                }
                if (r.listener != null) {
                    onResponse(r, -1, null, null);
                }
                iterator.remove();
                return;
            }
        }
        synchronized (mCurRequestLock) {
            if (mCurrentRequest != null && mCurrentRequest.id == requestId) {
                connectShutDown();
                mCurrentRequest.canceled = true;
            }
        }
    }

    /**
     * @param apiName        API
     * @param params         query parameters
     * @param resClass       response class object
     * @param listener       listener after response
     * @param getListener    supplies a local result; the request is sent only if it returns null
     * @return request id, it can be used in cancel();
     */
    public int runGet(String apiName, Map<String, Object> params,
                      Type resClass, OnResponseListener listener,
                      OnRunGetListener getListener) {

        int requestID = generateRequestID();
        Request r = new Request(requestID);
        r.isGet = true;
        r.api = apiName;
        r.resClass = resClass;
        r.requestParam = params;
        r.listener = listener;
        r.onRunGetListener = getListener;
        r.needHttps = true;

        addRequestQueue(r);

        return requestID;
    }

    /**
     * @param apiName        API
     * @param params         query parameters
     * @param requestBean    request body
     * @param resClass       response class object
     * @param listener       listener after response
     * @return request id, it can be used in cancel();
     */
    public int runPost(String apiName, Map<String, Object> params, Object requestBean, Type resClass,
                       OnResponseListener listener) {
        // The body is sent as the JSON entity and its SHA-1 digest is also signed as the "body"
        // parameter by getRequestParam.
        int requestID = generateRequestID();
        Request r = new Request(requestID);
        r.isGet = false;
        r.api = apiName;
        r.resClass = resClass;
        r.requestParam = params;
        r.requestBody = requestBean;
        r.listener = listener;
        r.needHttps = true;

        addRequestQueue(r);

        return requestID;
    }

    /**
     * @param apiName        API
     * @param params         query parameters
     * @param requestBean    request body
     * @param resClass       response class object
     * @param listener       listener after response
     * @return request id, it can be used in cancel();
     */
    public int runPostHttps(String apiName, Map<String, Object> params,
                            Object requestBean, Type resClass,
                            OnResponseListener listener) {

        // Builds exactly the same Request as runPost, needHttps true included.
        int requestID = generateRequestID();
        Request r = new Request(requestID);
        r.isGet = false;
        r.api = apiName;
        r.resClass = resClass;
        r.requestParam = params;
        r.requestBody = requestBean;
        r.listener = listener;
        r.needHttps = true;

        addRequestQueue(r);

        return requestID;
    }

    /**
     * @param apiName
     * @param params
     * @param resClass response type
     * @return resClass object if error , return null
     */
    public <T> T runGetSync(String apiName,
                            Map<String, Object> params, Type resClass) {
        // Blocks the calling thread and bypasses the queue and cancel; any failure, including a
        // missing token, returns null.
        return callCommandSync(apiName, params, null, resClass, true);
    }

    /**
     * @param apiName
     * @param params
     * @param requestBean
     * @param resClass
     * @return resClass object if error , return null
     */
    public <T> T runPostSync(String apiName,
                             Map<String, Object> params, Object requestBean,
                             Type resClass) {
        return callCommandSync(apiName, params, requestBean, resClass, false);
    }

    /**
     * Plain concatenation: a host ending in "/" and api "user/get" give host + "user/get?".
     */
    private static String getConnectUrl(String apiName) {
        BaseConfig config = BaseEngine.singleton().getConfig();
        return config.getHost() + apiName + "?";
    }

    @SuppressWarnings("unchecked")
    private void execute() {
        // Result codes set below: 0 success status, -2 locally supplied body, -1 canceled, 201
        // connect timeout, 202 HTTP error status or unknown host, 200 other socket or I/O
        // failures, 101 illegal state or interrupt. 100 stays for everything else, including a
        // non-success status and JSON or token failures.
        Object finalRetBody = null;
        String errorCode = null;
        int result = 100;
        try {
            synchronized (mRequestQueue) {
                // Loop rather than if, so a wake-up with an empty queue waits again.
                while (mRequestQueue.isEmpty()) {
                    mRequestQueue.wait();
                }

                // Poll and assignment happen together under the queue lock, so cancel always finds
                // a request either still queued or current, never in between.
                synchronized (mCurRequestLock) {
                    mCurrentRequest = null;
                    mCurrentRequest = mRequestQueue.poll();
                    if (mCurrentRequest == null) {
                        // Returning inside try still runs finally, where a null current request
                        // makes onResponse do nothing.
                        return;
                    }
                }
            }

            // Rebuilt under the client lock because cancel threads may shut down or clear the
            // client concurrently.
            synchronized (mHttpClientLock) {
                if (mHttpClient == null) {
                    // 重新链接
                    initHttpClient();
                }
                boolean networkType = Utils.networkIsAvailable(mContext,
                        ConnectivityManager.TYPE_WIFI);
                // 网络链接发生改变
                if (mLastIsWifi != networkType) {
                    // Example: last seen off Wi-Fi and now on Wi-Fi, so the client is rebuilt with
                    // the 10 s read timeout instead of 20 s.
                    changeParams(networkType);
                    mLastIsWifi = networkType;
                }
            }

            if (mCurrentRequest.onRunGetListener != null) {
                // Runs on the worker thread with the request's own params map.
                finalRetBody = mCurrentRequest.onRunGetListener
                        .onRunGet(mCurrentRequest.requestParam);
            }
            // a locally supplied result skips the HTTP request
            if (finalRetBody != null) {
                // onResponse passes -2 to the listener's onResponse, while afterResponse and the
                // looper message receive 0.
                result = -2;
            } else {
                HttpRequestBase httpRequest = null;
                // May throw TokenException, which leaves result at 100 and errorCode null.
                String url = getAPIUrl(mCurrentRequest.api,
                        mCurrentRequest.requestParam, mCurrentRequest.requestBody);
                if (mCurrentRequest.isGet) {
                    HttpGet get = new HttpGet(url);
                    httpRequest = get;
                } else {
                    HttpPost post = new HttpPost(url);
                    String jsonEntity = null;
                    // A null body sends a POST with no entity at all.
                    if (mCurrentRequest.requestBody != null) {
                        jsonEntity = mGson.toJson(mCurrentRequest.requestBody);
                        if (Utils.isDebug()) {
                            PTLog.d(TAG, jsonEntity);
                        }
                    }
                    if (jsonEntity != null) {
                        StringEntity stringEntity = new StringEntity(jsonEntity, "UTF-8");
                        post.setEntity(stringEntity);
                    }
                    httpRequest = post;
                }

                if (Utils.isDebug()) {
                    PTLog.d(mCurrentRequest.api, httpRequest.getURI().toString());
                }
                httpRequest.setHeader("Accept", "application/json");
                httpRequest.setHeader("Content-type", "application/json");

                BaseConfig cfg = BaseEngine.singleton().getConfig();
                String token = cfg.getToken();
                // getRequestParam has already thrown for a null token except on the token API, so
                // only that call goes out without the token header.
                if (token != null) {
                    httpRequest.setHeader(BaseConstant.REQUEST_HEAD_TOKEN, token);
                }
                httpRequest.setHeader("version", cfg.getVersionName());
                // Milliseconds since the epoch, taken per request.
                long timestamp = new Date().getTime();
                httpRequest.setHeader("timestamp", String.valueOf(timestamp));

                BasicResponseHandler handler = new BasicResponseHandler();
                // BasicResponseHandler throws HttpResponseException for status codes of 300 and
                // above, giving 202; otherwise it returns the body as text.
                String responseStr = mHttpClient.execute(httpRequest, handler);
                if (Utils.isDebug()) {
                    PTLog.d(mCurrentRequest.api, responseStr);
                }
                // An empty body parses to null, leaving result 100 with no error code.
                finalRetBody = mGson.fromJson(responseStr,
                        mCurrentRequest.resClass);
                // 这里需要根据返回的对象来判断当前是否是服务器的STATUS错误
                if (finalRetBody != null) {
                    // Assumes resClass describes a BaseRes subtype; otherwise the
                    // ClassCastException falls to the generic catch, result stays 100 and the
                    // parsed body is still reported.
                    BaseRes responseBean = (BaseRes) finalRetBody;
                    errorCode = responseBean.getStatus();
                    if ("E00000".equals(responseBean.getStatus())) {
                        result = 0; // 当服务器返回成功时的状态码
                    } else if ("E00005".equals(responseBean.getStatus())) {
                        // Broadcasts under "cmd_invalid_token" but result stays 100, so the
                        // listener still sees a failure.
                        sendHttpCommandMessage("cmd_invalid_token", Message.obtain());
                    } else if ("E00015".equals(responseBean.getStatus())) {
                        sendHttpCommandMessage("cmd_version_low", Message.obtain());
                    }

                }
            }
        } catch (SSLException e) {
            e.printStackTrace();
            mIsSslException = true;
            // Marking it canceled makes finally tear down the client and report -1, so the 100 set
            // here is overwritten.
            mCurrentRequest.canceled = true;
            result = 100;
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            result = 201;
        } catch (HttpResponseException e) {
            e.printStackTrace();
            result = 202;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            result = 202;

        } catch (SocketException e) {
            e.printStackTrace();
            result = 200;

        } catch (IOException e) {
            e.printStackTrace();
            result = 200;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            result = 101;
        } catch (InterruptedException e) {
            e.printStackTrace();
            result = 101;
        } catch (JsonParseException e) {
            // A malformed response leaves result 100 and no body.
            e.printStackTrace();

        } catch (TokenException e) {
            e.printStackTrace();

        } catch (IncompatibleClassChangeError e) {
            e.printStackTrace();

        } catch (GenericSignatureFormatError e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        } catch (Error error) {

            error.printStackTrace();

        } finally {
            // A canceled request, from cancel(), cancelAll() or an SSL failure, forces result -1
            // and shuts down and drops the client. The next execute() then builds a new one.
            synchronized (mHttpClientLock) {
                if (mCurrentRequest != null && mCurrentRequest.canceled) {
                    connectShutDown();
                    mHttpClient = null;
                    result = -1;
                }
            }
            // Reached for every taken request, so each listener gets exactly one report per
            // request.
            onResponse(mCurrentRequest, result, errorCode, finalRetBody);
            synchronized (mCurRequestLock) {
                synchronized (mHttpClientLock) {
                    if (mCurrentRequest != null && mCurrentRequest.canceled) {
                        mHttpClient = null;
                    }
                }
                // Cleared under the lock so a later cancel with this id finds nothing to abort.
                mCurrentRequest = null;
            }
        }
    }

    /**
     * Called with mHttpClientLock held. Builds a client with fresh timeouts and schemes, then
     * shuts the old manager down after the swap. Does nothing if there is no client, although
     * execute() still records the new Wi-Fi state.
     */
    private void changeParams(boolean isWifi)
            throws KeyManagementException, UnrecoverableKeyException,
            KeyStoreException, NoSuchAlgorithmException,
            CertificateException, IOException {
        if (mHttpClient != null) {
            mHttpParameters = createHttpParams(isWifi);
            SchemeRegistry s = new SchemeRegistry();
            s.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            SSLSocketFactory socketFactory = SSLSocketFactory
                    .getSocketFactory();
            mIsSslException = false;
            s.register(new Scheme("https", socketFactory, 443));
            ClientConnectionManager oldManager = mHttpClient.getConnectionManager();
            mHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(
                    mHttpParameters, s), mHttpParameters);
            oldManager.shutdown();

            ArrayList<BasicHeader> headers = new ArrayList<BasicHeader>();
            if (Utils.is2GNetwork(mContext)) {
                headers.add(new BasicHeader("Connection", "Close"));
            }

            mHttpClient.getParams().setParameter("http.default-headers", headers);
        }
    }

    /**
     * Builds its own client from the cached parameters and shuts it down in finally, so it never
     * touches the shared client or its locks. It does not send the token, version or timestamp
     * headers that execute() sends; the three headers it adds carry empty values. No status check
     * is made on the parsed result.
     */
    private <T> T callCommandSync(String apiName,
                                  Map<String, Object> params, Object requestBean,
                                  Type resClass, boolean isGet) {

        HttpClient httpclient = createHttpClient();
        T ret = null;
        if (httpclient == null) {
            return null;
        }
        try {
            HttpRequestBase httpRequest = null;

            String url = getAPIUrl(apiName, params, requestBean);

            if (isGet) {
                HttpGet get = new HttpGet(url);
                httpRequest = get;
            } else {
                HttpPost post = new HttpPost(url);
                String jsonEntity = null;
                if (requestBean != null) {
                    jsonEntity = mGson.toJson(requestBean);
                    if (Utils.isDebug()) {
                        PTLog.d(TAG, jsonEntity);
                    }
                }
                if (jsonEntity != null) {
                    StringEntity stringEntity = new StringEntity(jsonEntity, "UTF-8");
                    post.setEntity(stringEntity);
                }
                httpRequest = post;
            }

            if (Utils.isDebug()) {
                PTLog.d(TAG, "executing request " + httpRequest.getURI());
            }
            httpRequest.setHeader("Accept", "application/json");
            httpRequest.setHeader("Content-type", "application/json");
            httpRequest.setHeader("setToken", "");
            httpRequest.setHeader("set版本号", "");
            httpRequest.setHeader("设置时间戳", "");

            BasicResponseHandler handler = new BasicResponseHandler();
            String responseStr = httpclient.execute(httpRequest, handler);
            ret = mGson.fromJson(responseStr, resClass);
            if (Utils.isDebug()) {
                PTLog.d(TAG, responseStr);
            }
        } catch (GenericSignatureFormatError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return ret;
    }

    /**
     * Builds the query string. Keys are sorted, and entries with null values are skipped. The
     * signature is taken over all entries including "body", but "body" never appears in the
     * returned query. Values are URL-encoded, spaces as %20, only in the query, not in the signed
     * text. Example: params {b=2, a="x y"} and no body sign over "a=x y&b=2" (after
     * SignUtil.getUnsignParams) and return "a=x%20y&b=2&sign=<hash>". With no non-null values the
     * result is just "sign=" plus the signature. If signing throws, sign stays "".
     */
    public static String getRequestParam(String apiName,
                                         Map<String, Object> params, Object requestBean)
            throws TokenException {

        // When params is non-null, the caller's own map receives the "body" entry, so for a queued
        // POST that digest also appears in the bundle built by onResponse.
        Map<String, Object> requestParam = null;
        if (params == null) {
            requestParam = new HashMap<String, Object>();
        } else {
            requestParam = params;
        }

        String token = BaseEngine.singleton().getConfig().getToken();

        // Only the token API may be called without a token.
        if (token == null && !CommonAPI.API_OAUTH_TOKEN_GET.equals(apiName)) {
            throw new TokenException("token is null");
        }

        if (requestBean != null) {

            Gson gson = GsonUtil.createGson();
            String strBody = gson.toJson(requestBean);
            try {
                // If hashing throws, the raw JSON text is signed as the body value instead of its
                // digest.
                strBody = ShaUtil.eccryptSHA1(strBody);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            requestParam.put("body", strBody);
        }
        ArrayList<NameValuePair> retList = new ArrayList<NameValuePair>();
        List<String> keyList = new ArrayList<String>(requestParam.keySet());
        Collections.sort(keyList);
        String unSignParam = null;
        String signParamNoSign = null;
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            if (requestParam.get(key) != null) {
                String value = requestParam.get(key).toString();
                String encodeValue = encodeQueryValue(value);

                // URLEncoder turns spaces into '+', so they are swapped for %20; a literal '+' in
                // the value was already encoded as %2B and is unaffected.
                if (value.contains(" ")) {

                    encodeValue = encodeValue.replace("+", "%20");

                }

                // unSignParam collects raw values including body for signing, while
                // signParamNoSign collects encoded values without body for the URL.
                if (unSignParam == null) {
                    unSignParam = key + "=" + value;

                    if (!key.equals("body")) {
                        signParamNoSign = key + "=" + encodeValue;
                    }

                } else {

                    unSignParam += "&" + key + "=" + value;
                    if (!key.equals("body")) {

                        if (signParamNoSign == null) {
                            signParamNoSign = key + "=" + encodeValue;
                        } else {
                            signParamNoSign += "&" + key + "=" + encodeValue;
                        }

                    }

                }
            }
        }

        String sign = "";
        try {
            // Post-processed by SignUtil before the SHA-384 digest is taken.
            unSignParam = SignUtil.getUnsignParams(unSignParam);

            sign = ShaUtil.eccryptSHA384(unSignParam);
        } catch (Exception e) {
            e.printStackTrace();

        }

        if (signParamNoSign == null) {
            return "sign=" + sign;
        } else {
            return signParamNoSign + "&sign=" + sign;
        }

    }

    /**
     * The listener's onResponse runs synchronously on the calling thread, the worker or a
     * canceling thread, while afterResponse and the looper broadcast run later on mHandler's
     * thread.
     */
    private void onResponse(final Request request, final int result,
                            final String errorCode, final Object finalRetBody) {
        if (request == null || request.listener == null) {
            return;
        }
        request.listener.onResponse(request.id, result, finalRetBody);
        mHandler.post(new Runnable() {
            public void run() {
                Message msg = Message.obtain();
                if (result == -2) {
                    msg.arg1 = 0;
                } else {
                    msg.arg1 = result;
                }
                Bundle bundle = msg.getData();
                // requestId and error_code are put after the params, so params with those names
                // are overwritten; error_code may be null.
                addRequestParamToBundle(bundle, request.requestParam);
                bundle.putInt("requestId", request.id);
                bundle.putString("error_code", errorCode);
                request.listener.afterResponse(request.id, msg.arg1,
                        finalRetBody, bundle);

                msg.obj = finalRetBody;
                // Broadcast under the API name as the command, carrying the parsed body.
                sendHttpCommandMessage(request.api, msg);
            }

            private void addRequestParamToBundle(Bundle bundle,
                                                 Map<String, Object> params) {
                if (params == null) {
                    return;
                }
                for (Map.Entry<String, Object> et : params.entrySet()) {
                    String key = et.getKey();
                    Object value = et.getValue();
                    // Null values are left out rather than stored as empty strings.
                    if (value != null) {
                        bundle.putString(key, value.toString());
                    }
                }
            }

        });
    }

    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback returns the
            // value unencoded only if that lookup fails.
            return value;
        }
    }

    private void sendHttpCommandMessage(String commandName, Message msg) {
        mMsgLooper.sendMessage(commandName, msg);
    }

    /**
     * Created with the no-argument constructor during field initialization, so it is bound to the
     * looper of the thread that constructs HttpCommand.
     */
    private final Handler mHandler = new Handler();

    /**
     * Result values reaching onResponse are the codes set in execute(), with -2 for a locally
     * supplied body and -1 for a canceled request.
     */
    public interface OnResponseListener {

        /**
         * The listener will be called when the command run complete
         *
         * @param requestId      seqNo of the request
         * @param result         0 if success, other if fail
         * @param respBody       response object, may be null
         */
        public void onResponse(int requestId, int result, Object respBody);

        /**
         * can pass message data using msg.getData()
         *
         * @param requestId
         * @param result         0 if success, other if fail
         * @param respBody
         * @param bundle
         */
        public void afterResponse(int requestId, int result, Object respBody, Bundle bundle);

    }

    /**
     * A non-null return becomes the request's result and skips the network call.
     */
    public interface OnRunGetListener {
        public Object onRunGet(Map<String, Object> params);
    }

    private static class Request {

        int id;

        String api;

        Type resClass;

        boolean isGet = false;

        Map<String, Object> requestParam = null;

        Object requestBody = null;

        OnResponseListener listener = null;

        OnRunGetListener onRunGetListener = null;

        /**
         * Set by cancel, cancelAll or an SSL failure; read in execute()'s finally to force result
         * -1 and drop the client.
         */
        boolean canceled = false;

        boolean needHttps = false;

        Request(int requestId) {
            id = requestId;
            // Every run method sets needHttps to true after construction.
            needHttps = false;
        }

    }

    private static final class WorkRunThread extends Thread {
        HttpCommand mRPCClient;
        /**
         * Volatile so the flag written by uninit's thread is seen by the worker loop.
         */
        private volatile boolean mStopRequested;

        public WorkRunThread(HttpCommand rPCClient) {
            mRPCClient = rPCClient;
            mStopRequested = false;
        }

        public void run() {
            while (!mStopRequested) {
                // Each call handles at most one request, so the stop flag is checked between
                // requests.
                mRPCClient.execute();
            }
        }

        public void stopRequest() {
            mStopRequested = true;
        }
    }

}
