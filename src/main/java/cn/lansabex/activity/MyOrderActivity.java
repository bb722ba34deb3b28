/*
 * Shows the user's orders in two swipeable tabs, pending and closed, each held by a fragment in a
 * ViewPager that TabPageIndicator labels. On creation it sets the shared order-resume flag.
 * Selecting the closed tab sets a static flag on ClosedServiceFragment and calls that fragment's
 * onResume directly, but only when it is attached.
 */
package cn.lansabex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lansabex.fragment.ClosedServiceFragment;
import cn.lansabex.fragment.PendingServiceFragment;
import cn.lansabex.tools.ImageTools;
import cn.lansabex.tools.Tools;
import cn.lansabex.view.TabPageIndicator;
import cn.lansabex.yrkj.R;

import java.util.ArrayList;

/**
 * 我的订单
 */
public class MyOrderActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * Tab titles. Their count sets the page count, and their order must match the order of
	 * fragments added in findView.
	 */
	private static final String[] CONTENT = new String[] { "待服务", "已结束" };
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		findView();
	}

	private void findView() {
		// Sets the shared flag before any fragment is built.
		Tools.getInstance().setOrderResume(true);
		View btBack = findViewById(R.id.img_menu);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("订单列表");
		ImageTools.setTvDrawable(getApplicationContext(), 56, 94, btBack,
				R.drawable.ico_title_bar_back, 1);

		PendingServiceFragment pendingFragment = new PendingServiceFragment();
		ClosedServiceFragment closedFragment = new ClosedServiceFragment();
		fragments.add(pendingFragment);
		fragments.add(closedFragment);

		FragmentPagerAdapter adapter = new OrdersAdapter(
				getSupportFragmentManager());
		ViewPager mPager = (ViewPager) findViewById(R.id.page_info);
		mPager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.tabpage);
		indicator.setViewPager(mPager);

		btBack.setOnClickListener(this);

		indicator.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_menu:
			finish();
			break;

		default:
			break;
		}
	}

	class OrdersAdapter extends FragmentPagerAdapter {

		public OrdersAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		/**
		 * A recreated screen gets back the fragments it had, so the list holds the ones the pager
		 * shows.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.set(position, fragment);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the array. toUpperCase leaves these Chinese titles
			// unchanged.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		switch (arg0) {
		case 1:
			// The isAdded check skips the manual onResume while the fragment is not attached to
			// the activity.
			if (fragments.get(arg0).isAdded()) {
				ClosedServiceFragment.isResume = true;
				fragments.get(arg0).onResume();
			}
			break;

		default:
			break;
		}
	}
}
