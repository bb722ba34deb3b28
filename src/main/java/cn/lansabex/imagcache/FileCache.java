/*
 * Puts the image file cache in an "images" folder under the app's internal cache directory.
 */
package cn.lansabex.imagcache;

import android.content.Context;

import java.io.File;

/**
 * 图片文件缓存放在应用的缓存目录下
 */
public class FileCache extends AbstractFileCache {

	public FileCache(Context context) {
		super(new File(context.getCacheDir(), "images"));
	}
}
