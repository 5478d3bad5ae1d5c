/*
 * Shows a read-only list of RehabPlanItem rows, each filled from its TaskItemInfo. A row shows the
 * service name, the category with an optional regimen suffix, the duration in minutes, and two
 * nested two-column grids for device and therapy parameters. Each rehab parameter is paired with
 * the first task parameter whose paramId equals its numeric id, and that task parameter is tagged
 * type 2 for a device or 1 for therapy. Of the row's views, only the expand icon forwards clicks,
 * and only when an OnItemClickListener was set before the row was bound.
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
import com.health.client.common.item.DeviceParamItem;
import com.health.client.common.item.RehabPlanItem;
import com.health.client.common.item.ServiceParamItemBean;
import com.health.client.common.item.TherapyParamItem;
import com.health.client.common.view.WorkItemView;
import com.jalvofen.health.core.domain.appoint.AppointInfo;
import com.jalvofen.health.core.domain.rehab.RehabDeviceInfo;
import com.jalvofen.health.core.domain.rehab.RehabItemParam;
import com.jalvofen.health.core.domain.task.TaskItemInfo;
import com.jalvofen.health.core.domain.task.TaskItemParam;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   :  任务的详细信息列表
 */

public class TaskDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private String actualStartTime;
    private String bookStartTime;
    private String actualEndTime;
    /**
     * Starts at -1 and changes only through setPosition.
     */
    private int opened = -1;
    private Context context;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private List<RehabPlanItem> list;
    private final LayoutInflater mLayoutInflater;
    private String strExpectStart = "预期开始：";
    private String strExpectDuration = "预期时长：";
    private String serviceName = null;
    private String serviceSite = null;
    /**
     * Read inside bindView, so only rows bound after this is set get an expand click handler.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * Holds the caller's list reference; the adapter has no method to replace it afterwards.
     */
    public TaskDetailAdapter(Context context, List<RehabPlanItem> list) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener i) {
        this.mOnItemClickListener = i;
    }

    public interface OnRecyclerViewItemClickListener {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All view types inflate item_task_show_list, so the type from getItemViewType does not
        // change the layout.
        return new WorkItemViewHolder(mLayoutInflater.inflate(R.layout.item_task_show_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder creates only WorkItemViewHolder instances.
        WorkItemViewHolder workItemViewHolder = (WorkItemViewHolder) holder;
        RehabPlanItem rehabPlanItem = list.get(position);
        AppointInfo appointInfo = rehabPlanItem.appointInfo;
        // Only taskItemInfo is used. The position is the one at bind time, and it is captured for
        // the expand callback.
        workItemViewHolder.bindView(position, rehabPlanItem.taskItemInfo);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder and getItemViewType, which index
        // the list directly, are not called.
        return list == null ? 0 : list.size();
    }


    @Override
    public int getItemViewType(int position) {
        return list.get(position).type;
    }

    class WorkItemViewHolder extends RecyclerView.ViewHolder {
        WorkItemView mWorkItemView;
        private TextView tvServiceName;
        private TextView tvServiceCategorySub;
        private TextView tvServiceDurationMin;
        private ImageView ivExpend;
        private LinearLayout llParamContent;
        private LinearLayout llTherapyParamContent;
        private RecyclerView rvTherapyParamList;
        private LinearLayout llDeviceParamContent;
        private LinearLayout llSportParamContent;
        private RecyclerView rvDeviceParamList;
        private RecyclerView rvSportParamList;

        /**
         * Looks up the row's child views once; the holder does not look up a delete, edit or
         * duration click target.
         */
        WorkItemViewHolder(View itemView) {
            super(itemView);
            tvServiceName = itemView.findViewById(R.id.tv_service_name);
            tvServiceCategorySub = itemView.findViewById(R.id.tv_service_category_sub);
            tvServiceDurationMin = itemView.findViewById(R.id.tv_service_duration_min);
            ivExpend = itemView.findViewById(R.id.iv_expend);

            llParamContent = itemView.findViewById(R.id.ll_param_content);
            llTherapyParamContent = itemView.findViewById(R.id.ll_therapy_param_content);
            llDeviceParamContent = itemView.findViewById(R.id.ll_device_param_content);
            llSportParamContent = itemView.findViewById(R.id.ll_sport_param_content);

            rvTherapyParamList = itemView.findViewById(R.id.rv_therapy_param_list);
            rvDeviceParamList = itemView.findViewById(R.id.rv_device_param_list);
            rvSportParamList = itemView.findViewById(R.id.rv_sport_param_list);
        }

        /**
         * Each text view is set on every path, so recycled rows never show a previous task's text.
         * The nested grids get new adapters on every bind.
         */
        void bindView(final int position, TaskItemInfo taskItemInfo) {
            String serviceName = taskItemInfo.getName();
            String serviceCategory = taskItemInfo.getCategoryName();
            String serviceRegimen = taskItemInfo.getRegimenName();
            Integer serviceTime = taskItemInfo.getServiceDuration();


            // Unlike the duration "0min" shown elsewhere, a null duration leaves the text empty
            // here; 45 shows "45min".
            if(null != serviceTime){
                tvServiceDurationMin.setText(serviceTime+"min");
            }else{
                tvServiceDurationMin.setText("");
            }

            if (!TextUtils.isEmpty(serviceName)) {  //服务名
                tvServiceName.setText(serviceName);
            } else {
                tvServiceName.setText("");
            }

            // Category "A" with regimen "B" shows "A / B". A missing category blanks the line even
            // when a regimen exists.
            String regimen = "";
            if (!TextUtils.isEmpty(serviceRegimen)) {  //方案名
                regimen = " / "+serviceRegimen;
            }

            if (!TextUtils.isEmpty(serviceCategory)) {  //设置分类信息
                tvServiceCategorySub.setText(serviceCategory + regimen);
            } else {
                tvServiceCategorySub.setText("");
            }

            List<RehabDeviceInfo> deviceList = taskItemInfo.getDeviceList();
            List<RehabItemParam> paramList = taskItemInfo.getParamList();
            List<TaskItemParam> taskItemParamList = taskItemInfo.getTaskItemParamList();

            // The section stays hidden unless a non-null device turns up during the loop, so an
            // empty or all-null device list shows nothing.
            llDeviceParamContent.setVisibility(View.GONE);
            if (null != deviceList && deviceList.size() > 0) {   //设置设备训练参数
                // Flat grid data: each device adds one header item (type 0), then one type-1 item
                // per parameter.
                final List<DeviceParamItem> deviceParamNameList = new ArrayList<>();
                for (int i = 0; i < deviceList.size(); i++) {
                    RehabDeviceInfo device = deviceList.get(i);
                    if(null != device){
                        llDeviceParamContent.setVisibility(View.VISIBLE);
                        String deviceName = device.getName();
                        deviceParamNameList.add(new DeviceParamItem("设备名称: " + deviceName, 0));
                        List<RehabItemParam> list = device.getParamList();
                        for (int k = 0; k < list.size(); k++) {
                            ServiceParamItemBean serviceParamItemBean  = new ServiceParamItemBean();
                            RehabItemParam param = list.get(k);

                            // The first task parameter with the same id wins because of the break.
                            // Unmatched parameters keep a null taskItemParam.
                            if(null != taskItemParamList){
                                for (int l = 0; l < taskItemParamList.size(); l++) {
                                    TaskItemParam taskItemParam = taskItemParamList.get(l);
                                    String paramId1 = param.getId(); //康复项目下面关联的参数id
                                    Integer paramId2 = taskItemParam.getParamId(); //任务项目下面的参数id
                                    // The rehab id must parse as an integer or Integer.parseInt
                                    // throws. The Integer paramId2 is unboxed for the comparison,
                                    // so "7" matches paramId 7.
                                    if(Integer.parseInt(paramId1) == paramId2){ //通过paramId来判断这个参数是哪个服务项目,然后在后面赋值
                                        // The type-2 tag is written onto the TaskItemParam held by
                                        // taskItemInfo, so it stays on that object after this
                                        // bind.
                                        taskItemParam.setType(2);
                                        serviceParamItemBean.taskItemParam = taskItemParam;  //这里面是任务服务项目参数信息
                                        break;
                                    }
                                }
                            }
                            serviceParamItemBean.rehabItemParam = param;
                            deviceParamNameList.add(new DeviceParamItem(serviceParamItemBean,1));
                        }
                    }
                }
                TaskDeviceParamAdapter taskDeviceParamAdapter = new TaskDeviceParamAdapter(context,deviceParamNameList);
                // The span lookup gives device-name headers both columns and gives each parameter
                // one, so parameters sit two per line under their device.
                GridLayoutManager manager = new GridLayoutManager(context,2);
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        DeviceParamItem deviceParamItem = deviceParamNameList.get(position);
                        if(deviceParamItem.type == 0){
                            return 2;
                        }else{
                            return 1;
                        }
                    }
                });

                rvDeviceParamList.setLayoutManager(manager);
                rvDeviceParamList.setAdapter(taskDeviceParamAdapter);
            }


            // Hidden until at least one non-null therapy parameter is found, which mirrors the
            // device section.
            llTherapyParamContent.setVisibility(View.GONE);
            if (null != paramList && paramList.size() > 0) {   //设置治疗训练参数
                List<TherapyParamItem> therapyParamItemList = new ArrayList<>();
                for (int m = 0; m < paramList.size(); m++) {
                    RehabItemParam param = paramList.get(m);
                    if(null != param){
                        llTherapyParamContent.setVisibility(View.VISIBLE);
                        ServiceParamItemBean serviceParamItemBean = new ServiceParamItemBean();

                        if(null != taskItemParamList){
                            for (int l = 0; l < taskItemParamList.size(); l++) {
                                TaskItemParam taskItemParam = taskItemParamList.get(l);
                                String paramId1 = param.getId(); //康复项目下面关联的参数id
                                Integer paramId2 = taskItemParam.getParamId(); //任务项目下面的参数id
                                if(Integer.parseInt(paramId1) == paramId2){ //通过paramId来判断这个参数是哪个服务项目,然后在后面赋值
                                    taskItemParam.setType(1);
                                    serviceParamItemBean.taskItemParam = taskItemParam;  //这里面是任务服务项目参数信息
                                    break;
                                }
                            }
                        }
                        serviceParamItemBean.rehabItemParam = param;
                        // All therapy items use type 0, and the grid has no span lookup, so they
                        // fill both columns in order.
                        therapyParamItemList.add(new TherapyParamItem(serviceParamItemBean, 0));
                    }
                }

                TaskTherapyParamAdapter paramAdapter = new TaskTherapyParamAdapter(context,R.layout.item_simple_param,therapyParamItemList);
                GridLayoutManager manager = new GridLayoutManager(context,2);//2列
                rvTherapyParamList.setLayoutManager(manager);
                rvTherapyParamList.setAdapter(paramAdapter);

            }

            //添加展开控件的管理
            if (null != onItemClickListener) {
                // This is the only click this row forwards. The listener receives the row's
                // llParamContent so it can act on this row's parameter panel.
                ivExpend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemExpendViewClick(v,llParamContent, position);
                    }
                });
            }
        }
    }


    /**
     * Stores the value in opened and returns it as given.
     */
    public int setPosition(int position) {
        this.opened = position;
        return opened;
    }

    /**
     * Sets the listener that bindView reads, and it must be in place before rows bind.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);  //项目点击

        /**
         * The llParamContent passed in wraps the device, therapy and sport sections of the clicked
         * row.
         */
        void onItemExpendViewClick(View v, LinearLayout llParamContent, int position); //展开参数的view

        void onItemDeleteServiceClick (View v, int position); //删除一项服务

        void onItemEditParamClick (View v, int position); //编辑参数

        void onItemSelectServiceDurationClick(View view, int position);
    }
}
