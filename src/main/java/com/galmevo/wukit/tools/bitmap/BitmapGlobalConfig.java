/*
 * Owns one LRU memory cache of bitmaps keyed by uri, sized in bytes to an eighth of the app's
 * maximum heap. The config's clearCache methods just forward to emptying or trimming that cache.
 * The nested cache drops recycled bitmaps whenever it meets them on a read or in its own
 * clearCache.
 */
package com.galmevo.wukit.tools.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.Map;

/**
 * 图片全局配置: 持有按uri索引的内存缓存(只有内存缓存, 没有磁盘缓存)
 */
public class BitmapGlobalConfig {

    /** 内存缓存占应用最大内存的比例 */
    private static final int MEM_CACHE_DIVIDER = 8;

    private final BitmapCache mBitmapCache;

    public BitmapGlobalConfig(Context context) {
        // For example, a 256 MB maximum heap gives a budget of 33554432 bytes (32 MB).
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / MEM_CACHE_DIVIDER);
        mBitmapCache = new BitmapCache(maxSize);
    }

    public BitmapCache getBitmapCache() {
        return mBitmapCache;
    }

    /** 清除所有缓存 */
    public void clearCache() {
        clearMemoryCache();
    }

    public void clearMemoryCache() {
        mBitmapCache.clearMemoryCache();
    }

    /** 清除指定uri的缓存 */
    public void clearCache(String uri) {
        clearMemoryCache(uri);
    }

    public void clearMemoryCache(String uri) {
        mBitmapCache.removeBitmap(uri);
    }

    /**
     * 按uri索引的图片内存缓存, 以字节数计算大小, 超出时淘汰最久未用的图片
     */
    public static class BitmapCache {
        private final LruCache<String, Bitmap> mMemCache;

        BitmapCache(int maxBytes) {
            // Because sizeOf returns each bitmap's byte count, both the maxSize limit and size()
            // are measured in bytes; a single bitmap larger than the whole budget is evicted right
            // after it is put.
            mMemCache = new LruCache<String, Bitmap>(maxBytes) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }

        public void addBitmapToMemoryCache(String uri, BitmapDisplayConfig config, Bitmap bitmap) {
            // LruCache rejects null keys and values, so calls with a null uri or bitmap are
            // ignored instead of throwing.
            if (uri != null && bitmap != null) {
                mMemCache.put(uri, bitmap);
            }
        }

        /** 缓存中的图片, 没有或已被回收时为null */
        public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig config) {
            if (uri == null) return null;
            Bitmap bitmap = mMemCache.get(uri);
            // A recycled bitmap can no longer be drawn, so it is removed and reported as missing,
            // which lets the caller load it again.
            if (bitmap != null && bitmap.isRecycled()) {
                mMemCache.remove(uri);
                return null;
            }
            return bitmap;
        }

        public boolean containsKey(String uri) {
            // get also moves the entry to most-recently-used; a recycled bitmap still counts as
            // present here.
            return uri != null && mMemCache.get(uri) != null;
        }

        public void removeBitmap(String uri) {
            if (uri != null) {
                mMemCache.remove(uri);
            }
        }

        /** 当前缓存的字节数 */
        public int getCacheSize() {
            return mMemCache.size();
        }

        /** 清理缓存中已被回收(不可再用)的图片 */
        public void clearCache() {
            // Iterates over a snapshot copy, so removing entries from the live cache does not
            // disturb the loop.
            for (Map.Entry<String, Bitmap> entry : mMemCache.snapshot().entrySet()) {
                if (entry.getValue().isRecycled()) {
                    mMemCache.remove(entry.getKey());
                }
            }
        }

        public void clearMemoryCache() {
            // Removes every entry, whether recycled or not.
            mMemCache.evictAll();
        }
    }
}
