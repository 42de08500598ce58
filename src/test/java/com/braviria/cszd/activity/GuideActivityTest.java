/*
 * Drives GuideActivity under Robolectric and checks its pages, its dot indicators and its enter
 * view. JUnit builds a new instance for each test method, so every test gets a fresh activity.
 */
package com.braviria.cszd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.braviria.cszd.R;
import com.braviria.cszd.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	/**
	 * The activity is created and resumed before the pager lookup on the next field, because field
	 * initialisers run in order.
	 */
	private GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
	private ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);

	/**
	 * Returns the drawable resource id that the background of the i-th child of ll_dots was
	 * created from; for example, dot(3) is the fourth dot.
	 */
	private int dot(int i) {
		View dot = ((ViewGroup) guide.findViewById(R.id.ll_dots)).getChildAt(i);
		return shadowOf(dot.getBackground()).getCreatedFromResId();
	}

	@Test
	public void eachPageFocusesItsDotAndTheLastShowsEnter() {
		View enter = guide.findViewById(R.id.tv_goto);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(R.drawable.index1, shadowOf(pager.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.point_focused, dot(0));
		assertEquals(R.drawable.point_unfocused, dot(3));

		pager.setCurrentItem(2);
		assertEquals(R.drawable.circle_focused, dot(2));
		assertEquals(R.drawable.circle_unfocused, dot(0));
		assertEquals(R.drawable.circle_unfocused, dot(3));
		// INVISIBLE on index 2 of 4; the enter view is expected to become VISIBLE only on the last
		// index, 3.
		assertEquals(View.INVISIBLE, enter.getVisibility());

		pager.setCurrentItem(3);
		assertEquals(R.drawable.circle_focused, dot(3));
		assertEquals(View.VISIBLE, enter.getVisibility());
	}

	@Test
	public void enterOnTheLastPageStoresTheGuideAsSeenAndOpensHome() {
		pager.setCurrentItem(3);
		guide.findViewById(R.id.tv_goto).performClick();

		// The default of true makes this assertion fail if the key was never written, so it proves
		// the click stored false.
		assertFalse(PreferenceUtils.getBoolean(guide, "auto_update", true));
		assertEquals(BaseActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
