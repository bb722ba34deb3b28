package cn.lansabex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.lansabex.mode.MapAPP;
import cn.lansabex.yrkj.R;

import java.util.ArrayList;

/**
 * 选择用哪个地图软件导航
 */
public class MapAppDialog extends Dialog implements AdapterView.OnItemClickListener {

	public interface listMapOnClick {
		void getOnItemClick(int position);
	}

	private listMapOnClick listener;
	private MapAppAdapter adapter;

	public MapAppDialog(Context context) {
		super(context, R.style.myDialogTheme);
		adapter = new MapAppAdapter(context);
	}

	public void setOnItemClick(listMapOnClick listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_map_app);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		ListView listView = (ListView) findViewById(R.id.lv_map);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void setList(ArrayList<MapAPP> mapAPPs) {
		adapter.setList(mapAPPs);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		listener.getOnItemClick(position);
	}
}
