/*
 * Shows the logged-in user's prescriptions as a list, and opens screens in another package to add
 * a prescription or to view one. initData and onResume ask the prescription manager for the user's
 * list. The reply arrives as an API_PRESCRIPTION_SHOW message, whose listener calls updateList,
 * which reads the manager's cached list and builds a new adapter. An empty or null list clears the
 * RecyclerView and shows the add-prescription layout; a non-empty one hides that layout.
 * updateList uses the views found in initView, and the nested adapter reports row clicks by
 * position back to the fragment's listener.
 */
package com.health.client.common.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.BaseFragment;
import com.health.client.common.BaseListFragment;
import com.health.client.common.R;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.jalvofen.health.core.domain.common.BaseRes;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.prescription.PrescriptionInfo;

import java.util.List;

public class PrescriptionFragment extends BaseListFragment {

    /**
     * Key under which newInstance stores the page title in the fragment's arguments bundle.
     */
    public static final String PAGE_TITLE = "PAGE_TITLE";

    private String title;

    private LinearLayout addPrescriptionLayout;

    private RecyclerView recyclerView;

    private PrescriptionItemAdapter prescriptionItemAdapter;

    /**
     * Builds the fragment with the title placed in its arguments bundle. Android keeps a
     * fragment's arguments when it recreates the fragment, unlike constructor parameters.
     */
    public static PrescriptionFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString(PAGE_TITLE, title);
        PrescriptionFragment fragment = new PrescriptionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int setLayoutResourceId() {
        return R.layout.fragment_prescription;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    /**
     * Requests the prescription list for the current user id, then the rehab item dosage and
     * parameter ranges, passing null to both range requests. Results arrive later as messages
     * handled by the listeners registered in onRegisterMsgReceiver, not as return values.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        String userId = BaseEngine.singleton().getConfig().getUserInfo().getUserId();
        BaseEngine.singleton().getPrescriptionMgr().requestPrescriptionInfoList(userId);

        BaseEngine.singleton().getPrescriptionMgr().requestRehabItemDosageRangeShow(null);
        BaseEngine.singleton().getPrescriptionMgr().requestRehabItemParamRangeShow(null);
    }

    @Override
    protected void initView() {
        super.initView();
        // This layout acts as both the empty-state view and the add button; updateList toggles its
        // visibility.
        addPrescriptionLayout = (LinearLayout) findViewById(R.id.ll_add_prescription);
        addPrescriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit ComponentName starts a fixed activity class in another package, with
                // IS_ADD_PRESCRIPTION set to true as an extra.
                ComponentName componentName = new ComponentName("com.health.rehabair.doctor", "com.health.rehabair.doctor.activity.PrescriptionAddActivity");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                intent.putExtra("IS_ADD_PRESCRIPTION", true);
                mActivity.startActivity(intent);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycle_list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A vertical linear list, using the hosting activity as the context.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    @Override
    public void onResume() {
        // Requests the list again on every resume, so the list is fetched again after returning
        // from the add or detail screens. The refreshed data reaches the screen through the
        // API_PRESCRIPTION_SHOW listener.
        super.onResume();
        String userId = BaseEngine.singleton().getConfig().getUserInfo().getUserId();
        BaseEngine.singleton().getPrescriptionMgr().requestPrescriptionInfoList(userId);
    }

    /**
     * Always reads the list from the prescription manager rather than from a message, and replaces
     * the adapter instead of notifying the old one. Example: a list of three entries hides the add
     * layout and shows three rows; an empty list shows the add layout and no rows.
     */
    private void updateList() {
        final List<PrescriptionInfo> prescriptionInfoList = BaseEngine.singleton().getPrescriptionMgr().getPrescriptionInfoList();
        if (prescriptionInfoList != null && prescriptionInfoList.size() > 0) {
            addPrescriptionLayout.setVisibility(View.GONE);
            prescriptionItemAdapter = new PrescriptionItemAdapter(mActivity, prescriptionInfoList);
            recyclerView.setAdapter(prescriptionItemAdapter);
        } else {
            addPrescriptionLayout.setVisibility(View.VISIBLE);
            // Dropping the adapter reference makes the listener block below skip, so no click
            // listener is attached when there are no rows.
            prescriptionItemAdapter = null;
            recyclerView.setAdapter(null);
        }
        if (prescriptionItemAdapter != null) {
            // The listener captures this call's list, so a clicked position indexes the same list
            // the adapter is showing.
            prescriptionItemAdapter.setOnItemClickListener(new PrescriptionItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    PrescriptionInfo prescriptionInfo = prescriptionInfoList.get(position);
                    ComponentName componentName = new ComponentName("com.health.rehabair.doctor", "com.health.rehabair.doctor.prescription.PrescriptionServiceListActivity");
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    intent.putExtra("prescription_info", prescriptionInfo);
                    mActivity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onRegisterMsgReceiver() {
        super.onRegisterMsgReceiver();
        // Handles the result of adding a prescription. On an error message, the error_code string
        // from the message data bundle is passed to showTipInfo.
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_ADD, new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                // The code is read before the status check but only used in the error branch.
                String error_code = (String) msg.getData().get("error_code");
                if (BaseFragment.isMsgOK(msg)) {
                    BaseRes res = (BaseRes) msg.obj;
                    res.getDescr();
                    res.getStatus();
                } else if (BaseFragment.isMsgError(msg)) {
                    BaseConstant.showTipInfo(getActivity(), error_code);
                }
            }
        });

        // Refreshes the display only when the reply and its list are both non-null; otherwise the
        // current rows stay as they are. The rows themselves come from the manager's cache in
        // updateList, not from msg.obj.
        registerMsgReceiver(CommonAPI.API_PRESCRIPTION_SHOW, new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                ListRes privilegeRes = ((ListRes) msg.obj);
                if (privilegeRes != null && privilegeRes.getList() != null) {
                    updateList();
                }
            }
        });

        registerMsgReceiver(CommonAPI.API_REHAB_ITEM_DOSAGE_RANGE_SHOW, new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                ListRes privilegeRes = ((ListRes) msg.obj);
            }
        });

        registerMsgReceiver(CommonAPI.API_REHAB_ITEM_PARAM_RANGE_SHOW, new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                ListRes privilegeRes = ((ListRes) msg.obj);
            }
        });
    }

    /**
     * Returns null, so no local cache directory is given to the base list fragment; getMoreType
     * returns 0 and both image callbacks do nothing.
     */
    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected void onImageLoaded(View iv, int type, String key, int scaleType, Bitmap bm) {

    }

    @Override
    protected void onAvatarLoaded(View iv, int type, String key, Bitmap bm) {

    }

    /**
     * Looks up the row's child views once, when the holder is created, so binding does not search
     * the view tree again.
     */
    static class PrescriptionViewHolder extends RecyclerView.ViewHolder {
        public PrescriptionViewHolder(View itemView) {
            super(itemView);
            ivDataColor = (ImageView) itemView.findViewById(R.id.iv_data_color);
            tvServiceSerialNumber = (TextView) itemView.findViewById(R.id.tv_service_serial_number);
            tvMemberName = (TextView) itemView.findViewById(R.id.tv_member_name);
            tvServiceTime = (TextView) itemView.findViewById(R.id.tv_service_time);
            tvServiceCount = (TextView) itemView.findViewById(R.id.tv_service_count);
            ivUseState = (ImageView) itemView.findViewById(R.id.iv_use_state);
        }

        ImageView ivDataColor;

        TextView tvServiceSerialNumber;

        TextView tvMemberName;

        TextView tvServiceTime;

        TextView tvServiceCount;

        ImageView ivUseState;
    }

    /**
     * Keeps a reference to the list it is given rather than a copy, so item count and binding
     * follow that list.
     */
    private static class PrescriptionItemAdapter extends RecyclerView.Adapter<PrescriptionViewHolder> {

        private Context mContext;

        private LayoutInflater layoutInflater;

        private List<PrescriptionInfo> mPrescriptionInfoList;

        public PrescriptionItemAdapter(Context context, List<PrescriptionInfo> prescriptionInfoList) {
            mContext = context;
            mPrescriptionInfoList = prescriptionInfoList;
            layoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public PrescriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row to the parent itself.
            View itemView = layoutInflater.inflate(
                    R.layout.item_prescription, parent, false);
            PrescriptionViewHolder timeViewHolder = new PrescriptionViewHolder(itemView);
            return timeViewHolder;
        }

        @Override
        public void onBindViewHolder(PrescriptionViewHolder holder, int position) {
            setPrescriptionItemData(holder, position);
        }

        @Override
        public int getItemCount() {
            // Needs a non-null list; updateList only builds an adapter for a non-empty one.
            return mPrescriptionInfoList.size();
        }

        /**
         * Fills one row. The doctor's name goes into tvMemberName. The created time is split into
         * a date part and an hour-minute part. A fixed suffix is appended to the item count, and
         * the status picks an icon.
         */
        private void setPrescriptionItemData(PrescriptionViewHolder holder, final int position) {

            PrescriptionInfo prescriptionInfo = mPrescriptionInfoList.get(position);
            prescriptionInfo.getId();
            String userName = prescriptionInfo.getDoctorName();
            prescriptionInfo.getUserId();
            holder.tvMemberName.setText(userName);

            String createdTime = prescriptionInfo.getCreatedTime();
            // When the created time is empty, none of the date or time views are set in this
            // branch.
            if (TextUtils.isEmpty(createdTime)) {
                prescriptionInfo.getModifiedTime();
            } else {
                String createdTimeCut = createdTime;
                // Splits on spaces: part 0 goes to tvServiceSerialNumber, and the first five
                // characters of part 1 go to tvServiceTime. The value therefore needs a space
                // followed by at least five characters. Example: a second part of 14:30:00 is
                // shown as 14:30.
                String[] strTemp = createdTimeCut.split(" ");
                // 日期部分
                String acceptTimeDate = strTemp[0];
                if (!TextUtils.isEmpty(acceptTimeDate)) {
                    holder.tvServiceSerialNumber.setText(acceptTimeDate);
                } else {
                    holder.tvServiceSerialNumber.setText("");
                }

                // 时间部分的前五位，即时:分
                String acceptHourRes = strTemp[1].substring(0, 5);
                if (!TextUtils.isEmpty(acceptHourRes)) {
                    holder.tvServiceTime.setText(acceptHourRes);
                } else {
                    holder.tvServiceTime.setText("");
                }
            }

            prescriptionInfo.getDescr();
            int itemNum = prescriptionInfo.getItemNum();
            Integer status = prescriptionInfo.getStatus();

            // Example: an itemNum of 3 shows as 3 followed by the fixed suffix.
            holder.tvServiceCount.setText(itemNum + "个服务项");
            // Visibility is reset before the status check because holders are reused across rows.
            // Status 0 shows the disabled icon, status 1 shows the normal icon, and any other
            // value hides the view.
            holder.ivUseState.setVisibility(View.VISIBLE);
            if (status == 0) {
                // 0为无效
                holder.ivUseState.setImageResource(R.mipmap.ic_use_disable);
            } else if (status == 1) {
                // 1为有效
                holder.ivUseState.setImageResource(R.mipmap.ic_use_normal);
            } else {
                holder.ivUseState.setVisibility(View.GONE);
            }

            // 实现点击监听事件
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(position);
                    }
                });
            }
        }

        /**
         * Set through setOnItemClickListener; while it is null, rows get no click handler.
         */
        private OnItemClickListener mOnItemClickListener = null;

        //define interface
        public static interface OnItemClickListener {
            /**
             * Receives the adapter position of the clicked row.
             */
            void onItemClick(int position);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

    }
}
