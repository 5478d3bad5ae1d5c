/*
 * RecyclerView adapter that shows each RehabSummary as one row, with a date, a doctor name and a
 * text preview, and passes row clicks and long clicks to optional listeners. onCreateViewHolder
 * inflates a row and registers the adapter itself as that row's click and long-click listener.
 * onBindViewHolder stores the summary as the row view's tag, and onClick and onLongClick read that
 * tag back to hand the summary to the listener. The list is kept by reference, as passed to the
 * constructor.
 */
package com.health.client.common.richtext;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.utils.Utils;
import com.jalvofen.health.core.domain.rehab.RehabSummary;

import java.util.List;

public class SummaryListAdapter extends RecyclerView.Adapter<SummaryListAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    private Context mContext;
    /**
     * Backing list read by position. It may be null, in which case getItemCount reports zero and
     * no row is bound.
     */
    private List<RehabSummary> rehabSummaryList;
    LayoutInflater inflater;

    public SummaryListAdapter(Context context, List<RehabSummary> rehabSummaryList) {
        mContext = context;
        this.rehabSummaryList = rehabSummaryList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params apply.
        View view = inflater.inflate(R.layout.summary_item_list, parent, false);
        ViewHolder vh = new ViewHolder(view);
        // One listener instance serves every row. Which summary was tapped is recovered from the
        // view tag set in onBindViewHolder.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RehabSummary rehabSummary = rehabSummaryList.get(position);
        // The tag is set before the null check. A null entry therefore leaves a null tag, which a
        // click hands on as null. It also leaves the text views with whatever a recycled holder
        // last showed.
        holder.itemView.setTag(rehabSummary);

        if (rehabSummary != null) {
            ViewHolder viewHolder = holder;
            String doctorName = rehabSummary.getDoctorName();
            String createTime = rehabSummary.getCreatedTime();
            String content = rehabSummary.getSummary();
            if (TextUtils.isEmpty(createTime)){
                viewHolder.mTvDate.setText("");
            } else {
                // Keeps only the first ten characters of the creation time. The string must have
                // at least ten characters, or substring throws.
                String date = createTime.substring(0, 10);
                viewHolder.mTvDate.setText(date);
            }
            if (!TextUtils.isEmpty(doctorName)) {
                viewHolder.mTvDoctorName.setText("--- " + doctorName);
            } else {
                viewHolder.mTvDoctorName.setText("");
            }
            if (!TextUtils.isEmpty(content)) {
                // The content is URL-decoded and then split by cutStringByTag into pieces. A piece
                // starting with an image tag, spelled with either a space or a plus, becomes the
                // image placeholder. A video tag becomes the video placeholder, and any other
                // piece is appended as it is. For example, the pieces "Walk daily" and "<img
                // src=a.jpg>" give "Walk daily[图片]".
                content = Utils.urlDecode(content);
                List<String> list = com.health.client.common.utils.StringUtils.cutStringByTag(content);
                StringBuilder sb = new StringBuilder();
                for(int i=0; i<list.size(); ++i) {
                    String s = list.get(i);
                    if(s.startsWith("<img src=") || s.startsWith("<img+src=")) {
                        sb.append("[图片]");
                    } else  if (s.startsWith("<video src=")){
                        sb.append("[视频]");
                    } else {
                        sb.append(s);
                    }
                }
                viewHolder.mTvSummaryContent.setText(sb.toString());
            } else {
                viewHolder.mTvSummaryContent.setText("");
            }
        }

    }

    @Override
    public int getItemCount() {
        return rehabSummaryList == null ? 0 : rehabSummaryList.size();
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            RehabSummary rehabSummary = (RehabSummary) v.getTag();
            mOnItemClickListener.onItemClick(v, rehabSummary);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mOnItemLongClickListener != null) {
            RehabSummary rehabSummary = (RehabSummary) v.getTag();
            mOnItemLongClickListener.onItemLongClick(v, rehabSummary);
        }
        // Returns true even when no listener is set. The long press is therefore always consumed,
        // and no ordinary click follows it.
        return true;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnRecyclerViewItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Both listeners are optional: while either is null, the matching click is ignored.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener;
    private OnRecyclerViewItemLongClickListener mOnItemLongClickListener;

    /**
     * Item点击接口: OnRecyclerViewItemClickListener
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, RehabSummary rehabSummary);
    }

    /**
     * Item长按点击接口: OnRecyclerViewItemLongClickListener
     */
    public interface OnRecyclerViewItemLongClickListener {
        void onItemLongClick(View view, RehabSummary rehabSummary);
    }

    /**
     * Looks up the three text views once per inflated row, so binding does not search the view
     * tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView mTvDate;
        private TextView mTvSummaryContent;
        private TextView mTvDoctorName;

        public ViewHolder(View rootView) {
            super(rootView);
            mTvDate = (TextView) rootView.findViewById(R.id.tv_summary_date);
            mTvSummaryContent = (TextView) rootView.findViewById(R.id.tv_summary_content);
            mTvDoctorName = (TextView) rootView.findViewById(R.id.tv_summary_doctor_name);
        }

    }
}
