/*
 * Shows a four-page swipeable introduction built from drawable images, with a row of indicator
 * dots that follows the current page. onCreate calls initView, which builds one page view and one
 * dot per image id, gives the page list to the pager adapter and registers a page listener. When a
 * page is selected, the listener restyles every dot by index. Only on the last page it shows an
 * enter button, whose click stores false under "auto_update", opens BaseActivity and closes this
 * screen. The pages, the dots in llDots and imageIds all share the same index.
 */
package com.braviria.cszd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braviria.cszd.R;
import com.braviria.cszd.adapter.GuideViewPagerAdapter;
import com.braviria.cszd.utils.PreferenceUtils;

import java.util.ArrayList;

/**
 * 引导页的页面显示
 */
@SuppressWarnings("deprecation")
public class GuideActivity extends Activity {

	/**
	 * Background drawables for the pages; the length of this array sets both the page count and
	 * the dot count.
	 */
	private int[] imageIds;
	private ViewPager vpGuides;
	private LinearLayout llDots;
	private TextView tvGoto;
	/**
	 * Pages given to the adapter, in the same order as imageIds.
	 */
	private ArrayList<ImageView> imageViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		initView();
	}

	/**
	 * 初始化控件、数据
	 */
	private void initView() {

		vpGuides = (ViewPager) findViewById(R.id.vp_guide);
		llDots = (LinearLayout) findViewById(R.id.ll_dots);
		tvGoto = (TextView) findViewById(R.id.tv_goto);
		
		// 页面背景
		imageIds = new int[] { R.drawable.index1, R.drawable.index2,
				R.drawable.index3, R.drawable.index4 };
		// Both init methods read imageIds.length, so imageIds must be assigned before them.
		initImageViews();
		initDots();

		// 给ViewPager设置适配器
		vpGuides.setAdapter(new GuideViewPagerAdapter(imageViews));
		// onPageSelected is not called for the starting page, so page 0's dot state comes only
		// from initDots.
		vpGuides.setOnPageChangeListener(new GuidePageChangeListener());

	}

	/**
	 * 初始化图片集合的控件
	 */
	private void initImageViews() {
		imageViews = new ArrayList<ImageView>();
		ImageView imageView;
		for (int i = 0; i < imageIds.length; i++) {// 从imageIds数组中取值转化为ImageView设置给imageView
			imageView = new ImageView(this);
			imageView.setBackgroundResource(imageIds[i]);
			imageViews.add(imageView);
		}
	}

	/**
	 * 初始化点的状态
	 */
	private void initDots() {
		for (int i = 0; i < imageIds.length; i++) {
			ImageView imageView = new ImageView(this);
			// Each dot is 20 by 20 with a 15 left margin; these LayoutParams values are raw
			// pixels.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					20, 20);
			layoutParams.leftMargin = 15;// 指定左侧外边距的大小
			imageView.setLayoutParams(layoutParams);
			// Only the first dot starts focused, to match the pager opening on page 0.
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.point_focused);
			} else {
				imageView.setBackgroundResource(R.drawable.point_unfocused);
			}
			llDots.addView(imageView);

		}
	}

	/**
	 * 自定义的PageChangeListener，用来获取点击到不同的页面的状态，并更换相应的点状态
	 */
	private final class GuidePageChangeListener implements
			ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageSelected(int position) { // 参数为选中的页面位置
			for (int i = 0; i < imageIds.length; i++) {
				// Child i of llDots is the dot for page i because initDots added them in order;
				// for position 2, dot 2 gets the focused background and dots 0, 1 and 3 the
				// unfocused one.
				ImageView imageView = (ImageView) llDots.getChildAt(i);

				if (position != i) {
					imageView.setBackgroundResource(R.drawable.circle_unfocused);
				} else {
					imageView.setBackgroundResource(R.drawable.circle_focused);
				}

				// 3 is the last index of the four pages, so the enter button shows only there and
				// this value must follow the length of imageIds.
				if (position == 3) {
					tvGoto.setVisibility(View.VISIBLE);
					tvGoto.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// 保存信息
							PreferenceUtils.putBoolean(GuideActivity.this, "auto_update", false);
							startActivity(new Intent(GuideActivity.this,
									BaseActivity.class));
							// Finishing keeps Back in BaseActivity from returning to the guide.
							finish();

						}
					});
				} else {
					tvGoto.setVisibility(View.INVISIBLE);
				}

			}
		}

	}
}
