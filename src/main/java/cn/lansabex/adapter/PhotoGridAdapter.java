/*
 * Backs a photo-picking grid of at most six cells: the existing ImagePhotos thumbnails, followed
 * by one add cell while there is room. getCount derives the number of cells from the list. getView
 * decides for each position whether the cell is a photo or the add cell. img marks which position
 * shows its delete button.
 */
package cn.lansabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import cn.lansabex.mode.ImagePhotos;
import cn.lansabex.tools.PictureUtil;
import cn.lansabex.yrkj.R;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {
	
	private PictureUtil pictureUtil;
	private Context context;
	private  ArrayList<ImagePhotos> list;
	/**
	 * Upper bound on cells; once the list holds this many photos, the add cell is dropped.
	 */
	private final static int numMax = 6;
	/**
	 * Position whose delete button is shown, and -1 shows none. setUpImg changes it, but cells on
	 * screen redraw only after the adapter is notified.
	 */
	private int img = -1;
	
	 PhotoDelete delete;

	public void setPhotoListener(PhotoDelete listener){
		this.delete = listener;
	}
	
	public PhotoGridAdapter(Context context,PictureUtil pictureUtil) {
		this.context = context;
		this.pictureUtil = pictureUtil;
	}
	
	public void setUpImg(int img){
		this.img = img;
	}
	
	public void setList(ArrayList<ImagePhotos> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives 1 cell, just the add cell. Three photos give 4 cells, with the add
		// cell at position 3. Six or more photos give 6 cells and no add cell.
		int count = 1;
		if (null == list) {
			count = 1;
		} else if (list.size() < numMax) {
			count = list.size() + 1;
		} else {
			count = numMax;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		CellHolder holder = null;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.list_item_grida, null);
			holder = CellHolder.findAndCacheViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CellHolder) convertView.getTag();
		}
		// Reset to the add placeholder and no delete button first, because a recycled cell still
		// holds what it last showed.
		holder.itemImage.setImageResource(R.drawable.icon_addpic_unfocused);
		holder.btDelete.setVisibility(View.GONE);

		// the cell after the last photo is the "add" cell
		if (list == null || position == list.size()) {
			if (position == 6) {
				holder.itemImage.setVisibility(View.GONE);
			}
		} else if(position < list.size()){
			
			// Called for every photo cell on each bind, before and regardless of the pictureUtil
			// check.
			PictureUtil.galleryAddPic(context, list.get(position).getImagePath());
			if(pictureUtil != null){
				pictureUtil.DisplayMinSmallBitmap(list.get(position).getImagePath(), holder.itemImage, false);
			}
		}
		
		// Checked after the reset above, so only the cell at position img shows the delete button.
		if (img == position) {
			holder.btDelete.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	private static class CellHolder {
		private ImageView itemImage;
		private Button btDelete;
		
		public static CellHolder findAndCacheViews(View view) {
			CellHolder holder = new CellHolder();
			holder.itemImage = (ImageView) view.findViewById(R.id.item_grida_image);
			holder.btDelete = (Button) view.findViewById(R.id.delete);
			return holder;
		}
	}
	public interface PhotoDelete {
		void getDeleteListener(int delete);
	}
}
