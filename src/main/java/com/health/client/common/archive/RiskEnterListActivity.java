/*
 * Shows a fixed list of entry rows, one per Item enum constant, each with an icon and a Chinese
 * and an English name, and opens the screen tied to a row when it is tapped. onCreate sets the
 * layout, and initView then sets up the immersive status bar and back button and fills the
 * RecyclerView with MyListItemAdapter. The adapter reads its rows from Item alone, so the enum's
 * order and members decide what is shown and where each tap goes. The patient id passed as
 * patient_id is read and kept, and the screen width is measured after the view is built.
 */
package com.health.client.common.archive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.client.common.BaseListActivity;
import com.health.client.common.R;
import com.health.client.common.richtext.TaskSummaryListActivity;
import com.health.client.common.utils.DisplayUtil;
import com.health.client.common.utils.ScreenUtils;
import com.health.client.common.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 类: RiskEnterListActivity<br>
 * 描述: 风险与处方的入口列表<br>
 */
public class RiskEnterListActivity extends BaseListActivity {
    private static final String[] CHANNELS = new String[]{"概况", "目标", "处方", "计划"};
    private List<String> mDataList = Arrays.asList(CHANNELS);
    private RecyclerView recyclerView;
    private String userId;
    private ArrayList<Fragment> mFragments;
    private ViewPager mViewPager;
    private int minWidth;
    private int screenWidth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_enter_list);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        initView();
        screenWidth = ScreenUtils.getScreenWidth(this);
        // 16 * 6 gives 96, which is passed to DisplayUtil.dip2px and subtracted from the measured
        // screen width.
        minWidth =screenWidth - DisplayUtil.dip2px(this,16*6);
    }

    private void initView() {
        initTitle("概况");
        RelativeLayout rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        ImageView titleBack = (ImageView) findViewById(R.id.iv_title_back);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // StatusBarUtil makes the status bar immersive first and then pads rl_title. Both calls
        // depend on the layout set in onCreate.
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, rlTitle);


        // If the intent carries no patient_id, getStringExtra gives null.
        userId = getIntent().getStringExtra("patient_id");
        recyclerView = (RecyclerView) findViewById(R.id.recycle_list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter takes only a context, so nothing from the intent reaches the rows.
        recyclerView.setAdapter(new MyListItemAdapter(this));
    }

    @Override
    protected void onAvatarLoaded(View view, int pos, String url, Bitmap bitmap) {
    }

    @Override
    protected void onImageLoaded(View view, int pos, String imageId, int state, Bitmap bitmap) {
    }

    @Override
    protected int getMoreType() {
        return 0;
    }

    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    /**
     * 适配器
     * 设置点击事件加在这里就行了
     */
    public class MyListItemAdapter extends RecyclerView.Adapter {
        Context mContext;
        private final List<Item> itemList;

        public MyListItemAdapter(Context context) {
            mContext = context;
            // Arrays.asList over Item.values() gives a fixed-size list in declaration order. Row 0
            // is Risk_Management, row 1 Package_Management and row 2 Task_Summary.
            itemList = Arrays.asList(Item.values());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.enter_list_item, null);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The click handler below indexes Item.values() with the same position used on
            // itemList here. Both follow the enum's declaration order, so they name the same
            // constant.
            Item item = itemList.get(position);
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.ivItemIcon.setBackgroundResource(item.itemIcon);
            itemHolder.tvItemChineseName.setText(item.chinaName);
            itemHolder.tvItemEnglishName.setText(item.englishName);
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 只跳转到Activity类型的条目
                    if (Activity.class.isAssignableFrom(Item.values()[position].clazz)) {
                        // startActivity here is the enclosing activity's method. The Intent
                        // targets the constant's clazz with no extras, so patient_id is not passed
                        // on.
                        startActivity(new Intent(mContext, Item.values()[position].clazz));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counting Item.values() matches the size of itemList, which is three with the current
            // constants.
            return Item.values().length;
        }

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
    }

    /**
     * 结构体
     * 在这里修改后会影响适配器
     */
    private enum Item {
        /**
         * Each constant bundles the two name strings, the icon and the class to open. Adding or
         * reordering constants changes the rows directly, with no adapter change.
         */
        Risk_Management(R.string.risk_management, R.string.us_risk_management, R.mipmap.ic_risk_management, RiskListManageActivity.class),
        Package_Management(R.string.package_management, R.string.us_package_management, R.mipmap.ic_package_management, PackageManagementListActivity.class),
        Task_Summary(R.string.summary, R.string.overview, R.mipmap.ic_overview, TaskSummaryListActivity.class);
        @StringRes
        public int chinaName;
        @StringRes
        public int englishName;
        @DrawableRes
        public int itemIcon;
        /**
         * The target class for the row's tap. The click check lets a tap lead somewhere only when
         * this is Activity or a subtype of it.
         */
        public Class<?> clazz;

        Item(@StringRes int chinaName, @StringRes int englishName, @DrawableRes int itemIcon, Class<?> clazz) {
            this.chinaName = chinaName;
            this.englishName = englishName;
            this.itemIcon = itemIcon;
            this.clazz = clazz;
        }
    }
}
