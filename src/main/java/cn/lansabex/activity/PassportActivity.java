/*
 * Shows one image in a zoomable PhotoView, with its path taken from an ImagePhotos parcelable
 * extra, and offers back and delete buttons. Delete removes that file through PictureUtil, returns
 * RESULT_OK to the caller and closes the screen. onDestroy clears pictureUtil's memory cache.
 */
package cn.lansabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.lansabex.mode.ImagePhotos;
import cn.lansabex.tools.ImageTools;
import cn.lansabex.tools.PictureUtil;
import uk.co.senab.photoview.PhotoView;
import cn.lansabex.yrkj.R;

public class PassportActivity extends Activity implements View.OnClickListener{
	private PictureUtil pictureUtil;
	private ImagePhotos imagePhotos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_passport);

        findView();
	}

	private void findView() {
		View btBack, btDelete;

		pictureUtil = new PictureUtil();

		btBack = findViewById(R.id.img_menu);
		btDelete=findViewById(R.id.bt_delete);

		ImageTools.setTvDrawable(getApplicationContext(), 56, 94, btBack,
				R.drawable.ico_title_bar_back, 1);

		btDelete.setVisibility(View.VISIBLE);
		
		Intent intent=getIntent();
		imagePhotos=(ImagePhotos)intent.getParcelableExtra("IMAGEPHOTOS");

		PhotoView photoView=(PhotoView)findViewById(R.id.photoView1);
		pictureUtil.DisplayMinSmallBitmap(imagePhotos.getImagePath(), photoView,true);
		
		btDelete.setOnClickListener(this);
		btBack.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pictureUtil.clearMemoryCache();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_menu:
			finish();
			break;
		case R.id.bt_delete:
			// Without an ImagePhotos nothing is deleted and the screen stays open; RESULT_OK is
			// set only after the delete call.
			if(imagePhotos!=null){
				PictureUtil.deleteTempFile(getApplicationContext(), imagePhotos.getImagePath());
				setResult(Activity.RESULT_OK);

				finish();
			}
			break;
		default:
			break;
		}
	}
}
