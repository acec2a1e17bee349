/*
 * Robolectric tests of the update dialog. Each test starts a local push server and the
 * SdkMainService that logs in to it, serves a logo and .apk files from a local FileServer, passes
 * an update message to IncrementService, and builds the DialogManager activity that the service
 * starts. The tests then click the dialog's views and check labels, progress, toasts, started
 * activities and broadcasts. Every .apk download is expected to wait at progress 50 until web.gate
 * releases it, which lets a test pause and resume in the middle of a download. Report lines reach
 * the push server in base64, and bi() decodes them.
 */
package com.igexin.increment.view;

import static com.igexin.sdk.PushServiceTest.install;
import static com.igexin.sdk.PushServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.igexin.increment.service.IncrementService;
import com.igexin.sdk.SdkMainService;

import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import sdk.push.client.core.common.SdkConfig;
import sdk.push.client.core.common.SessionState;
import sdk.push.server.PushServer;
import web.FileServer;

@RunWith(RobolectricTestRunner.class)
public class IncrementDialogTest {
	Application app = RuntimeEnvironment.getApplication();
	PushServer push;
	FileServer web;
	ServiceController<SdkMainService> pushService;
	ServiceController<IncrementService> increment;

	@Before
	public void open() throws Exception {
		push = new PushServer();
		// SdkConfig is static, so each test points it at its own server before the service starts
		// and logs in.
		SdkConfig.serverPort = push.getPort();
		pushService = Robolectric.buildService(SdkMainService.class).create().startCommand(0, 1);
		waitFor(() -> SessionState.online);
		web = new FileServer();
		// With hold set to ".apk", the tests expect each .apk download to stop at progress 50
		// until a permit is released on web.gate; the logo is served without waiting.
		web.hold = ".apk";
		String logo = web.put("/logo.png", app.getAssets().open("inc_icon_close.png").readAllBytes());
		// fullSize 10485760 is 10 × 1048576 and diffSize 2097152 is 2 × 1048576, which the dialog
		// shows as 10.00M and 2.00M; the <br> in the description splits it so the second message
		// view shows "faster". R2 is given no url.
		JSONObject message = new JSONObject().put("pkgname", "com.example.app").put("name", "Dragon")
				.put("versionName", "1.2").put("fullSize", 10485760).put("diffSize", 2097152)
				.put("description", "new maps<br>faster").put("logo", logo).put("url", web.put("/app.apk", new byte[40000]))
				.put("recommend", new JSONArray().put(new JSONObject().put("pkgname", "com.example.r1").put("name", "R1")
						.put("logo", logo).put("url", web.put("/r1.apk", new byte[30000])))
						.put(new JSONObject().put("pkgname", "com.example.r2").put("name", "R2").put("logo", logo)));
		// IncrementService starts the dialog's activity from this message; the next line takes
		// that started intent and builds DialogManager from it, so the dialog is on screen when
		// each test begins.
		increment = Robolectric.buildService(IncrementService.class, new Intent().putExtra("message", message.toString()))
				.create().startCommand(0, 1);
		Robolectric.buildActivity(DialogManager.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	@After
	public void close() throws Exception {
		// Ten permits let any download still waiting at the gate go on before the file server
		// stops.
		web.gate.release(10);
		web.stop();
		increment.destroy();
		pushService.destroy();
		push.close();
		// SessionState is static, so waiting until it reads offline keeps this session from
		// leaking into the next test.
		waitFor(() -> !SessionState.online);
	}

	/**
	 * Decodes the report lines the server got: "M-BI-3 aGk=" becomes "BI-3 " (characters 2 to 6)
	 * followed by the base64 decoding of the rest, "hi".
	 */
	List<String> bi() {
		return push.received.stream().filter(l -> l.startsWith("M-BI-"))
				.map(l -> l.substring(2, 7) + new String(Base64.getDecoder().decode(l.substring(7)))).collect(Collectors.toList());
	}

	/**
	 * Runs the queued main-looper work so that clicks and broadcasts take effect before the next
	 * assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The tests compare this width with 32, the width they expect of the served logo, to tell that
	 * the image has loaded.
	 */
	static int width(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void updateMessageShowsTheDialog() throws Exception {
		assertEquals("Dragon正在升级...", IncrementDialogView.titleTextView.getText().toString());
		assertEquals("版本:1.2", IncrementDialogView.versionTextView.getText().toString());
		assertEquals("大小:10.00M", IncrementDialogView.sizeTextView.getText().toString());
		// The full size is drawn struck through next to the smaller size the update needs.
		assertTrue((IncrementDialogView.sizeTextView.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("只需:2.00M", IncrementDialogView.needSizeTextView.getText().toString());
		assertEquals("faster", IncrementDialogView.updateMsg2TextView.getText().toString());
		assertEquals("R2", IncrementDialogView.recommend2TextView.getText().toString());
		assertTrue(DialogManager.dialog.isShowing());
		waitFor(() -> width(IncrementDialogView.logoImageView) == 32 && width(IncrementDialogView.recommendImageView2) == 32);
		// The BI-3 report carries 1 after R1's package name and 2 after R2's, one entry per
		// recommended app.
		waitFor(() -> bi().stream().anyMatch(l -> l.startsWith("BI-3 ") && l.contains("|com.example.r1|1|1|0\n")
				&& l.endsWith("|com.example.r2|2|1|0")));
	}

	@Test
	public void updateButtonDownloadsPausesInstallsAndOpens() throws Exception {
		IncrementDialogView.uploadImageView.performClick();
		// The download waits at 50, so the second click comes while it is running and pauses it.
		waitFor(() -> IncrementDialogView.progressBar.getProgress() == 50);
		IncrementDialogView.uploadImageView.performClick();
		idle();
		assertEquals("继续", IncrementDialogView.uploadStatusTextView.getText().toString());
		web.gate.release();
		// Releases the gate and gives the download thread time to go on; progress staying at 50
		// shows that the pause stopped the transfer itself, not only the label.
		Thread.sleep(300);
		idle();
		assertEquals(50, IncrementDialogView.progressBar.getProgress());		// paused in the download itself
		IncrementDialogView.uploadImageView.performClick();
		assertEquals("暂停", IncrementDialogView.uploadStatusTextView.getText().toString());
		waitFor(() -> "安装".equals(IncrementDialogView.uploadStatusTextView.getText().toString()));
		assertEquals("下载完成,开始安装", ShadowToast.getTextOfLatestToast());
		// The saved file holds all 40000 bytes the server has for /app.apk.
		assertEquals(40000, new java.io.File(IncrementDialogView.filePath).length());

		IncrementDialogView.uploadImageView.performClick();
		idle();
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(new java.io.File(IncrementDialogView.filePath)), installer.getData());
		assertFalse(DialogManager.dialog.isShowing());
		// An install broadcast with a made-up verifyCode and some other file path must start no
		// installer activity.
		app.sendBroadcast(new Intent("com.igexin.increment").putExtra("action", "install").putExtra("filepath", "/x.apk")
				.putExtra("verifyCode", "forged").setPackage(app.getPackageName()));
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		// Registering a launcher activity and then announcing the package as added puts the button
		// into its open state, and its click launches that activity.
		ComponentName main = install("com.example.app");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app")));
		idle();
		assertEquals("打开", IncrementDialogView.uploadStatusTextView.getText().toString());
		IncrementDialogView.uploadImageView.performClick();
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
		// Each part of this flow must have sent its own report; the test looks for lines ending in
		// codes 4, 6, 7 and 5.
		waitFor(() -> bi().stream().anyMatch(l -> l.endsWith("|com.example.app|0|4|0")) && bi().stream().anyMatch(l -> l.endsWith("|6|0"))
				&& bi().stream().anyMatch(l -> l.endsWith("|7|0")) && bi().stream().anyMatch(l -> l.endsWith("|5|0")));
	}

	@Test
	public void recommendedAppDownloadsPausesInstallsAndOpensWithItsOwnDownload() throws Exception {
		RecommendItem item = (RecommendItem) IncrementDialogView.recommendItems.get(0);
		IncrementDialogView.uploadImageView.performClick();		// the main app's download comes first
		IncrementDialogView.recommendImageView1.performClick();
		waitFor(() -> IncrementDialogView.recProgressBar1.getProgress() == 50);
		// The recommended app must have a download of its own rather than reuse the main app's id.
		assertTrue(item.downloadId != IncrementDialogView.downloadId);
		IncrementDialogView.recommendImageView1.performClick();
		idle();
		assertEquals("暂停", IncrementDialogView.statusTextView1.getText().toString());
		// Two permits, because the main app's download is also waiting at the gate alongside R1's.
		web.gate.release(2);
		Thread.sleep(300);
		idle();
		assertEquals(50, IncrementDialogView.recProgressBar1.getProgress());
		// As these assertions expect, a paused item holds state 2, and a finished one holds state
		// 3, which is waited for below.
		assertEquals(2, item.state);
		IncrementDialogView.recommendImageView1.performClick();
		waitFor(() -> item.state == 3);
		assertEquals("安装", IncrementDialogView.statusTextView1.getText().toString());

		IncrementDialogView.recommendImageView1.performClick();
		idle();
		assertEquals(Uri.fromFile(new java.io.File(item.filePath)), shadowOf(app).getNextStartedActivity().getData());
		// Installing the item also broadcasts the increment action carrying the item's own
		// downloadId.
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.igexin.increment".equals(i.getAction())
				&& i.getIntExtra("downloadId", 0) == item.downloadId));
		ComponentName main = install("com.example.r1");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.r1")));
		idle();
		assertEquals("打开", IncrementDialogView.statusTextView1.getText().toString());
		IncrementDialogView.recommendImageView1.performClick();
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void otherButtonsReportAndDismissAndTheArrowTogglesTheList() throws Exception {
		// Each of these buttons must close the dialog, so the dialog is shown again before every
		// click.
		View[] buttons = { IncrementDialogView.closeImageView, IncrementDialogView.manageTextView, IncrementDialogView.nextTextView,
				IncrementDialogView.wifiTextView };
		for (View button : buttons) {
			DialogManager.dialog.show();
			button.performClick();
			assertFalse(DialogManager.dialog.isShowing());
		}
		assertEquals("此功能正在开发中", ShadowToast.getTextOfLatestToast());
		// Three of the four clicks send a BI-2 report for the main app, with codes 15, 10 and 9.
		waitFor(() -> bi().stream().filter(l -> l.matches("BI-2 .*\\|com.example.app\\|0\\|(15|10|9)\\|0")).count() == 3);

		// The arrow switches the list between VISIBLE and GONE on each click.
		IncrementDialogView.clickDownLinearLayout.performClick();
		assertEquals(View.VISIBLE, IncrementDialogView.clickListLinearLayout.getVisibility());
		IncrementDialogView.clickDownLinearLayout.performClick();
		assertEquals(View.GONE, IncrementDialogView.clickListLinearLayout.getVisibility());

		// An intent for a package other than the one in the update message gives the dialog no
		// download to start: the click only shows a toast and downloadState stays 0.
		Intent lost = new Intent().putExtra("pkgname", "com.example.lost").putExtra("description", "");
		DialogManager manager = Robolectric.buildActivity(DialogManager.class, lost).setup().get();
		IncrementDialogView.uploadImageView.performClick();
		assertEquals("信息丢失，请到管理页面手工下载。", ShadowToast.getTextOfLatestToast());
		assertEquals(0, IncrementDialogView.downloadState);
		// Passing true and id 7 opens the dialog as if download 7 were already running, so the
		// first click pauses it and broadcasts a pause for id 7.
		IncrementDialogView.showDialogView(lost, true, manager, 7);		// opened while its download runs
		IncrementDialogView.uploadImageView.performClick();
		assertEquals("继续", IncrementDialogView.uploadStatusTextView.getText().toString());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "pause".equals(i.getStringExtra("action"))
				&& i.getIntExtra("id", 0) == 7));
	}
}
