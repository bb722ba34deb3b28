package cn.lansabex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.lansabex.adapter.ModifyAdapter;
import cn.lansabex.mode.CarInfo;
import cn.lansabex.tools.SQLTools;
import cn.lansabex.tools.Tools;
import cn.lansabex.yrkj.R;

import java.util.ArrayList;

/**
 * 选车：列出本机保存的该司机车辆（700006 的结果），选中一辆后确定
 */
public class ModifyCarInfoDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	public interface ModifyDialogListener {
		void getModifyOK(CarInfo carInfo);
	}

	private ModifyDialogListener listener;
	private ModifyAdapter adapter;
	private ArrayList<CarInfo> carInfos = new ArrayList<CarInfo>();
	private int selectItem = 0;

	public ModifyCarInfoDialog(Context context) {
		super(context, R.style.myDialogTheme);
	}

	public void setDialogListener(ModifyDialogListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_modify_car);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		setCanceledOnTouchOutside(false);
		ListView listView = (ListView) findViewById(R.id.lv_car);
		adapter = new ModifyAdapter(getContext());
		adapter.setList(carInfos);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.bt_ok).setOnClickListener(this);
		findViewById(R.id.bt_cancel).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		carInfos.clear();
		try {
			ArrayList<CarInfo> stored = SQLTools.getInstance().select(CarInfo.class, Tools.getInstance().getUserId(),
					SQLTools.getInstance().getDB());
			if (stored != null) {
				carInfos.addAll(stored);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	/** 选中车牌相同的那一辆，在 show 之后调用 */
	public void setCarNum(String carNum) {
		selectItem = 0;
		for (int i = 0; i < carInfos.size(); i++) {
			if (carNum.equalsIgnoreCase(carInfos.get(i).getCarNumber())) {
				selectItem = i;
			}
		}
		adapter.setSelectItem(selectItem);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectItem = position;
		adapter.setSelectItem(position);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.bt_ok && selectItem < carInfos.size()) {
			listener.getModifyOK(carInfos.get(selectItem));
		}
	}
}
