/*
 * Shows the logged-in user's saved push messages as a plain text list, newest first, with a
 * title-bar back button that closes the page. The rows are read once in onCreate from the per-user
 * PushMessage table, so messages that arrive while the page is open appear only after it is
 * reopened.
 */
package cn.lansabex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lansabex.mode.PushMessage;
import cn.lansabex.tools.ImageTools;
import cn.lansabex.tools.SQLTools;
import cn.lansabex.tools.Tools;
import cn.lansabex.yrkj.R;

import java.util.ArrayList;

/**
 * 消息：本用户收到过的推送，最新的在前
 */
public class MessageActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		View btBack = findViewById(R.id.img_menu);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("消息");
		ImageTools.setTvDrawable(getApplicationContext(), 56, 94, btBack, R.drawable.ico_title_bar_back, 1);
		btBack.setOnClickListener(this);

		ArrayList<String> items = new ArrayList<String>();
		try {
			ArrayList<PushMessage> messages = SQLTools.getInstance().select(PushMessage.class,
					Tools.getInstance().getUserId(), SQLTools.getInstance().getDB());
			// Each row goes in at index 0, which reverses the order select returns. For example,
			// rows A, B, C become C, B, A, so the last stored message is on top.
			for (PushMessage message : messages) {
				items.add(0, message.getTime() + "\n" + message.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ListView listView = (ListView) findViewById(R.id.lv_message);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
