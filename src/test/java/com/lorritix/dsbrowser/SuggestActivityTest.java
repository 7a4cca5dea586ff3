/*
 * Exercises the suggestion screen against a backend started once for the class. submit() fills in
 * the text and a contact address, clicks submit and runs the pending background work through
 * finishTasks, so the resulting toast or dialog can be checked. The network test stops the backend
 * and restarts it in finally, so later tests in the class still have one.
 */
package com.lorritix.dsbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.lorritix.dsbrowser.dialog.ShowProgressDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SuggestActivityTest extends AppTestSupport {
	@BeforeClass
	public static void backend() throws Exception {
		startBackend();
	}

	private SuggestActivity submit(String text) {
		SuggestActivity activity = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.suggestEdit)).setText(text);
		((EditText) activity.findViewById(R.id.contact)).setText("me@example.org");
		activity.findViewById(R.id.submit).performClick();
		finishTasks();
		return activity;
	}

	@Test
	public void theCounterShowsTheLengthOutOf500() {
		SuggestActivity activity = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.suggestEdit)).setText("好用的浏览器");
		// The counter counts characters: the six Chinese characters give 6/500, not the 18 bytes
		// they take in UTF-8.
		assertEquals("6/500", ((TextView) activity.findViewById(R.id.num)).getText().toString());
	}

	@Test
	public void anEmptySuggestionIsNotSent() {
		submit("");
		assertEquals("发送内容不为空", ShadowToast.getTextOfLatestToast());
		// An empty text is rejected before any request is made: only the toast appears, and the
		// shared progress dialog is never created.
		assertNull(ShowProgressDialog.dialog);
	}

	@Test
	public void aKeptSuggestionShowsTheSuccessDialogWhoseButtonGoesBack() {
		SuggestActivity activity = submit("希望加入夜间模式");
		assertEquals("提交成功!\n感谢您提出的宝贵意见", latestDialogText());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// On success only the confirm button shows, and pressing it closes the screen.
		assertFalse(dialog.findViewById(R.id.cancel).isShown());
		dialog.findViewById(R.id.makeSure).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRefusedSuggestionShowsTheFailureDialog() {
		// Whitespace alone passes the screen's empty check and is sent, and the reply refuses it,
		// so the failure dialog shows instead of the empty-content toast.
		submit("   ");
		assertEquals("提交失败!\n请重试", latestDialogText());
	}

	@Test
	public void noServerShowsThePoorNetworkToast() throws Exception {
		stopBackend();
		try {
			submit("希望加入夜间模式");
			assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
		} finally {
			startBackend();
		}
	}
}
