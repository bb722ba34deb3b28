/*
 * Shows the user's orders with one OrderInfo per row: number, time, optional address, contact,
 * type and status. Data comes through setList, getCount gives zero for a null list, and getView
 * recycles rows through a CellHolder in the view tag. Only orders in status "2" show a start
 * button, and only while isClosed is false. A tap passes the row position to the StartOrder
 * listener.
 */
package cn.lansabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.lansabex.mode.OrderInfo;
import cn.lansabex.tools.Tools;
import cn.lansabex.yrkj.R;

import java.util.ArrayList;

public class MyOrderAdapter extends BaseAdapter {

	private Context context;

	public void setIsClosed(boolean isClosed) {
		this.isClosed = isClosed;
	}
	
    /**
     * When true, start buttons stay invisible on every row, including rows in status "2".
     */
    private boolean isClosed = false;
	private ArrayList<OrderInfo>  list;
	/**
	 * Set through setStartOnClickListener; while it is null, taps on the start button do nothing.
	 */
	StartOrder startOrder;

	public void setStartOnClickListener(StartOrder listener){
		this.startOrder = listener;
	}
	
	public MyOrderAdapter(Context context) {
		this.context = context;
	}

	public void setList(ArrayList<OrderInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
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
			convertView = mInflater.inflate(R.layout.list_order_item, null);
			holder = CellHolder.findAndCacheViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CellHolder) convertView.getTag();
		}

		// The start button is hidden on every bind and only status "2" shows it again, outside the
		// closed list, so recycled rows never keep a visible button.
		holder.btStart.setVisibility(View.INVISIBLE);
		if (isClosed) {
			holder.btStart.setVisibility(View.INVISIBLE);
		} 

		OrderInfo info = list.get(position);
		holder.tvOrderNum.setText("订单号:"+info.getOrderNo());
		holder.tvTime.setText(Tools.getHistoryShowDate(info.getCreateTime()));
		// Made visible again first, because a recycled row whose order had no address left it
		// gone. Only a null address hides it; an empty string still shows the prefix.
		holder.tvAddress.setVisibility(View.VISIBLE);
		if(info.getAddress() != null){
			holder.tvAddress.setText("地址："+info.getAddress());
		}else{
			holder.tvAddress.setVisibility(View.GONE);
		}
		
		// A missing or empty name shows as "-" before the phone number in parentheses.
		String name = "-";
		if(!Tools.isEmpty(info.getCustomerName())){
			name = info.getCustomerName();
		}
		holder.tvUserInfo.setText("联系人："+name+"("+info.getTelNo()+")");
		
		if("01".equals(info.getOrderType())){
			holder.tvOrderType.setText("年检代办");
		}
		
		if("2".equals(info.getStatus())){
			holder.tvStatus.setText("待服务");
			// Checks isClosed again here, since the hide above runs for every row.
			holder.btStart.setVisibility(isClosed ? View.INVISIBLE : View.VISIBLE);
		}else if("4".equals(info.getStatus())){
			holder.tvStatus.setText("服务中");
		}else if("5".equals(info.getStatus())){
			holder.tvStatus.setText("已完成");
		}else if("7".equals(info.getStatus())){
			holder.tvStatus.setText("已取消");
		}else if("6".equals(info.getStatus())){
			holder.tvStatus.setText("已评价");
		}
		
		if("01".equals(info.getOrderType())){
			holder.tvOrderType.setText("年检代办");
		}else if("02".equals(info.getOrderType())){
			holder.tvOrderType.setText("违章处理");
		}else if("03".equals(info.getOrderType())){
			holder.tvOrderType.setText("路桥费代缴");
		}else if("04".equals(info.getOrderType())){
			holder.tvOrderType.setText("保险咨询");
		}else if("05".equals(info.getOrderType())){
			holder.tvOrderType.setText("事故救援");
		}else if("06".equals(info.getOrderType())){
			holder.tvOrderType.setText("故障救援");
		}
		
		// A new listener is set on each bind, so the captured position always matches the row now
		// shown.
		holder.btStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(startOrder !=null){
					startOrder.getStartService(position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the six text fields and the start button, found when the row is inflated.
	 */
	private static class CellHolder {
		
		private TextView tvTime,tvAddress,tvOrderNum,tvOrderType,tvStatus,tvUserInfo;
		private Button btStart;

		public static CellHolder findAndCacheViews(View view) {
			CellHolder holder = new CellHolder();

			holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
			holder.tvAddress = (TextView) view.findViewById(R.id.tv_address);
			holder.tvOrderNum = (TextView) view.findViewById(R.id.tv_order_num);
			holder.tvOrderType = (TextView) view.findViewById(R.id.tv_order_type);
			holder.tvStatus = (TextView) view.findViewById(R.id.tv_status);
			holder.tvUserInfo = (TextView) view.findViewById(R.id.tv_user_info);
			
			holder.btStart = (Button) view.findViewById(R.id.bt_start);
			
			return holder;
		}
	}
	
	/**
	 * Called with the adapter position of the row whose start button was tapped.
	 */
	public interface StartOrder {
		void getStartService(int position);
	}

}
