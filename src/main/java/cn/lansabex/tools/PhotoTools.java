/*
 * Builds photo paths as <album dir>/<name>.jpg, using PictureUtil.getAlbumDir, and can launch the
 * camera app to write a picture there. A lazily created shared instance keeps the path from the
 * last successful takePhoto.
 */
package cn.lansabex.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class PhotoTools {
    private static PhotoTools photoTools;

    public static PhotoTools getInstance() {
        if (photoTools == null) {
            photoTools = new PhotoTools();
        }
        return photoTools;
    }

    private static final int REQUEST_TAKE_PHOTO = 0;
    private String mCurrentPhotoPath;

    /**
     * Launches ACTION_IMAGE_CAPTURE with request code 0, so the caller's onActivityResult sees 0
     * and reads the file at the returned path.
     */
    public String takePhoto(Activity activity, String photoName) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File f = createImageFile(photoName);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
            activity.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            // The path is stored only after the activity starts. If an IOException is thrown, the
            // path from an earlier call, or null on the first call, is returned.
            mCurrentPhotoPath = f.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mCurrentPhotoPath;
    }

    @SuppressLint("SimpleDateFormat")
    private File createImageFile(String photoName) throws IOException {
        String imageFileName = photoName + ".jpg";
        return new File(PictureUtil.getAlbumDir(), imageFileName);
    }
    
    
    /**
     * Gives the same path as takePhoto without starting the camera, or null if an IOException is
     * thrown.
     */
    public String getImageFile(String photoName) {
    	String imagePath = null;
        try {
			File createImageFile = createImageFile(photoName);
			imagePath = createImageFile.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return imagePath;
    }
    
    /**
     * Same file as createImageFile, but any IOException reaches the caller.
     */
    public File getPhotoFile(String photoName) throws IOException {
        String imageFileName = photoName + ".jpg";
        return new File(PictureUtil.getAlbumDir(), imageFileName);
    }
}
