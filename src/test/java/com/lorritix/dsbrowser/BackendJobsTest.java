/*
 * Runs the start-up work against the local API server, started once for the class. The first load
 * must store a 32-character lowercase hex token, and the user button must load that token's page.
 * An unknown token must leave the home page loaded. The version check must offer 1.1 in a dialog
 * unless the installed version name is already 1.1.
 */
package com.lorritix.dsbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lorritix.dsbrowser.database.MySharePreference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** First load, user page and version check against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest extends AppTestSupport {
	@BeforeClass
	public static void backend() throws Exception {
		startBackend();
	}

	@Test
	public void firstLoadStoresTheIssuedTokenAndTheUserButtonOpensItsPage() {
		startMain(null);
		String token = MySharePreference.getInstance().getToken();
		assertTrue(token, token.matches("[0-9a-f]{32}"));

		currentTab().getView().findViewById(R.id.user).performClick();
		// The user button starts a task thread; finishTasks lets its reply reach the tab before
		// the URL is checked.
		finishTasks();
		assertEquals("http://api.service.example/user/" + token + ".html", lastLoaded(currentTab()));
	}

	@Test
	public void theUserButtonWithAnUnissuedTokenLoadsNothingNew() {
		startMain(null);
		// The issued token is replaced after start-up, so the user request carries a token the
		// server never issued.
		MySharePreference.getInstance().storeToken("not-issued");
		currentTab().getView().findViewById(R.id.user).performClick();
		finishTasks();
		assertEquals("http://m.baidu.com", lastLoaded(currentTab()));
	}

	@Test
	public void theVersionCheckOffersANewerApkWithTheServersMemo() {
		startMain(null);
		assertEquals("发现新版本 1.1", latestDialogText());
	}

	@Test
	public void theVersionCheckShowsNoDialogWhenTheAppIsCurrent() {
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		// Setting versionName before startMain makes the version check see the app as already at
		// 1.1.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(packageName).versionName = "1.1";
		startMain(null);
		assertNull(latestDialogText());
	}
}
