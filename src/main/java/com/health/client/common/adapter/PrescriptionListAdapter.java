/*
 * Shows a list of prescription items as rows, each with its name, its category and regimen, its
 * duration, and up to three nested two-column grids for device, therapy and sport parameters. Each
 * bind looks up the item's period in RehabItemDosageRangeDao to pick a dosage abbreviation. It
 * also pairs every rehab parameter with the prescription parameter of the same id inside a
 * ServiceParamItemBean. Device and therapy matches are tagged in place with setType, which changes
 * the caller's PrescriptionItemParam objects. Taps on the edit and expand icons go to
 * OnItemClickListener with the position read at tap time. setLists and remove work directly on the
 * caller's list.
 */
package com.health.client.common.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.archive.DataBean;
import com.health.client.common.engine.dao.RehabItemDosageRangeDao;
import com.health.client.common.item.DeviceParamItem;
import com.health.client.common.item.ServiceParamItemBean;
import com.health.client.common.item.SportParamItem;
import com.health.client.common.item.TherapyParamItem;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemInfo;
import com.jalvofen.health.core.domain.prescription.PrescriptionItemParam;
import com.jalvofen.health.core.domain.rehab.RehabDeviceInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemDosageRange;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.rehab.RehabSportInfo;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionListAdapter extends RecyclerView.Adapter<PrescriptionListAdapter.ViewHolder> {

    private OnScrollListener mOnScrollListener;

    public void setShow(boolean flag) {
        isShow = flag;
        notifyDataSetChanged();
    }

    /**
     * Every pos passed to these callbacks is the row's position when it was clicked.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemEditParamClick(View view, int pos);

        void onItemDeleteServiceClick(View view, int pos);

        /**
         * content is the row's llParamContent, the block holding the parameter grids, so the
         * listener can show or hide it for that row.
         */
        void onItemExpendViewClick(View view, LinearLayout content, int pos);

        void onItemSelectServiceDurationClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener;
    /**
     * Starts as an empty ArrayList. setLists may replace it with null, and getItemCount then
     * reports 0 rows.
     */
    private List<PrescriptionItemInfo> lists;
    private Context context;
    private boolean isOpen;


    public interface ItemClickListener {
        void onExpandChildren(DataBean dataBean);

        void onHideChildren(DataBean dataBean);
    }

    private int opened = -1;
    private boolean isShow = true;

    public PrescriptionListAdapter(Context context) {
        this.context = context;
        this.lists = new ArrayList<PrescriptionItemInfo>();
    }

    /**
     * 设置数据集合
     */
    public void setLists(List<PrescriptionItemInfo> lists) {
        // Keeps the caller's list by reference. Later changes the caller makes to it show up only
        // after a notify call such as this one.
        this.lists = lists;
        notifyDataSetChanged();
    }

    @Override
    public PrescriptionListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_prescription_show_list, parent, false);

        return new PrescriptionListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PrescriptionListAdapter.ViewHolder holder, final int position) {
        // The position must be below getItemCount, so lists must not have shrunk without a
        // matching notify.
        PrescriptionItemInfo prescriptionItemInfo = lists.get(position);
        holder.bindView(position, prescriptionItemInfo);
    }

    @Override
    public int getItemCount() {
        return lists == null ? 0 : lists.size();
    }

    /**
     * Removes from the same list the caller handed in. The position must lie within 0..size-1 or
     * List.remove throws. Only the removed row is notified; the rows' click handlers read the
     * position at click time, so rows after it report their new place without being bound again.
     */
    public void remove(int position) {
        lists.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Each row holds three nested RecyclerViews. bindView gives them a new adapter and layout
     * manager on every bind, so nothing from a previous item carries over in them.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvServiceName;
        TextView tvServiceCategorySub;
        TextView tvServiceDurationMin;

        private ImageView ivEditParam;
        ImageView ivEditDeviceParam;
        private ImageView ivExpend;
        private int vId;
        private RecyclerView rvDeviceParamList;
        private RecyclerView rvTherapyParamList;
        private RecyclerView rvSportParamList;
        ImageView ivEditTherapyParam;

        LinearLayout llParamContent;

        LinearLayout llDeviceParamContent;

        LinearLayout llTherapyParamContent;

        LinearLayout llSportParamContent;

        public ViewHolder(View itemView) {
            super(itemView);
            tvServiceName = (TextView) itemView.findViewById(R.id.tv_service_name);
            tvServiceCategorySub = (TextView) itemView.findViewById(R.id.tv_service_category_sub);
            tvServiceDurationMin = (TextView) itemView.findViewById(R.id.tv_service_duration_min);
            ivEditParam = (ImageView) itemView.findViewById(R.id.iv_edit_param);
            // The holder itself is the first click handler. bindView replaces it with a forwarding
            // handler whenever an OnItemClickListener is set.
            ivEditParam.setOnClickListener(this);
            ivExpend = (ImageView) itemView.findViewById(R.id.iv_expend);

            llParamContent = (LinearLayout) itemView.findViewById(R.id.ll_param_content);

            llTherapyParamContent = (LinearLayout) itemView.findViewById(R.id.ll_therapy_param_content);
            llDeviceParamContent = (LinearLayout) itemView.findViewById(R.id.ll_device_param_content);
            llSportParamContent = (LinearLayout) itemView.findViewById(R.id.ll_sport_param_content);

            rvTherapyParamList = (RecyclerView) itemView.findViewById(R.id.rv_therapy_param_list);
            rvDeviceParamList = (RecyclerView) itemView.findViewById(R.id.rv_device_param_list);
            rvSportParamList = (RecyclerView) itemView.findViewById(R.id.rv_sport_param_list);
        }

        /**
         * Fills every view from prescriptionItemInfo. Each section's visibility is reset first, so
         * a recycled row does not keep sections from the item it showed before. pos is not used
         * for the click callbacks, which read the layout position when the tap happens.
         */
        void bindView(final int pos, PrescriptionItemInfo prescriptionItemInfo) {
            String name = "";
            String categoryName = "";
            String regimenName = "";
            Integer serviceDuration = 0;

            Integer period = prescriptionItemInfo.getPeriod();
            name = prescriptionItemInfo.getName();
            categoryName = prescriptionItemInfo.getCategoryName();
            regimenName = prescriptionItemInfo.getRegimenName();
            serviceDuration = prescriptionItemInfo.getServiceDuration();

            // An empty or null name clears the text instead of leaving the recycled row's old
            // name.
            if (!TextUtils.isEmpty(name)) {
                tvServiceName.setText(name);
            } else {
                tvServiceName.setText("");
            }

            // The separator is added only when a regimen exists, so a category "A" with regimen
            // "B" shows "A / B", and with no regimen just "A".
            if (!TextUtils.isEmpty(regimenName)) {
                regimenName = " / " + regimenName;
            } else {
                regimenName = "";
            }


            String kind = "";
            // Queried on every bind. The abbreviation of the first range whose numeric id equals
            // period becomes kind. With a null period or no ranges, kind stays "".
            List<RehabItemDosageRange> rehabItemDosageRangeList = RehabItemDosageRangeDao.getInstance().queryList();
            if (period != null && rehabItemDosageRangeList != null && rehabItemDosageRangeList.size() > 0) {
                for (int i = 0; i < rehabItemDosageRangeList.size(); i++) {
                    RehabItemDosageRange rehabItemDosageRange = rehabItemDosageRangeList.get(i);
                    String id = rehabItemDosageRange.getId();
                    // period is unboxed to compare with the parsed id. Integer.parseInt throws
                    // NumberFormatException for an id that is not a decimal integer.
                    if (period == Integer.parseInt(id)) {
                        kind = rehabItemDosageRange.getAbbr();
                        break;
                    }
                }
            }


            // The regimen is shown only together with a non-empty category. A regimen alone yields
            // empty text.
            if (!TextUtils.isEmpty(categoryName)) {
                tvServiceCategorySub.setText(categoryName + regimenName);
            } else {
                tvServiceCategorySub.setText("");
            }

            if (serviceDuration != null) {
                // A duration of 30 with abbreviation "X" renders as "30min  X", with two spaces.
                // When no range matched, it renders as "30min  ".
                tvServiceDurationMin.setText(serviceDuration + "min " + " " + kind);
            } else {
                tvServiceDurationMin.setText("0 min");
            }

            List<RehabDeviceInfo> deviceList = prescriptionItemInfo.getDeviceList();
            List<RehabItemParam> paramList = prescriptionItemInfo.getParamList();
            List<RehabSportInfo> sportList = prescriptionItemInfo.getSportList();
            List<PrescriptionItemParam> prescriptionItemParamList = prescriptionItemInfo.getPrescriptionItemParamList();

            //设备项目
            llDeviceParamContent.setVisibility(View.GONE);
            // The device section was hidden just above and becomes visible only if at least one
            // device entry is non-null. A list of only nulls keeps it hidden and still sets an
            // empty grid.
            if (deviceList != null && deviceList.size() > 0) {
                // A flat list mixing two kinds of entry: type 0 is a device-name header and type 1
                // is one of that device's parameters. The span lookup below depends on these type
                // values.
                final List<DeviceParamItem> deviceParamNameList = new ArrayList<>();
                for (int i = 0; i < deviceList.size(); i++) {
                    RehabDeviceInfo rehabDeviceInfo = deviceList.get(i);
                    if (rehabDeviceInfo != null) {
                        llDeviceParamContent.setVisibility(View.VISIBLE);
                        String deviceName = rehabDeviceInfo.getName();
                        deviceParamNameList.add(new DeviceParamItem("设备名称: " + deviceName, 0));
                        List<RehabItemParam> rehabDeviceParamList = rehabDeviceInfo.getParamList();
                        // Each non-null device must return a non-null parameter list, or this loop
                        // throws.
                        for (int j = 0; j < rehabDeviceParamList.size(); j++) {
                            ServiceParamItemBean serviceParamItemBean = new ServiceParamItemBean();
                            RehabItemParam rehabItemParam = rehabDeviceParamList.get(j);
                            if (prescriptionItemParamList != null) {
                                for (int k = 0; k < prescriptionItemParamList.size(); k++) {
                                    PrescriptionItemParam prescriptionItemParam = prescriptionItemParamList.get(k);
                                    String id = rehabItemParam.getId();
                                    Integer paramId = prescriptionItemParam.getParamId();
                                    // paramId is unboxed here, so a null paramId throws
                                    // NullPointerException. The first prescription parameter with
                                    // a matching id wins. A rehab parameter with no match leaves
                                    // bean.prescriptionItemParam null.
                                    if (Integer.parseInt(id) == paramId) {
                                        // Changes the shared PrescriptionItemParam object in the
                                        // item's own list, tagging it 2 for a device match. The
                                        // therapy loop tags its matches 1, and the sport loop
                                        // leaves the type unchanged.
                                        prescriptionItemParam.setType(2);
                                        serviceParamItemBean.prescriptionItemParam = prescriptionItemParam;
                                        break;
                                    }
                                }
                            }
                            serviceParamItemBean.rehabItemParam = rehabItemParam;

                            deviceParamNameList.add(new DeviceParamItem(serviceParamItemBean, 1));

                        }

                    }

                }

                DeviceParamAdapter deviceParamAdapter = new DeviceParamAdapter(context, deviceParamNameList);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                // Headers take both columns and parameters take one. A device with three
                // parameters lays out as a full-width header row, then a row of two, then a row of
                // one.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int type = deviceParamNameList.get(position).type;
                        if (type == 0) {
                            return 2;
                        } else {
                            return 1;
                        }
                    }
                });
                rvDeviceParamList.setLayoutManager(gridLayoutManager);
                rvDeviceParamList.setAdapter(deviceParamAdapter);

            }


            //治疗参数
            llTherapyParamContent.setVisibility(View.GONE);
            // Same reset-then-show rule as the device section. Therapy items have no headers, so
            // the grid uses the default span of 1 and fills two per row.
            if (paramList != null && paramList.size() > 0) {
                List<TherapyParamItem> therapyParamList = new ArrayList<>();
                for (int i = 0; i < paramList.size(); i++) {
                    RehabItemParam rehabItemParam = paramList.get(i);
                    if (rehabItemParam != null) {
                        llTherapyParamContent.setVisibility(View.VISIBLE);
                        ServiceParamItemBean bean = new ServiceParamItemBean();
                        if (prescriptionItemParamList != null) {
                            for (int k = 0; k < prescriptionItemParamList.size(); k++) {
                                PrescriptionItemParam prescriptionItemParam = prescriptionItemParamList.get(k);
                                String id = rehabItemParam.getId();
                                Integer paramId = prescriptionItemParam.getParamId();
                                if (Integer.parseInt(id) == paramId) {
                                    prescriptionItemParam.setType(1);
                                    bean.prescriptionItemParam = prescriptionItemParam;
                                    break;
                                }
                            }

                        }
                        bean.rehabItemParam = rehabItemParam;
                        // Every therapy entry is built with type 0, and any non-null parameter is
                        // added whether or not it matched a prescription parameter.
                        therapyParamList.add(new TherapyParamItem(bean, 0));
                    }
                }

                TherapyParamAdapter therapyParamAdapter = new TherapyParamAdapter(context, R.layout.item_simple_param, therapyParamList);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                rvTherapyParamList.setLayoutManager(gridLayoutManager);
                rvTherapyParamList.setAdapter(therapyParamAdapter);


            }

            //运动方案
            if (sportList != null && sportList.size() > 0) {
                // Unlike the other two sections, this one becomes visible as soon as the list is
                // non-empty, even if every sport entry is null.
                llSportParamContent.setVisibility(View.VISIBLE);
                List<SportParamItem> sportParamNameList = new ArrayList<>();
                for (int i = 0; i < sportList.size(); i++) {
                    RehabSportInfo rehabSportInfo = sportList.get(i);
                    if (rehabSportInfo != null) {
                        List<RehabItemParam> rehabSportParamList = rehabSportInfo.getParamList();
                        // Each non-null sport must supply a non-null parameter list. Parameters of
                        // all sports are merged into one grid with no per-sport header.
                        for (int j = 0; j < rehabSportParamList.size(); j++) {
                            RehabItemParam rehabItemParam = rehabSportParamList.get(j);
                            ServiceParamItemBean bean = new ServiceParamItemBean();
                            if (prescriptionItemParamList != null) {
                                for (int k = 0; k < prescriptionItemParamList.size(); k++) {
                                    PrescriptionItemParam prescriptionItemParam = prescriptionItemParamList.get(k);
                                    String id = rehabItemParam.getId();
                                    Integer paramId = prescriptionItemParam.getParamId();
                                    // Same id match as the device and therapy loops, but the
                                    // matched parameter's type is not changed here.
                                    if (Integer.parseInt(id) == paramId) {
                                        bean.prescriptionItemParam = prescriptionItemParam;
                                        break;
                                    }
                                }
                            }
                            bean.rehabItemParam = rehabItemParam;
                            sportParamNameList.add(new SportParamItem(bean, 1));
                        }

                    }

                }

                SportParamAdapter sportParamAdapter = new SportParamAdapter(context, R.layout.item_simple_param, sportParamNameList);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                rvSportParamList.setLayoutManager(gridLayoutManager);
                rvSportParamList.setAdapter(sportParamAdapter);
            } else {
                llSportParamContent.setVisibility(View.GONE);
            }


            // The forwarding handlers are installed only if a listener exists at bind time. Rows
            // bound before setOnItemClickListener keep their earlier handlers until they are bound
            // again.
            if (onItemClickListener != null) {
                ivEditParam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens, not captured at bind time.
                        onItemClickListener.onItemEditParamClick(v, ViewHolder.this.getLayoutPosition());
                    }
                });
            }

            if (onItemClickListener != null) {
                ivExpend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's parameter container goes with the position, so the listener
                        // can expand or collapse this row's parameters directly.
                        onItemClickListener.onItemExpendViewClick(v, llParamContent, ViewHolder.this.getLayoutPosition());
                    }
                });
            }

            if (onItemClickListener != null) {
                tvServiceDurationMin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }


        @Override
        public void onClick(View v) {
            getAdapterPosition();
        }
    }

    public interface OnScrollListener {
        void scrollTo(int pos);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    /**
     * The listener is read during bind, so set it before the list is shown or call
     * notifyDataSetChanged afterwards.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
