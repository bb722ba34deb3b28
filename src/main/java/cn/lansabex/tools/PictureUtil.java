/*
 * Decodes local photos with power-of-two subsampling to fit about 480 or 1280 pixels. Decoded
 * bitmaps are cached per instance until clearMemoryCache. Also writes JPEGs, compresses photos for
 * upload, and deletes only files inside the app's own picture folder.
 */
package cn.lansabex.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 本地照片：按需缩小解码并缓存、保存、压缩上传、只删本应用拍下或裁出的文件
 */
public class PictureUtil {

	/** 缩略图与大图的最大边长 */
	private static final int SMALL_SIZE = 480;
	private static final int BIG_SIZE = 1280;

	private HashMap<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();

	/** 显示本地图片，big 为 true 时按大图解码 */
	public void DisplayMinSmallBitmap(String path, ImageView imageView, boolean big) {
		// The size is part of the key, so the small and big versions of one path are cached
		// separately.
		String key = path + (big ? "#big" : "#small");
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap == null) {
			bitmap = decode(path, big ? BIG_SIZE : SMALL_SIZE);
			if (bitmap == null) {
				// On a failed decode the ImageView is left as it was and nothing is cached, so the
				// next call tries again.
				return;
			}
			memoryCache.put(key, bitmap);
		}
		imageView.setImageBitmap(bitmap);
	}

	public void clearMemoryCache() {
		memoryCache.clear();
	}

	/** 本地是否有这张图片 */
	public static boolean isImage(String path) {
		return path != null && path.length() > 0 && new File(path).isFile();
	}

	public static Bitmap getSmallBitmap(String path) {
		return decode(path, SMALL_SIZE);
	}

	private static Bitmap decode(String path, int maxSize) {
		if (!isImage(path)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample size while halving once more still leaves either side at or above
		// maxSize. For example, a 4000x3000 photo with maxSize 1280 stops at 2 and decodes to
		// 2000x1500, while with 480 it stops at 8 and decodes to 500x375. The result can therefore
		// be up to nearly twice maxSize.
		while (options.outWidth / (sample * 2) >= maxSize || options.outHeight / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		// Fresh options clear inJustDecodeBounds, so this second pass returns pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static void savePhotoToSDCard(Bitmap bitmap, String path) {
		File file = new File(path);
		// Creates missing parent folders, and overwrites an existing file at path with quality-90
		// JPEG data. I/O errors are only printed.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 只删相册目录里由本应用生成的文件，从系统相册选来的原图不动 */
	public static void deleteTempFile(Context context, String path) {
		if (!isImage(path)) {
			return;
		}
		File file = new File(path);
		// Only the file's direct parent is compared with the album folder, so files in its
		// subfolders are kept too.
		if (getAlbumDir().getAbsolutePath().equals(file.getParentFile().getAbsolutePath())) {
			file.delete();
		}
	}

	/** 上传用的 JPEG 字节；图片读不出时为空数组 */
	public static byte[] bitmapTobyte(String path) {
		// Upload bytes come from the 480-pixel decode at JPEG quality 80, not from the original
		// file.
		Bitmap bitmap = getSmallBitmap(path);
		if (bitmap == null) {
			return new byte[0];
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	/** 通知媒体库收录这张照片 */
	public static void galleryAddPic(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}

	/** 本应用的照片目录 */
	public static File getAlbumDir() {
		// The folder is created on every call. The File is returned even if mkdirs fails.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "yrkj");
		dir.mkdirs();
		return dir;
	}
}
