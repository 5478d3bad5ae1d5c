/*
 * Holds one shared engine that owns the app context, a message looper, an HTTP command, a database
 * helper, an image loader and a set of feature managers. Callers get the instance through
 * singleton() and must call init() before any getter, because every collaborator is null until
 * then. The engine also runs device authentication: doAuth() posts device details to the token
 * API, and a successful reply stores the returned token in the config, which isAuth() then checks.
 * Both paths go through getConfig(), so mConfig must hold a BaseConfig before they run.
 */
package com.health.client.common.engine;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.health.client.common.engine.dao.BaseDatabaseHelper;
import com.health.client.common.utils.Utils;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.device.DeviceInfo;

public class BaseEngine {
    private static final String TAG = BaseEngine.class.getCanonicalName();

    /**
     * mAuthRequestId is the id of the auth request in flight, or 0 when none is pending.
     */
    private int mAuthRequestId = 0;
    /**
     * This is set to true only by a successful auth response and lives only in memory.
     */
    private boolean mAuthDone = false;
    protected Context mContext;

    protected static BaseEngine sEngine;

    protected BaseConfig mConfig;

    private BaseMsgLooper mMsgLooper;

    private HttpCommand mHttpCommand;

    private BaseDatabaseHelper mBaseDatabaseHelper;

    private ImageLoader mImageLoader;

    private SystemMgr mSystemMgr;

    private AppointMgr mAppointMgr;

    private AppointMgrNew mAppointMgrNew;

    private WorkspaceMgr mWorkspaceMgr;

    private UploadMgr mUploadMgr;

    private DiaryMgr mDiaryMgr;

    private SummaryMgr mSummaryMgr;

    private TaskMgr mTaskMgr;

    private RiskMgr mRiskMgr;

    private RehabPackageMgr mRehabPackageMgr;

    private PrescriptionMgr mPrescriptionMgr;

    private DayBillMgr mDayBillMgr;

    /**
     * The engine is created on first call. After releaseSingleton, the next call builds a new
     * engine that needs init() again.
     */
    public static BaseEngine singleton() {
        // TODO: Make it a thread-safe singleton
        if (sEngine == null) {
            sEngine = new BaseEngine();
        }

        return sEngine;
    }

    public static void releaseSingleton() {
        sEngine = null;
    }

    /**
     * Each collaborator is constructed and handed the same context. Calling init again replaces
     * all of them with new instances.
     */
    public void init(Context context) throws IllegalArgumentException {
        mContext = context;
        mMsgLooper = new BaseMsgLooper();
        mBaseDatabaseHelper = new BaseDatabaseHelper(context);
        mHttpCommand = new HttpCommand(null);
        mHttpCommand.init(context);

        mImageLoader = new ImageLoader();

        mSystemMgr = new SystemMgr();
        mSystemMgr.init(context);

        mAppointMgr = new AppointMgr();
        mAppointMgr.init(context);

        mAppointMgrNew = new AppointMgrNew();
        mAppointMgrNew.init(context);

        mUploadMgr = new UploadMgr();
        mUploadMgr.init(context);

        mWorkspaceMgr = new WorkspaceMgr();
        mWorkspaceMgr.init(context);

        mDiaryMgr = new DiaryMgr();
        mDiaryMgr.init(context);

        mSummaryMgr = new SummaryMgr();
        mSummaryMgr.init(context);

        mTaskMgr = new TaskMgr();
        mTaskMgr.init(context);

        mRiskMgr = new RiskMgr();
        mRiskMgr.init(context);

        mRehabPackageMgr = new RehabPackageMgr();
        mRehabPackageMgr.init(context);

        mPrescriptionMgr = new PrescriptionMgr();
        mPrescriptionMgr.init(context);

        mDayBillMgr = new DayBillMgr();
        mDayBillMgr.init(context);
    }

    public BaseMsgLooper getMsgLooper() {
        return mMsgLooper;
    }

    public HttpCommand getHttpCommand() {
        return mHttpCommand;
    }

    public BaseConfig getConfig() {
        return mConfig;
    }

    public BaseDatabaseHelper getBaseDatabaseHelper() {
        return mBaseDatabaseHelper;
    }

    public void deleteAllDB() {
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public SystemMgr getSystemMgr() {
        return mSystemMgr;
    }

    public AppointMgr getAppointMgr() {
        return mAppointMgr;
    }

    public AppointMgrNew getAppointMgrNew() {
        return mAppointMgrNew;
    }

    public UploadMgr getUploadMgr() {
        return mUploadMgr;
    }

    public WorkspaceMgr getWorkspaceMgr() {
        return mWorkspaceMgr;
    }

    public DiaryMgr getDiaryMgr() {
        return mDiaryMgr;
    }

    public SummaryMgr getSummaryMgr() {
        return mSummaryMgr;
    }

    public TaskMgr getTaskMgr() {
        return mTaskMgr;
    }

    public RiskMgr getRiskMgr() {
        return mRiskMgr;
    }

    public RehabPackageMgr getRehabPackageMgr() {
        return mRehabPackageMgr;
    }

    public PrescriptionMgr getPrescriptionMgr() {
        return mPrescriptionMgr;
    }

    public DayBillMgr getDayBillMgr() {
        return mDayBillMgr;
    }

    public boolean isAuth() {
        // Checks for a persisted token. Unlike isAuthDone, this stays true across restarts once a
        // token has been stored.
        return !TextUtils.isEmpty(getConfig().getToken());
    }

    public void setAuthDone(boolean done) {
        mAuthDone = done;
    }

    public boolean isAuthDone() {
        return mAuthDone;
    }

    public void resetAuthDone() {
        mAuthDone = false;
    }

    public int doAuth() {
        // While a request is pending, repeated calls return its id instead of posting a duplicate.
        if (mAuthRequestId != 0) {
            return mAuthRequestId;
        }
        HttpCommand.OnResponseListener listener = new HttpCommand.OnResponseListener() {

            @Override
            public void onResponse(int reqId, int errCode, Object obj) {
            }

            // The request id is cleared whatever the error code, so a failed auth can be retried
            // by calling doAuth again.
            @Override
            public void afterResponse(int reqId, int errCode, Object obj,
                                      Bundle param) {
                if (errCode == 0) {
                    // The cast matches the InfoRes<String> TypeToken passed to runPost below.
                    InfoRes<String> res = (InfoRes<String>) obj;
                    if (res != null) {
                        // The done flag is set before the token is saved. A null token in the
                        // reply still counts as done, and setToken then removes the stored key.
                        setAuthDone(true);
                        String token = res.getInfo();
                        // 获取Token成功
                        getConfig().setToken(token);
                    }
                }
                mAuthRequestId = 0;
            }
        };
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setImei(Utils.getIMEI(mContext));
        deviceInfo.setMac(Utils.getMacAddress(mContext));
        deviceInfo.setImsi(Utils.getIMSI(mContext));
        deviceInfo.setUuid(Utils.getDeviceUuid());
        deviceInfo.setModel(Build.MODEL);
        deviceInfo.setOs(Integer.decode("2"));
        deviceInfo.setOsversion(Build.VERSION.RELEASE);
        // Index 0 feeds the width setter and index 1 the height setter.
        int[] wh = Utils.getDeviceResolution(mContext);
        deviceInfo.setResolutionw(wh[0]);
        deviceInfo.setResolutionh(wh[1]);

        // The hidden-parameter string is built from the same DeviceInfo that is posted, so both
        // reflect identical values.
        setHideParams(deviceInfo);

        mAuthRequestId = mHttpCommand.runPost(CommonAPI.API_OAUTH_TOKEN_GET,
                null, deviceInfo, new TypeToken<InfoRes<String>>() {
                }.getType(), listener);
        return mAuthRequestId;
    }

    /**
     * 设置隐藏的参数
     */
    private void setHideParams(DeviceInfo deviceInfo) {
        // Concatenates the resolution height, IMEI, IMSI, MAC, UUID and model in that fixed order,
        // with no separators, skipping null or empty parts. The width is left out. For example,
        // height 1920, IMEI "A", empty IMSI and MAC "M" begin the string as "1920AM". The result
        // is saved through the singleton's config rather than this instance's field.
        String hideParams = "";
        if (deviceInfo.getResolutionh() != null) {
            hideParams += deviceInfo.getResolutionh();
        }
        if (!TextUtils.isEmpty(deviceInfo.getImei())) {
            hideParams += deviceInfo.getImei();
        }
        if (!TextUtils.isEmpty(deviceInfo.getImsi())) {
            hideParams += deviceInfo.getImsi();
        }
        if (!TextUtils.isEmpty(deviceInfo.getMac())) {
            hideParams += deviceInfo.getMac();
        }
        if (!TextUtils.isEmpty(deviceInfo.getUuid())) {
            hideParams += deviceInfo.getUuid();
        }
        if (!TextUtils.isEmpty(deviceInfo.getModel())) {
            hideParams += deviceInfo.getModel();
        }
        BaseEngine.singleton().getConfig().setHideParams(hideParams);
    }

}
