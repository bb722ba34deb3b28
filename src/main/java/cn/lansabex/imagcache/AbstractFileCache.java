/*
 * Maps each URL to a file in one cache directory, named by the URL's decimal hashCode. Equal URLs
 * therefore always share a file, and so do different URLs with the same hashCode.
 */
package cn.lansabex.imagcache;

import java.io.File;

/**
 * 图片文件缓存：每个地址对应缓存目录下的一个文件，目录由子类给出
 */
public abstract class AbstractFileCache {

	private final File cacheDir;

	public AbstractFileCache(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	public File getFile(String url) {
		// For example, a hashCode of -1234 gives a file named "-1234".
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	public void deleteImage(String path) {
		new File(path).delete();
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
