/*
 * Tests the more menu, history and bookmarks through a started MainActivity. Finished pages go
 * into history once per address and never for file pages. History and bookmark rows load their
 * address in the current tab, and clearing history needs confirmation. Collecting refuses
 * duplicates, file pages and a 51st bookmark. Update reloads the last reported address, share
 * sends the page or a fixed download link, and suggest opens SuggestActivity. Database contents
 * are read with fresh SQLite helpers that are closed after each read.
 */
package com.lorritix.dsbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lorritix.dsbrowser.database.HistorySQLite;
import com.lorritix.dsbrowser.database.WebMarkSQLite;
import com.lorritix.dsbrowser.fragment.MainFragment;
import com.lorritix.dsbrowser.widget.MoreFunctionPopup;
import com.lorritix.dsbrowser.widget.WebViewCollect;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** History, bookmarks and the more menu, through MainActivity's screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest extends AppTestSupport {
	private static final String PAGE = "http://example.org/a";
	/**
	 * A file: url; such pages are kept out of history, cannot be collected and share the download
	 * link instead.
	 */
	private static final String HOME_PAGE = "file:///android_asset/home.html";
	private MainActivity activity;

	@Before
	public void start() {
		activity = startMain(null);
	}

	/**
	 * Loads the url and then reports the load as finished, as a real page would.
	 */
	private static void finishPage(String url) {
		MainFragment tab = currentTab();
		tab.webView.loadUrl(url);
		shadowOf(tab.webView).getWebViewClient().onPageFinished(tab.webView, url);
	}

	/**
	 * Presses the more button first, then the item in the more popup, as a user would.
	 */
	private void menu(int id) {
		currentTab().getView().findViewById(R.id.more).performClick();
		popupView(MoreFunctionPopup.getInstance(activity), id).performClick();
	}

	/** Taps the first row of one of the collect popup's lists. */
	private void tapFirstRow(int listId) {
		ListView list = (ListView) popupView(WebViewCollect.getInstance(activity), listId);
		// Binds row 0 without a recycled view and presses its itemBg, the view HistoryListAdapter
		// sets its click listener on.
		list.getAdapter().getView(0, null, list).findViewById(R.id.itemBg).performClick();
	}

	private static List<HashMap<String, String>> history() {
		HistorySQLite history = new HistorySQLite();
		List<HashMap<String, String>> rows = history.queryUrlInfo("");
		history.closeTab();
		return rows;
	}

	private static int bookmarks() {
		WebMarkSQLite marks = new WebMarkSQLite();
		int count = marks.queryUrlInfo("").size();
		marks.closeTab();
		return count;
	}

	@Test
	public void finishedPagesAreRecordedOncePerAddressAndFilePagesNot() {
		finishPage(PAGE);
		// Finishing PAGE a second time must not add a row, and HOME_PAGE is not recorded at all.
		finishPage(PAGE);
		finishPage(HOME_PAGE);
		assertEquals(1, history().size());
		assertEquals(PAGE, history().get(0).get("url"));
	}

	@Test
	public void theHistoryListOpensAnEntryInTheCurrentTab() {
		finishPage(PAGE);
		// Another page is loaded, so the later load can only come from tapping the row.
		currentTab().webView.loadUrl("http://example.org/other");
		menu(R.id.collectHistory);
		tapFirstRow(R.id.recordList);
		assertEquals(PAGE, lastLoaded(currentTab()));
	}

	@Test
	public void clearingHistoryAsksAndEmptiesOnlyOnConfirm() {
		finishPage(PAGE);
		menu(R.id.collectHistory);
		popupView(WebViewCollect.getInstance(activity), R.id.clearHistory).performClick();
		assertEquals("确定清除历史记录", latestDialogText());
		// Cancel closes the dialog and leaves history untouched.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertEquals(1, history().size());

		popupView(WebViewCollect.getInstance(activity), R.id.clearHistory).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.makeSure).performClick();
		assertEquals(0, history().size());
		ListView list = (ListView) popupView(WebViewCollect.getInstance(activity), R.id.recordList);
		// Confirm empties both the table and the list already on screen.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void collectSavesAPageOnceAndRefusesFilePagesAndThe51st() {
		currentTab().webView.loadUrl(PAGE);
		menu(R.id.collect);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		menu(R.id.collect);
		assertEquals("该收藏已存在", ShadowToast.getTextOfLatestToast());
		assertEquals(1, bookmarks());

		currentTab().webView.loadUrl(HOME_PAGE);
		menu(R.id.collect);
		assertEquals("主页不用收藏", ShadowToast.getTextOfLatestToast());

		WebMarkSQLite marks = new WebMarkSQLite();
		// Rows 2 to 50 plus the first bookmark make 50; a 51st must be refused and the count must
		// stay at 50.
		for (int i = 2; i <= 50; i++) {
			HashMap<String, String> mark = new HashMap<String, String>();
			mark.put("url", "http://example.org/" + i);
			mark.put("title", "page " + i);
			mark.put("date", String.valueOf(i));
			marks.insertUrl(mark);
		}
		marks.closeTab();
		currentTab().webView.loadUrl("http://example.org/51");
		menu(R.id.collect);
		assertEquals("您收藏的太多啦！", ShadowToast.getTextOfLatestToast());
		assertEquals(50, bookmarks());
	}

	@Test
	public void theBookmarkListOpensAnEntry() {
		currentTab().webView.loadUrl(PAGE);
		menu(R.id.collect);
		currentTab().webView.loadUrl("http://example.org/other");
		menu(R.id.shoucangjia);
		tapFirstRow(R.id.collectList);
		assertEquals(PAGE, lastLoaded(currentTab()));
	}

	@Test
	public void updateReloadsTheCurrentAddress() {
		MainFragment tab = currentTab();
		// PAGE is reported as the current address and home then loads the first address, so update
		// must reload PAGE rather than home.
		shadowOf(tab.webView).getWebViewClient().shouldOverrideUrlLoading(tab.webView, PAGE);
		tab.getView().findViewById(R.id.home).performClick();
		menu(R.id.update);
		assertEquals(PAGE, lastLoaded(tab));
	}

	@Test
	public void shareSendsThePageOrOnAFilePageTheDownloadLink() {
		currentTab().webView.loadUrl(PAGE);
		menu(R.id.share);
		assertEquals(PAGE, sharedText());
		currentTab().webView.loadUrl(HOME_PAGE);
		menu(R.id.share);
		// On a file page the shared text is the app's download link instead of the file url.
		assertEquals("http://www.download.example/DsBrowser.apk", sharedText());
	}

	@Test
	public void suggestOpensTheFeedbackScreen() {
		menu(R.id.suggest);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SuggestActivity.class.getName(), started.getComponent().getClassName());
	}

	private static String sharedText() {
		// The share goes through a chooser, whose EXTRA_INTENT holds the actual SEND intent.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getAction().equals(Intent.ACTION_SEND));
		return share.getStringExtra(Intent.EXTRA_TEXT);
	}
}
