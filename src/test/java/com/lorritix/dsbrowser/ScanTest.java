/*
 * Drives the QR scan flow from the sweep button to the tab's page under Robolectric. startScan
 * clicks sweep, captures the activity-for-result request that MainActivity makes, and builds the
 * capture screen from that intent. It then sends surfaceCreated to the preview's callbacks, reads
 * the screen's camera and sets its preview size. Tests push synthetic NV21 frames into the
 * camera's preview callback. scanned() checks that the screen finished with RESULT_OK and hands
 * its result back to main, so the assertions can look at the current tab.
 */
package com.lorritix.dsbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorritix.dsbrowser.scan.MipcaActivityCapture;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** The sweep button, the scan screen and what MainActivity does with its result. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends AppTestSupport {
	/**
	 * Used both as the preview size set on the camera and as the image size in frame(), so the
	 * bytes of a frame line up with the preview the screen expects.
	 */
	private static final int SIZE = 240;
	private MainActivity main;
	private IntentForResult request;
	private ActivityController<MipcaActivityCapture> scan;
	private Camera camera;

	@Before
	public void startScan() {
		main = startMain(null);
		currentTab().getView().findViewById(R.id.sweep).performClick();
		request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(1, request.requestCode);
		// setup() runs create, start and resume, and the screen gets the very intent main started,
		// so any extras main put in it arrive too.
		scan = Robolectric.buildActivity(MipcaActivityCapture.class, request.intent).setup();
		SurfaceView preview = (SurfaceView) scan.get().findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Every callback registered on the fake holder gets surfaceCreated, as it would when a
		// real surface appears; the camera field is read only after these callbacks have run.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Reads the private field named camera by reflection, so renaming that field in
		// MipcaActivityCapture breaks this setup.
		camera = ReflectionHelpers.getField(scan.get(), "camera");
		Camera.Parameters parameters = camera.getParameters();
		// frame() builds SIZE by SIZE images, so the preview size set here must match them.
		parameters.setPreviewSize(SIZE, SIZE);
		camera.setParameters(parameters);
	}

	/** A preview frame (NV21: the luminance plane, then the chroma) holding a QR code of text. */
	private static byte[] frame(String text) throws Exception {
		// NV21 is width*height luminance bytes followed by half as many chroma bytes: 240*240 =
		// 57600, plus 28800, gives 86400.
		byte[] frame = new byte[SIZE * SIZE * 3 / 2];
		// All 255 makes the luminance plane white, so a null text gives a blank frame with no
		// code; the chroma half stays at 255 because only luminance bytes are rewritten below.
		Arrays.fill(frame, (byte) 255);
		if (text != null) {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
			for (int y = 0; y < SIZE; y++) {
				for (int x = 0; x < SIZE; x++) {
					// The matrix is indexed (x, y) but the plane is row-major, so the pixel at
					// x=3, y=2 goes to byte 2*240+3 = 483; a set module becomes black (0), a clear
					// one white.
					frame[y * SIZE + x] = code.get(x, y) ? 0 : (byte) 255;
				}
			}
		}
		return frame;
	}

	private Intent scanned(String text) throws Exception {
		// One frame goes to the preview callback the screen registered; a decodable code must make
		// the screen finish at once with RESULT_OK.
		shadowOf(camera).invokePreviewCallback(frame(text));
		assertTrue(scan.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan.get()).getResultCode());
		Intent result = shadowOf(scan.get()).getResultIntent();
		// Robolectric does not route a finished activity's result back by itself, so it is
		// delivered to main here with the original request intent, which the shadow uses to find
		// the pending request code.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
		return result;
	}

	@Test
	public void aScannedAddressIsReturnedAndLoadedInTheTab() throws Exception {
		assertTrue(shadowOf(camera).isPreviewing());
		// The decoded text comes back under the extra "result", and main then loads it in the
		// current tab.
		assertEquals("http://example.org/scan", scanned("http://example.org/scan").getStringExtra("result"));
		assertEquals("http://example.org/scan", lastLoaded(currentTab()));
	}

	@Test
	public void aFrameWithNoCodeAsksForTheNext() throws Exception {
		// A blank frame must leave the screen open with no result, and a later frame must still be
		// decoded, so a miss does not stop the capture.
		shadowOf(camera).invokePreviewCallback(frame(null));
		assertFalse(scan.get().isFinishing());
		assertNull(shadowOf(scan.get()).getResultIntent());
		scanned("http://example.org/next");
		assertEquals("http://example.org/next", lastLoaded(currentTab()));
	}

	@Test
	public void aScannedApkLinkGoesToTheDownload() throws Exception {
		// An address ending in .apk is not loaded as scanned: the tab shows a different fixed page
		// and exactly one download request is queued.
		scanned("http://example.org/app.apk");
		assertEquals("http://m.baidu.com", lastLoaded(currentTab()));
		DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
	}

	@Test
	public void theBackButtonReturnsNoResultAndPausingReleasesTheCamera() {
		scan.get().findViewById(R.id.button_back).performClick();
		assertTrue(scan.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scan.get()).getResultCode());
		// Back finishes with RESULT_CANCELED; the camera is checked as released only once the
		// screen is paused.
		scan.pause();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void sweepSearchesWhileTheAddressIsBeingEdited() {
		((EditText) currentTab().getView().findViewById(R.id.content)).setText("example.org");
		currentTab().getView().findViewById(R.id.sweep).performClick();
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertEquals("http://example.org", lastLoaded(currentTab()));
	}
}
