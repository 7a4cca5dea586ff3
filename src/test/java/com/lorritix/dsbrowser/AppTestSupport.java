/*
 * Base for the Robolectric screen tests. Before each test it nulls the app's singletons listed
 * here and the Delegate object, so no state leaks from one test into another. startMain builds
 * MainActivity and then calls finishTasks, which waits for the threads the app started and runs
 * what they posted to the main looper. Helpers read popup views through reflection, the last URL a
 * tab's WebView loaded, and the text of the showing dialog. startBackend launches
 * stubs/ApiServer.java on port 80 unless something already answers there.
 */
package com.lorritix.dsbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorritix.dsbrowser.app.AppInfo;
import com.lorritix.dsbrowser.database.BrowserSQLite;
import com.lorritix.dsbrowser.database.MySharePreference;
import com.lorritix.dsbrowser.dialog.ShowProgressDialog;
import com.lorritix.dsbrowser.fragment.MainFragment;
import com.lorritix.dsbrowser.util.Delegate;
import com.lorritix.dsbrowser.util.MainFragmentManage;
import com.lorritix.dsbrowser.widget.MoreFunctionPopup;
import com.lorritix.dsbrowser.widget.PopupWindows;
import com.lorritix.dsbrowser.widget.WebTabPopup;
import com.lorritix.dsbrowser.widget.WebViewCollect;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Shared set-up for the screen tests: fresh singletons, the app's task threads, the backend stand-in. */
public abstract class AppTestSupport {
	/**
	 * The server process this class started. It is null when none was started or it has been
	 * stopped, and also when another process was already answering on port 80.
	 */
	private static Process backend;
	/** The latest screen that startMain started. */
	protected static ActivityController<MainActivity> controller;

	@Before
	public void resetSingletons() {
		// Field names must match the private static fields; renaming one of them makes
		// setStaticField fail and breaks every test.
		ReflectionHelpers.setStaticField(MainFragmentManage.class, "manage", null);
		ReflectionHelpers.setStaticField(MySharePreference.class, "prefer", null);
		ReflectionHelpers.setStaticField(AppInfo.class, "appInfo", null);
		ReflectionHelpers.setStaticField(BrowserSQLite.class, "browserSQLite", null);
		ReflectionHelpers.setStaticField(WebTabPopup.class, "webTabPopup", null);
		ReflectionHelpers.setStaticField(MoreFunctionPopup.class, "moreFunctionPopup", null);
		ReflectionHelpers.setStaticField(WebViewCollect.class, "webViewCollect", null);
		ReflectionHelpers.setStaticField(ShowProgressDialog.class, "dialog", null);
		// The Delegate object is cleared as well, so an object set by a previous test is not
		// reused.
		Delegate.setObject(null);
	}

	/** Starts MainActivity as the host does, with a VIEW intent when a link is given. */
	protected static MainActivity startMain(String link) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (link != null) {
			// The VIEW intent replaces the MAIN one, so the link arrives as the intent's data.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		}
		controller = Robolectric.buildActivity(MainActivity.class, intent);
		// setup drives the activity through create, start, post-create, resume and visible.
		MainActivity activity = controller.setup().get();
		// Start-up tasks run on their own threads, so the screen is only complete after they have
		// finished.
		finishTasks();
		return activity;
	}

	protected static MainFragment currentTab() {
		return MainFragmentManage.getInstance(null).getCurrentFragment();
	}

	/** A view in one of the app's popups. */
	protected static View popupView(PopupWindows popup, int id) {
		// mWindow is the protected field of PopupWindows; reading it by name avoids needing a
		// getter.
		PopupWindow window = ReflectionHelpers.getField(popup, "mWindow");
		return window.getContentView().findViewById(id);
	}

	protected static String lastLoaded(MainFragment tab) {
		return shadowOf(tab.webView).getLastLoadedUrl();
	}

	/** Waits for the app's task threads (new Thread(task)) to end, then runs what they posted. */
	protected static void finishTasks() {
		// The first idle runs whatever has been posted so far, which may start more task threads
		// before they are searched for.
		shadowOf(Looper.getMainLooper()).idle();
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			Thread thread = entry.getKey();
			// Unnamed threads get default names of the form Thread-N, as new Thread(task) does;
			// test-runner and pool threads have other names and are skipped.
			if (thread != Thread.currentThread() && thread.getName().matches("Thread-\\d+")
					&& isAppTask(entry.getValue())) {
				try {
					// Waits at most 30 seconds per thread; a thread still running after that is
					// left alone and the test goes on.
					thread.join(30000);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		// The second idle delivers the messages the finished threads sent to main-looper handlers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean isAppTask(StackTraceElement[] stack) {
		// A stack of zero or one frames means the thread has not started or is just ending. It is
		// joined anyway, and joining a finished thread returns at once.
		if (stack.length <= 1) {
			return true;
		}
		for (StackTraceElement element : stack) {
			// Any frame from an app class marks the thread as one of the app's tasks.
			if (element.getClassName().startsWith("com.lorritix.dsbrowser.")) {
				return true;
			}
		}
		return false;
	}

	/** The text of the latest dialog shown, or null. */
	protected static String latestDialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog counts as none, so a closed confirm dialog gives null.
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		TextView content = (TextView) dialog.findViewById(R.id.content);
		// Only a dialog with an R.id.content view gives text; MessageDialog puts its message
		// there.
		return content == null ? null : content.getText().toString();
	}

	/** Starts stubs/ApiServer.java on port 80 unless a stand-in already answers there. */
	protected static void startBackend() throws IOException, InterruptedException {
		// Reuses a server already on port 80 instead of starting a second one that could not bind
		// the port.
		if (backendUp()) {
			return;
		}
		// Uses the java binary of the running JVM to launch the .java source file directly.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		backend = new ProcessBuilder(java, "stubs/ApiServer.java").inheritIO().start();
		// The shutdown hook kills the server even if stopBackend is never called.
		Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
		// Polls every 100 ms, at most 300 times, which is about 30 seconds.
		for (int i = 0; i < 300 && !backendUp(); i++) {
			Thread.sleep(100);
		}
		if (!backendUp()) {
			throw new IllegalStateException("the backend stand-in did not start");
		}
	}

	protected static void stopBackend() throws InterruptedException {
		if (backend != null) {
			backend.destroy();
			// Waiting for the process to exit frees port 80 before another test class starts its
			// own server.
			backend.waitFor();
			backend = null;
		}
	}

	private static boolean backendUp() {
		try (Socket socket = new Socket()) {
			// Uses a 200 ms connect timeout; a refused or timed-out connection means nothing is
			// listening.
			socket.connect(new InetSocketAddress("127.0.0.1", 80), 200);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
