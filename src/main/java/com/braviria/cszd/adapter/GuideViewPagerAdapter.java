/*
 * Shows the given ImageViews as ViewPager pages in list order. instantiateItem attaches the view
 * at that index and returns the view itself as the page key, so isViewFromObject compares by
 * identity and destroyItem can cast the key back to a View to detach it.
 */
package com.braviria.cszd.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 引导页的适配器，每个ImageView一页
 */
public class GuideViewPagerAdapter extends PagerAdapter {

	private ArrayList<ImageView> imageViews;

	/**
	 * The list is kept by reference, so adding or removing views later changes getCount; the pager
	 * only notices after notifyDataSetChanged.
	 */
	public GuideViewPagerAdapter(ArrayList<ImageView> imageViews) {
		this.imageViews = imageViews;
	}

	@Override
	public int getCount() {
		return imageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(imageViews.get(position));
		return imageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
