/*
 * Lets the user page through images handed in under "LIST", starting at "POSITION", and remove
 * some before returning. initListViews builds one full-screen PhotoView per image, kept
 * index-aligned with list, and onPageSelected keeps location on the visible page. A delete updates
 * both lists at once but only queues the image. Files are removed on a background thread only when
 * OK returns the shortened list as the result; back leaves without a result.
 */
package cn.lansabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.lansabex.adapter.PicurePagerAdapter;
import cn.lansabex.mode.ImagePhotos;
import cn.lansabex.tools.ImageTools;
import cn.lansabex.tools.PictureUtil;
import cn.lansabex.view.MyViewPage;
import uk.co.senab.photoview.PhotoView;
import cn.lansabex.yrkj.R;

import java.util.ArrayList;

public class GalleryActivity extends Activity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	
	/**
	 * Images removed in this session; their temp files are deleted only when OK is pressed.
	 */
	private ArrayList<ImagePhotos> deleteList = new ArrayList<ImagePhotos>();
	private PictureUtil pictureUtil;
	private ArrayList<ImagePhotos> list;
	private PicurePagerAdapter adapter;
	private MyViewPage mPagerFixed;
	private Button btOK;
	/**
	 * Index of the visible page, shared by list and listViews; onPageSelected keeps it current.
	 */
	private int location = 0;
	private ArrayList<View> listViews = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		
		findView();
	}

	private void findView() {
		pictureUtil = new PictureUtil();
		deleteList.clear();
		View btBack = findViewById(R.id.img_menu);
		View btDelete = findViewById(R.id.bt_delete);
		ImageTools.setTvDrawable(getApplicationContext(), 56, 94, 
				btBack, R.drawable.ico_title_bar_back, 
				1);
		
		btDelete.setVisibility(View.VISIBLE);
		
		mPagerFixed = (MyViewPage) findViewById(R.id.image_page);
		btOK = (Button) findViewById(R.id.bt_ok);
		
		Intent intent = getIntent();
		list = intent.getParcelableArrayListExtra("LIST");
		location = intent.getIntExtra("POSITION", 0);
		
		initListViews();
		
		adapter = new PicurePagerAdapter();
		adapter.setListViews(listViews);
		
		mPagerFixed.setAdapter(adapter);
		mPagerFixed.setCurrentItem(location);
		
		// The count label is set only for a non-empty list; the 6 in it is fixed text.
		if (list.size() > 0) {
			btOK.setText("完成 ( "+list.size()+" / 6 )");
		}
		
		mPagerFixed.addOnPageChangeListener(this);
		
		btDelete.setOnClickListener(this);
		btBack.setOnClickListener(this);
		btOK.setOnClickListener(this);
	}
	
	private void initListViews() {
		if (listViews == null) {
			listViews = new ArrayList<View>();
		}
		for (int i = 0;i<list.size();i++) {
			PhotoView img = new PhotoView(this);
			// Opaque black background behind each page.
			img.setBackgroundColor(0xff000000);
			pictureUtil.DisplayMinSmallBitmap(list.get(i).getImagePath(),
					img, true);
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			
			listViews.add(img);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pictureUtil.clearMemoryCache();
	}
	

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		location = arg0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			// File deletion runs off the UI thread; the result is set and the screen finished
			// without waiting for it.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					for (ImagePhotos item : deleteList) {
						PictureUtil.deleteTempFile(getApplicationContext(), item.getImagePath());
					}
				}
			}).start();
			Intent intent = new Intent();
			intent.putExtra("LIST", list);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.img_menu:
			finish();
			break;
		case R.id.bt_delete:
			// Removes the same index from list and listViews so they stay aligned. For example,
			// deleting page 2 of 4 leaves 3 items in each.
			if (list == null || list.size() == 0) return;
			deleteList.add(list.get(location));
			list.remove(location);
			// Page views are detached from the pager before the adapter gets the shortened view
			// list and is notified.
			mPagerFixed.removeAllViews();
			listViews.remove(location);
			adapter.setListViews(listViews);
			adapter.notifyDataSetChanged();
			btOK.setText("完成 ( "+list.size()+" / 6 )");
			break;
		}
	}

}
