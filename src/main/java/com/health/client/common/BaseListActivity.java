/*
 * List-screen base built on BaseActivity. It keeps mItems in step with the ListView rows and loads
 * images only for on-screen rows while scrolling is idle. The scroll callbacks set mIsScrolling;
 * on idle, and on resume, startImageLoad starts loads for visible file items and cancels or resets
 * the rest. Each FileItem carries a loadState (0 not loaded, 1 loading, 2 loaded, 3 failed, per
 * the code's comments) and a loadTag holding its listener. Results that arrive later come back
 * through loadImageDone on the UI thread and reach the subclass's onImageLoaded or onAvatarLoaded
 * with the row view. setState drives the progress view, the refresh bar and the "more" footer
 * spinner.
 */
package com.health.client.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.ImageLoader;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.FileItem;
import com.health.client.common.utils.Utils;
import com.health.client.common.view.RefreshableView;

import java.io.File;
import java.util.List;

public abstract class BaseListActivity extends BaseActivity implements AbsListView.OnScrollListener {
    // 当前正在获取更多的的请求ID
    protected long mMoreRequestId = 0;
    // 最后一项的id
    protected long mLastId = 0;
    /**
     * getMoreType runs during construction, before subclass field initializers, so it must return
     * a value that needs no subclass instance state.
     */
    protected BaseItem mMoreItem = new BaseItem(getMoreType());
    protected ListView mListView;
    protected List<BaseItem> mItems;
    // 是否正在获取更多
    protected boolean mIsGetMore;
    protected View mEmpty;// 空View
    /**
     * 1 loading, 2 refreshing, 3 getting more, and any other value idle, as handled in setState.
     */
    protected int mState;
    protected boolean mIsScrolling = false;
    protected RefreshableView mUpdateBar;//刷新栏
    protected View mProgress;//刷新进度条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts loads for visible rows on return, unless a scroll is in progress; the idle
        // callback starts them in that case.
        if (!mIsScrolling) {
            startImageLoad();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter and drops the items. Afterwards mItems is null, so the image
        // helpers below return early.
        if (mListView != null) {
            mListView.setAdapter(null);//取消与ListView的绑定
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scrolling and flinging both stop new loads; loads restart only when scrolling
        // settles to idle.
        if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {// 滚动停止
            mIsScrolling = false;
            startImageLoad();//开始载入图像
        } else if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {// 开始滚动
            mIsScrolling = true;
        } else if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {// 持续滚动
            mIsScrolling = true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }


    /**
     * 外部设置加载状态，进度条和刷新条的状态
     */
    protected void setState(int state, boolean isInit, boolean isDown) {
        // State 1 shows the progress view and hides the refresh bar. State 3 shows the more
        // spinner and disables pull-to-refresh. State 2 hides progress and, unless isInit, starts
        // the refresh animation with !isDown. Any other value restores the bar, hides progress and
        // the spinner, and finishes the refresh. States 1 and 2 leave the more spinner as it was.
        mState = state;
        if (state == 1) {//加载状态只显示加载进度圆弧, 不显示下拉刷新栏
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.GONE);
            }
        } else if (state == 3) {//获取更多
            setIsGetMore(true);
            if (mUpdateBar != null) {
                mUpdateBar.setRefreshEnabled(false);
            }
        } else if (state == 2) {//刷新中
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            if (!isInit && mUpdateBar != null) {
                mUpdateBar.startRefresh(!isDown);
            }
        } else {//一般状态下显示下拉刷新栏，隐藏加载进度条
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.VISIBLE);
            }
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            setIsGetMore(false);
            if (mUpdateBar != null) {
                mUpdateBar.setRefreshEnabled(true);
                mUpdateBar.finishRefresh();
            }
        }
    }

    protected void setEmptyVisible(boolean visible, boolean error) {
        Utils.setEmptyViewVisible(mEmpty, this, visible, error);
    }

    /**
     * 是否显示正在获取更多
     */
    public void setIsGetMore(boolean isGetMore) {
        // Only the first "more" item is examined; the loop breaks on it whether or not its row is
        // on screen, so an off-screen footer is left unchanged.
        if (mItems == null || mListView == null) {
            return;
        }
        mIsGetMore = isGetMore;

        int firstVisibleItem = mListView.getFirstVisiblePosition();
        int childCount = mListView.getChildCount();
        int headerViewCount = mListView.getHeaderViewsCount();
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.type == getMoreType()) {
                if (i < (firstVisibleItem - headerViewCount) || i >= (firstVisibleItem - headerViewCount + childCount)) {
                    break;
                }
                // Converts an item index to a child index. With first visible position 5 and 1
                // header, item 4 maps to child 4 - 5 + 1 = 0.
                View view = mListView.getChildAt(i - firstVisibleItem + headerViewCount);
                if (view != null) {
                    View progress = view.findViewById(R.id.more_item_progress);
                    if (mIsGetMore) {//显示获取更多
                        if (progress != null) {
                            progress.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * 停止加载图片
     */
    protected void stopImageLoad() {
        // Walks each item's files list. A loading image is reset to 0 only if the loader confirms
        // the cancel; otherwise it keeps state 1 and its tag. Any other state just drops the tag.
        if (mItems == null) {
            return;
        }

        ImageLoader imageLoader = BaseEngine.singleton().getImageLoader();
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) {
                continue;
            }

            List<FileItem> fileItems = item.files;
            if (fileItems == null || fileItems.isEmpty()) {
                continue;
            }

            for (int j = 0; j < fileItems.size(); j++) {
                FileItem fileItem = fileItems.get(j);
                if (fileItem == null) {
                    continue;
                }

                if (fileItem.loadState == 1) {//正在下载
                    if (imageLoader.loadCancel(fileItem.loadTag)) {//取消图片下载任务结果
                        fileItem.loadState = 0;//未下载
                        fileItem.loadTag = null;
                    }
                } else {
                    fileItem.loadTag = null;
                }
            }
        }
    }

    /**
     * 开始加载图片
     */
    protected void startImageLoad() {
        if (mListView == null) {
            return;
        }
        //记录的数据
        if (mItems != null) {
            int firstVisibleItem = mListView.getFirstVisiblePosition();//可视见项index
            int childCount = mListView.getChildCount();//可视项个数
            int headerViewCount = mListView.getHeaderViewsCount();//头个数
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) {
                    continue;
                }

                List<FileItem> fileItems = item.getAllFileItems();
                if (fileItems == null || fileItems.isEmpty()) {
                    continue;
                }

                for (int j = 0; j < fileItems.size(); j++) {
                    FileItem fileItem = fileItems.get(j);
                    if (fileItem == null) {
                        continue;
                    }

                    // An item is on screen when firstVisible - headers <= i < firstVisible -
                    // headers + childCount. With first visible 0, 1 header and 6 children, items 0
                    // to 4 qualify.
                    if (i >= (firstVisibleItem - headerViewCount) && i < (firstVisibleItem - headerViewCount + childCount)) {//可视项
                        // Only states 0 and 3 start a load, so a failed image is retried each time
                        // its row is visible at idle.
                        if (fileItem.loadState != 1 && fileItem.loadState != 2) {//既不在下载中也未下载成功
                            // A non-null result means the loader had the image ready; otherwise
                            // the load is pending and finishes in loadImageDone.
                            Bitmap bitmap = loadImage(fileItem);
                            if (bitmap != null) {//图片已存在
                                fileItem.loadState = 2;//下载成功
                                fileItem.loadTag = null;

                                View view = mListView.getChildAt(i - firstVisibleItem + headerViewCount);
                                if (fileItem.isAvatar) {//头像
                                    onAvatarLoaded(view, fileItem.itemType, fileItem.key, bitmap);
                                } else {//非头像
                                    onImageLoaded(view, fileItem.itemType, fileItem.key, fileItem.index, bitmap);
                                }
                            }
                        }
                    } else {//不可视项
                        // Off-screen loads are cancelled. Every other state is reset to 0, so the
                        // image is requested again when the row comes back into view.
                        if (fileItem.loadState == 1) {//下载中
                            if (BaseEngine.singleton().getImageLoader().loadCancel(fileItem.loadTag)) {//取消下载
                                fileItem.loadState = 0;//未下载
                                fileItem.loadTag = null;
                            }
                        } else {
                            fileItem.loadState = 0;//未下载
                            fileItem.loadTag = null;
                        }
                    }
                }
            }
        }
    }

    protected abstract void onImageLoaded(View view, int itemType, String key, int index, Bitmap bitmap);

    protected abstract void onAvatarLoaded(View view, int itemType, String key, Bitmap bitmap);

    protected abstract int getMoreType();

    private String getLocalCacheFileName(FileItem fileItem) {
        if (fileItem == null) {
            return "";
        }

        // For example, cache directory "/c" and MD5 "ab12" give "/c/ab12.jpg".
        return getLocalCacheDir() + File.separator + Utils.getUrlMD5(fileItem) + ".jpg";
    }

    protected abstract String getLocalCacheDir();

    /**
     * 加载图片
     */
    protected Bitmap loadImage(final FileItem fileItem) {
        Bitmap bitmap = null;
        if (fileItem == null) {
            return null;
        }

        // Returns without touching loadState, so the item keeps its state and is tried again on
        // the next startImageLoad.
        if (fileItem.displayWidth <= 0 || fileItem.displayHeight <= 0) {
            return null;
        }

        if (!TextUtils.isEmpty(fileItem.url)) {
            final String url = fileItem.url;
            final String cacheFile = getLocalCacheFileName(fileItem);
            fileItem.cachedFile = cacheFile;
            if (!TextUtils.isEmpty(cacheFile)) {
                ImageLoader.OnLoadedListener onLoadedListener = new ImageLoader.OnLoadedListener() {

                    @Override
                    public void onLoad(Object tag, String url, int oper, final Bitmap bitmap) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                loadImageDone(fileItem, bitmap);//加载完成回调
                            }
                        });
                    }

                    @Override
                    public void onProgress(String url, int numDownloaded, int totalToDownload) {

                    }

                };
                // The listener serves as both loadTag and the loader's tag, which lets
                // stopImageLoad and startImageLoad cancel the request through loadCancel(loadTag).
                fileItem.loadTag = onLoadedListener;

                ImageLoader imageLoader = BaseEngine.singleton().getImageLoader();
                if (fileItem.scaleType == 1) {
                    bitmap = imageLoader.getBitmapFitIn(cacheFile, url, fileItem.displayWidth, fileItem.displayHeight, 0, onLoadedListener, true, fileItem.loadTag);
                } else {
                    bitmap = imageLoader.getBitmapFitOut(cacheFile, url, fileItem.displayWidth, fileItem.displayHeight, 0, onLoadedListener, fileItem.loadTag, true);
                }
                // The state is set after the loader call returns: 2 if the image came back at
                // once, otherwise 1 while the download runs.
                if (bitmap != null) {
                    fileItem.loadState = 2;//下载成功
                } else {
                    fileItem.loadState = 1;//下载中
                }
            }
        } else {//url为空
            // An empty URL counts as finished, so startImageLoad will not request this item again.
            fileItem.loadState = 2;
            loadImageDone(fileItem, null);
        }
        return bitmap;
    }

    /**
     * Acts on the first item whose key equals the file item's key, and only while the file item is
     * still in state 1. A cancel or reset in the meantime makes a late result be ignored. Success
     * sets state 2 and passes the bitmap to the subclass if the row is visible; a null bitmap sets
     * state 3, so the image is retried the next time startImageLoad finds it on screen.
     */
    private void loadImageDone(final FileItem fileItem, Bitmap bitmap) {
        if (mItems == null || mListView == null || fileItem == null) {
            return;
        }

        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null) {
                continue;
            }

            if (TextUtils.equals(item.key, fileItem.key)) {
                if (fileItem.loadState == 1) {//图片正在下载中
                    int firstVisibleItem = mListView.getFirstVisiblePosition();
                    int childCount = mListView.getChildCount();
                    int headerViewCount = mListView.getHeaderViewsCount();

                    fileItem.loadTag = null;
                    if (bitmap != null) {//加载成功
                        fileItem.loadState = 2;//下载状态更新
                        if (i >= (firstVisibleItem - headerViewCount) && i < (firstVisibleItem - headerViewCount + childCount)) {
                            View view = mListView.getChildAt(i - firstVisibleItem + headerViewCount);//当前加载View
                            if (fileItem.isAvatar) {//头像
                                onAvatarLoaded(view, fileItem.itemType, fileItem.key, bitmap);
                            } else {
                                onImageLoaded(view, fileItem.itemType, fileItem.key, fileItem.index, bitmap);
                            }
                        }
                    } else {
                        fileItem.loadState = 3;//加载失败
                    }
                }
                break;
            }
        }
    }
}
