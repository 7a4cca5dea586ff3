/*
 * Checks what a new start shows. One tab loads either the home page or the VIEW intent's link. The
 * three-page guide pager is visible on first start, hides after the start button on its last page
 * is pressed, and stays hidden on the next start.
 */
package com.lorritix.dsbrowser;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorritix.dsbrowser.util.MainFragmentManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {
	@Test
	public void startOpensOneTabOnTheHomePage() {
		startMain(null);
		assertEquals(1, MainFragmentManage.fragments.size());
		assertEquals("http://m.baidu.com", lastLoaded(currentTab()));
	}

	@Test
	public void startOpensTheViewIntentsLink() {
		startMain("https://example.org/page");
		assertEquals(1, MainFragmentManage.fragments.size());
		assertEquals("https://example.org/page", lastLoaded(currentTab()));
	}

	@Test
	public void theGuideShowsOnTheFirstStartUntilItsLastPageIsDone() {
		ViewPager pager = (ViewPager) startMain(null).findViewById(R.id.ViewPagerHome);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(3, pager.getAdapter().getCount());
		// instantiateItem builds the last page's view directly, so its button can be pressed
		// without paging through.
		View last = (View) pager.getAdapter().instantiateItem(pager, 2);
		last.findViewById(R.id.startButton).performClick();
		assertEquals(View.GONE, pager.getVisibility());
		// The second start runs within the same test, so the guide's done state from the first
		// start is still there.
		assertEquals(View.GONE, startMain(null).findViewById(R.id.ViewPagerHome).getVisibility());
	}
}
