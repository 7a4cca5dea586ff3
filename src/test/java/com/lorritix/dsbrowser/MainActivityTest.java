package com.lorritix.dsbrowser;

import static org.junit.Assert.assertEquals;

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
}
