/*
 * Feeds a ViewPager from a caller-built list of page views. Each view is added to the container
 * when its page is shown and removed when the pager discards it. Because each page object is the
 * View itself, isViewFromObject is a reference compare.
 */
package cn.lansabex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 图片浏览的页面，每页一个现成的 View
 */
public class PicurePagerAdapter extends PagerAdapter {

	private ArrayList<View> listViews = new ArrayList<View>();

	/**
	 * The list is kept by reference, so after removing an entry the caller must call
	 * notifyDataSetChanged for the pages to be rebuilt.
	 */
	public void setListViews(ArrayList<View> listViews) {
		this.listViews = listViews;
	}

	@Override
	public int getCount() {
		return listViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = listViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** 删除一页后让所有页面重建 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
