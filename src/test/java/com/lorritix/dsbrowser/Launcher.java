package com.lorritix.dsbrowser;

import com.lorritix.dsbrowser.database.MySharePreference;
import com.lorritix.dsbrowser.fragment.MainFragment;
import com.lorritix.dsbrowser.util.MainFragmentManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric hosts MainActivity as a device would (with a VIEW intent for -Durl=link),
 * lets its background tasks finish and prints what the screen holds. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher extends AppTestSupport {
	@Test
	public void start() {
		// A missing or empty -Durl starts without a link, as a plain start would.
		String url = System.getProperty("url");
		startMain(url == null || url.isEmpty() ? null : url);
		MainFragment tab = currentTab();
		String dialog = latestDialogText();
		// Prints state instead of asserting; newlines in the dialog text become spaces to keep one
		// line per field.
		System.out.println("page:   " + lastLoaded(tab));
		System.out.println("tabs:   " + MainFragmentManage.fragments.size());
		System.out.println("token:  " + MySharePreference.getInstance().getToken());
		System.out.println("dialog: " + (dialog == null ? "(none)" : dialog.replace('\n', ' ')));
	}
}
