/*
 * One media-store folder's photos. AlbumHelper appends to the list in newest-first order.
 */
package cn.lansabex.tools;

import cn.lansabex.mode.ImagePhotos;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统相册中的一个目录及其中的图片
 */
public class ImageBucket {

	public List<ImagePhotos> imageList = new ArrayList<ImagePhotos>();
}
