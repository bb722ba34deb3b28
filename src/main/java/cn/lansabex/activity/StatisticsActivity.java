/*
 * Shows a two-tab statistics screen: a ViewPager holds an order-data fragment and a
 * customer-review fragment, with a TabPageIndicator showing the tab titles. The adapter serves
 * fragments from the shared fragments list, and instantiateItem keeps that list in step with the
 * fragments the manager really holds. onPageSelected uses the same list to refresh the review tab
 * each time it is shown.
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

import cn.lansabex.fragment.CustomerReviewsFragment;
import cn.lansabex.fragment.OrderDataFragment;
import cn.lansabex.tools.ImageTools;
import cn.lansabex.view.TabPageIndicator;
import cn.lansabex.yrkj.R;

import java.util.ArrayList;

public class StatisticsActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Tab titles in pager order. getCount and getPageTitle both read this array, so its length
	 * sets the number of pages.
	 */
	private static final String[] CONTENT = new String[] { "订单数据", "客户评价" };
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics);
		findView();
	}

	private void findView() {
		View btBack = findViewById(R.id.img_menu);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("数据统计");
		ImageTools.setTvDrawable(getApplicationContext(), 56, 94, btBack,
				R.drawable.ico_title_bar_back, 1);
		// Added in the same order as CONTENT, because getItem indexes the list by page position.
		fragments.add(new OrderDataFragment());
		fragments.add(new CustomerReviewsFragment());
		FragmentPagerAdapter adapter = new OrdersAdapter(
				getSupportFragmentManager());

		ViewPager mPager = (ViewPager) findViewById(R.id.page_info);

		mPager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.tabpage);

		indicator.setViewPager(mPager);
		indicator.setOnPageChangeListener(this);
		btBack.setOnClickListener(this);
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
			// position % length keeps the index inside CONTENT, and for the two pages it returns
			// the position itself.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_menu:
			finish();
			break;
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
		// Selecting page 1 sets the review fragment's static isResume flag and calls its onResume
		// directly, but only once the fragment is attached. Page 0 does nothing.
		switch (arg0) {
		case 1:
			if (fragments.get(arg0).isAdded()) {
				CustomerReviewsFragment.isResume = true;
				fragments.get(arg0).onResume();
			}
			break;
		}
	}
}
