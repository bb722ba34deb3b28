/*
 * Binds a list of EndImageList records to grid cells, each showing one photo thumbnail over an
 * add-picture placeholder. setList supplies the data and getCount follows it, so a null list gives
 * an empty grid. getView reads entries by position and recycles cells through a CellHolder kept in
 * the view tag. A cell shows a local file through PictureUtil when its original path passes
 * PictureUtil.isImage, and otherwise fetches the image by its id through ImageLoader. The delete
 * button is hidden on every cell.
 */
package cn.lansabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import cn.lansabex.imagcache.ImageLoader;
import cn.lansabex.mode.EndImageList;
import cn.lansabex.tools.PictureUtil;
import cn.lansabex.yrkj.R;

import java.util.ArrayList;

/*
 * 功能：完工界面照片适配器
 */
public class EndGridAdapter extends BaseAdapter {
	
	/**
	 * When this is null, getView skips both the local and the network load, so every cell keeps
	 * only the placeholder.
	 */
	private PictureUtil pictureUtil;
	private Context context;
	private  ArrayList<EndImageList> list;
	private ImageLoader imageLoader;
	
	PhotoDelete  delete;

	public void setPhotoListener(PhotoDelete listener){
		this.delete = listener;
	}
	
	public EndGridAdapter(Context context,PictureUtil pictureUtil,ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.pictureUtil = pictureUtil;
	}
	
	public void setList(ArrayList<EndImageList> list) {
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
		// Reset first, because a recycled cell still shows the previous row's image until the new
		// load replaces it.
		holder.itemImage.setImageResource(R.drawable.icon_addpic_unfocused);
		holder.btDelete.setVisibility(View.GONE);
		
		if(pictureUtil != null){
			if(PictureUtil.isImage(list.get(position).getImageOriPath())){
				pictureUtil.DisplayMinSmallBitmap(list.get(position).getImageOriPath(), holder.itemImage, false);
			}else{
				imageLoader.DisplayImage("http://app.example:6001/image/"+list.get(position).getImageId(), holder.itemImage, false, false, false);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Caches the two child views once per inflated cell, so later binds skip findViewById.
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
