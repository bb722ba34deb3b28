/*
 * Shows every image from all buckets that AlbumHelper returns in one grid and lets the user pick
 * up to six, starting from the list passed in under "LIST". Toggling a grid item calls
 * onItemClick, which adds or removes the matching ImagePhotos in selectedList and updates the
 * count on the OK button. OK returns selectedList to the caller. Preview sends selectedList to
 * GalleryActivity, and an OK result from there is passed straight back as this activity's own
 * result.
 */
package cn.lansabex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ToggleButton;

import cn.lansabex.adapter.AlbumGridViewAdapter;
import cn.lansabex.mode.ImagePhotos;
import cn.lansabex.tools.AlbumHelper;
import cn.lansabex.tools.ImageBucket;
import cn.lansabex.tools.ImageTools;
import cn.lansabex.yrkj.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends Activity implements View.OnClickListener,
		AlbumGridViewAdapter.OnItemClickListener {
	/**
	 * Request code for the preview launch, matched in onActivityResult.
	 */
	private static final int LOOK_PHOTO = 3;
	private GridView gridView;
	private ArrayList<ImagePhotos> dataList;
	private List<ImageBucket> contentList;

	private AlbumGridViewAdapter adapter;// 自定义的适配器
	private AlbumHelper helper;
	/**
	 * This initializer is replaced in initData by the list that the launching intent carries under
	 * "LIST".
	 */
	private ArrayList<ImagePhotos> selectedList = new ArrayList<ImagePhotos>(); // 存在要上传的图片列表
	private Button btOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		// initData must run before findView because the adapter is built from dataList and
		// selectedList.
		initData();
		findView();
	}

	private void initData() {
		selectedList = getIntent().getParcelableArrayListExtra("LIST");
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		contentList = helper.getImagesBucketList(false);
		dataList = new ArrayList<ImagePhotos>();
		// Buckets are flattened in order, so a grid position indexes dataList across bucket
		// boundaries. For example, with buckets of 3 and 5 images, position 4 is the second image
		// of the second bucket.
		for (int i = 0; i < contentList.size(); i++) {
			dataList.addAll(contentList.get(i).imageList);
		}
	}

	// 解析控件
	private void findView() {
		View btBack = findViewById(R.id.img_menu);
		ImageTools.setTvDrawable(getApplicationContext(), 56, 94, btBack,
				R.drawable.ico_title_bar_back, 1);
		gridView = (GridView) findViewById(R.id.myGrid);
		adapter = new AlbumGridViewAdapter(this, dataList, selectedList);
		gridView.setAdapter(adapter);
		btOK = (Button) findViewById(R.id.bt_ok);
		View btPreview = findViewById(R.id.bt_preview);

		//设置相应事件
		adapter.setOnItemClickListener(this);
		btBack.setOnClickListener(this);
		btPreview.setOnClickListener(this);
		btOK.setOnClickListener(this);
	}

	// 鼠标事件的派遣
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_preview: // 预览
			Intent intent = new Intent(this, GalleryActivity.class);
			intent.putExtra("LIST",selectedList);
			startActivityForResult(intent, LOOK_PHOTO);	
			break;
		case R.id.bt_ok: // 完成
			intent = new Intent();
			intent.putExtra("LIST", selectedList);
			this.setResult(RESULT_OK, intent);
			this.finish();
			break;
		case R.id.img_menu: // 返回
			this.finish();
			break;
		}
	}

	// 选中图片回调
	public void onItemClick(ToggleButton view, int position,
			boolean isChecked, Button chooseBt) {
		// Once six are chosen, every tap is undone: the toggle is unchecked, and if the tapped
		// image was one of the six it is dropped. The user can deselect but never add a seventh,
		// and the label only changes when something was removed.
		if (selectedList.size() >= 6) {
			view.setChecked(false);
			chooseBt.setVisibility(View.GONE);
			if (removeSelected(selectedList, dataList.get(position))) {
				btOK.setText("完成" + " (" + selectedList.size() + " / 6" + " )");
			}
		} else if (isChecked) {
			chooseBt.setVisibility(View.VISIBLE);
			selectedList.add(dataList.get(position));
			btOK.setText("完成" + " (" + selectedList.size() + " / 6" + " )");
		} else {
			// Removal matches by image path, not by object identity.
			removeSelected(selectedList, dataList.get(position));
			chooseBt.setVisibility(View.GONE);
			btOK.setText("完成" + " (" + selectedList.size() + " / 6" + " )");
		}	
	}

	// 移除选中的图片
	private boolean removeSelected(ArrayList<ImagePhotos> selectedList,
			ImagePhotos photos) {
		boolean flag = false;
		
		// The break right after remove is required, because continuing a for-each over the
		// modified ArrayList would throw ConcurrentModificationException. Only the first path
		// match is removed.
		for (ImagePhotos p : selectedList) {
			if (p.getImagePath().equals(photos.getImagePath())) {
				selectedList.remove(p);
				flag = true;
				break;
			}
		}
		
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled or non-OK preview leaves the picker open with its current selection.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case LOOK_PHOTO:
				ArrayList<ImagePhotos> list = data
						.getParcelableArrayListExtra("LIST");
				Intent intent = new Intent();
				// The list edited in the preview becomes this screen's result, and the grid is
				// closed without showing it again.
				intent.putExtra("LIST", list);
				setResult(RESULT_OK, intent);
				this.finish();
				break;
			}
		}
	}
}
