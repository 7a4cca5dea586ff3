/*
 * Follows an update download from the version dialog to the install. confirmUpdate starts the app,
 * accepts the offered update and reads the id the app stores under "downloadId" in the default
 * preferences. finishDownload sets a request's status in Robolectric's DownloadManager, broadcasts
 * ACTION_DOWNLOAD_COMPLETE and idles the main looper so the app's receiver runs. Two tests call
 * DsBrowserService.downLoadRes directly to see what a repeat call does while an id is stored. The
 * last test checks which page downloads reach the download manager.
 */
package com.lorritix.dsbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lorritix.dsbrowser.app.DsBrowserService;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest extends AppTestSupport {
	/**
	 * Must equal the link in the backend's version reply, since the queued request's URI is
	 * compared with it and repeat calls pass it by hand.
	 */
	private static final String LINK = "http://api.service.example/download/DsBrowser_1.1.apk";

	@BeforeClass
	public static void backend() throws Exception {
		startBackend();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Starts the app, which offers the stand-in's newer version, and confirms the update dialog. */
	private static long confirmUpdate() {
		startMain(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.makeSure).performClick();
		// Gives -1 when no id was stored.
		return prefs().getLong("downloadId", -1);
	}

	/** The file that a finished download of LINK leaves. */
	private static File downloadedApk() throws Exception {
		// The install intent is expected to point at this path: Dsbrowser/ under the public
		// Downloads folder, named like LINK's last path segment.
		File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"Dsbrowser/DsBrowser_1.1.apk");
		apk.getParentFile().mkdirs();
		// createNewFile is false when the file already exists, so this also asserts that the file
		// is new.
		assertTrue(apk.createNewFile());
		return apk;
	}

	private static void finishDownload(long id, int status) {
		// The status is set before the broadcast because, as the tests below show, the app's
		// reaction (install, or removal) depends on it.
		shadowOf(downloads().getRequest(id)).setStatus(status);
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void confirmingTheUpdateEnqueuesTheOfferedApk() {
		long id = confirmUpdate();
		DownloadManager.Request request = downloads().getRequest(id);
		assertEquals(LINK, shadowOf(request).getUri().toString());
		File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"Dsbrowser/DsBrowser_1.1.apk");
		assertEquals(target.getAbsolutePath(), shadowOf(request).getDestination().getPath());
	}

	@Test
	public void aSecondCallWhileOneIsStoredDoesNotEnqueueAgain() {
		long id = confirmUpdate();
		// With an id still stored and the download unfinished, a second call leaves one request in
		// the queue and keeps the same id.
		new DsBrowserService().downLoadRes(LINK);
		assertEquals(1, downloads().getRequestCount());
		assertEquals(id, prefs().getLong("downloadId", -1));
	}

	@Test
	public void aCompletedDownloadStartsTheInstallAndClearsTheId() throws Exception {
		long id = confirmUpdate();
		File apk = downloadedApk();
		finishDownload(id, DownloadManager.STATUS_SUCCESSFUL);

		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent opens the downloaded file with the package-archive MIME type, and the
		// stored id is gone afterwards.
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertFalse(prefs().contains("downloadId"));
	}

	@Test
	public void aRepeatCallAfterTheDownloadEndedStartsTheInstall() throws Exception {
		long id = confirmUpdate();
		File apk = downloadedApk();
		// No broadcast is sent here: the status alone marks the download as done, and the repeat
		// call reacts by starting the install.
		shadowOf(downloads().getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		new DsBrowserService().downLoadRes(LINK);
		assertEquals(apk.getAbsolutePath(), shadowOf(app()).getNextStartedActivity().getData().getPath());
		assertFalse(prefs().contains("downloadId"));
	}

	@Test
	public void aFailedDownloadIsRemovedAndCleared() {
		long id = confirmUpdate();
		finishDownload(id, DownloadManager.STATUS_FAILED);
		// A failed request is removed from the download manager, the id is cleared, and no install
		// starts.
		assertEquals(0, downloads().getRequestCount());
		assertFalse(prefs().contains("downloadId"));
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void thePagesDownloadListenerHandsOnlyHttpApkLinksOn() {
		startMain(null);
		android.webkit.DownloadListener listener = shadowOf(currentTab().webView).getDownloadListener();
		// A zip link and an https apk link both leave the queue empty; only the http link ending
		// in .apk makes a request, and its id is read back from the preferences.
		listener.onDownloadStart("http://example.org/file.zip", "", "", "application/zip", 1);
		listener.onDownloadStart("https://example.org/app.apk", "", "", "", 1);
		assertEquals(0, downloads().getRequestCount());
		listener.onDownloadStart("http://example.org/app.apk", "", "", "", 1);
		assertEquals("http://example.org/app.apk", shadowOf(downloads().getRequest(prefs().getLong("downloadId", -1))).getUri().toString());
	}
}
