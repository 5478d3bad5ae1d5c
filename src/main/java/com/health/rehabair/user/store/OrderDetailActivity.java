/*
 * Shows one shop order, lets the user cancel it while it is confirmed, and pays it through Alipay
 * or WeChat. onCreate builds the views and asks the order manager for the order whose id came in
 * the Intent; every server reply arrives later on a path registered in onRegisterMsgReceiver. The
 * "/order/info/get" reply stores mOrderInfo and calls setInfo, which redraws the whole screen from
 * it. Paying runs in steps: the pay button opens a chooser popup, confirming it requests a
 * signature, the "/order/info/sign" reply calls jumpToPay, and for Alipay the result comes back
 * through payResult. Cancel and a paid result change mOrderInfo's status locally and call setInfo
 * again instead of fetching the order anew.
 */
package com.health.rehabair.user.store;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.Utils;
import com.health.client.common.window.CustomPopWindow;
import com.health.rehabair.user.R;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.item.PayResult;
import com.health.rehabair.user.utils.AliPayUtil;
import com.health.rehabair.user.utils.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.order.OrderInfo;
import com.jalvofen.health.core.domain.order.OrderProductInfo;
import com.jalvofen.health.user.domain.OrderSignRes;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Implements AliPayUtil.OnPayResultListener so that jumpToPay can register this screen to receive
 * the Alipay outcome in payResult.
 */
public class OrderDetailActivity extends BaseActivity implements AliPayUtil.OnPayResultListener {
    private TextView mTvUserName;
    private TextView mTvUserPhone;
    private TextView mTvLocation;
    private TextView mTvShipping;
    private TextView mTvLeaveWord;
    private TextView mTvOrderId;
    private ImageView mIvCopy;
    private TextView mTvCreateTime;
    private TextView mTvMoneySum;
    private TextView mTvToPay;
    private RelativeLayout mRlBottom;
    private LinearLayout mLlProducts;
    /**
     * The title bar's right tool, used as the cancel button; setInfo shows it only while the order
     * is confirmed.
     */
    private Button mRightView;

    /**
     * Null until the first "/order/info/get" reply; after that, cancel and payment results change
     * its status and payment handlers write its pay way.
     */
    private OrderInfo mOrderInfo;
    /**
     * Latest signature reply; jumpToPay reads its fields to build the Alipay or WeChat request.
     */
    private OrderSignRes mOrderSignRes;

    private LayoutInflater layoutInflater;
    private CustomPopWindow mCustomPopWindow;
    /**
     * Stays 0 until the confirm button sees a checked radio, and jumpToPay does nothing for 0; if
     * neither radio is checked, the previous choice is kept.
     */
    private int payType = 0;// 2 微信支付 1支付宝支付
    /**
     * Id returned by the last sign request; the sign handler drops replies whose "requestId"
     * differs, so only the newest confirm leads to payment.
     */
    private int mSignRequestId;
    /**
     * Used both to parse the server's order time and to format it again, so the shown text is the
     * parsed date in this same pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        // Views must exist before the data request, since its reply handler writes straight into
        // them.
        initViews();
        initDatas();
    }

    private void initViews() {
        initTitle("订单详情");
        mRightView = (Button) mTitleBar.setRightTool(2);
        mRightView.setText("取消订单");
        mRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever mOrderInfo holds at click time; the outcome arrives on
                // "/order/info/cancel".
                MyEngine.singleton().getOrderMgr().requestOrderInfoCancel(mOrderInfo);
            }
        });

        mTvUserName = findViewById(R.id.tv_user_name);
        mTvUserPhone = findViewById(R.id.tv_user_phone);
        mTvLocation = findViewById(R.id.tv_location);
        mTvShipping = findViewById(R.id.tv_shipping);
        mTvLeaveWord = findViewById(R.id.tv_leave_word);
        mTvOrderId = findViewById(R.id.tv_order_id);
        mIvCopy = findViewById(R.id.iv_copy);
        mTvCreateTime = findViewById(R.id.tv_create_time);
        mTvMoneySum = findViewById(R.id.tv_money_sum);
        mTvToPay = findViewById(R.id.tv_to_pay);

        mRlBottom = findViewById(R.id.rl_bottom);
        mLlProducts = findViewById(R.id.ll_products);

        mTvToPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaySelectedPopWindow(v);
            }
        });
    }

    private void initDatas() {
        Intent intent = getIntent();
        // The order is looked up by the "id" string extra; nothing is shown until the
        // "/order/info/get" reply calls setInfo.
        String id = intent.getStringExtra("id");
        MyEngine.singleton().getOrderMgr().requestOrderInfo(id);
    }

    /**
     * Can run many times (load, cancel, pay result), so every field is set on each call, including
     * blanking empty values, so no text from an earlier state stays behind.
     */
    private void setInfo() {
        if (!TextUtils.isEmpty(mOrderInfo.getConsignee())) {
            mTvUserName.setText(mOrderInfo.getConsignee());
        } else {
            mTvUserName.setText("");
        }
        if (!TextUtils.isEmpty(mOrderInfo.getConsigneePhone())) {
            mTvUserPhone.setText(mOrderInfo.getConsigneePhone());
        } else {
            mTvUserPhone.setText("");
        }
        if (!TextUtils.isEmpty(mOrderInfo.getConsigneeAddress())) {
            mTvLocation.setText(mOrderInfo.getConsigneeAddress());
        } else {
            mTvLocation.setText("");
        }
        if (!TextUtils.isEmpty(mOrderInfo.getDescr())) {
            mTvLeaveWord.setText("买家留言：" + mOrderInfo.getDescr());
        } else {
            mTvLeaveWord.setText("");
        }

        List<OrderProductInfo> products = mOrderInfo.getOrderProductList();
        // Cleared first so that a second call does not append a duplicate set of product rows.
        mLlProducts.removeAllViews();
        if (products != null && products.size() > 0) {
            for (OrderProductInfo productInfo : products) {
                View view = getProductView(productInfo);
                if (view == null) {
                    throw new NullPointerException("productView is null");
                }
                mLlProducts.addView(view);
            }
        }

        if (!TextUtils.isEmpty(mOrderInfo.getOrderId())) {
            mTvOrderId.setText("订单编号：" + mOrderInfo.getOrderId());
        } else {
            mTvOrderId.setText("");
        }

        if (!TextUtils.isEmpty(mOrderInfo.getOrderTime())) {
            try {
                // Parse then format with one pattern; if parsing throws, the catch leaves the
                // create-time text as it was.
                Date date = dateFormat.parse(mOrderInfo.getOrderTime());
                String sTime = dateFormat.format(date);
                mTvCreateTime.setText("创建日期：" + sTime);
            } catch (Exception ignored) {

            }
        } else {
            mTvCreateTime.setText("");
        }

        // The paid amount goes into the money-sum view through the shared string resource, the
        // same helper used for each product's price.
        Utils.dynamicSetTextTool(R.string.str_order_money_sum, mOrderInfo.getPaidAmount(), mTvMoneySum);

        // The listener is set again on every call and reads mOrderInfo when clicked, so it copies
        // the current order id.
        mIvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(mOrderInfo.getOrderId());
                BaseConstant.showTipInfo(OrderDetailActivity.this, "复制成功");
            }
        });

        // The bottom pay bar and cancel button are shown only for CONFIRMED; any other status,
        // such as CLOSED after cancel or PAID after payment, hides both.
        if (mOrderInfo.getStatus() == BizConsts.OrderStatusEnum.CONFIRMED.getValue()) {//已确认
            mRlBottom.setVisibility(View.VISIBLE);
            mRightView.setVisibility(View.VISIBLE);
        } else {
            mRlBottom.setVisibility(View.GONE);
            mRightView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        // On success the InfoRes payload replaces mOrderInfo entirely; a null response leaves the
        // screen unchanged.
        registerMsgReceiver("/order/info/get", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (BaseActivity.isMsgOK(msg)) {
                    InfoRes res = (InfoRes) msg.obj;
                    if (res != null) {
                        mOrderInfo = (OrderInfo) res.getInfo();
                        setInfo();
                    }
                } else if (BaseActivity.isMsgError(msg)) {
                    Constant.showError(OrderDetailActivity.this, msg);
                }
            }
        });

        registerMsgReceiver("/order/info/sign", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                // Replies to other screens' or earlier requests are ignored.
                if (msg.getData().getInt("requestId", 0) != mSignRequestId) return;
                if (BaseActivity.isMsgOK(msg)) {
                    // The wait dialog is hidden here only on error; on success control moves
                    // straight to jumpToPay.
                    mOrderSignRes = (OrderSignRes) msg.obj;
                    jumpToPay();
                } else if (BaseActivity.isMsgError(msg)) {
                    hideWaitDialog();
                    Constant.showError(OrderDetailActivity.this, msg);
                }
            }
        });

        registerMsgReceiver("/order/info/cancel", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (BaseActivity.isMsgOK(msg)) {
                    // The status is set to CLOSED locally rather than fetched again, and setInfo
                    // then hides the pay bar and cancel button.
                    mOrderInfo.setStatus(BizConsts.OrderStatusEnum.CLOSED.getValue());
                    setInfo();
                } else if (BaseActivity.isMsgError(msg)) {
                    Constant.showError(OrderDetailActivity.this, msg);
                }
            }
        });
    }

    /**
     * Builds one product row; the inflater is created on first use and reused for later rows.
     */
    private View getProductView(OrderProductInfo orderProductInfo) {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(this);
        }
        // Inflated without a parent, so the row is attached only when setInfo adds it to
        // mLlProducts.
        View view = layoutInflater.inflate(R.layout.item_product, null, false);
        view.setBackgroundColor(Color.WHITE);

        ImageView ivProductPhoto = view.findViewById(R.id.iv_product_photo);
        TextView tvProductName = view.findViewById(R.id.tv_product_name);
        TextView tvSpecification = view.findViewById(R.id.tv_specification);
        TextView tvProductMoney = view.findViewById(R.id.tv_product_money);

        // The divider colour fills the image while it loads, on failure and for an empty URI;
        // memory and disk caching avoid downloading it again when setInfo rebuilds the rows.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.colorDivider) // 设置图片下载期间显示的图片
                .showImageOnFail(R.color.colorDivider) // 设置图片加载/解码过程中错误时候显示的图片
                .showImageForEmptyUri(R.color.colorDivider) // 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().displayImage(orderProductInfo.getImage(), ivProductPhoto, options);

        if (!TextUtils.isEmpty(orderProductInfo.getName())) {
            tvProductName.setText(orderProductInfo.getName());
        } else {
            tvProductName.setText("");
        }
        String specification = "";
        if (!TextUtils.isEmpty(orderProductInfo.getSku())) {
            specification = orderProductInfo.getSku();
        }

        // With sku "Red L" and quantity 2 this shows "Red L 数量x2"; with no sku the space is
        // dropped and it shows "数量x2".
        tvSpecification.setText((!TextUtils.isEmpty(specification) ? specification + " " : "") + "数量x" + orderProductInfo.getQuantity());

        Utils.dynamicSetTextTool(R.string.str_order_money_sum, orderProductInfo.getSalePrice(), tvProductMoney);

        return view;
    }

    /**
     * Runs only after a successful sign reply; payType 1 hands the signed string to Alipay, 2
     * builds a WeChat request, and any other value starts no payment.
     */
    private void jumpToPay() {
        if (mOrderSignRes != null) {
            if (payType == 1) {//支付宝支付
                AliPayUtil aliPayUtil = new AliPayUtil(OrderDetailActivity.this);
                aliPayUtil.setOnPayResultListener(OrderDetailActivity.this);
                aliPayUtil.payV2(mOrderSignRes.getOrderSign());
            } else if (payType == 2) {//微信支付
                WXPay(mOrderSignRes);
            }
        }
    }

    /**
     * The chooser's content is wired by handleLogic before the popup is built, because its
     * listeners need mCustomPopWindow and mOrderInfo.
     */
    private void showPaySelectedPopWindow(View v) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_select_pay, null);
        handleLogic(contentView);

        // size(-1, -2) makes the popup full width and as tall as its content, and it is shown
        // anchored to the bottom of the window.
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .enableBackgroundDark(true)//弹出popWindow时，背景是否变暗
                .setBgDarkAlpha(0.7f)
                .size(-1, -2)
                .setAnimationStyle(R.style.bottomAnimation)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                }).create().showAtLocation(
                        v, Gravity.BOTTOM, 0, 0);
    }

    private void handleLogic(View contentView) {
        ImageView ivClose = contentView.findViewById(R.id.iv_close);

        RadioGroup rgPay = contentView.findViewById(R.id.rg_pay);
        final RadioButton mRbAliPay = contentView.findViewById(R.id.rb_alipay);
        final RadioButton mRbWeChatPay = contentView.findViewById(R.id.rb_wechat_pay);
        Button btnSure = contentView.findViewById(R.id.btn_sure);

        // The confirm button label shows the same paid amount that setInfo shows as the order
        // total.
        btnSure.setText("确认支付：" + mOrderInfo.getPaidAmount());
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomPopWindow.dissmiss();
            }
        });

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The radio choice becomes payType and is also written into mOrderInfo as its pay
                // way before the order is sent for signing.
                if (mRbAliPay.isChecked()) {//支付宝支付
                    payType = 1;
                } else if (mRbWeChatPay.isChecked()) {//微信支付
                    payType = 2;
                }
                mOrderInfo.setPayWay(payType);
                // The returned id is kept so that the sign handler can match its reply to this
                // request.
                mSignRequestId = MyEngine.singleton().getOrderMgr().requestOrderInfoSign(mOrderInfo);
            }
        });
    }

    /**
     * Fills a WeChat PayReq from the sign reply: the package value comes from getExtend and the
     * signature from getOrderSign, the same getter the Alipay branch uses.
     */
    private void WXPay(OrderSignRes orderSignRes) {
        IWXAPI mWxApi = WXAPIFactory.createWXAPI(this, null);
        mWxApi.registerApp(Constant.APPID_WECHAT);
        PayReq payReq = new PayReq();
        payReq.appId = Constant.APPID_WECHAT;
        payReq.partnerId = orderSignRes.getPartnerId();
        payReq.prepayId = orderSignRes.getPrepayId();
        payReq.packageValue = orderSignRes.getExtend();
        payReq.nonceStr = orderSignRes.getNonceStr();
        payReq.timeStamp = orderSignRes.getTimeStamp();
        payReq.sign = orderSignRes.getOrderSign();
        // sendReq only reports whether the request was sent; the payment outcome is not handled in
        // this class, and the boolean is just logged.
        boolean result = mWxApi.sendReq(payReq);
        Log.e("wxpay---", result + "");
    }

    @Override
    public void payResult(PayResult result) {
        // The chooser popup is closed for both a successful and a failed result.
        mCustomPopWindow.dissmiss();
        // Only the status string "9000" marks the order PAID locally; any other status shows a
        // failure tip and leaves the status as it was.
        if (TextUtils.equals(result.getResultStatus(), "9000")) {
            mOrderInfo.setStatus(BizConsts.OrderStatusEnum.PAID.getValue());
        } else {
            BaseConstant.showTipInfo(this, "支付失败");
        }

        // Redraws with the new status; after PAID the order is no longer CONFIRMED, so the pay bar
        // and cancel button are hidden.
        setInfo();
    }
}
