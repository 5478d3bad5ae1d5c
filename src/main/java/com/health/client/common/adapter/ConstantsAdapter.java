package com.health.client.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.client.common.R;
import com.health.client.common.item.ConstantsItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvofen.health.core.domain.doctor.DoctorInfo;
import com.jalvofen.health.core.domain.user.UserInfo;

import java.util.List;

/**
 * Shows one flat RecyclerView list that mixes section titles, doctor rows and user rows. Each
 * ConstantsItem's type field decides the row kind through getItemViewType, and onCreateViewHolder
 * maps that kind to a layout and holder class. Doctor and user rows share one layout: doctors show
 * their duty text, while users hide that view. Avatars load asynchronously through Universal Image
 * Loader, with a default avatar as the placeholder. Taps on doctor and user rows are passed by
 * position to the listener registered with setOnItemClickListener.
 */
public class ConstantsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row kind codes; getItemViewType returns ConstantsItem.type unchanged, so every item must
     * carry one of these three values.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_DOCTOR = 1;
    public static final int TYPE_USER = 2;

    /**
     * Receives doctor and user row taps; title rows get no click handler.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private final LayoutInflater mLayoutInflater;
    private Context context;
    /**
     * Held by reference, not copied, so later changes to the caller's list appear only after the
     * adapter is notified.
     */
    private List<ConstantsItem> list;

    /**
     * Both callbacks receive the position captured when the row was bound, which indexes the list
     * given to the constructor.
     */
    public static interface OnRecyclerViewItemClickListener {
        void onDoctorItemClick(int position);
        void onUserItemClick(int position);
    }

    public ConstantsAdapter(Context context, List<ConstantsItem> list) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Doctor and user rows inflate the same layout and differ only in holder class and in how
        // onBindViewHolder fills them.
        if (viewType == TYPE_TITLE) {
            View view = mLayoutInflater.inflate(R.layout.constants_type, parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == TYPE_DOCTOR) {
            View view = mLayoutInflater.inflate(R.layout.constants_info, parent, false);
            return new DoctorViewHolder(view);
        } else if (viewType == TYPE_USER) {
            View view = mLayoutInflater.inflate(R.layout.constants_info, parent, false);
            return new UserViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the holder class, not the view type; an empty or null title is written as
        // "" so a reused title row does not keep earlier text.
        if (holder instanceof TitleViewHolder) {
            if (!TextUtils.isEmpty(list.get(position).title)) {
                ((TitleViewHolder) holder).mTvTitle.setText(list.get(position).title);
            } else {
                ((TitleViewHolder) holder).mTvTitle.setText("");
            }

        } else if (holder instanceof DoctorViewHolder) {
            final DoctorViewHolder doctorViewHolder = (DoctorViewHolder) holder;

            final DoctorInfo mDoctorInfo = list.get(position).mDoctorInfo;
            // Returns early when the item has no DoctorInfo, so no text, avatar or click handler
            // is set for that row.
            if (mDoctorInfo == null) return;

            if (!TextUtils.isEmpty(mDoctorInfo.getName())) {
                doctorViewHolder.mTvName.setText(mDoctorInfo.getName());
            } else {
                doctorViewHolder.mTvName.setText("");
            }
            // A non-empty duty is written and the view is made visible; an empty duty only clears
            // the text and leaves visibility as it was.
            if (!TextUtils.isEmpty(mDoctorInfo.getDuty())) {
                doctorViewHolder.mTvType.setText(mDoctorInfo.getDuty());
                doctorViewHolder.mTvType.setVisibility(View.VISIBLE);
            } else {
                doctorViewHolder.mTvType.setText("");
            }

            // Options are rebuilt on every bind. The default avatar shows while loading, on
            // failure and for an empty URI; results are cached in memory and on disk;
            // RoundedBitmapDisplayer rounds the corners; RGB_565 uses 2 bytes per pixel instead of
            // ARGB_8888's 4.
            final DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_default_avatar)
                    .showImageOnFail(R.mipmap.ic_default_avatar)
                    .showImageForEmptyUri(R.mipmap.ic_default_avatar)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(4))
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // Loading is asynchronous; the ImageView shows the placeholder until the portrait
            // arrives.
            ImageLoader.getInstance().displayImage(mDoctorInfo.getPortrait(), doctorViewHolder.mIvAvatar, options);

            // The handler reports the position captured at bind time, not a position looked up
            // when the tap happens.
            doctorViewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onDoctorItemClick(position);
                }
            });

        } else if (holder instanceof UserViewHolder) {
            final UserViewHolder userViewHolder = (UserViewHolder) holder;

            final UserInfo mUserInfo = list.get(position).mUserInfo;
            // Same early return as for doctors when the item has no UserInfo.
            if (mUserInfo == null) return;

            if (!TextUtils.isEmpty(mUserInfo.getName())) {
                userViewHolder.mTvName.setText(mUserInfo.getName());
            } else {
                userViewHolder.mTvName.setText("");
            }
            // Users have no duty, so the shared type view is hidden for every user row.
            userViewHolder.mTvType.setVisibility(View.GONE);

            final DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_default_avatar)
                    .showImageOnFail(R.mipmap.ic_default_avatar)
                    .showImageForEmptyUri(R.mipmap.ic_default_avatar)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(4))
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            ImageLoader.getInstance().displayImage(mUserInfo.getPortrait(), userViewHolder.mIvAvatar, options);
            userViewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onUserItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The list must not be null here, and the type must be 0, 1 or 2.
        return list.get(position).type;
    }

    static class DoctorViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView mTvName;
        TextView mTvType;
        ImageView mIvAvatar;

        /**
         * Ids come from constants_info; UserViewHolder looks up the same three ids.
         */
        DoctorViewHolder(View view) {
            super(view);
            mView = view;
            mIvAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
            mTvName = (TextView) view.findViewById(R.id.tv_name);
            mTvType = (TextView) view.findViewById(R.id.tv_doctor_type);
        }

    }

    static class UserViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView mTvName;
        TextView mTvType;
        ImageView mIvAvatar;

        UserViewHolder(View view) {
            super(view);
            mView = view;
            mIvAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
            mTvName = (TextView) view.findViewById(R.id.tv_name);
            mTvType = (TextView) view.findViewById(R.id.tv_doctor_type);
        }

    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle;

        TitleViewHolder(View view) {
            super(view);
            // The title layout's root view is the TextView itself, so it is cast directly instead
            // of being looked up by id.
            mTvTitle = (TextView) view;
        }

    }
}
