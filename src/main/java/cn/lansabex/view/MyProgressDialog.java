package cn.lansabex.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import cn.lansabex.yrkj.R;

/**
 * 网络请求时的等待转圈
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(new ProgressBar(context));
		setCanceledOnTouchOutside(false);
	}

	public static MyProgressDialog createDialog(Context context) {
		return new MyProgressDialog(context);
	}
}
