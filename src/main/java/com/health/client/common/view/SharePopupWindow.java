package com.health.client.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.health.client.common.R;
import com.health.client.common.utils.BaseConstant;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Bottom menu that shares a prepared WeChat message to a WeChat friend or to Moments through the
 * WeChat SDK, or (type 1, handled by the listener) to an IM contact.
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
    public static final int TYPE_IM = 1;
    public static final int TYPE_WECHAT = 2;
    public static final int TYPE_MOMENTS = 3;
    private Context mContext;
    private WXMediaMessage mMessage;
    private View mImShare;
    private OnSelectListener mOnSelectListener;

    public interface OnSelectListener {
        void selectShareType(int type);
    }

    public SharePopupWindow(Context context, WXMediaMessage message) {
        super(LayoutInflater.from(context).inflate(R.layout.popwindow_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        mMessage = message;
        View view = getContentView();
        view.findViewById(R.id.tv_share_wechat).setOnClickListener(this);
        view.findViewById(R.id.tv_share_moments).setOnClickListener(this);
        mImShare = view.findViewById(R.id.tv_share_im);
        mImShare.setOnClickListener(this);
        view.findViewById(R.id.tv_share_cancel).setOnClickListener(this);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void setOnSelectListener(OnSelectListener l) {
        mOnSelectListener = l;
    }

    public void setIMShareShow(int visibility) {
        mImShare.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_share_im) {
            if (mOnSelectListener != null) {
                mOnSelectListener.selectShareType(TYPE_IM);
            }
            return;
        }
        if (id == R.id.tv_share_wechat || id == R.id.tv_share_moments) {
            int type = id == R.id.tv_share_wechat ? TYPE_WECHAT : TYPE_MOMENTS;
            shareToWeChat(type == TYPE_WECHAT ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
            if (mOnSelectListener != null) {
                mOnSelectListener.selectShareType(type);
            }
        }
        dismiss();
    }

    private void shareToWeChat(int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, BaseConstant.APPID_WECHAT);
        if (!api.isWXAppInstalled()) {
            BaseConstant.showTipInfo(mContext, R.string.wechat_not_installed);
            return;
        }
        api.registerApp(BaseConstant.APPID_WECHAT);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = mMessage;
        req.scene = scene;
        api.sendReq(req);
    }
}
