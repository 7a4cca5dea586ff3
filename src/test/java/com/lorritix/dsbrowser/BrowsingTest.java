/*
 * Drives one tab of a freshly started MainActivity through its views and the Robolectric WebView
 * shadow. It covers searching versus opening addresses from the address bar, the search icon and
 * clear button, selecting the current address on a title tap, the back and forward buttons and
 * their images, home, the device back key, and the JsSendToken JavaScript bridge.
 */
package com.lorritix.dsbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lorritix.dsbrowser.app.AppInfo;
import com.lorritix.dsbrowser.database.MySharePreference;
import com.lorritix.dsbrowser.fragment.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Address bar, navigation and the page's JS bridge, through MainActivity's screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest extends AppTestSupport {
	private MainActivity activity;
	private MainFragment tab;
	/**
	 * The shadow records loads, history and back/forward calls without any real page loading.
	 */
	private ShadowWebView web;

	@Before
	public void start() {
		activity = startMain(null);
		tab = currentTab();
		web = shadowOf(tab.webView);
	}

	private View view(int id) {
		return tab.getView().findViewById(id);
	}

	/**
	 * Types text into the address field, presses search and returns the URL the WebView was last
	 * asked to load.
	 */
	private String go(String typed) {
		((EditText) view(R.id.content)).setText(typed);
		view(R.id.search).performClick();
		return web.getLastLoadedUrl();
	}

	private static int resId(Drawable drawable) {
		// Images are compared by the drawable resource they were built from, because Drawable
		// objects have no value equality.
		return shadowOf(drawable).getCreatedFromResId();
	}

	@Test
	public void theAddressBarSearchesWordsAndOpensAddresses() {
		// Text with a space counts as search words: it is UTF-8 percent-encoded, with the space as
		// +, after the search url.
		assertEquals("http://m.baidu.com/from=/s?word=%E6%B0%B4%E8%9C%9C%E6%A1%83+%E5%A5%BD%E5%90%83", go("水蜜桃 好吃"));
		assertEquals("http://example.org", go("example.org"));
		assertEquals("https://example.org/a?b=1", go("https://example.org/a?b=1"));
		// Letter case in a typed address is kept exactly as typed.
		assertEquals("http://Example.org/Path?Q=A", go("Example.org/Path?Q=A"));
		// After a load, the edit layout is hidden again.
		assertEquals(View.GONE, view(R.id.editLayout).getVisibility());
	}

	@Test
	public void theSearchButtonFollowsWhatIsTypedAndClearEmptiesTheField() {
		EditText content = (EditText) view(R.id.content);
		content.setText("example.org");
		// An address shows the go image and plain words show the search image; the clear button is
		// visible while the field has text.
		assertEquals(R.drawable.web_go, resId(view(R.id.search).getBackground()));
		assertEquals(View.VISIBLE, view(R.id.clear).getVisibility());
		content.setText("水蜜桃");
		assertEquals(R.drawable.search, resId(view(R.id.search).getBackground()));
		// Clear empties the field, and the clear button then hides itself.
		view(R.id.clear).performClick();
		assertEquals("", content.getText().toString());
		assertEquals(View.GONE, view(R.id.clear).getVisibility());
	}

	@Test
	public void tappingTheTitleShowsTheCurrentAddressSelected() {
		// The address is reported through the WebViewClient, as it would be when a link is
		// followed.
		web.getWebViewClient().shouldOverrideUrlLoading(tab.webView, "http://example.org/a");
		view(R.id.urlName).performClick();
		EditText content = (EditText) view(R.id.content);
		assertEquals(View.VISIBLE, view(R.id.editLayout).getVisibility());
		assertEquals("http://example.org/a", content.getText().toString());
		// The whole text is selected, so typing replaces it.
		assertEquals(0, content.getSelectionStart());
		assertEquals(content.length(), content.getSelectionEnd());
	}

	@Test
	public void backAndForwardMoveOnlyWhenThePageCanAndTheirImagesFollow() {
		// With no history yet, back must not call goBack.
		view(R.id.back).performClick();
		assertEquals(0, web.getGoBackInvocations());
		web.pushEntryToHistory("http://example.org/a");
		web.pushEntryToHistory("http://example.org/b");
		view(R.id.back).performClick();
		assertEquals(1, web.getGoBackInvocations());
		view(R.id.forward).performClick();
		assertEquals(1, web.getGoForwardInvocations());

		// At the last of two history entries, back is possible and forward is not. The images show
		// this, and forward then does nothing.
		web.getWebViewClient().onPageFinished(tab.webView, "http://example.org/b");
		assertEquals(R.drawable.goback, resId(((ImageButton) view(R.id.back)).getDrawable()));
		assertEquals(R.drawable.goforward_off, resId(((ImageButton) view(R.id.forward)).getDrawable()));
		view(R.id.forward).performClick();
		assertEquals(1, web.getGoForwardInvocations());
	}

	@Test
	public void homeLoadsTheTabsFirstAddress() {
		// Home loads the first address the tab opened, not the last one typed.
		go("example.org");
		view(R.id.home).performClick();
		assertEquals("http://m.baidu.com", web.getLastLoadedUrl());
	}

	@Test
	public void theDeviceBackGoesBackInThePageElseAsksForASecondPress() {
		// With page history, the device back key steps back in the page and shows no toast.
		web.setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertNull(ShadowToast.getTextOfLatestToast());
		web.setCanGoBack(false);
		// With no page history, the first press only shows a warning toast and the activity keeps
		// running.
		activity.onBackPressed();
		assertEquals("再按一次退出浏览", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theJsBridgeGivesTheDeviceIdAndTokenAndStoresAPagesToken() {
		JsSendToken bridge = (JsSendToken) web.getJavascriptInterface("JsSendToken");
		// getImei joins the device id and the stored token with "|".
		bridge.sendToken("page-token");
		assertEquals("page-token", MySharePreference.getInstance().getToken());
		assertEquals(AppInfo.getInit(activity).getDeviceId() + "|page-token", bridge.getImei());
	}
}
