/*
 * Backs an image-picker grid. Each cell shows a scaled-down local photo, a toggle, and a "chosen"
 * marker, and the toggle and marker are set from whether the photo's path is in the shared
 * selected list. The adapter only reports taps and never changes selectedList, so the listener
 * must update that list and the marker itself. Both lists are held by reference, so the caller's
 * changes show on the next getView.
 */
package cn.lansabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import cn.lansabex.mode.ImagePhotos;
import cn.lansabex.tools.PictureUtil;
import cn.lansabex.yrkj.R;

import java.util.ArrayList;

/**
 * 相册九宫格：点一张图切换选中，已选的（按路径比较）显示“已选”标记
 */
public class AlbumGridViewAdapter extends BaseAdapter {

	/**
	 * Called after the toggle has already flipped, so isChecked is the state the user just chose.
	 */
	public interface OnItemClickListener {
		void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt);
	}

	private Context context;
	private ArrayList<ImagePhotos> dataList;
	private ArrayList<ImagePhotos> selectedList;
	/**
	 * Each adapter owns its own PictureUtil, so decoded thumbnails are cached per adapter until
	 * clearMemoryCache.
	 */
	private PictureUtil pictureUtil = new PictureUtil();
	private OnItemClickListener listener;

	public AlbumGridViewAdapter(Context context, ArrayList<ImagePhotos> dataList, ArrayList<ImagePhotos> selectedList) {
		this.context = context;
		this.dataList = dataList;
		this.selectedList = selectedList;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Cells are recycled, so the check state and the marker are reset on every call, and a
		// reused cell does not keep the previous row's selection.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.album_grid_item, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
		final ToggleButton toggle = (ToggleButton) convertView.findViewById(R.id.toggle_button);
		final Button chooseBt = (Button) convertView.findViewById(R.id.choosed_bt);
		String path = dataList.get(position).getImagePath();
		pictureUtil.DisplayMinSmallBitmap(path, imageView, false);
		boolean selected = isSelected(path);
		toggle.setChecked(selected);
		chooseBt.setVisibility(selected ? View.VISIBLE : View.GONE);
		// The listener is set again on every call so that the captured position matches the row a
		// recycled cell now shows.
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a tap still flips the toggle visually but changes nothing
				// else.
				if (listener != null) {
					listener.onItemClick(toggle, position, toggle.isChecked(), chooseBt);
				}
			}
		});
		return convertView;
	}

	/**
	 * Compares paths with equals in a linear scan, so two ImagePhotos objects with the same path
	 * count as one photo.
	 */
	private boolean isSelected(String path) {
		for (ImagePhotos photos : selectedList) {
			if (photos.getImagePath().equals(path)) {
				return true;
			}
		}
		return false;
	}
}
