/*
 * Robolectric tests of the Google Play expansion-file backend, driven both through
 * ApkExpansionFiles and directly. setUp starts the activity and points ApkExpansionFiles'
 * callbacks at a Host that records them as "ordinal ident path" strings. It also wires the
 * downloader service's binder to the bind intent, so the backend's binding reaches a real service.
 * Each test then places or omits the obb file, runs the started service or feeds download states,
 * and checks the overlay, the engine view's pause state, the reported messages and back-key
 * handling. Every test ends by disposing its backend.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.hg.android.cocos2dx.Application;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ApkExpansionFilesTest {
	private static final String GOOGLE_PLAY = "com.hg.android.cocos2dx.hgutil.ApkExpansionFilesBackendGooglePlay";
	private final Host host = new Host();
	private Application application;
	/**
	 * Created once per test; runStartedService feeds it the intents that the backend starts.
	 */
	private ServiceController<ApkDownloaderService> service;
	private File obb;

	@Before
	public void setUp() {
		application = Host.startApplication();
		ApkExpansionFiles.configure(host);
		service = Robolectric.buildService(ApkDownloaderService.class).create();
		shadowOf(application.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent(application, ApkDownloaderService.class), new ComponentName(application, ApkDownloaderService.class), service.get().onBind(null));
		String packageName = application.getPackageName();
		// The obb location main.<version>.<package>.obb, with version 1 as data() sets it.
		obb = new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + packageName + "/main.1." + packageName + ".obb");
	}

	private static HashMap<String, String> data() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("googleplay.obb.version", "1");
		// The expected size in bytes: writeObb(16) passes validation and writeObb(10) fails it.
		data.put("googleplay.obb.filesize", "16");
		return data;
	}

	private void writeObb(int size) throws IOException {
		obb.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(obb)) {
			out.write(new byte[size]);
		}
	}

	/**
	 * Plays Android: runs the downloader service that the backend started.
	 */
	private void runStartedService() {
		// startCommand(0, 1) passes no flags and start id 1; Host.idle then runs pending work
		// before the asserts.
		service.withIntent(shadowOf(application.getApplication()).getNextStartedService()).startCommand(0, 1);
		Host.idle();
	}

	private ViewGroup overlay() {
		// Child 0 is the engine view; the overlay, when shown, is the child above it.
		return (ViewGroup) application.getLayout().getChildAt(1);
	}

	private String statusText() {
		return ((TextView) application.findViewById(R.id.apkexpansion_status_text)).getText().toString();
	}

	/**
	 * Which of spinner, resume and retry the overlay shows, as "S", "R" and "T".
	 */
	private String shownControls() {
		String shown = "";
		for (int i = 2; i <= 4; i++) {
			// Children 2 to 4 map to S, R and T; if only child 3 is visible, the result is "R".
			shown += overlay().getChildAt(i).getVisibility() == View.VISIBLE ? "SRT".charAt(i - 2) : "";
		}
		return shown;
	}

	@Test
	public void fileInPlaceIsReportedWithoutOverlay() throws IOException {
		writeObb(16);
		assertTrue(ApkExpansionFiles.init("obb", GOOGLE_PLAY, data()));
		ApkExpansionFiles.loadExpansionFiles("obb");
		// An unknown ident is ignored, so only one message arrives.
		ApkExpansionFiles.loadExpansionFiles("unknown");
		Host.idle();
		// 0 is the ordinal of CALLBACK_EXPANSION_FILE_AVAILABLE.
		assertEquals(Arrays.asList("0 obb " + obb.getPath()), host.messages);
		// Only the engine view is present, so no overlay was added.
		assertEquals(1, application.getLayout().getChildCount());
		ApkExpansionFiles.dispose("obb");
	}

	@Test
	public void missingFileShowsTheOverlayAndEndsUnlicensed() {
		ApkExpansionFiles.init("obb-missing", GOOGLE_PLAY, data());
		ApkExpansionFiles.loadExpansionFiles("obb-missing");
		runStartedService();
		assertEquals(2, application.getLayout().getChildCount());
		// The overlay pauses the engine while it is shown.
		assertTrue(((Cocos2dxGLSurfaceView) application.getLayout().getChildAt(0)).isPaused());
		assertEquals(application.getString(R.string.state_failed_unlicensed), statusText());
		assertEquals("R", shownControls());
		assertTrue(host.messages.isEmpty());

		// The backend's key listener consumes back and finishes the activity.
		assertTrue(application.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(application.isFinishing());
		ApkExpansionFiles.dispose("obb-missing");
	}

	@Test
	public void fileOfAnotherSizeFailsValidationAndRetryStartsOver() throws IOException {
		writeObb(10);
		ApkExpansionFiles.init("obb-size", GOOGLE_PLAY, data());
		ApkExpansionFiles.loadExpansionFiles("obb-size");
		Host.idle();
		assertEquals(application.getString(R.string.text_validation_failed), statusText());
		assertEquals("T", shownControls());

		// Child 4 is retry; it deletes the wrong-sized file and starts the service again.
		overlay().getChildAt(4).performClick();
		runStartedService();
		assertFalse(obb.exists());
		assertEquals(2, application.getLayout().getChildCount());
		assertEquals(application.getString(R.string.state_failed_unlicensed), statusText());
		ApkExpansionFiles.dispose("obb-size");
	}

	@Test
	public void downloadStatesShowTheirControlsAndTheCellularDialogAsksBeforeResuming() {
		ApkExpansionFilesBackendGooglePlay backend = new ApkExpansionFilesBackendGooglePlay();
		backend.init("obb-states", data());
		backend.loadExpansionFiles();
		runStartedService();
		// Each row lists states that show one control: spinner, resume, then retry. 99, a code
		// with no state constant here, also shows the spinner.
		int[][] statesAndControls = {
			{ IDownloaderClient.STATE_IDLE, IDownloaderClient.STATE_FETCHING_URL, IDownloaderClient.STATE_CONNECTING, IDownloaderClient.STATE_DOWNLOADING, 99 },
			{ IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE, IDownloaderClient.STATE_PAUSED_BY_REQUEST, IDownloaderClient.STATE_PAUSED_WIFI_DISABLED, IDownloaderClient.STATE_PAUSED_WIFI_UNAVAILABLE, IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE, IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE, IDownloaderClient.STATE_FAILED_UNLICENSED },
			{ IDownloaderClient.STATE_FAILED_FETCHING_URL, IDownloaderClient.STATE_FAILED_SDCARD_FULL, IDownloaderClient.STATE_FAILED_CANCELED, IDownloaderClient.STATE_FAILED, IDownloaderClient.STATE_COMPLETED },
		};
		String[] controls = { "S", "R", "T" };
		for (int group = 0; group < statesAndControls.length; group++) {
			for (int state : statesAndControls[group]) {
				backend.onDownloadStateChanged(state);
				assertEquals("state " + state, controls[group], shownControls());
			}
		}

		// 104857600 bytes is 100 MiB and 52428800 is half of it, shown as 50.0 MB / 100.0 MB.
		backend.onDownloadProgress(new DownloadProgressInfo(104857600, 52428800));
		assertEquals(application.getString(R.string.state_downloading) + " (50.0 MB / 100.0 MB)", statusText());

		backend.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		assertEquals("R", shownControls());
		// Child 3 is resume; while cellular permission is needed, it opens a confirmation dialog
		// instead of resuming.
		overlay().getChildAt(3).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(application.getString(R.string.dialog_cellular_title), dialog.getTitle().toString());
		// Accepting lets the download go on, and the service then ends unlicensed again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(application.getString(R.string.state_failed_unlicensed), statusText());
		backend.dispose();
	}

	@Test
	public void fileThatTurnsUpReleasesTheBackKeyAndIsReported() throws IOException {
		ApkExpansionFilesBackendGooglePlay backend = new ApkExpansionFilesBackendGooglePlay();
		backend.init("obb-late", data());
		backend.loadExpansionFiles();
		runStartedService();
		writeObb(16);
		backend.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		// Runs main-looper work scheduled within the next second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("0 obb-late " + obb.getPath()), host.messages);
		assertEquals(1, application.getLayout().getChildCount());
		assertFalse(((Cocos2dxGLSurfaceView) application.getLayout().getChildAt(0)).isPaused());
		// False: the backend no longer handles back once the file is found.
		assertFalse(PluginRegistry.dispatchKey(KeyEvent.KEYCODE_BACK));
		backend.dispose();
	}
}
