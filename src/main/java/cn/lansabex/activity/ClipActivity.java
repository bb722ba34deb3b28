/*
 * Lets the user pan and zoom the image named by the "path" extra inside ClipImageLayout, then
 * saves the clipped bitmap and returns its location under "path". When albums is 1, the clip goes
 * to a new file from PhotoTools named by Tools.getPhotoName(), so the album original is kept.
 * Otherwise the clip overwrites the source file.
 */
package cn.lansabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.lansabex.tools.ImageTools;
import cn.lansabex.tools.MyToast;
import cn.lansabex.tools.PhotoTools;
import cn.lansabex.tools.PictureUtil;
import cn.lansabex.tools.Tools;
import cn.lansabex.view.clip.ClipImageLayout;
import cn.lansabex.yrkj.R;

import java.io.File;

public class ClipActivity extends Activity implements View.OnClickListener {
	private ClipImageLayout mClipImageLayout;
	private String path;
	private String newPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clipimage);
		findView();
	}

	private void findView() {
		//图片地址
		path = getIntent().getStringExtra("path");
		int albums = getIntent().getIntExtra("albums", 0);//相册

		// On an empty or missing path the toast is shown and setup stops before the listeners are
		// attached.
		if (TextUtils.isEmpty(path) || (!(new File(path).exists()))) {
			MyToast.ShowMyToast(this, "图片加载失败");
			return;
		}
		
		if(albums == 1){
			newPath = PhotoTools.getInstance().getImageFile(Tools.getPhotoName());
		}else{
			newPath = path;
		}

		View btBack = findViewById(R.id.img_menu);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		View btOK = findViewById(R.id.bt_ok);

		tvTitle.setText("移动和缩放");

		ImageTools.setTvDrawable(getApplicationContext(), 56, 94, btBack,
				R.drawable.ico_title_bar_back, 1);

		mClipImageLayout = (ClipImageLayout) findViewById(R.id.clipImageLayout);
		// Loads a downscaled bitmap rather than the full-size file.
		mClipImageLayout.setBitmap(PictureUtil.getSmallBitmap(path));
		//设置监听
		btOK.setOnClickListener(this);
		btBack.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bt_ok: // 完成
			Bitmap bitmap = mClipImageLayout.clip();
			// 保存图片
			PictureUtil.savePhotoToSDCard(bitmap, newPath);

			Intent intent = new Intent();
			intent.putExtra("path", newPath);

			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.img_menu: // 返回
			this.finish();
			break;
		}
	}

}
