/*
 * Runs a store web page inside the app's web screen and handles its shopping flow from Java. The
 * page calls the "callback" bridge: jump reports which kind of page is showing, and submitOrder
 * sends an order to the server. The "/order/info/commit" reply stores the order number and opens a
 * payment chooser. Confirming a choice requests a signature, and the "/order/info/sign" reply
 * starts Alipay or WeChat Pay through jumpToPay. A pay result, a "action.payResult" broadcast or a
 * confirmed close dismisses the chooser, whose dismiss listener opens the order detail once and
 * finishes this screen.
 */
package com.health.rehabair.user.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.SharePopupWindow;
import com.health.client.common.web.WebActivity;
import com.health.client.common.window.CustomPopWindow;
import com.health.rehabair.user.ContactsActivity;
import com.health.rehabair.user.R;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.item.PayResult;
import com.health.rehabair.user.utils.AliPayUtil;
import com.health.rehabair.user.utils.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.order.OrderInfo;
import com.jalvofen.health.core.domain.product.ProductInfo;
import com.jalvofen.health.user.domain.OrderSignRes;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class StoreWebActivity extends WebActivity implements AliPayUtil.OnPayResultListener, SharePopupWindow.OnSelectListener {

    /**
     * Parsed from the page's submitOrder JSON. It later takes the order number from the commit
     * reply and the pay way, and is read for the amount label and the order detail id.
     */
    private OrderInfo mOrderInfo;

    /**
     * Created on each commit reply. Every path that dismisses it ends in the order detail screen.
     */
    private CustomPopWindow mCustomPopWindow;

    /**
     * Signed payment data from the latest accepted sign reply, read by jumpToPay.
     */
    private OrderSignRes mOrderSignRes;

    /**
     * 1 when the Alipay radio is checked, 2 for WeChat. If neither is checked it keeps its last
     * value; jumpToPay does nothing for 0.
     */
    private int payType = 0;
    /**
     * Id returned by requestOrderInfoSign, matched against the "requestId" of each sign reply.
     */
    private int mSignRequestId;

    private SharePopupWindow mSharePopupWindow;

    /**
     * Filled in the background after a jump of type 2 and scaled into the share thumbnail.
     */
    private Bitmap mShareBitmap;

    private View mRightView;

    /**
     * Last page type the page reported through jump. back steps it down, for example 5 to 4 to 3,
     * then 3 to 2 and 2 to 1 while reloading pages.
     */
    private int webType = 0;

    /**
     * Starts from the intent's "data" extra and is replaced by the page's goods JSON on jump type
     * 2. It feeds the share message and the goods detail URL.
     */
    private ProductInfo mProductInfo;

    /**
     * Keeps the dismiss listener from opening the order detail more than once.
     */
    private boolean isJumpToOrder = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        super.init();
        // Page scripts reach StoreJsToAndroid's annotated methods under the name "callback".
        mWebView.addJavascriptInterface(new StoreJsToAndroid(), "callback");
        // The share button stays hidden until the page reports a goods page, type 2.
        mRightView = mTitleBar.setRightTool(6, R.mipmap.ic_titlebar_more);
        mRightView.setVisibility(View.GONE);
        mProductInfo = (ProductInfo) getIntent().getSerializableExtra("data");
        mRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared link is the goods detail URL with the product id. The short title
                // becomes the title and the price becomes the description.
                WXWebpageObject web = new WXWebpageObject();
                web.webpageUrl = BaseConstant.GOODS_DETAIL_URL + "?goodsId=" + mProductInfo.getId();
                WXMediaMessage msg = new WXMediaMessage(web);
                String goodsInfo = mProductInfo.getPrice();
                msg.title = mProductInfo.getShortTitle();
                msg.description = goodsInfo;

                // The image is cut down to a 150 by 150 thumbnail. The popup reports the chosen
                // target to selectShareType.
                Bitmap thumb = ThumbnailUtils.extractThumbnail(mShareBitmap, 150, 150);
                msg.setThumbImage(thumb);

                mSharePopupWindow = new SharePopupWindow(mWebView.getContext(), msg);
                mSharePopupWindow.setOnSelectListener(StoreWebActivity.this);
                mSharePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
        });

        // Registered here and unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.payResult");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Closing the chooser here also runs its dismiss listener, so the user lands on the
            // order detail.
            if (action.equals("action.payResult")) {
                mCustomPopWindow.dissmiss();
            }
        }
    };

    @Override
    public void onRegisterMsgReceiver() {
        // In the commit reply, InfoRes carries the new order number as its info. It is stored on
        // mOrderInfo before the chooser is built, because the chooser and the detail screen both
        // read it.
        registerMsgReceiver("/order/info/commit", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (isMsgOK(msg)) {
                    InfoRes infoRes = (InfoRes) msg.obj;
                    if (infoRes != null) {
                        String orderNo = (String) infoRes.getInfo();
                        mOrderInfo.setOrderId(orderNo);
                        showPaySelectedPopWindow(mWebView);
                    }
                } else if (isMsgError(msg)) {
                    Constant.showError(StoreWebActivity.this, msg);
                }
            }
        });
        // Only the reply whose requestId equals the stored mSignRequestId gets through. A missing
        // id reads as 0.
        registerMsgReceiver("/order/info/sign", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Replies to other screens' or earlier requests are ignored.
                if (msg.getData().getInt("requestId", 0) != mSignRequestId) return;
                if (isMsgOK(msg)) {
                    mOrderSignRes = (OrderSignRes) msg.obj;
                    // On success the payment starts with whichever payType the confirm button set.
                    // On error the wait dialog is hidden and the error is shown.
                    jumpToPay();
                } else if (isMsgError(msg)) {
                    hideWaitDialog();
                    Constant.showError(StoreWebActivity.this, msg);
                }
            }
        });
    }

    /**
     * Needs a sign reply first. Type 1 hands the order sign string to AliPayUtil with this
     * activity as listener, type 2 builds a WeChat request, and any other type does nothing.
     */
    private void jumpToPay() {
        if (mOrderSignRes != null) {
            if (payType == 1) {
                AliPayUtil aliPayUtil = new AliPayUtil(this);
                aliPayUtil.setOnPayResultListener(this);
                aliPayUtil.payV2(mOrderSignRes.getOrderSign());
            } else if (payType == 2) {
                WXPay(mOrderSignRes);
            }
        }
    }

    @Override
    public void payResult(PayResult payResult) {
        Log.e("PAyResult-------",payResult.getResultStatus());
        // Only the status "9000" passes without a tip, and any other status shows the failure tip.
        // Either way the chooser is dismissed, which leads to the order detail.
        if(!TextUtils.equals(payResult.getResultStatus(),"9000")){
            BaseConstant.showTipInfo(this,"支付失败");
        }
        mCustomPopWindow.dissmiss();
    }

    private void WXPay(OrderSignRes response) {
        // The app id is registered with the WeChat SDK before sending. The sign reply's extend
        // field becomes packageValue and its order sign becomes sign, and the result of sendReq is
        // only logged.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp(Constant.APPID_WECHAT);

        PayReq request = new PayReq();
        request.appId = Constant.APPID_WECHAT;
        request.partnerId = response.getPartnerId();
        request.prepayId = response.getPrepayId();
        request.packageValue = response.getExtend();
        request.nonceStr = response.getNonceStr();
        request.timeStamp = response.getTimeStamp();
        request.sign = response.getOrderSign();
        Log.e("wxpay---", "" + msgApi.sendReq(request));
    }

    private void showPaySelectedPopWindow(View v) {
        // The view's listeners are set before the popup exists. They read mCustomPopWindow only
        // when clicked, after the assignment below.
        View view = LayoutInflater.from(this).inflate(R.layout.popwindow_select_pay, null);
        handleLogic(view);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(view)
                .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
                .setFocusable(true)
                .setBgDarkAlpha(0.7f) // 控制亮度
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) //弹出pop的大小
                .setAnimationStyle(R.style.bottomAnimation)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The detail screen opens with the order number stored from the commit
                        // reply, and this activity finishes.
                        if (!isJumpToOrder) {
                            isJumpToOrder = true;
                            Intent intent = new Intent(StoreWebActivity.this, OrderDetailActivity.class);
                            intent.putExtra("id", mOrderInfo.getOrderId());
                            startActivity(intent);
                            finish();
                        }
                    }
                })
                .create().showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    private void handleLogic(View view) {
        ImageView closeView = (ImageView) view.findViewById(R.id.iv_close);
        RadioGroup mRgPay = (RadioGroup) view.findViewById(R.id.rg_pay);
        final RadioButton mRbAliPay = (RadioButton) view.findViewById(R.id.rb_alipay);
        final RadioButton mRbWeChatPay = (RadioButton) view.findViewById(R.id.rb_wechat_pay);
        Button sureButton = (Button) view.findViewById(R.id.btn_sure);

        // The button label shows the order's paid amount as sent by the page.
        sureButton.setText("确认支付：" + mOrderInfo.getPaidAmount());

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing asks for confirmation first. Confirm dismisses the chooser, so even an
                // unpaid order goes on to its detail screen, while cancel leaves the chooser open.
                BaseDialog.showCommonDialog(StoreWebActivity.this, R.string.presentation, R.string.str_sure_cancel, null, true, R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        mCustomPopWindow.dissmiss();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });

            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen way is written into the order before the sign request, and the
                // returned id gates which sign reply is accepted.
                if (mRbAliPay.isChecked()) {
                    payType = 1;
                } else if (mRbWeChatPay.isChecked()) {
                    payType = 2;
                }
                mOrderInfo.setPayWay(payType);
                mSignRequestId = MyEngine.singleton().getOrderMgr().requestOrderInfoSign(mOrderInfo);
            }
        });
    }

    @Override
    protected void back(boolean isJsInterFace) {
        // The base handling runs first. The steps below apply only when the back came through the
        // JS interface.
        super.back(isJsInterFace);
        if(isJsInterFace){
            // Type 1 finishes the screen. None of the later branches matches 1, so webType stays 1
            // and the share button is hidden.
            if(webType == 1){
                finish();
            }
            if (webType == 2) {
                // For type 2 the store home URL is built with the session token, appType 2 and the
                // app version, then loaded, and the type drops to 1.
                String token = BaseEngine.singleton().getConfig().getToken();
                String version = Utils.getVersion(this);
                String url = Constant.STORE_URL + "?eslupnek=" + token + "&appType=2&version=" + version;
                mWebView.loadUrl(url);
                webType = 1;
            } else if (webType == 3) {
                String token = BaseEngine.singleton().getConfig().getToken();
                String version = Utils.getVersion(this);
                // For type 3 the goods detail URL for mProductInfo is reloaded with the same
                // parameters, and the type becomes 2, which shows the share button below.
                String url = Constant.GOODS_DETAIL_URL + "?goodsId=" + mProductInfo.getId() + "&eslupnek=" + token + "&appType=2&version=" + version;
                mWebView.loadUrl(url);
                webType = 2;
            } else if (webType == 4) {
                // Types 4 and 5 only lower the counter and load nothing here.
                webType = 3;
            } else if (webType == 5) {
                webType = 4;
            }
            if (webType == 2) {
                mRightView.setVisibility(View.VISIBLE);
            } else {
                mRightView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void selectShareType(int type) {
        // Only type 1 is handled here. The product is sent as Gson JSON in the "data" extra to
        // ContactsActivity, and the share popup closes.
        if (type == 1) {
            String goodsInfo = GsonUtil.createGson().toJson(mProductInfo);
            Intent intent = new Intent(this, ContactsActivity.class);
            intent.putExtra("data", goodsInfo);
            startActivity(intent);
            mSharePopupWindow.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Methods are called from page script. View changes inside them go through runOnUiThread.
     */
    class StoreJsToAndroid extends JsToAndroid {

        @JavascriptInterface
        public void jump(final String title, final int type, final String url, String goodsInfoJson) {
            Log.e("StoreWebActivity---", "title:" + title + "--type:" + type + "---url:" + url + "---goodsInfo:" + goodsInfoJson);
            // Type 2 marks a goods page. The product is taken from the page's JSON, the share
            // button is shown, and its image is fetched off the UI thread. If the fetch throws,
            // the exception is swallowed and the previous bitmap stays.
            if (type == 2) {
                Gson gson = GsonUtil.createGson();
                mProductInfo = gson.fromJson(goodsInfoJson, ProductInfo.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRightView.setVisibility(View.VISIBLE);
                    }
                });
                new AsyncTask() {

                    @Override
                    protected Object doInBackground(Object[] objects) {
                        try {
                            mShareBitmap = ImageLoader.getInstance().loadImageSync(mProductInfo.getImage());
                        } catch (Exception e) {
                        }
                        return null;
                    }
                }.execute();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRightView.setVisibility(View.GONE);
                    }
                });
            }
            // Every jump records its type, whether or not it is 2, for back to step from.
            webType = type;
        }

        @JavascriptInterface
        public void submitOrder(String orderInfoJson) {
            Log.e("StoreWebActivity---", "orderJson:" + orderInfoJson);
            Gson gson = GsonUtil.createGson();
            // The order is sent for commit. The reply comes to the "/order/info/commit" receiver.
            mOrderInfo = gson.fromJson(orderInfoJson, OrderInfo.class);
            MyEngine.singleton().getOrderMgr().requestOrderSubmit(mOrderInfo);
        }

        @JavascriptInterface
        public void errorRes(final String code) {
            // Code "E00005" logs the user out. Every other code is shown as an error message.
            if (code.equals("E00005")) {
                MyEngine.singleton().getUserMgr().logout();
            } else {
                // Bridge calls come on the WebView's own thread; the toast needs the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Constant.showError(StoreWebActivity.this, code, 1);
                    }
                });
            }
        }

    }
}
