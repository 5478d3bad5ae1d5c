/*
 * Base fragment that inflates the layout given by setLayoutResourceId and then runs its setup
 * hooks in a fixed order: register message receivers, initData with the arguments, initView, mark
 * prepared, onLazyLoad, setListener. onLazyLoad runs once when the view is created and again on
 * each setUserVisibleHint(true) that arrives after that, so overrides must guard against repeated
 * work. Message listeners are tracked in a local list as in BaseActivity and unregistered in
 * onDestroy, which also removes a finishing host activity from AppManager.
 */
package com.health.client.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.health.client.common.engine.AppManager;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.ErrorCode;
import com.health.client.common.view.TitleBar;

import java.util.ArrayList;

/**
 * Fragment基类
 */

public abstract class BaseFragment extends Fragment {
    ArrayList<BaseMsgLooper.OnMsgListener> mPtMsgListeners;
    protected TitleBar mTitleBar;
    protected BaseActivity mActivity;
    protected View mRootView;
    protected boolean mIsVisible;//Fragment是否显示
    /**
     * Becomes true once onCreateView has built the view; visibility hints that arrive earlier do
     * not trigger onLazyLoad.
     */
    protected boolean mIsPrepare;//Fragment生命周期是否开放执行

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, otherwise this cast throws ClassCastException.
        mActivity = (BaseActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(setLayoutResourceId(), container, false);
        // When the view is recreated for the same fragment instance, listeners from the previous
        // view are unregistered first so none stays registered twice.
        if (mPtMsgListeners != null) {
            onUnregisterMsgReceiver();
        }
        mPtMsgListeners = new ArrayList<>();
        onRegisterMsgReceiver();//注册消息接收器
        initData(getArguments());
        initView();
        // The flag is set before onLazyLoad so that later visibility hints can load again. This
        // first onLazyLoad call runs whether or not the fragment is visible.
        mIsPrepare = true;//处于准备加载视图
        onLazyLoad();//初始化Fragment数据
        setListener();
        return mRootView;
    }

    /*
     * 设置布局Id
     *
     */
    protected abstract int setLayoutResourceId();

    /*
     * 初始化标题
     * */
    protected void initTitle(String title) {
        // Searches mRootView, so this only finds the bar after onCreateView has inflated it.
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        if (mTitleBar != null) {
            mTitleBar.setTitle(title);
        }
    }

    /**
     * 初始化数据
     * getArguments()得到的信息传入这里
     */
    protected void initData(Bundle bundle) {

    }

    /**
     * 初始化View
     */
    protected void initView() {
        //初始化View
    }

    /**
     * 设置监听器/适配器
     */
    protected void setListener() {
        //设置监听器
    }

    /**
     * 该方法用于实现当Fragment可见时请求数据的操作。
     *
     * @param isVisibleToUser 用户可见true 用户不可见false
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mIsVisible is stored before onVisibleToUser reads it. If the hint arrives before the
        // view exists, mIsPrepare is still false and nothing loads.
        mIsVisible = isVisibleToUser;
        if (isVisibleToUser) {
            onVisibleToUser();
        }
    }

    /**
     * 当fragment对用户可见时执行
     */
    protected void onVisibleToUser() {
        if (mIsPrepare && mIsVisible) {//当视图已初始化且可见时
            onLazyLoad();
        }
    }


    /**
     * 加载数据
     * 在视图初始化之后或者可见状态发生变化时调用
     * 该方法可能会被调用多次，所以要进行开关判断是否执行
     */
    protected void onLazyLoad() {
        //加载数据

    }

    /**
     * 覆写Fragment中的findViewById方法，以便在Fragment中能直接使用findViewById找到资源文件id代表的view，
     * 在根视图中查找。
     * */
    protected <T extends View> T findViewById(int resId) {
        if (null == mRootView) {
            return null;
        }

        // Unchecked cast: asking for the wrong view type throws ClassCastException at the caller's
        // assignment.
        return (T) mRootView.findViewById(resId);
    }

    /**
     * 注册消息接收器
     */
    public void onRegisterMsgReceiver() {

    }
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
        for (BaseMsgLooper.OnMsgListener listener : mPtMsgListeners) {
            msgLooper.unregisterMsgReceiver(listener);
        }
        mPtMsgListeners.clear();
    }

    // 解析消息返回过来的errorcode判断命令请求是否成功
    public final static boolean isMsgOK(Message msg) {
        return ErrorCode.isOK(msg.arg1);
    }

    // 解析消息返回过来的errorcode判断命令请求是否失败
    public final static boolean isMsgError(Message msg) {
        return ErrorCode.isError(msg.arg1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onUnregisterMsgReceiver();//注销消息接收器
        // When the host activity is finishing, it is also removed from AppManager here.
        if (mActivity.isFinishing()) {
            AppManager.getInstance().finishActivity(mActivity);
        }
    }
}
