package cn.lansabex.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.lansabex.view.MyProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：显示更新对话框，确定后下载安装包并显示进度，下载完交给系统安装。
 */
public class UpdataManager implements UpdataDialog.setOnClick {

	public interface UpDataLinListener {
		/** 下载失败或中途取消 */
		void getFailed();

		/** 不更新，或已交给系统安装 */
		void getNextDown(UpdataDialog dialog);
	}

	private Context context;
	private UpDataLinListener listener;
	private UpdataDialog dialog;
	private String apkUrl;
	private String verDesc;
	private String softVer;
	private int isMust;
	private volatile boolean cancelled;
	private Handler handler = new Handler(Looper.getMainLooper());

	public UpdataManager(Context context) {
		this.context = context;
	}

	public UpdataManager setOnUpDataListener(UpDataLinListener listener) {
		this.listener = listener;
		return this;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public void setUpMessage(String verDesc, String softVer, int isMust) {
		this.verDesc = verDesc;
		this.softVer = softVer;
		this.isMust = isMust;
	}

	public void checkUpdateInfo() {
		dialog = new UpdataDialog(context).setOnclick(this);
		dialog.show();
		dialog.setMessage(softVer, verDesc, isMust);
	}

	@Override
	public void getCancel() {
		listener.getNextDown(dialog);
	}

	@Override
	public void getOK(final MyProgressBar progressBar, View bt1, View bt2, View bt3) {
		bt1.setVisibility(View.GONE);
		bt2.setVisibility(View.GONE);
		bt3.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		cancelled = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File apk = download(progressBar);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (cancelled) {
							return;
						}
						if (apk == null) {
							dialog.dismiss();
							listener.getFailed();
						} else {
							install(apk);
							listener.getNextDown(dialog);
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void getClose() {
		cancelled = true;
		dialog.dismiss();
		listener.getFailed();
	}

	/** 下载到外部存储，返回文件；失败或取消时为 null */
	private File download(final MyProgressBar progressBar) {
		File apk = new File(Environment.getExternalStorageDirectory(), "yrkj.apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[4096];
			int count;
			int total = 0;
			while (!cancelled && (count = is.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				total += count;
				final int progress = length > 0 ? (int) (total * 100L / length) : 0;
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setProgress(progress);
					}
				});
			}
			out.close();
			is.close();
			conn.disconnect();
			return cancelled ? null : apk;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
