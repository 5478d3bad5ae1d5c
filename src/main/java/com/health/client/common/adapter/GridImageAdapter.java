/*
 * Backs a RecyclerView grid of picked LocalMedia photos with an add tile at the end. getItemCount
 * reserves one slot past the list while fewer than mSelectMax photos are held, and
 * onBindViewHolder draws that slot as the add tile. Photo tiles load through ImageLoader and carry
 * a delete mark. The mark removes the photo from the list given to setList, which is the caller's
 * own list object, and refreshes the grid.
 */
package com.health.client.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.health.client.common.R;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the picked photos, each with a delete mark, followed by an add tile while fewer than
 * selectMax are picked. The add tile calls onAddPicClick; a photo calls onItemClick.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    private Context mContext;
    private List<LocalMedia> mList = new ArrayList<>();
    private int mSelectMax = 9;
    private onAddPicClickListener mOnAddPicClickListener;
    private OnItemClickListener mOnItemClickListener;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public GridImageAdapter(Context context, onAddPicClickListener listener) {
        mContext = context;
        mOnAddPicClickListener = listener;
    }

    public void setList(List<LocalMedia> list) {
        mList = list;
    }

    public void setSelectMax(int selectMax) {
        mSelectMax = selectMax;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    @Override
    public int getItemCount() {
        // With mSelectMax 9, 3 photos give 4 items, the last being the add tile; 9 photos give 9
        // items and the add tile disappears.
        return mList.size() < mSelectMax ? mList.size() + 1 : mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A position equal to the list size exists only when getItemCount added the extra slot, so
        // it is always the add tile.
        if (position == mList.size()) {
            holder.mIvImage.setImageResource(R.mipmap.ic_add);
            // INVISIBLE keeps the mark's space, so the add tile lays out like a photo tile.
            holder.mIvDelete.setVisibility(View.INVISIBLE);
            holder.mIvImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnAddPicClickListener.onAddPicClick();
                }
            });
            return;
        }
        LocalMedia media = mList.get(position);
        // The compressed copy is shown when the picker produced one, else the original path.
        String path = media.getCompressPath() != null ? media.getCompressPath() : media.getPath();
        ImageLoader.getInstance().displayImage(path != null && path.contains("http") ? path : "file://" + path, holder.mIvImage);
        holder.mIvDelete.setVisibility(View.VISIBLE);
        holder.mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because deletions shift the other tiles. The
                // bounds check ignores clicks on a tile that is no longer bound, whose position is
                // -1.
                int index = holder.getAdapterPosition();
                if (index >= 0 && index < mList.size()) {
                    mList.remove(index);
                    // A full refresh is needed because dropping below mSelectMax also brings the
                    // add tile back.
                    notifyDataSetChanged();
                }
            }
        });
        holder.mIvImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The item listener is optional, unlike the add-pic listener, which is called
                    // without a null check.
                    mOnItemClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvImage;
        ImageView mIvDelete;

        ViewHolder(View view) {
            super(view);
            mIvImage = (ImageView) view.findViewById(R.id.iv_image);
            mIvDelete = (ImageView) view.findViewById(R.id.iv_delete);
        }
    }
}
