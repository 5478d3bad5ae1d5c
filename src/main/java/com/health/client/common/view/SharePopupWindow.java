/*
 * Builds a white row of three equally weighted text items and handles all their clicks in onClick.
 * Each item is tagged with a WeChat share scene, or -1 for the IM choice. A WeChat item sends the
 * constructor's message to that scene and dismisses the popup; the IM item only notifies the
 * listener. setIMShareShow can hide the IM item, leaving the other two to share the row.
 */
package com.health.client.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.utils.BaseConstant;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Bottom menu that shares a message to a WeChat chat or to WeChat Moments, or hands the choice
 * BaseConstant.SHARE_IM (share to an IM contact) to the OnSelectListener.
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private WXMediaMessage mMessage;
    private TextView mTvIM;
    private OnSelectListener mOnSelectListener;

    public SharePopupWindow(Context context, WXMediaMessage message) {
        super(context);
        mContext = context;
        mMessage = message;
        LinearLayout root = new LinearLayout(context);
        root.setBackgroundColor(context.getResources().getColor(R.color.white));
        addItem(root, R.string.share_wechat_session, SendMessageToWX.Req.WXSceneSession);
        addItem(root, R.string.share_wechat_timeline, SendMessageToWX.Req.WXSceneTimeline);
        mTvIM = addItem(root, R.string.share_im_contact, -1);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A transparent background together with focusability lets a touch outside the popup close
        // it.
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.bottomAnimation);
    }

    private TextView addItem(LinearLayout root, int textId, int scene) {
        TextView item = new TextView(mContext);
        item.setText(textId);
        item.setGravity(Gravity.CENTER);
        // The padding is in raw pixels, not dp.
        item.setPadding(0, 40, 0, 40);
        item.setTag(scene);
        item.setOnClickListener(this);
        // Width 0 with weight 1 splits the row evenly among the visible items.
        root.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return item;
    }

    public void setIMShareShow(int visibility) {
        mTvIM.setVisibility(visibility);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    @Override
    public void onClick(View v) {
        int scene = (Integer) v.getTag();
        // The IM choice leaves the popup showing, and does nothing at all when no listener is set.
        if (scene == -1) {
            if (mOnSelectListener != null) {
                mOnSelectListener.selectShareType(BaseConstant.SHARE_IM);
            }
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, BaseConstant.APPID_WECHAT);
        api.registerApp(BaseConstant.APPID_WECHAT);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current time keeps each request's transaction id distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = mMessage;
        req.scene = scene;
        // A false return from sendReq shows the failure tip; the popup closes either way.
        if (!api.sendReq(req)) {
            BaseConstant.showTipInfo(mContext, R.string.share_wechat_fail);
        }
        dismiss();
    }

    public interface OnSelectListener {
        void selectShareType(int type);
    }
}
