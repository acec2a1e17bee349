/*
 * Runs the app end to end under Robolectric and prints what it shows. It covers the seven startup
 * step labels, the push service's answers against a local push server, and a pushed message
 * reaching the app. It then drives the update dialog through an APK download from a local web
 * server that holds the file at half. Finally it prints every line the push server received. main
 * runs the test through JUnit and exits with 0 only when the test passes.
 */
package com.brinetor.dragonb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.igexin.increment.service.IncrementService;
import com.igexin.increment.view.DialogManager;
import com.igexin.increment.view.IncrementDialogView;
import com.igexin.sdk.SdkMainService;
import com.igexin.sdk.aidl.GexinSdkNetstat;
import com.igexin.sdk.aidl.SdkServiceStub;
import com.igexin.sdk.aidl.Tag;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import sdk.push.client.core.common.SdkConfig;
import sdk.push.client.core.common.SessionState;
import sdk.push.server.PushServer;
import web.FileServer;

// The start: Robolectric is the app's host. This does the host's part: it launches the app and prints what it shows.
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	public static void main(String[] args) {
		// Runs outside a test tool, so failures are printed by hand and the exit code carries the
		// result.
		Result result = JUnitCore.runClasses(AppLauncher.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// setup runs create, start and resume, so onCreate has already entered state 1 and shown
		// its label.
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		for (int i = 1; i <= 7; i++) {
			System.out.println("game step " + i + ": " + game.mStepView.getText());
			// Advancing the paused main looper by one step time fires the pending delayed post and
			// moves to the next state; seven rounds print seven labels.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameStepState.STEP_TIME));
		}

		// the push service, against the push server stand-in on loopback
		PushServer server = new PushServer();
		// Set before the service starts so that it connects to this server's port.
		SdkConfig.serverPort = server.getPort();
		ServiceController<SdkMainService> push = Robolectric.buildService(SdkMainService.class).create().startCommand(0, 1);
		// Polls up to 100 times at 50 ms intervals, about 5 seconds, until the session is online.
		for (int i = 0; i < 100 && !SessionState.online; i++) Thread.sleep(50);
		System.out.println("push service online: " + SessionState.online + ", session " + SessionState.getSessionId());
		// Calls onBind directly and casts the result, because no real bind happens here.
		SdkServiceStub binder = (SdkServiceStub) push.get().onBind(new Intent());
		Tag tag = new Tag();
		tag.setName("dragon");
		System.out.println("push version: " + binder.getVersion());
		System.out.println("push setTag(dragon): " + binder.setTag(new Tag[] { tag }));
		// Hour 23 is within, and hour 24 outside, the 0 to 23 range that GexinSdk.setSilentTime
		// accepts.
		System.out.println("push setSilentTime(23, 7): " + binder.setSilentTime(23, 7));
		System.out.println("push setSilentTime(24, 1): " + binder.setSilentTime(24, 1));
		System.out.println("push sendMessage(task1, hello): " + binder.sendMessage("task1", "hello".getBytes()));
		// The server pushes one JSON message for the app; the wait below ends once the server has
		// received a line starting with F-2, the result report prefix for type 2, or after about 5
		// seconds.
		server.push("{\"appid\":\"dragonb-app\",\"taskid\":\"task2\",\"messageid\":\"msg2\",\"targetid\":\"c1\",\"result\":0,\"payload\":\"welcome\"}");
		for (int i = 0; i < 100 && !server.received.stream().anyMatch(l -> l.startsWith("F-2")); i++) Thread.sleep(50);
		// The netstat object is passed in, but the totals are read from the class's static fields.
		binder.getNetstat(new GexinSdkNetstat());
		System.out.println("push netstat: in " + GexinSdkNetstat.inboundBytes + " bytes, out " + GexinSdkNetstat.outboundBytes + " bytes");
		// Every broadcast whose action starts with the per-app action prefix counts as delivered,
		// and its payload extra is printed.
		for (Intent i : shadowOf(push.get().getApplication()).getBroadcastIntents())
			if (i.getAction().startsWith("com.igexin.sdk.action.")) System.out.println("push delivered to the app: " + i.getStringExtra("payload"));

		// the update dialog: the logos and APKs come from a web server stand-in on loopback
		FileServer web = new FileServer();
		web.hold = ".apk";		// the APK stops at its half until the launcher lets it go on
		// The close icon bytes from the assets become the logo, and put returns the URL that
		// serves them.
		String logo = web.put("/logo.png", push.get().getAssets().open("inc_icon_close.png").readAllBytes());
		// fullSize 8388608 is 8 × 1024 × 1024 bytes and diffSize 1048576 is 1024 × 1024 bytes; the
		// two recommend entries carry no url.
		JSONObject update = new JSONObject().put("pkgname", "com.example.dragon").put("name", "Dragon").put("versionName", "2.0")
				.put("fullSize", 8388608).put("diffSize", 1048576).put("description", "new maps<br>faster start")
				.put("logo", logo).put("url", web.put("/dragon.apk", new byte[300000])).put("recommend", new JSONArray()
						.put(new JSONObject().put("pkgname", "com.example.chess").put("name", "Chess").put("logo", logo))
						.put(new JSONObject().put("pkgname", "com.example.go").put("name", "Go").put("logo", logo)));
		// Starting the service with the message builds the app info and starts the dialog activity
		// through the application.
		Robolectric.buildService(IncrementService.class, new Intent().putExtra("message", update.toString())).create().startCommand(0, 1);
		// Robolectric records started activities instead of launching them, so the recorded intent
		// is built here with setup.
		Robolectric.buildActivity(DialogManager.class, shadowOf(push.get().getApplication()).getNextStartedActivity()).setup();
		System.out.println("dialog: " + IncrementDialogView.titleTextView.getText() + " | " + IncrementDialogView.appNameTextView.getText()
				+ " | " + IncrementDialogView.versionTextView.getText() + " | " + IncrementDialogView.sizeTextView.getText()
				+ " | " + IncrementDialogView.needSizeTextView.getText() + " | " + IncrementDialogView.updateMsgTextView.getText()
				+ " " + IncrementDialogView.updateMsg1TextView.getText() + " / " + IncrementDialogView.updateMsg2TextView.getText());
		System.out.println("dialog recommends: " + IncrementDialogView.recommend1TextView.getText() + ", " + IncrementDialogView.recommend2TextView.getText());
		System.out.println("dialog button: " + IncrementDialogView.uploadStatusTextView.getText() + "; clicked");
		// Clicks the update button; the loop below then watches the progress bar.
		IncrementDialogView.uploadImageView.performClick();
		// Runs up to 200 rounds of 20 ms, about 4 seconds. Each round idles the main looper so
		// posted progress updates run, and prints each new value.
		for (int i = 0, last = -1; i < 200 && IncrementDialogView.progressBar.getProgress() < 100; i++, Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (IncrementDialogView.progressBar.getProgress() != last)
				System.out.println("dialog progress: " + (last = IncrementDialogView.progressBar.getProgress()) + "%");
			// Releasing the gate at 50 lets the held second half of the 300000-byte APK flow, so
			// progress can go on to 100.
			if (last == 50) web.gate.release();
		}
		// One more idle runs work posted during the last round, before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("dialog toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("dialog button: " + IncrementDialogView.uploadStatusTextView.getText() + ", file " + IncrementDialogView.filePath);
		web.stop();
		// Prints every line the server recorded, in the order it stored them.
		for (String line : server.received) System.out.println("push server received: " + line);
	}
}
