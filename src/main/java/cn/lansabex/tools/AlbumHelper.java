/*
 * Queries the media store for all external images, newest first, skips rows whose file no longer
 * exists, and groups the rest by folder display name. The result is kept in the singleton and
 * reused. init must be given a context before the first query.
 */
package cn.lansabex.tools;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.lansabex.mode.ImagePhotos;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从系统媒体库读出全部图片，按所在目录分组
 */
public class AlbumHelper {

	private static AlbumHelper helper;
	private Context context;
	private List<ImageBucket> buckets;

	public static AlbumHelper getHelper() {
		if (helper == null) {
			helper = new AlbumHelper();
		}
		return helper;
	}

	public void init(Context context) {
		this.context = context;
	}

	/** refresh 为 false 时沿用上次读出的结果 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		// When refresh is false, photos added since the last scan do not appear.
		if (buckets != null && !refresh) {
			return buckets;
		}
		// LinkedHashMap keeps folders in order of first appearance, so the folder holding the
		// newest image comes first. Images within each folder also stay newest first.
		LinkedHashMap<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// The media store can list deleted files. Skipping them keeps later decoding from
				// failing on missing paths.
				if (path == null || !new File(path).isFile()) {
					continue;
				}
				// A null folder name is allowed as a key, so images without one share a single
				// bucket.
				String bucketName = cursor.getString(1);
				ImageBucket bucket = map.get(bucketName);
				if (bucket == null) {
					bucket = new ImageBucket();
					map.put(bucketName, bucket);
				}
				ImagePhotos photos = new ImagePhotos();
				photos.setImagePath(path);
				photos.setImageName(new File(path).getName());
				bucket.imageList.add(photos);
			}
			cursor.close();
		}
		// A new list replaces the cached one. Lists handed out earlier are left unchanged.
		buckets = new ArrayList<ImageBucket>(map.values());
		return buckets;
	}
}
