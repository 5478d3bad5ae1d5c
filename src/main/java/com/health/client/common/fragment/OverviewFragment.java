/*
 * Shows a fixed navigation list built from the Item enum: each row has an icon plus a Chinese and
 * an English name, and tapping a row starts that entry's screen. The layout comes from
 * setLayoutResourceId through the base class. initView then finds the RecyclerView in it and
 * attaches a vertical LinearLayoutManager and the adapter. newInstance puts the title into the
 * fragment arguments. The image and avatar callbacks do nothing, and no cache directory is given.
 */
package com.health.client.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.BaseListFragment;
import com.health.client.common.R;
import com.health.client.common.archive.PackageManagementListActivity;
import com.health.client.common.archive.RiskListManageActivity;
import com.health.client.common.richtext.TaskSummaryListActivity;

import java.util.Arrays;
import java.util.List;

/**
 * 导航页
 */

public class OverviewFragment extends BaseListFragment {
    /**
     * Key under which newInstance stores the title in the arguments bundle.
     */
    public static final String PAGE_TITLE = "PAGETITLE";

    private String title;
    private RecyclerView recyclerView;


    /**
     * The title goes into the arguments, which the framework restores when the fragment is
     * recreated.
     */
    public static OverviewFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString(PAGE_TITLE, title);
        OverviewFragment fragment = new OverviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int setLayoutResourceId() {
        return R.layout.fragment_tab;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    protected void onImageLoaded(View view, int position, String url, int index, Bitmap bitmap) {

    }

    @Override
    protected void onAvatarLoaded(View view, int position, String url, Bitmap bitmap) {

    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    /**
     * This runs after super.initView(), because recycle_list must already exist in the inflated
     * fragment_tab layout for findViewById to return it.
     */
    @Override
    protected void initView() {
        super.initView();
        recyclerView = (RecyclerView) findViewById(R.id.recycle_list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        MyListItemAdapter adapter = new MyListItemAdapter(mActivity);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    /**
     * Rows map one to one onto the Item constants in declaration order, so a position is also an
     * index into Item.values().
     */
    public class MyListItemAdapter extends RecyclerView.Adapter {
        Context mContext;

        private final List<Item> itemList;

        public MyListItemAdapter(Context context) {
            this.mContext = context;

            // Arrays.asList wraps the values array as a fixed-size list, so the rows cannot change
            // at runtime.
            Item[] items = Item.values();
            itemList = Arrays.asList(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.enter_list_item, null);
            ItemViewHolder holder = new ItemViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Example: position 2 gives Task_Summary, the third constant declared.
            Item listItem = itemList.get(position);

            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.ivItemIcon.setBackgroundResource(listItem.itemIcon);
            itemViewHolder.tvItemChineseName.setText(listItem.chinaName);
            itemViewHolder.tvItemEnglishName.setText(listItem.englishName);

            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Item.values() has the same order as itemList, so this yields the same
                    // constant as listItem for the bound position.
                    Item item = Item.values()[position];
                    // A class that is not an Activity subclass makes the tap do nothing instead of
                    // building an Intent that could not start.
                    if (Activity.class.isAssignableFrom(item.clazz)) {
                        Intent intent = new Intent(mContext, item.clazz);
                        // Calls the enclosing fragment's startActivity with the adapter's context
                        // in the Intent.
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * Looks up the row views once per holder, so binding only sets icon and text.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            ImageView ivItemIcon;
            TextView tvItemChineseName;
            TextView tvItemEnglishName;
            RelativeLayout rlLayout;

            public ItemViewHolder(View itemView) {
                super(itemView);
                ivItemIcon = (ImageView) itemView.findViewById(R.id.iv_item_icon);
                tvItemChineseName = (TextView) itemView.findViewById(R.id.tv_item_chinese_name);
                tvItemEnglishName = (TextView) itemView.findViewById(R.id.tv_item_english_name);
                rlLayout = (RelativeLayout) itemView.findViewById(R.id.rl_layout);
            }
        }

        /**
         * Returns the enum size, currently three, which always equals itemList.size().
         */
        @Override
        public int getItemCount() {
            return Item.values().length;
        }
    }

    /**
     * Declaration order sets the row order; each constant carries two name strings, an icon and
     * the screen class to open.
     */
    private enum Item {
        Risk_Management(R.string.risk_management, R.string.us_risk_management, R.mipmap.ic_risk_management
                , RiskListManageActivity.class),

        Package_Management(R.string.package_management, R.string.us_package_management, R.mipmap.ic_package_management
                , PackageManagementListActivity.class),

        Task_Summary(R.string.summary, R.string.overview, R.mipmap.ic_overview
                , TaskSummaryListActivity.class);

        /**
         * The two string ids fill the Chinese and English text views, and the icon becomes the
         * image background.
         */
        Item(@StringRes int chinaName, @StringRes int englishName, @DrawableRes int icon, Class<?> cls) {
            this.chinaName = chinaName;
            this.englishName = englishName;
            itemIcon = icon;
            clazz = cls;
        }

        @StringRes
        public int chinaName;
        @StringRes
        public int englishName;
        @DrawableRes
        public int itemIcon;
        public Class<?> clazz;
    }

}
