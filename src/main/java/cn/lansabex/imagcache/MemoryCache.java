/*
 * Holds decoded bitmaps in an access-ordered map and tracks their total byte size.
 */
package cn.lansabex.imagcache;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片内存缓存：按最近使用保留，总字节数超过上限时丢掉最久未用的。值可以为 null（下载失败）。
 */
public class MemoryCache {

	private static final long LIMIT = Runtime.getRuntime().maxMemory() / 8;

	private long size = 0;

	/**
	 * With accessOrder set to true, get also moves an entry to the end, so iteration starts from
	 * the least recently used entry.
	 */
	private final Map<String, Bitmap> cache = Collections
			.synchronizedMap(new LinkedHashMap<String, Bitmap>(16, 0.75f, true));

	public Bitmap get(String id) {
		return cache.get(id);
	}

	public void put(String id, Bitmap bitmap) {
		synchronized (cache) {
			Bitmap old = cache.put(id, bitmap);
			// Replacing a key subtracts the old bitmap's size, and null counts as 0. For example,
			// putting a 1 MB bitmap over a 4 MB one changes size by -3 MB.
			size += sizeOf(bitmap) - sizeOf(old);
			Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
			// The new entry is last, so it is evicted only if it alone exceeds LIMIT.
			while (size > LIMIT && it.hasNext()) {
				size -= sizeOf(it.next().getValue());
				it.remove();
			}
		}
	}

	public void clear() {
		cache.clear();
		size = 0;
	}

	private static long sizeOf(Bitmap bitmap) {
		return bitmap == null ? 0 : (long) bitmap.getRowBytes() * bitmap.getHeight();
	}
}
