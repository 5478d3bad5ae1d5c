/*
 * Binds a list of prescription items to editable RecyclerView rows. Each row shows the item's
 * name, its category with regimen, and its service duration followed by the abbreviation of the
 * dosage range whose id equals the item's period. For device, therapy and sport parameters it
 * pairs each rehab parameter with the prescription parameter of the same id and shows the pairs in
 * a nested two-column grid with its own adapter. When a listener is set, clicks on a row's delete,
 * edit, expand and duration views are forwarded to an OnEditItemClickListener with the row
 * position read at click time. remove deletes one entry and notifies only that row.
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

public class PrescriptionEditAdapter extends RecyclerView.Adapter<PrescriptionEditAdapter.EditViewHolder> {
    /**
     * Used to inflate row layouts and to build each nested grid's adapter and layout manager.
     */
    private Context context;
    /**
     * Holds the list passed to setLists itself, not a copy, so remove also shrinks the caller's
     * list. It must never be null, because getItemCount calls size on it.
     */
    private List<PrescriptionItemInfo> lists;

    private int opened = -1;
    private OnEditItemClickListener onEditItemClickListener;

    private boolean isOpen;
    private boolean isShow = true;

    public PrescriptionEditAdapter(Context context) {
        this.context = context;
        this.lists = new ArrayList<>();
    }

    public void setShow(boolean b) {
        isShow = b;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference and rebinds every row. The list must be mutable if remove will
     * be called on it.
     */
    public void setLists(List<PrescriptionItemInfo> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }
    @Override
    public EditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored. attachToRoot is false because
        // the RecyclerView adds the view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_prescription_show_edit,parent,false);
        return new EditViewHolder(v);
    }

    @Override
    public void onBindViewHolder(EditViewHolder holder, int position) {
        // All view setup is delegated to the holder, which rebuilds the whole row, nested grids
        // included, on every bind.
        holder.bindView(position,lists.get(position));
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Only the removed row is notified. The row's click handlers read the position at click time,
     * so rows after it report their new place without being bound again.
     */
    public void remove(int position) {
        // List.remove(int) throws IndexOutOfBoundsException when position is outside 0..size-1,
        // and it does so before any notification is sent.
        lists.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Holds one row's views. bindView has to rewrite their text and visibility each time, because
     * a recycled holder still shows whatever the row it displayed last left behind.
     */
    class EditViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView ivEditDeviceParam;
        private ImageView ivEditParam;
        private ImageView ivExpend;
        ImageView ivDeleteService;
        TextView tvServiceName;
        TextView tvServiceCategorySub;
        TextView tvServiceDurationMin;
        private View viewPlaceholderParamTitle;
        LinearLayout llParamContent;
        LinearLayout llTherapyParamContent;
        LinearLayout llDeviceParamContent;
        LinearLayout llSportParamContent;
        private RecyclerView rvTherapyParamList;
        private RecyclerView rvDeviceParamList;
        private RecyclerView rvSportParamList;
        private int vId;

        public EditViewHolder(View view) {
            super(view);
            ivDeleteService = (ImageView) view.findViewById(R.id.iv_delete_service);
            tvServiceName = (TextView) view.findViewById(R.id.tv_service_name);
            tvServiceCategorySub = (TextView) view.findViewById(R.id.tv_service_category_sub);
            tvServiceDurationMin = (TextView) view.findViewById(R.id.tv_edit_service_duration_min);
            viewPlaceholderParamTitle = view.findViewById(R.id.view_placeholder_param_title);
            ivEditParam = (ImageView) view.findViewById(R.id.iv_edit_param_icon);
            // This listener is replaced in bindView whenever an OnEditItemClickListener is set at
            // bind time.
            ivEditParam.setOnClickListener(this);
            ivExpend = (ImageView) view.findViewById(R.id.iv_expend_icon);
            llParamContent = (LinearLayout) view.findViewById(R.id.ll_param_content);
            llTherapyParamContent = (LinearLayout) view.findViewById(R.id.ll_therapy_param_content);
            llDeviceParamContent = (LinearLayout) view.findViewById(R.id.ll_device_param_content);
            llSportParamContent = (LinearLayout) view.findViewById(R.id.ll_sport_param_content);
            rvTherapyParamList = (RecyclerView) view.findViewById(R.id.rv_therapy_param_list);
            rvDeviceParamList = (RecyclerView) view.findViewById(R.id.rv_device_param_list);
            rvSportParamList = (RecyclerView) view.findViewById(R.id.rv_sport_param_list);

        }

        /**
         * Fills the row in order: header texts, then the duration with its dosage abbreviation,
         * then the three parameter grids, then the click handlers. pos is not used by the
         * handlers; they read the position when clicked.
         */
        void bindView(final int pos, final PrescriptionItemInfo itemInfo) {
            String name = itemInfo.getName();
            String categoryName = itemInfo.getCategoryName();
            String regimenName = itemInfo.getRegimenName();
            Integer serviceDuration = itemInfo.getServiceDuration();
            Integer period  = itemInfo.getPeriod();

            // Empty or null names are written as empty text, so a recycled row never keeps the
            // previous item's name.
            if (!TextUtils.isEmpty(name)) {
                tvServiceName.setText(name);
            } else {
                tvServiceName.setText("");
            }

            String suffix = "";
            if (!TextUtils.isEmpty(regimenName)) {
                suffix = " / " + regimenName;
            }

            // The regimen is shown only after a category. Category A with regimen B gives "A / B",
            // while a missing category clears the line even when a regimen exists.
            if (!TextUtils.isEmpty(categoryName)) {
                tvServiceCategorySub.setText(categoryName + suffix);
            } else {
                tvServiceCategorySub.setText("");
            }
            // The dosage ranges are read from the DAO on every bind rather than cached in the
            // adapter.
            List<RehabItemDosageRange> rehabItemDosageRanges = RehabItemDosageRangeDao.getInstance().queryList();
            String abbr = "";
            // Without a period, or with no stored ranges, abbr stays empty.
            if(period != null && rehabItemDosageRanges!=null && rehabItemDosageRanges.size()>0){
                for(int i=0;i<rehabItemDosageRanges.size();i++){
                    RehabItemDosageRange dosageRange = rehabItemDosageRanges.get(i);
                    String id = dosageRange.getId();
                    // The loop has no break, so if several ranges share the period's id, the last
                    // one's abbreviation wins. Integer.parseInt throws NumberFormatException for a
                    // non-numeric id, and period is unboxed so the comparison is numeric. Example:
                    // period 3 with ranges whose ids are "1" and "3" takes the abbreviation of the
                    // second.
                    if(period==Integer.parseInt(id)){
                        abbr =  dosageRange.getAbbr();
                    }
                }
            }

            if(serviceDuration!=null){
                // Duration 30 with abbreviation X gives "30min  X", with two spaces. With no
                // matching range, the text ends in two trailing spaces.
                tvServiceDurationMin.setText(serviceDuration+"min "+" "+abbr);
            }else{
                tvServiceDurationMin.setText("0 min");
            }

            List<RehabDeviceInfo> deviceList = itemInfo.getDeviceList();//设备项
            List<RehabItemParam> rehabItemParams = itemInfo.getParamList();//理疗参数
            List<RehabSportInfo> sportList = itemInfo.getSportList();//运动项
            List<PrescriptionItemParam> prescriptionItemParamList = itemInfo.getPrescriptionItemParamList();

            // Hidden first so a recycled row does not show the previous item's devices. It becomes
            // visible only once a non-null device is found.
            llDeviceParamContent.setVisibility(View.GONE);
            if (deviceList != null && deviceList.size() > 0) {
                // Final because the span lookup below reads it later, when the grid lays out.
                final List<DeviceParamItem> deviceParamNameList = new ArrayList<>();
                for (int i = 0; i < deviceList.size(); i++) {
                    RehabDeviceInfo rehabDeviceInfo = deviceList.get(i);
                    if (rehabDeviceInfo != null) {
                        llDeviceParamContent.setVisibility(View.VISIBLE);
                        String deviceName = rehabDeviceInfo.getName();
                        // type 0: device title row
                        deviceParamNameList.add(new DeviceParamItem("设备名称: "+deviceName, 0));

                        List<RehabItemParam> deviceParamList = rehabDeviceInfo.getParamList();
                        // Each device's own paramList is iterated without a null check, so every
                        // non-null device must carry a non-null list.
                        for (int j = 0; j < deviceParamList.size(); j++) {
                            ServiceParamItemBean bean = new ServiceParamItemBean();
                            RehabItemParam deviceRehabItemParam = deviceParamList.get(j);

                            if (prescriptionItemParamList != null) {
                                for (int a = 0; a < prescriptionItemParamList.size(); a++) {
                                    PrescriptionItemParam prescriptionItemParam = prescriptionItemParamList.get(a);
                                    String id = deviceRehabItemParam.getId();
                                    // Only the matched entry is marked type 2. The therapy loop
                                    // below marks its matched entries as type 1.
                                    Integer paramId = prescriptionItemParam.getParamId();
                                    // setType writes to the object held by itemInfo. The therapy
                                    // loop runs later, so an entry matched by both loops ends as
                                    // type 1. A device param with no match keeps a null
                                    // prescriptionItemParam in its bean.
                                    if (Integer.parseInt(id) == paramId) {
                                        prescriptionItemParam.setType(2);
                                        bean.prescriptionItemParam = prescriptionItemParam;
                                        break;
                                    }
                                }
                            }

                            bean.rehabItemParam = deviceRehabItemParam;
                            // type 1: device param row
                            deviceParamNameList.add(new DeviceParamItem(bean, 1));
                        }
                    }
                }

                // A fresh adapter and layout manager are built on every bind, replacing whatever
                // the recycled row held.
                DeviceParamAdapter adapter = new DeviceParamAdapter(context, deviceParamNameList);
                // Two columns: title rows take both spans and each param takes one. Example: a
                // device with three params lays out as the title, then params one and two side by
                // side, then param three alone.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // title rows span the full width
                        if(deviceParamNameList.get(position).type == 0) {
                            return 2;
                        }
                        return 1;
                    }
                });
                rvDeviceParamList.setLayoutManager(gridLayoutManager);

                rvDeviceParamList.setAdapter(adapter);
            }

            // Reset in the same way as the device block. Null entries are skipped and do not make
            // the block visible.
            llTherapyParamContent.setVisibility(View.GONE);
            if (rehabItemParams != null && rehabItemParams.size() > 0) {
                List<TherapyParamItem> therapyParamNameList = new ArrayList<>();
                for (int i = 0; i < rehabItemParams.size(); i++) {
                    RehabItemParam rehabItemParam = rehabItemParams.get(i);
                    if (rehabItemParam != null) {
                        llTherapyParamContent.setVisibility(View.VISIBLE);
                        ServiceParamItemBean bean = new ServiceParamItemBean();


                            if (prescriptionItemParamList != null) {
                                for (int b = 0; b < prescriptionItemParamList.size(); b++) {
                                    PrescriptionItemParam prescriptionItemParam = prescriptionItemParamList.get(b);
                                    String id = rehabItemParam.getId();
                                    Integer paramId = prescriptionItemParam.getParamId();
                                    // Unlike the device loop, this marks the matched entry as type 1. Its
                                    // matching rules are the same: the first match wins, and
                                    // paramId must not be null.
                                    if (Integer.parseInt(id) == paramId) {
                                        prescriptionItemParam.setType(1);
                                        bean.prescriptionItemParam = prescriptionItemParam;
                                        break;
                                    }
                                }
                            }


                        bean.rehabItemParam = rehabItemParam;
                        // Every therapy row has type 0, so this grid has no title rows and no span
                        // lookup, and each cell takes one column.
                        therapyParamNameList.add(new TherapyParamItem(bean, 0));
                    }
                }

                TherapyParamAdapter adapter = new TherapyParamAdapter(context, R.layout.item_simple_param, therapyParamNameList);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                rvTherapyParamList.setLayoutManager(gridLayoutManager);

                rvTherapyParamList.setAdapter(adapter);

            }

            // Unlike the other two blocks, the sport block is shown as soon as the list is
            // non-empty, even if every entry is null and the grid stays empty.
            if(sportList != null && sportList.size()>0){
                llSportParamContent.setVisibility(View.VISIBLE);
                final List<SportParamItem> sportParamItems = new ArrayList<>();
                for(int i = 0;i<sportList.size();i++){
                    RehabSportInfo rehabSportInfo = sportList.get(i);

                    if(rehabSportInfo!=null){
                        List<RehabItemParam> paramList = rehabSportInfo.getParamList();
                            // Each non-null sport must carry a non-null paramList, since it is
                            // iterated without a check.
                            for(int j = 0;j<paramList.size();j++){
                                RehabItemParam rehabItemParam = paramList.get(j);
                                ServiceParamItemBean bean = new ServiceParamItemBean();
                                if(prescriptionItemParamList != null){
                                    for(int k = 0;k<prescriptionItemParamList.size();k++){
                                        PrescriptionItemParam prescriptionItemParam= prescriptionItemParamList.get(k);
                                        String id = rehabItemParam.getId();
                                        Integer paramId = prescriptionItemParam.getParamId();
                                        // Same matching as the device and therapy loops: the first
                                        // entry with an equal number wins and a null paramId
                                        // cannot be unboxed. Here, though, the matched entry's
                                        // type is left unchanged.
                                        if(Integer.parseInt(id)==(paramId)){
                                            bean.prescriptionItemParam = prescriptionItemParam;
                                            break;
                                        }
                                    }
                                }
                                bean.rehabItemParam = rehabItemParam;
                                // All sport params share type 1 and, with no span lookup, fill one
                                // column each.
                                sportParamItems.add(new SportParamItem(bean,1));
                            }

                    }
                }


                SportParamAdapter adapter = new SportParamAdapter(context, R.layout.item_simple_param, sportParamItems);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                rvSportParamList.setLayoutManager(gridLayoutManager);

                rvSportParamList.setAdapter(adapter);
            }else{
                llSportParamContent.setVisibility(View.GONE);
            }

            // Handlers are attached only if a listener is set at bind time. If none is set, a
            // recycled row keeps the handlers from its previous bind, and those call whatever
            // listener is current when clicked.
            if (onEditItemClickListener != null) {
                ivDeleteService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int layoutPosition = EditViewHolder.this.getLayoutPosition();

                        onEditItemClickListener.onItemDeleteServiceClick(v, layoutPosition);
                    }
                });
            }
            if (onEditItemClickListener != null) {
                ivEditParam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The position is read when the click happens, not captured at bind time.
                        onEditItemClickListener.onItemEditParamClick(v, EditViewHolder.this.getLayoutPosition());
                    }
                });
            }

            if (onEditItemClickListener != null) {
                ivExpend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The edit icon and the parameter container are passed along with the
                        // position, so the listener can change this row's views directly without
                        // looking up the holder.
                        onEditItemClickListener.onItemExpendViewClick(v, ivEditParam, llParamContent, EditViewHolder.this.getLayoutPosition());
                    }
                });
            }

            if (onEditItemClickListener != null) {
                tvServiceDurationMin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onEditItemClickListener != null) {
                            onEditItemClickListener.onItemSelectServiceDurationClick(v, EditViewHolder.this.getLayoutPosition());
                        }
                    }
                });
            }

        }



        @Override
        public void onClick(View v) {

            getAdapterPosition();
        }
    }


    public void setOnScrollListener(OnScrollListener mOnScrollListener) {
        this.mOnScrollListener = mOnScrollListener;
    }

    public interface OnScrollListener {
        void scrollTo(int position);
    }

    private OnScrollListener mOnScrollListener;



    public interface ItemClickListener {
        void onHideChildren(DataBean data);

        void onExpandChildren(DataBean data);
    }

    /**
     * Callbacks for a row's controls. Each position passed from this adapter is the holder's
     * layout position at the moment of the click.
     */
    public interface OnEditItemClickListener {
        void onItemDeleteServiceClick(View view, int position);

        void onItemEditParamClick(View view, int position);

        void onItemExpendViewClick(View view, ImageView ivEditParam, LinearLayout llParamContent, int position);

        void onItemClick(View view, int position);

        void onItemSelectServiceDurationClick(View view, int position);
    }

    /**
     * Handlers read this field when clicked, so swapping one listener for another takes effect at
     * once. Rows bound while it was null get no handlers until they are bound again.
     */
    public void setOnEditItemClickListener(OnEditItemClickListener onEditItemClickListener) {
        this.onEditItemClickListener = onEditItemClickListener;
    }

}
