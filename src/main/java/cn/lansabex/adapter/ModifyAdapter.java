/*
 * Lists CarInfo entries as radio-style rows showing each car number, with one row marked as
 * selected. selectItem holds the marked position, and getView compares each row against it. That
 * row gets a green number and the checked icon, and every other row gets grey text with the
 * unchecked icon.
 */
package cn.lansabex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lansabex.mode.CarInfo;
import cn.lansabex.yrkj.R;

import java.util.ArrayList;

public class ModifyAdapter extends BaseAdapter {
	
	private Context context;
	private  ArrayList<CarInfo> carInfos;
	/**
	 * Starts at 0, so the first car is marked until setSelectItem changes it; a position outside
	 * the list marks no row.
	 */
	private int selectItem = 0;
	
	public ModifyAdapter(Context context) {
		this.context = context;
	}
	
	public void setList(ArrayList<CarInfo> carInfos) {
		this.carInfos = carInfos;
	}

	/**
	 * Only stores the value; rows already on screen redraw only after the adapter is notified of a
	 * data change.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public int getCount() {
		return carInfos!=null?carInfos.size():0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		CellHolder holder = null;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.list_item_modify_car, null);
			holder = CellHolder.findAndCacheViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CellHolder) convertView.getTag();
		}
		CarInfo info = carInfos.get(position);
		
		// Both branches set the color and the icon, so a recycled row never keeps a stale
		// selection mark.
		if (selectItem == position) {
			holder.tvCarNum.setTextColor(Color.parseColor("#1bbc9b"));
			holder.imgLable.setImageResource(R.drawable.ico_radiobt);
		}
		else {
			holder.tvCarNum.setTextColor(Color.parseColor("#666666"));
			holder.imgLable.setImageResource(R.drawable.ico_radiobt_no);
		}
		
		holder.tvCarNum.setText(info.getCarNumber());
		return convertView;
	}

	private static class CellHolder {
		
		private ImageView imgLable;
		private TextView tvCarNum;
		
		public static CellHolder findAndCacheViews(View view) {
			CellHolder holder = new CellHolder();
			holder.imgLable = (ImageView) view.findViewById(R.id.img_lable);
			holder.tvCarNum = (TextView) view.findViewById(R.id.tv_car);
			return holder;
		}
	}

}
