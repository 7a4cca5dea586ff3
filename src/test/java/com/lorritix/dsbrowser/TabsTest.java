/*
 * Checks tab handling through the browser's popups. addTab opens the tab-list popup from the
 * current tab and presses add. row() builds one row of that list through its adapter to reach the
 * row's controls, and count() reads the tab count shown on the list button. The tabs live in the
 * static fragments list of MainFragmentManage, which the assertions read directly. After each
 * click that changes tabs, the main looper is idled so that posted work runs before the checks.
 */
package com.lorritix.dsbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lorritix.dsbrowser.dialog.ShowProgressDialog;
import com.lorritix.dsbrowser.fragment.MainFragment;
import com.lorritix.dsbrowser.widget.MoreFunctionPopup;
import com.lorritix.dsbrowser.widget.WebTabPopup;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.lorritix.dsbrowser.util.MainFragmentManage.fragments;

@RunWith(RobolectricTestRunner.class)
public class TabsTest extends AppTestSupport {
	private MainActivity activity;

	@BeforeClass
	public static void backend() throws Exception {
		startBackend();
	}

	@Before
	public void start() {
		activity = startMain(null);
	}

	private void addTab() {
		currentTab().getView().findViewById(R.id.webList).performClick();
		popupView(WebTabPopup.getInstance(activity), R.id.addWeb).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View row(int position, int id) {
		currentTab().getView().findViewById(R.id.webList).performClick();
		ListView list = (ListView) popupView(WebTabPopup.getInstance(activity), R.id.webList);
		// Asking the adapter for a row gives its controls without relying on the list's layout;
		// position 0 is the first entry in fragments.
		View row = list.getAdapter().getView(position, null, list);
		return row.findViewById(id);
	}

	private static String count(MainFragment tab) {
		return ((Button) tab.getView().findViewById(R.id.webList)).getText().toString();
	}

	@Test
	public void theTabListAddsAndShowsUpToFiveTabs() {
		// Starting from one tab, each pass adds one, so i is the expected tab count, from 2 to 5,
		// and the new tab is the current one at the end of fragments.
		for (int i = 2; i <= 5; i++) {
			addTab();
			assertEquals(i, fragments.size());
			assertSame(fragments.get(i - 1), currentTab());
			assertTrue(currentTab().isVisible());
		}
		assertEquals("5", count(currentTab()));
		// A sixth add is refused: the count stays at 5 and the "maximum reached" toast shows.
		addTab();
		assertEquals(5, fragments.size());
		assertEquals("已经到最多了，亲！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingARowShowsThatTabAndRemoveShowsAnother() {
		addTab();
		MainFragment first = fragments.get(0), second = fragments.get(1);
		row(0, R.id.itemBg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(first, currentTab());
		assertFalse(first.isHidden());
		assertTrue(second.isHidden());

		// Removing row 0 drops the first tab; the second is left alone in the list, is shown, and
		// its button shows 1.
		row(0, R.id.remove).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(second), fragments);
		assertSame(second, currentTab());
		assertFalse(second.isHidden());
		assertEquals("1", count(second));

		// Removing the last remaining tab is ignored, and the list is unchanged.
		row(0, R.id.remove).performClick();
		assertEquals(List.of(second), fragments);
	}

	@Test
	public void aRecreatedScreenKeepsAddingTabsOnItself() {
		addTab();
		// After recreation and one more add, the list holds two tabs, and the current tab belongs
		// to the recreated activity rather than the destroyed one.
		controller.recreate();
		finishTasks();
		activity = controller.get();
		addTab();
		assertEquals(2, fragments.size());
		assertSame(activity, currentTab().getActivity());
	}

	@Test
	public void checkingForAnUpdateFromAnAddedTabShowsTheVersionDialog() {
		// Startup already shows the version dialog; it is dismissed first, so the latestDialogText
		// read at the end comes from the manual check.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		addTab();
		currentTab().getView().findViewById(R.id.more).performClick();
		popupView(MoreFunctionPopup.getInstance(activity), R.id.updateVer).performClick();
		// The progress dialog shows while the check is pending and is hidden once finishTasks has
		// completed it.
		assertTrue(ShowProgressDialog.dialog.isShowing());
		finishTasks();
		assertFalse(ShowProgressDialog.dialog.isShowing());
		assertEquals("发现新版本 1.1", latestDialogText());
	}
}
