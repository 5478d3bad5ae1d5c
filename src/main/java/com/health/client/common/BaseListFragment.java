/*
 * Adds lazy image loading and a pull-to-refresh state machine on top of a ListView whose rows come
 * from mItems. When scrolling stops, startImageLoad asks loadImage for every FileItem of the rows
 * on screen. Cached bitmaps return at once; the rest arrive through a listener that hands them to
 * loadImageDone on the UI thread. Both paths end in the subclass's onAvatarLoaded or
 * onImageLoaded. Each FileItem's loadState and loadTag are the shared record of whether an image
 * is idle, in flight, shown or failed, and let pending loads be cancelled. Subclasses must fill
 * mItems and mListView before any of this has an effect.
 */
package com.health.client.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public abstract class BaseListFragment extends BaseFragment implements AbsListView.OnScrollListener {

	protected List<BaseItem> mItems; // 列表的数据
	protected ListView mListView; 	// 列表View
	protected int mState; 			// 当前的状态
	protected View mEmpty; 			// 列表为空时需要显示的View
	protected RefreshableView mUpdateBar; // 更新View
	protected View mProgress; 		// 中间的进度条

	protected long mMoreRequestId = 0; // "更多"的请求ID
	protected long mLastId = 0; // 上次更新列表记录的ID

	protected BaseItem mMoreItem; // "更多"的Item
	protected boolean mIsGetMore; // 是否更多中

	public BaseListFragment() {
		// getMoreType is called here, during construction, before the subclass's own fields are
		// initialised, so it must return a value that does not depend on them.
		mMoreItem = new BaseItem(getMoreType());
		mIsScrolling = false;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);


		return view;
	}

	protected abstract int getMoreType();
	protected abstract String getLocalCacheDir();

	// state: 1 首次更新, 2 更新中, 3 获取更多中, 其他为空闲
	protected void setState(int state, boolean silent, boolean instant) {
		mState = state;
		if (mState == 1) {
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}

			if (mUpdateBar != null) {
				mUpdateBar.setVisibility(View.GONE);
			}
		} else if (mState == 3) {
			setIsGetMore(true);
			if (mUpdateBar != null) {
				mUpdateBar.setRefreshEnabled(false);
			}
		} else if (mState == 2) {
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}

			if (!silent) {
				if (mUpdateBar != null) {
					mUpdateBar.startRefresh(!instant);
				}
			}
		} else {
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

	protected void setEmptyVisible(boolean visible, boolean inAnim) {
		Utils.setEmptyViewVisible(mEmpty, mActivity, visible, inAnim);
	}

	public void setIsGetMore(boolean isGetMore) {
		// The flag is stored only once the list and its data exist.
		if (mItems == null || mListView == null) {
			return;
		}

		mIsGetMore = isGetMore;

		// Visible children include header rows, so data index i maps to child i - firstVisible +
		// headerCount.
		int hc = mListView.getHeaderViewsCount();
		int index = mListView.getFirstVisiblePosition();
		int count = mListView.getChildCount();

		for (int i = 0; i < mItems.size(); i++) {
			BaseItem item = mItems.get(i);
			if (item == null || item.type != getMoreType()) {
				continue;
			}

			// Only the first "more" item is considered. If it is off screen, its view is rebuilt
			// by the adapter and nothing is changed here. For example, with 1 header, first
			// visible position 5 and 4 children, items 4 to 7 are on screen, and item 4 is child
			// 0.
			if (i < index - hc || i >= index + count - hc) {
				break;
			}

			int n = i - index + hc;
			View view = mListView.getChildAt(n);
			if (view == null) {
				break;
			}

			View p = view.findViewById(R.id.more_item_progress);
			if (mIsGetMore) {
				if (p != null) {
					p.setVisibility(View.VISIBLE);
				}
			} else {
				if (p != null) {
					p.setVisibility(View.GONE);
				}
			}

			break;
		}
	}

	// loadState: 0 未加载, 1 加载中, 2 加载成功, 3 加载失败
	protected void stopImageLoad() {
		if (mItems == null) {
			return;
		}

		ImageLoader loader = BaseEngine.singleton().getImageLoader();
		for (int i = 0; i < mItems.size(); i++) {
			BaseItem item = mItems.get(i);
			if (item == null) {
				continue;
			}

			List<FileItem> files = item.files;
			if (files == null || files.isEmpty()) {
				continue;
			}

			for (int j = 0; j < files.size(); j++) {
				FileItem file = files.get(j);
				if (file == null) {
					continue;
				}

				if (file.loadState == 1) {
					if (loader.loadCancel(file.loadTag)) {
						file.loadState = 0;
						file.loadTag = null;
					}
				} else {
					file.loadTag = null;
				}
			}
		}
	}

	protected void startImageLoad() {
		if (mListView == null) {
			return;
		}

		if (mItems == null) {
			return;
		}

		int index = mListView.getFirstVisiblePosition();
		int count = mListView.getChildCount();
		int hc = mListView.getHeaderViewsCount();

		// Rows are walked by position in mItems, so this lines up with the list only if the
		// adapter shows mItems in the same order.
		for (int i = 0; i < mItems.size(); i++) {
			BaseItem item = mItems.get(i);
			if (item == null) {
				continue;
			}

			List<FileItem> files = item.getAllFileItems();
			if (files == null || files.isEmpty()) {
				continue;
			}

			for (int j = 0; j < files.size(); j++) {
				FileItem file = files.get(j);
				if (file == null) {
					continue;
				}

				if (i >= index - hc && i < index + count - hc) {
					// Files that are loading or already shown are skipped. Failed files (state 3)
					// and idle files (state 0) are tried again.
					if (file.loadState == 1 || file.loadState == 2) {
						continue;
					}

					Bitmap bmp = loadImage(file);
					// A null result means the load is pending, or that loadImage declined (no
					// display size or no cache name). Either way the row is left for the listener
					// or the next idle scroll.
					if (bmp == null) {
						continue;
					}

					file.loadState = 2;
					file.loadTag = null;

					int n = i - index + hc;
					View view = mListView.getChildAt(n);

					if (file.isAvatar) {
						onAvatarLoaded(view, file.itemType, file.key, bmp);
					} else {
						onImageLoaded(view, file.itemType, file.key, file.index, bmp);
					}
				} else {
					if (file.loadState == 1) {
						ImageLoader loader = BaseEngine.singleton().getImageLoader();
						if (loader.loadCancel(file.loadTag)) {
							file.loadState = 0;
							file.loadTag = null;
						}
					} else {
						file.loadTag = null;
						file.loadState = 0;
					}
				}
			}
		}
	}

	protected Bitmap loadImage(final FileItem file) {
		Bitmap bmp = null;

		if (file == null) {
			return bmp;
		}

		// A missing display size leaves loadState untouched, so the file is tried again on the
		// next pass.
		if (file.displayWidth <= 0 || file.displayHeight <= 0) {
			return bmp;
		}

		if (TextUtils.isEmpty(file.url)) {
			// A file with no url is marked loaded, so startImageLoad never asks for it again.
			// loadImageDone then does nothing, because it acts only on state 1.
			file.loadState = 2;
			loadImageDone(file, bmp);
			return bmp;
		}

		final String fileUrl = file.url;

		String cf = getLocalCacheFileName(file);
		file.cachedFile = cf;

		if (TextUtils.isEmpty(cf)) {
			return bmp;
		}

		final ImageLoader.OnLoadedListener listener = new ImageLoader.OnLoadedListener() {

			@Override
			public void onProgress(String fullName, int current, int total) {

			}

			@Override
			public void onLoad(Object obj, String url, int tag, final Bitmap bmp) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loadImageDone(file, bmp);
					}

				});
			}
		};

		// The listener itself serves as the cancel tag, which is why stopImageLoad and
		// startImageLoad pass loadTag to loadCancel.
		file.loadTag = listener;
		ImageLoader loader = BaseEngine.singleton().getImageLoader();
		// scaleType 1: fit in
		if (file.scaleType == 1) {
			bmp = loader.getBitmapFitIn(cf, fileUrl, file.displayWidth, file.displayHeight, 0, listener, true, file.loadTag);
		} else {
			bmp = loader.getBitmapFitOut(cf, fileUrl, file.displayWidth, file.displayHeight, 0, listener, file.loadTag, true);
		}

		// A non-null result is a synchronous hit. Otherwise the listener will deliver the bitmap
		// later, and the file stays in state 1 until then.
		if (bmp != null) {
			file.loadState = 2;
		} else {
			file.loadState = 1;
		}

		return bmp;
	}

	private String getLocalCacheFileName(FileItem file) {
		if (file == null)
			return "";

		// Produces cacheDir/<md5 of the file>.jpg, so equal FileItems share one cache file.
		return getLocalCacheDir() + File.separator + Utils.getUrlMD5(file) + ".jpg";
	}

	private void loadImageDone(FileItem file, Bitmap bmp) {
		if (mItems == null || mListView == null || file == null) {
			return;
		}

		for (int i = 0; i < mItems.size(); i++) {
			BaseItem item = mItems.get(i);
			// The first item whose key matches file.key is taken to be the owning row, and the
			// loop stops there whether or not anything is updated.
			if (item == null || !TextUtils.equals(item.key, file.key)) {
				continue;
			}

			// Only a file still marked loading is updated. One reset to 0 by a successful cancel
			// ignores late callbacks.
			if (file.loadState == 1) {
				int index = mListView.getFirstVisiblePosition();
				int count = mListView.getChildCount();
				int hc = mListView.getHeaderViewsCount();

				file.loadTag = null;

				if (bmp != null) {
					file.loadState = 2;

					if (i >= index - hc && i < index + count - hc) {
						int n = i - index + hc;
						View view = mListView.getChildAt(n);

						if (file.isAvatar) {
							onAvatarLoaded(view, file.itemType, file.key, bmp);
						} else {
							onImageLoaded(view, file.itemType, file.key, file.index, bmp);
						}
					}
				} else {
					// A null bitmap marks the file failed (3), and startImageLoad retries it when
					// that row is visible on a later idle scroll.
					file.loadState = 3;
				}
			}

			break;
		}
	}

	protected abstract void onAvatarLoaded(View view, int itemType, String key, Bitmap bmp);

	protected abstract void onImageLoaded(View view, int itemType, String key, int index, Bitmap bmp);

	protected boolean mIsScrolling = false;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// Loads begin only when the list comes to rest, so no images are requested during touch
		// scrolls or flings.
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			mIsScrolling = false;
			startImageLoad();
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mIsScrolling = true;
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			mIsScrolling = true;
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

}
