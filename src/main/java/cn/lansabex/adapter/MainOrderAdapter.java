/*
 * Fills the main order list with one OrderInfo per row: order number, type, customer, creation
 * time, a status label and an action button. setList provides the data, getCount returns zero for
 * a null list, and getView recycles rows through a CellHolder in the view tag. The status code
 * picks both the label and what the action button shows. For status "1" the label is hidden and
 * the button reads grab or accept, depending on the push type. For other statuses it stays the
 * contact-customer button and calls the callPhone listener with the row position.
 */
package cn.lansabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lansabex.mode.OrderInfo;
import cn.lansabex.tools.ImageTools;
import cn.lansabex.tools.Tools;
import cn.lansabex.yrkj.R;

import java.util.ArrayList;

public class MainOrderAdapter extends BaseAdapter {
	
	private Context context;
	private  ArrayList<OrderInfo> list;
	/**
	 * Prefixes for the row texts; the type, client and time prefixes carry padding spaces inside
	 * the string.
	 */
	private final String orderNO_T = "订单号：";
	private final String type_T = "类     型  :  ";//类     型：
	private final String client_T = "客     户  :  ";//客     户：
	private final String time_T = "时     间  :  ";//时     间：
	
	/**
	 * Set through setCallListener and may be null, which the click handler checks.
	 */
	callPhone phone;

	public void setCallListener(callPhone listener){
		this.phone = listener;
	}
	
	public MainOrderAdapter(Context context) {
		this.context = context;
	}
	
	public void setList(ArrayList<OrderInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list!=null?list.size():0;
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
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		
		CellHolder holder = null;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.list_main_order_tiem, null);
			holder = CellHolder.findAndCacheViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CellHolder) convertView.getTag();
		}
		
		// Every bind first restores the phone icon and the contact text, because a recycled status
		// "1" row may still show the grab or accept variant.
		ImageTools.setTvDrawable(context, 102, 134,
				holder.callClient,R.drawable.ico_main_list_item_phone,2);
		holder.callClient.setText("联系客户");
		
		OrderInfo order = list.get(position);
		holder.tvOrderNo.setText(orderNO_T+order.getOrderNo());
		
		// An empty customer name becomes "-", so a row with no name and phone 123 reads as the
		// client prefix followed by -(123).
		String name = "-";
		if(!Tools.isEmpty(order.getCustomerName())){
			name = order.getCustomerName();
		}
		holder.tvClient.setText(client_T+name+"("+order.getTelNo()+")");
		holder.tvTime.setText(time_T+Tools.getHistoryShowDate(order.getCreateTime()));
		
		// Made visible again on each bind because status "1" hides it; statuses "5" and "6" share
		// one label.
		holder.tvOrderStatus.setVisibility(View.VISIBLE);
		if("2".equals(order.getStatus())){
			holder.tvOrderStatus.setText("待服务");
		}else if("4".equals(order.getStatus())){
			holder.tvOrderStatus.setText("服务中");
		}else if("5".equals(order.getStatus()) || "6".equals(order.getStatus())){
			holder.tvOrderStatus.setText("已完成");
		}else if("7".equals(order.getStatus())){
			holder.tvOrderStatus.setText("已取消");
		}else if("1".equals(order.getStatus())){
			holder.tvOrderStatus.setVisibility(View.GONE);
			if("1".equals(order.getOrderPushType())){
				ImageTools.setTvDrawable(context, 102, 134,
						holder.callClient,R.drawable.ico_main_list_item_grab,2);
				holder.callClient.setText("抢单");
			}else{
				ImageTools.setTvDrawable(context, 102, 134,
						holder.callClient,R.drawable.ico_main_list_item_orders,2);
				holder.callClient.setText("接单");
			}
		}
		
		// Maps the two-digit order type code to its label, appended after type_T.
		if("01".equals(order.getOrderType())){
			holder.tvType.setText(type_T+"年检代办");
		}else if("02".equals(order.getOrderType())){
			holder.tvType.setText(type_T+"违章处理");
		}else if("03".equals(order.getOrderType())){
			holder.tvType.setText(type_T+"路桥费代缴");
		}else if("04".equals(order.getOrderType())){
			holder.tvType.setText(type_T+"保险咨询");
		}else if("05".equals(order.getOrderType())){
			holder.tvType.setText(type_T+"事故救援");
		}else if("06".equals(order.getOrderType())){
			holder.tvType.setText(type_T+"故障救援");
		}
		
		// Only rows not in status "1" get this listener. It passes the row position, not a phone
		// number, and does nothing when no listener is set. On a status "1" row a tap on the button
		// is a tap on the row.
		if(!"1".equals(order.getStatus())){
			holder.callClient.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(phone != null){
						phone.setCallPhone(position);
					}
				}
			});
		}else{
			holder.callClient.setOnClickListener(null);
			holder.callClient.setClickable(false);
		}
		
		return convertView;
	}
	
	/**
	 * Holds the six TextViews of a row, looked up once when the row is inflated.
	 */
	private static class CellHolder {
		
		private TextView tvOrderNo,tvOrderStatus,tvType,tvClient,tvTime,callClient;
		
		public static CellHolder findAndCacheViews(View view) {
			CellHolder holder = new CellHolder();
			
			holder.tvOrderNo = (TextView) view.findViewById(R.id.tv_order_no);
			holder.tvOrderStatus = (TextView) view.findViewById(R.id.tv_order_status);
			holder.tvType = (TextView) view.findViewById(R.id.tv_type);
			holder.tvClient = (TextView) view.findViewById(R.id.tv_client);
			holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
			holder.callClient = (TextView) view.findViewById(R.id.call_client);
			return holder;
		}
	}
	
	/**
	 * Receives the row position of the tapped button, which the caller maps back to its own list.
	 */
	public interface callPhone {
		void setCallPhone(int phone);
	}
}
