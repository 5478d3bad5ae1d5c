package com.health.client.common.adapter;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.archive.DataBean;

import java.util.List;

/**
 * Builds an expandable list from a single flat dataBeanList, where type 0 rows are parents and
 * type 1 rows are children. Tapping a parent's container flips the expand flag stored in its
 * DataBean. Expanding inserts a new child bean, built from the parent's text fields, just below
 * the parent; collapsing removes the row just below it. The internal ItemClickListener connects
 * parent holders to these list edits. OnScrollListener lets the host scroll to the new child or
 * back to the parent, and OnItemClickListener forwards delete, edit-parameter and duration taps
 * using the adapter position at the moment of the tap.
 */
public class PrescriptionAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Optional; when it is null, expanding and collapsing still edit the list but do not scroll.
     */
    private OnScrollListener mOnScrollListener;
    /**
     * Read at bind time, so it must be set before rows are bound for the delete, edit and duration
     * handlers to be attached.
     */
    private OnItemClickListener onItemClickListener;

    private List<DataBean> dataBeanList;
    private Context context;

    // 点击组件View，生成/移除子组件
    private ItemClickListener itemClickListener = new ItemClickListener() {
        // Finds the parent's current index by ID instead of using its bind position, because
        // earlier expansions or collapses may have shifted it.
        @Override
        public void onExpandChildren(DataBean dataBean) {
            int itemPosition = getCurrentPosition(dataBean.getID());
            DataBean bean = getChildDataBean(dataBean);
            if (null == bean) {
                return;
            }
            // 添加子组件
            add(bean, itemPosition + 1);

            // 如果是最后一项，滑动至新增的子组件
            if ((itemPosition == (dataBeanList.size() - 2)) && (null != mOnScrollListener)) {
                // After the insert the list is one longer, so a parent at size-2 means the new
                // child is the last row. For example, with 5 rows and the parent at index 4, the
                // size becomes 6, 4 == 6-2, and the list scrolls to 5.
                mOnScrollListener.scrollTo(itemPosition+1);
            }
        }

        @Override
        public void onHideChildren(DataBean dataBean) {
            int itemPosition = getCurrentPosition(dataBean.getID());
            // Returns early unless the parent bean has a child bean; otherwise it removes the row
            // just below the parent, which relies on expansion having placed the child there.
            DataBean bean = dataBean.getChildBean();
            if (null == bean) {
                return;
            }
            // 删除子组件
            remove(itemPosition + 1);

            // 滑动至父组件
            if ((null != mOnScrollListener)) {
                // Scrolls back to the parent after every collapse, not only when it was the last
                // row.
                mOnScrollListener.scrollTo(itemPosition);
            }
        }
    };

    public PrescriptionAdapter(Context context, List<DataBean> dataBeanList) {
        this.context = context;
        this.dataBeanList = dataBeanList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0 and 1 pick parent and child layouts; any other type falls back to a parent row.
        switch (viewType) {
            case 0:
                View parentView = mInflater.inflate(R.layout.prescription_item_parent, parent, false);
                return new ParentViewHolder(context, parentView);
            case 1:
                View childView = mInflater.inflate(R.layout.prescription_item_child, parent, false);
                return new ChildViewHolder(context, childView);
        }

        View parentView = mInflater.inflate(R.layout.prescription_item_parent, parent, false);
        return new ParentViewHolder(context, parentView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Only parent rows receive the internal ItemClickListener; child rows are display-only.
        switch (getItemViewType(position)) {
            case 0: // Parent
                final ParentViewHolder parentViewHolder = (ParentViewHolder) holder;
                parentViewHolder.bindView(dataBeanList.get(position), position, itemClickListener);
                break;

            case 1: // Child
                final ChildViewHolder childViewHolder = (ChildViewHolder) holder;
                childViewHolder.bindView(dataBeanList.get(position), position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The list is not null-checked, so the constructor must be given a non-null list.
        return dataBeanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return dataBeanList.get(position).getType();
    }

    public void add(DataBean bean, int position) {
        dataBeanList.add(position, bean);
        // notifyItemInserted shifts later rows without rebinding them, which is why click handlers
        // ask for getAdapterPosition instead of trusting the bound position.
        notifyItemInserted(position);
    }

    public void remove(int position) {
        dataBeanList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Linear, case-insensitive search by ID that returns the first match, or -1 when no row has
     * that ID.
     */
    protected int getCurrentPosition(String id) {
        for (int i = 0; i < dataBeanList.size(); i++) {
            if (id.equalsIgnoreCase(dataBeanList.get(i).getID())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds a new bean of type 1 and copies the parent's four text fields into it; the ID and
     * expand flag keep DataBean's defaults.
     */
    private DataBean getChildDataBean(DataBean dataBean) {
        DataBean bean = new DataBean();
        bean.setType(1);
        bean.setParentLeftTxt(dataBean.getParentLeftTxt());
        bean.setParentRightTxt(dataBean.getParentRightTxt());
        bean.setChildLeftTxt(dataBean.getChildLeftTxt());
        bean.setChildRightTxt(dataBean.getChildRightTxt());

        return bean;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.mOnScrollListener = listener;
    }

    /**
     * Implemented by the host to scroll the RecyclerView to a given adapter position.
     */
    public interface OnScrollListener {
        public void scrollTo(int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    /**
     * Every callback receives the tapped view and the holder's adapter position at the time of the
     * tap.
     */
    public interface OnItemClickListener {
        public void onItemDeleteServiceClick(View view, int position);

        public void onItemEditParamClick(View view, int position);

        public void onItemClick(View view, int position);

        public void onItemSelectServiceDurationClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }

    //点击children回调方法(参数)
    public interface ItemClickListener {
        void onExpandChildren(DataBean bean); // 生成子组件
        void onHideChildren(DataBean dataBean); // 移除子组件
    }

    /**
     * CHILD
     */
    public class ChildViewHolder extends BaseViewHolder {
        private TextView childLeftText;
        private TextView childRightText;

        private View view;
        private Context mContext;

        public ChildViewHolder(Context context, View view) {
            super(view);
            mContext = context;
            this.view = view;
        }

        /**
         * The two text views are looked up on every bind and filled from the bean's child text
         * fields.
         */
        public void bindView(final DataBean dataBean, final int pos) {
            childLeftText = (TextView) view.findViewById(R.id.child_left_text);
            childRightText = (TextView) view.findViewById(R.id.child_right_text);
            childLeftText.setText(dataBean.getChildLeftTxt());
            childRightText.setText(dataBean.getChildRightTxt());
        }
    }

    /**
     * PARENT
     */
    public class ParentViewHolder extends BaseViewHolder {
        ImageView ivDeleteService;

        TextView tvServiceName;

        TextView tvServiceCategory;

        TextView tvServiceDurationMin;

        private View view;

        private RelativeLayout containerLayout;

        private ImageView expand;

        private View parentDashedView;

        private Context mContext;

        ImageView ivEditParam;

        public ParentViewHolder(Context context, View view) {
            super(view);
            mContext = context;
            this.view = view;
        }

        /**
         * Views are looked up on every bind. Item click handlers read the adapter position at click time.
         */
        public void bindView(final DataBean dataBean, final int pos, final ItemClickListener listener) {
            ivDeleteService = (ImageView) view.findViewById(R.id.iv_delete_service);

            tvServiceName = (TextView) view.findViewById(R.id.tv_service_name);

            tvServiceCategory = (TextView) view.findViewById(R.id.tv_service_category);

            tvServiceDurationMin = (TextView) view.findViewById(R.id.tv_service_duration_min);

            containerLayout = (RelativeLayout) view.findViewById(R.id.container);

            ivEditParam = (ImageView) view.findViewById(R.id.iv_edit_param);

            expand = (ImageView) view.findViewById(R.id.expend);

            parentDashedView = view.findViewById(R.id.parent_dashed_view);
            RelativeLayout.LayoutParams expandLayoutParams = (RelativeLayout.LayoutParams) expand.getLayoutParams();
            expand.setLayoutParams(expandLayoutParams);

            tvServiceName.setText("HUR器械力量训练"); // TODO 数据

            // 根据展开状态设置箭头角度和虚线显示
            if (dataBean.isExpand()) {
                // Expanded parents show the arrow turned 180 degrees and hide the dashed divider;
                // collapsed parents show the reverse. This keeps reused holders in step with the
                // bean's flag.
                expand.setRotation(180);
                parentDashedView.setVisibility(View.INVISIBLE);
            } else {
                expand.setRotation(0);
                parentDashedView.setVisibility(View.VISIBLE);
            }

            // The handlers are attached only when a listener exists at bind time; a listener set
            // later does not reach rows that are already bound.
            if (onItemClickListener != null) {
                ivDeleteService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION while a removal of
                        // this row is still pending.
                        onItemClickListener.onItemDeleteServiceClick(view, getAdapterPosition());
                    }
                });
            }

            if (onItemClickListener != null) {
                ivEditParam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClickListener.onItemEditParamClick(view, getAdapterPosition());
                    }
                });
            }

            if (onItemClickListener != null) {
                tvServiceDurationMin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemSelectServiceDurationClick(view, getAdapterPosition());
                        }
                    }
                });
            }

            // Order of steps: the callback edits the list first, then the divider and flag change,
            // then the arrow animates. The stored flag decides the branch on the next tap.
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (dataBean.isExpand()) { // 收缩至初始状态（点击后产生500ms的动画）收缩箭头
                            // Asks the adapter to remove the child row, then clears the flag so
                            // the next tap expands again.
                            listener.onHideChildren(dataBean);
                            parentDashedView.setVisibility(View.VISIBLE);
                            dataBean.setExpand(false);
                            // Animates from 180 to 0, ending on the angle that bindView sets for a
                            // collapsed parent.
                            rotationExpandIcon(180, 0);
                        } else { // 展开状态（同样有个动画）
                            listener.onExpandChildren(dataBean);
                            parentDashedView.setVisibility(View.INVISIBLE);
                            dataBean.setExpand(true);
                            // Animates from 0 to 180, ending on the angle that bindView sets for
                            // an expanded parent.
                            rotationExpandIcon(0, 180);
                        }
                    }
                }
            });
        }

        /**
         * 箭头的旋转动画，从startRotation到endRotation角度
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void rotationExpandIcon(float startRotation, float endRotation) {
            // ValueAnimator needs API 11; on older devices this method leaves the arrow's rotation
            // unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Produces floats between the two angles over 500 ms with deceleration, and every
                // frame writes the current value to the arrow's rotation.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(startRotation, endRotation);
                valueAnimator.setDuration(500);
                valueAnimator.setInterpolator(new DecelerateInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        expand.setRotation((Float) animation.getAnimatedValue());
                    }
                });
                valueAnimator.start();
            }
        }
    }
}
