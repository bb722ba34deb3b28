/*
 * Describes one photo by path, name and type, and can be passed between Android components as a
 * Parcelable. AlbumHelper fills the path and name, and the grid adapter compares photos by path.
 */
package cn.lansabex.mode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一张照片：本地路径、文件名（或服务器图片名）、图片类型
 */
public class ImagePhotos implements Parcelable {

	private String imagePath;

	private String imageName;

	private String imageType;

	public ImagePhotos() {
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getImageType() {
		return imageType;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel has no field names, so this write order must match the read order in
		// createFromParcel exactly. A new field must be added at the same position in both.
		dest.writeString(imagePath);
		dest.writeString(imageName);
		dest.writeString(imageType);
	}

	public static final Parcelable.Creator<ImagePhotos> CREATOR = new Parcelable.Creator<ImagePhotos>() {

		@Override
		public ImagePhotos createFromParcel(Parcel source) {
			ImagePhotos photos = new ImagePhotos();
			photos.imagePath = source.readString();
			photos.imageName = source.readString();
			photos.imageType = source.readString();
			return photos;
		}

		@Override
		public ImagePhotos[] newArray(int size) {
			return new ImagePhotos[size];
		}
	};
}
