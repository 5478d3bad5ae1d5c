/*
 * Displays one order as a list card. Once the view is inflated it caches its child widgets.
 * setInfo then fills in the title, a status label chosen from the order's numeric status, one
 * inflated row per product, and the paid and freight amounts. The status also decides which action
 * buttons appear: cancel and pay for a confirmed order, delete for a closed one. Delete and cancel
 * go through a confirmation dialog before calling the order manager and the listener, while pay
 * calls the listener at once. setOnOptionListener must be called before any button is tapped,
 * because the click handlers call the stored listener directly.
 */
package com.health.rehabair.user.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.utils.Utils;
import com.health.client.common.view.BaseDialog;
import com.health.rehabair.user.R;
import com.health.rehabair.user.engine.MyEngine;
import com.health.rehabair.user.item.OrderItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvofen.health.core.domain.constant.BizConsts;
import com.jalvofen.health.core.domain.order.OrderInfo;
import com.jalvofen.health.core.domain.order.OrderProductInfo;

import java.util.List;

/**
 * The only constructor takes an AttributeSet, and the widgets are looked up in onFinishInflate, so
 * this view is meant to be inflated from XML.
 */
public class OrderItemView extends LinearLayout {

    private TextView mTvOrderTitle;
    private TextView mTvOrderStatus;
    private LinearLayout mLlProducts;
    private TextView mTvNumber;
    private TextView mTvFreight;

    private Context mContext;
    private LayoutInflater layoutInflater;

    private String sourceId;//来源ID
    private String supplierId;//供应商ID
    private String supplierName = "";//供应商名
    private int orderType = 0;

    private TextView mTvMoneySum;
    private TextView mTvOrderPay;
    private TextView mTvOrderCancel;
    private TextView mTvOrderDelete;

    private OnOptionListener mOnOptionListener;
    /**
     * This is the list position handed to setOnOptionListener, and every listener callback passes
     * it back unchanged.
     */
    private int mPosition;

    public OrderItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * This runs after the XML children are attached. Every widget field that setInfo uses stays
     * null until this method has run.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTvOrderTitle = (TextView) findViewById(R.id.tv_order_title);
        mTvOrderStatus = (TextView) findViewById(R.id.tv_order_status);
        mLlProducts = (LinearLayout) findViewById(R.id.ll_products);
        mTvNumber = (TextView) findViewById(R.id.tv_number);
        mTvFreight = (TextView) findViewById(R.id.tv_freight);
        mTvMoneySum = (TextView) findViewById(R.id.tv_money_sum);
        mTvOrderPay = (TextView) findViewById(R.id.tv_order_pay);
        mTvOrderCancel = (TextView) findViewById(R.id.tv_order_cancel);
        mTvOrderDelete = (TextView) findViewById(R.id.tv_order_delete);
    }

    /**
     * The click handlers read both fields when a tap happens, not when they are created, so a
     * re-bound view reports the most recently stored position.
     */
    public void setOnOptionListener(OnOptionListener onOptionListener, int position) {
        mOnOptionListener = onOptionListener;
        mPosition = position;
    }

    /**
     * If the item or its OrderInfo is null, the method returns before touching any widget, so the
     * view keeps whatever an earlier call showed.
     */
    public void setInfo(OrderItem orderItem) {
        if (orderItem == null) {
            return;
        }
        final OrderInfo orderInfo = orderItem.mOrderInfo;
        if (orderInfo == null) {
            return;
        }

        // The title is the order-number prefix string followed by the id. When the id is empty,
        // only the prefix is shown.
        if (!TextUtils.isEmpty(orderInfo.getOrderId())) {
            mTvOrderTitle.setText(mContext.getString(R.string.str_order_no) + orderInfo.getOrderId());
        } else {
            mTvOrderTitle.setText(mContext.getString(R.string.str_order_no));
        }

        // A positive status that matches none of the six enum values leaves the status text from
        // an earlier bind, but all three buttons are still hidden. For example, a status equal to
        // CONFIRMED shows the confirmed label, makes cancel and pay visible, and hides delete.
        if (orderInfo.getStatus() > 0) {
            if (orderInfo.getStatus() == BizConsts.OrderStatusEnum.CONFIRMED.getValue()) {
                mTvOrderStatus.setText(R.string.str_order_status_confirmed);
            } else if (orderInfo.getStatus() == BizConsts.OrderStatusEnum.PAID.getValue()) {
                mTvOrderStatus.setText(R.string.str_order_status_paid);
            } else if (orderInfo.getStatus() == BizConsts.OrderStatusEnum.DELIVERED.getValue()) {
                mTvOrderStatus.setText(R.string.str_order_status_delivered);
            } else if (orderInfo.getStatus() == BizConsts.OrderStatusEnum.RECEIVED.getValue()) {
                mTvOrderStatus.setText(R.string.str_order_status_received);
            } else if (orderInfo.getStatus() == BizConsts.OrderStatusEnum.COMPLETED.getValue()) {
                mTvOrderStatus.setText(R.string.str_order_status_completed);
            } else if (orderInfo.getStatus() == BizConsts.OrderStatusEnum.CLOSED.getValue()) {
                mTvOrderStatus.setText(R.string.str_order_status_closed);
            }

            if (orderInfo.getStatus() == BizConsts.OrderStatusEnum.CONFIRMED.getValue()) {
                mTvOrderCancel.setVisibility(VISIBLE);
                mTvOrderPay.setVisibility(VISIBLE);
            } else {
                mTvOrderCancel.setVisibility(GONE);
                mTvOrderPay.setVisibility(GONE);
            }

            if (orderInfo.getStatus() == BizConsts.OrderStatusEnum.CLOSED.getValue()) {
                mTvOrderDelete.setVisibility(VISIBLE);
            } else {
                mTvOrderDelete.setVisibility(GONE);
            }
        } else {
            // A zero or negative status clears the label and hides every action button.
            mTvOrderStatus.setText("");
            mTvOrderCancel.setVisibility(GONE);
            mTvOrderPay.setVisibility(GONE);
            mTvOrderDelete.setVisibility(GONE);
        }

        List<OrderProductInfo> productInfoList = orderInfo.getOrderProductList();
        // Old rows are cleared first so a recycled view does not append to the previous order's
        // products. mTvNumber is only rewritten when the list is non-empty, so an empty or null
        // list leaves the count from an earlier bind.
        mLlProducts.removeAllViews();
        if (productInfoList != null && productInfoList.size() > 0) {
            // The product count is passed with the number resource, for example 3 for a
            // three-product order.
            Utils.dynamicSetTextTool(R.string.str_order_product_number, productInfoList.size(), mTvNumber);

            for (OrderProductInfo product : productInfoList) {
                View productView = getProductView(product);
                // getProductView either returns an inflated row or throws while inflating, so this
                // branch is only reached if that contract changes.
                if (productView == null) {
                    throw new NullPointerException("productView is null");
                }
                mLlProducts.addView(productView);
            }
        }

        // The total shown is the order's paid amount from OrderInfo, not a sum of the product
        // prices shown in the rows.
        Utils.dynamicSetTextTool(R.string.str_order_money_sum, orderInfo.getPaidAmount(), mTvMoneySum);
        Utils.dynamicSetTextTool(R.string.str_order_freight, orderInfo.getFreightAmount(), mTvFreight);

        // Listeners are replaced on every bind, and they capture the final orderInfo, so a dialog
        // always acts on the order from this call.
        mTvOrderDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseDialog.showCommonDialog(mContext, R.string.presentation,
                        R.string.str_sure_delete, null, true, R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                // The delete request is sent and the listener is told straight
                                // away. The request's result is not waited for before
                                // onPositionChanged runs.
                                MyEngine.singleton().getOrderMgr().requestOrderInfoDelete(orderInfo);
                                mOnOptionListener.onPositionChanged(mPosition);
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
            }
        });
        mTvOrderCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseDialog.showCommonDialog(mContext, R.string.presentation,
                        R.string.str_sure_cancel, null, true, R.string.confirm, R.string.cancel, new BaseDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                // Cancelling follows the same order as deleting: send the request,
                                // then report the position without waiting for a reply.
                                MyEngine.singleton().getOrderMgr().requestOrderInfoCancel(orderInfo);
                                mOnOptionListener.onPositionChanged(mPosition);
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
            }
        });
        mTvOrderPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paying skips any confirmation dialog and leaves the whole payment flow to the
                // listener.
                mOnOptionListener.toPay(mPosition);
            }
        });
    }

    /**
     * Bolds everything before the first full-width colon, so "名称：值" shows "名称" in bold. content
     * must contain that colon, because an index of -1 is not a valid span end for setSpan.
     */
    private void setTextBold(String content, TextView textView) {
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        int keyIndex = content.indexOf("：");
        StyleSpan boldStyle = new StyleSpan(Typeface.BOLD); // 粗体
        sb.setSpan(boldStyle, 0, keyIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(sb);
    }

    /**
     * Builds one product row. The inflater is created on first use and reused for later rows.
     * Inflating with a null root means the row's root layout attributes are ignored, and addView
     * gives it default LinearLayout params.
     */
    private View getProductView(OrderProductInfo product) {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_product, null, false);
        ImageView productPhoto = (ImageView) view.findViewById(R.id.iv_product_photo);
        TextView productName = (TextView) view.findViewById(R.id.tv_product_name);
        TextView specification = (TextView) view.findViewById(R.id.tv_specification);
        TextView productMoney = (TextView) view.findViewById(R.id.tv_product_money);

        // The divider colour is shown while loading, on failure and for an empty URI. RGB_565
        // stores two bytes per pixel instead of four, and images are cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.colorDivider)
                .showImageOnFail(R.color.colorDivider)
                .showImageForEmptyUri(R.color.colorDivider)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(product.getImage(), productPhoto, options);

        if (!TextUtils.isEmpty(product.getName())) {
            productName.setText(product.getName());
        } else {
            productName.setText("");
        }

        // The SKU is followed by a space only when present. SKU "L" with quantity 2 gives "L
        // 数量x2", and no SKU gives "数量x2".
        String str = "";
        if (!TextUtils.isEmpty(product.getSku())) {
            str = product.getSku();
        }
        if (!TextUtils.isEmpty(str)) {
            str = str + " ";
        }
        specification.setText(str + "数量x" + product.getQuantity());

        // Each row's price reuses the order-total string resource, filled with that product's sale
        // price.
        Utils.dynamicSetTextTool(R.string.str_order_money_sum, product.getSalePrice(), productMoney);

        return view;
    }

    /**
     * onPositionChanged is called after a delete or cancel is confirmed and requested. toPay is called
     * when Pay is tapped. Both receive the position given to setOnOptionListener.
     */
    public interface OnOptionListener {
        void onPositionChanged(int position);

        void toPay(int position);
    }
}
