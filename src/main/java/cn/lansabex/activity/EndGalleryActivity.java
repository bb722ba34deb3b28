/*
 * Full-screen pager over the ImagePhotos list passed under LIST, opening at POSITION. One zoomable
 * PhotoView per image is built up front. Paths that PictureUtil recognises as images are decoded
 * locally through PictureUtil; the others are fetched by image name from the image server through
 * ImageLoader. Both loaders' memory caches are cleared in onDestroy, and the page listener only
 * records the current index.
 */
package cn.lansabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.lansabex.adapter.PicurePagerAdapter;
import cn.lansabex.imagcache.ImageLoader;
import cn.lansabex.mode.ImagePhotos;
import cn.lansabex.tools.ImageTools;
import cn.lansabex.tools.PictureUtil;
import cn.lansabex.view.MyViewPage;
import uk.co.senab.photoview.PhotoView;
import cn.lansabex.yrkj.R;

import java.util.ArrayList;

public class EndGalleryActivity extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private MyViewPage mPagerFixed;
	private PicurePagerAdapter adapter;
	private PictureUtil pictureUtil;
	private ImageLoader imageLoader;
	private ArrayList<View> listViews = null;
	private ArrayList<ImagePhotos> list; // 图片路径的集合
	/**
	 * Starts as the POSITION extra and then tracks the selected page.
	 */
	private int location = 0; // 记录位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_end_gallery);
		findView();
	}

	// 解析控件
	private void findView() {
		pictureUtil = new PictureUtil();
		imageLoader = new ImageLoader(getApplicationContext());

		View btBack = findViewById(R.id.img_menu);
		ImageTools.setTvDrawable(getApplicationContext(), 56, 94, btBack,
				R.drawable.ico_title_bar_back, 1);

		mPagerFixed = (MyViewPage) findViewById(R.id.image_page);
		// 获取图片资源
		Intent intent = getIntent();
		list = intent.getParcelableArrayListExtra("LIST");
		location = intent.getIntExtra("POSITION", 0);

		initListViews();
		adapter = new PicurePagerAdapter();
		adapter.setListViews(listViews);
		mPagerFixed.setAdapter(adapter);
		// The current item is set after the adapter so the pager has pages to move to.
		mPagerFixed.setCurrentItem(location);
		mPagerFixed.addOnPageChangeListener(this);

		btBack.setOnClickListener(this);
	}

	// 初始化所有的控件
	private void initListViews() {
		// Because of the null check, a second call would append to the existing views rather than
		// rebuild them.
		if (listViews == null) {
			listViews = new ArrayList<View>(); // 构造listView
		}
		// Every page is created eagerly, one view per image, so memory use grows with the list
		// size.
		for (int i = 0; i < list.size(); i++) {
			PhotoView img = new PhotoView(this);
			img.setBackgroundColor(0xff000000);

			// Whether an image loads locally or remotely depends only on PictureUtil.isImage for
			// the path; the remote URL is built from getImageName, not from the path.
			if (PictureUtil.isImage(list.get(i).getImagePath())) {
				pictureUtil.DisplayMinSmallBitmap(list.get(i).getImagePath(),
						img, true);
			} else {
				imageLoader.DisplayImage("http://www.server.example:6001/image/"
						+ list.get(i).getImageName(), img, false, false, false);
			}

			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			listViews.add(img);
		}
	}

	// 用户关闭
	protected void onDestroy() {
		super.onDestroy();
		// 清除缓存
		pictureUtil.clearMemoryCache();
		imageLoader.clearMemoryCache();
	}

	// 鼠标事件的派遣
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_menu: // 返回
			this.finish();
			break;
		}
	}

	// 页面状态改变
	public void onPageScrollStateChanged(int arg0) {
	}

	// 页面滑动中
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	// 页面选中
	public void onPageSelected(int position) {
		location = position;
	}
}
