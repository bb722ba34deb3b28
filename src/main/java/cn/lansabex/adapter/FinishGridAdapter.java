/*
 * Shows ImagePhotos entries as a grid of thumbnails read from their local image paths. The count
 * follows the list set through setList and is zero when that list is null. getView recycles cells
 * through a CellHolder stored as the view tag. Each bind resets the cell to the add-picture
 * placeholder with a hidden delete button, then draws the photo with PictureUtil.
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

/*
 * 功能：完工界面照片适配器
 */
public class FinishGridAdapter extends BaseAdapter {
	
	private PictureUtil pictureUtil;
	private Context context;
	private  ArrayList<ImagePhotos> list;
	
	 PhotoDelete delete;

	public void setPhotoListener(PhotoDelete listener){
		this.delete = listener;
	}
	
	public FinishGridAdapter(Context context,PictureUtil pictureUtil) {
		this.context = context;
		this.pictureUtil = pictureUtil;
	}
	
	public void setList(ArrayList<ImagePhotos> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list==null?0:list.size();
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
		
		holder.itemImage.setImageResource(R.drawable.icon_addpic_unfocused);
		holder.btDelete.setVisibility(View.GONE);
		
		// Runs on every bind, including re-binds while scrolling, and whether or not pictureUtil
		// is set.
		PictureUtil.galleryAddPic(context, list.get(position).getImagePath());
		// Without a PictureUtil the cell keeps the placeholder image.
		if(pictureUtil != null){
			pictureUtil.DisplayMinSmallBitmap(list.get(position).getImagePath(), holder.itemImage, false);
		}
		
		return convertView;
	}
	
	/**
	 * Holds the image and delete button, found once when the cell is inflated.
	 */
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
