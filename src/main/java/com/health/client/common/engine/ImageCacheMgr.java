/*
 * Keeps decoded bitmaps in memory under string keys in two layers: a strong-reference list kept
 * oldest first and capped by a byte budget, and a soft-reference table holding each key passed to
 * setBitmap until it is cleared. Call setMaxCacheSize before caching; while maxCacheSize is 0,
 * each setBitmap evicts every strong entry before adding its own. getBitmap checks the list, falls
 * back to the soft table, and re-stores any hit through setBitmap, which moves it to the list's
 * end so eviction from index 0 drops the least recently used. Public mutators synchronize on the
 * soft table.
 */
package com.health.client.common.engine;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.health.client.common.utils.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 图片内存缓存管理类
 */
@SuppressLint("NewApi")
public class ImageCacheMgr {
	private static final String TAG = "ImageCacheMgr";
	/**
	 * Also serves as the lock object for every synchronized block, so it must never be reassigned.
	 */
	private Hashtable<String, SoftReference<Bitmap>> imageCacheSoft = new Hashtable<String, SoftReference<Bitmap>>();
	/**
	 * Strong references in access order, index 0 being the oldest; totalCachedSize is the byte sum
	 * of its bitmaps.
	 */
	private List<CacheItem> imageCacheList = new ArrayList<CacheItem>();
	private int maxCacheSize = 0;
	private int totalCachedSize = 0;

	/**
	 * A null bitmap counts as 0 bytes; below API 12 the size is computed as rowBytes times height
	 * because getByteCount does not exist there.
	 */
	public int getBitmapCacheSize(Bitmap bitmap) {
		if (bitmap == null) {
			return 0;
		}
		if (Build.VERSION.SDK_INT < 12) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		} else {
			return bitmap.getByteCount();
		}
	}

	public int getMaxCacheSize() {
		return maxCacheSize;
	}

	/**
	 * Takes the smaller positive value of the screen and ROM limits, then the smaller positive of
	 * that and the runtime limit, in MB, then converts to bytes. Example: width 720 gives 48, ROM
	 * 1500 MB gives 48, a 256 MB heap gives 64, so the budget is 48 * 1024 * 1024 = 50331648
	 * bytes. If all three are 0, maxCacheSize keeps its old value.
	 */
	public void setMaxCacheSize(int screenWidth) {
		int cacheMBSizeByScreen = getMaxCacheSizeByScreen(screenWidth);// 根据手机屏幕分辨率获取最大缓存
		int cacheMBSizeByROM = getMaxCacheSizeByRom();// 根据手机ROM总内存大小获取最大缓存
		int cacheMBSizeByRuntime = getMaxCacheSizeByRuntime();// 根据程序运行过程中最大可用内存获取最大缓存
		int cacheMBSizeMinTemp = 0;
		if (cacheMBSizeByScreen > 0 && cacheMBSizeByROM > 0) {
			cacheMBSizeMinTemp = Math.min(cacheMBSizeByScreen, cacheMBSizeByROM);// 获取内存小的
		} else if (cacheMBSizeByScreen > 0 || cacheMBSizeByROM > 0) {
			cacheMBSizeMinTemp = cacheMBSizeByScreen > 0 ? cacheMBSizeByScreen
					: cacheMBSizeByROM;
		}
		if (cacheMBSizeMinTemp > 0 && cacheMBSizeByRuntime > 0) {
			maxCacheSize = Math.min(cacheMBSizeMinTemp, cacheMBSizeByRuntime) * 1024 * 1024;
		} else if (cacheMBSizeMinTemp > 0 || cacheMBSizeByRuntime > 0) {
			maxCacheSize = cacheMBSizeMinTemp > 0 ? cacheMBSizeMinTemp * 1024
					* 1024 : cacheMBSizeByRuntime * 1024 * 1024;
		}
	}

	/**
	 * One strong-list entry pairing a key with its bitmap.
	 */
	private class CacheItem {
		private Bitmap bitmap;
		private String key;

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}
	}

	/* 根据ROM总内存大小 */
	private int getMaxCacheSizeByRom() {
		// At 2048 MB and above this gives 96, 1024–2047 gives 48, 512–1023 gives 16, 256–511 gives
		// 4, and 1–255 gives 2. A non-positive size returns 0, which setMaxCacheSize ignores.
		long romMBSize = Utils.getRomTotalSize() / (1024 * 1024);
		if (romMBSize <= 0) {
			return 0;
		}
		if (romMBSize >= 2048) {
			return 48 * 2;
		} else if (romMBSize >= 1024 && romMBSize < 2048) {
			return 24 * 2;
		} else if (romMBSize >= 512 && romMBSize < 1024) {
			return 8 * 2;
		} else if (romMBSize >= 256 && romMBSize < 512) {
			return 2 * 2;
		} else {
			return 1 * 2;
		}
	}

	/* 根据程序运行过程中，最大可用内存 */
	private int getMaxCacheSizeByRuntime() {
		// A quarter of the VM heap ceiling in MB, e.g. 256 MB gives 64.
		return (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024 / 4);
	}

	/**
	 * 释放缓存空间的一半
	 */
	public void releaseHalfCache() {
		synchronized (imageCacheSoft) {
			// Pops oldest entries until at least half the counted bytes are freed; the last pop
			// may overshoot. Soft-table entries remain, so getBitmap can still return these
			// bitmaps until they are collected.
			int releaseSize = totalCachedSize / 2;
			while (releaseSize > 0 && imageCacheList != null
					&& imageCacheList.size() != 0) {
				CacheItem cacheItem = imageCacheList.remove(0);
				if (cacheItem != null) {
					int cacheSize = getBitmapCacheSize(cacheItem.getBitmap());
					totalCachedSize -= cacheSize;
					releaseSize -= cacheSize;
				}
			}
		}
	}

	public Bitmap getBitmap(String key) {
		Bitmap bitmap = null;
		synchronized (imageCacheSoft) {
			bitmap = getFromImageCacheList(key);
			if (bitmap == null) {
				SoftReference<Bitmap> bitmapRef = imageCacheSoft.get(key);
				if (bitmapRef != null) {
					bitmap = bitmapRef.get();
				}
			}
			if (null != bitmap) {
				// Re-storing a hit makes it the newest entry; a soft-table hit is promoted back
				// into the strong list, which may evict older entries.
				setBitmap(key, bitmap);
			}
			return bitmap;
		}
	}

	private Bitmap getFromImageCacheList(String key) {
		Bitmap bitmap = null;
		try {
			// Linear scan where the first match wins; entries with empty keys never match.
			for (CacheItem cacheItem : imageCacheList) {
				if (cacheItem != null && !TextUtils.isEmpty(cacheItem.getKey())
						&& cacheItem.getKey().equals(key)) {
					bitmap = cacheItem.getBitmap();
					break;
				}
			}
		} catch (Exception e) {

		}
		return bitmap;
	}

	private void removeImageCache(String key) {
		if (imageCacheList == null || imageCacheList.size() == 0) {
			return;
		}
		try {
			for (int i = imageCacheList.size() - 1; i >= 0; i--) {
				CacheItem cacheItem = imageCacheList.get(i);
				if (cacheItem != null && !TextUtils.isEmpty(cacheItem.getKey())
						&& cacheItem.getKey().equals(key)) {
					// Subtracting the removed size keeps totalCachedSize in step with the list.
					imageCacheList.remove(i);
					totalCachedSize -= getBitmapCacheSize(cacheItem
							.getBitmap());
					return;
				}
			}
		} catch (Exception e) {

		}
	}

	public void setBitmap(String key, Bitmap bitmap) {
		synchronized (imageCacheSoft) {
			imageCacheSoft.put(key, new SoftReference<Bitmap>(bitmap));
			// Dropping any existing entry for this key first avoids duplicate entries and
			// double-counted bytes.
			removeImageCache(key);
			// Bytes over budget once the new bitmap is added. Example: a 48 MB budget, 45 MB held
			// and a 5 MB bitmap give 2 MB, so old entries are popped until at least 2 MB is freed.
			// A bitmap larger than the whole budget empties the list and is still added.
			int releaseSize = totalCachedSize
					+ getBitmapCacheSize(bitmap) - maxCacheSize;
			while (releaseSize > 0 && imageCacheList.size() != 0) {
				CacheItem cacheItem = null;
				try {
					cacheItem = imageCacheList.remove(0);
				} catch (Exception e) {

				}
				if (cacheItem != null) {
					int cacheSize = getBitmapCacheSize(cacheItem.getBitmap());
					totalCachedSize -= cacheSize;
					releaseSize -= cacheSize;
				}
			}
			CacheItem cacheItem = new CacheItem();
			cacheItem.setBitmap(bitmap);
			cacheItem.setKey(key);
			imageCacheList.add(cacheItem);
			totalCachedSize += getBitmapCacheSize(bitmap);
		}
	}

	/**
	 * 销毁缓存
	 */
	public void destroyCache() {
		synchronized (imageCacheSoft) {
			// Values are copied before clearing; every still-reachable bitmap is recycled,
			// including those in the strong list, so callers must stop drawing any bitmap they
			// received.
			List<SoftReference<Bitmap>> listSoftRef = new ArrayList<SoftReference<Bitmap>>(
					imageCacheSoft.values());

			imageCacheSoft.clear();
			Iterator<SoftReference<Bitmap>> itr = listSoftRef.iterator();
			SoftReference<Bitmap> ref = null;
			if (itr != null) {

				while (itr.hasNext()) {
					ref = itr.next();
					if (null != ref && null != ref.get()
							&& !ref.get().isRecycled()) {
						ref.get().recycle();
					}
				}
			}
			imageCacheList.clear();
			totalCachedSize = 0;
		}
	}

	/**
	 * 清除缓存中已被回收的数据
	 */
	public void clearEmptyCache() {
		// Keeps only entries whose bitmap has not been collected and copies them back into the table.
		Hashtable<String, SoftReference<Bitmap>> cacheSoft = new Hashtable<String, SoftReference<Bitmap>>();
		synchronized (imageCacheSoft) {
			Set<Map.Entry<String, SoftReference<Bitmap>>> entries = imageCacheSoft
					.entrySet();
			if (null != entries) {
				Iterator<Map.Entry<String, SoftReference<Bitmap>>> iter = entries
						.iterator();
				Map.Entry<String, SoftReference<Bitmap>> entry = null;
				String key = null;
				if (null != iter) {
					SoftReference<Bitmap> value = null;
					while (iter.hasNext()) {
						entry = iter.next();
						if (null != entry) {
							key = entry.getKey();
							value = entry.getValue();
							if (null != value && null != value.get()) {
								cacheSoft.put(key, value);
							}
						}
					}
				}
			}
			// Clearing and refilling rather than assigning a new table keeps the same object used
			// as the lock.
			imageCacheSoft.clear();
			imageCacheSoft.putAll(cacheSoft);
		}
		// Only requests a collection, made after the lock is released.
		System.gc();
	}
	
	/* 根据手机屏幕分辨率大小 */
	private int getMaxCacheSizeByScreen(int screenWidth) {
		// Widths of 1080 and above give 96 MB, 720–1079 give 48, 480–719 give 16, 320–479 give 8,
		// and anything smaller gives 4, so this limit is never 0.
		if (screenWidth >= 1080) {
			return 48 * 2;
		} else if (screenWidth >= 720 && screenWidth < 1080) {
			return 24 * 2;
		} else if (screenWidth >= 480 && screenWidth < 720) {
			return 8 * 2;
		} else if (screenWidth >= 320 && screenWidth < 480) {
			return 4 * 2;
		} else {
			return 2 * 2;
		}
	}
}
