package cn.lansabex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.lansabex.yrkj.R;

/**
 * 显示当前用车：确定即关闭，更换车辆交给 getCarInfoCancel 打开选车框
 */
public class CarInfoDialog extends Dialog implements View.OnClickListener {

	public interface DialogListener {
		void getCarInfoOK();

		void getCarInfoCancel();
	}

	private DialogListener listener;
	private TextView tvCar;

	public CarInfoDialog(Context context) {
		super(context, R.style.myDialogTheme);
	}

	public void setDialogListener(DialogListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_car_info);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		setCanceledOnTouchOutside(false);
		tvCar = (TextView) findViewById(R.id.tv_car);
		findViewById(R.id.bt_ok).setOnClickListener(this);
		findViewById(R.id.bt_cancel).setOnClickListener(this);
	}

	/** 在 show 之后调用 */
	public void setCarNum(String carNum) {
		tvCar.setText(carNum);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.bt_ok) {
			listener.getCarInfoOK();
		} else {
			listener.getCarInfoCancel();
		}
	}
}
