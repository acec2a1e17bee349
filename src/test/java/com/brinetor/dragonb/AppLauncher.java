package com.brinetor.dragonb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.igexin.sdk.SdkMainService;
import com.igexin.sdk.aidl.GexinSdkNetstat;
import com.igexin.sdk.aidl.SdkServiceStub;
import com.igexin.sdk.aidl.Tag;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import sdk.push.client.core.common.SdkConfig;
import sdk.push.client.core.common.SessionState;
import sdk.push.server.PushServer;

// The start: Robolectric is the app's host. This does the host's part: it launches the app and prints what it shows.
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppLauncher.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		for (int i = 1; i <= 7; i++) {
			System.out.println("game step " + i + ": " + game.mStepView.getText());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameStepState.STEP_TIME));
		}

		// the push service, against the push server stand-in on loopback
		PushServer server = new PushServer();
		SdkConfig.serverPort = server.getPort();
		ServiceController<SdkMainService> push = Robolectric.buildService(SdkMainService.class).create().startCommand(0, 1);
		for (int i = 0; i < 100 && !SessionState.online; i++) Thread.sleep(50);
		System.out.println("push service online: " + SessionState.online + ", session " + SessionState.getSessionId());
		SdkServiceStub binder = (SdkServiceStub) push.get().onBind(new Intent());
		Tag tag = new Tag();
		tag.setName("dragon");
		System.out.println("push version: " + binder.getVersion());
		System.out.println("push setTag(dragon): " + binder.setTag(new Tag[] { tag }));
		System.out.println("push setSilentTime(23, 7): " + binder.setSilentTime(23, 7));
		System.out.println("push setSilentTime(24, 1): " + binder.setSilentTime(24, 1));
		System.out.println("push sendMessage(task1, hello): " + binder.sendMessage("task1", "hello".getBytes()));
		server.push("{\"appid\":\"dragonb-app\",\"taskid\":\"task2\",\"messageid\":\"msg2\",\"targetid\":\"c1\",\"result\":0,\"payload\":\"welcome\"}");
		for (int i = 0; i < 100 && !server.received.stream().anyMatch(l -> l.startsWith("F-2")); i++) Thread.sleep(50);
		binder.getNetstat(new GexinSdkNetstat());
		System.out.println("push netstat: in " + GexinSdkNetstat.inboundBytes + " bytes, out " + GexinSdkNetstat.outboundBytes + " bytes");
		for (Intent i : shadowOf(push.get().getApplication()).getBroadcastIntents())
			if (i.getAction().startsWith("com.igexin.sdk.action.")) System.out.println("push delivered to the app: " + i.getStringExtra("payload"));
		for (String line : server.received) System.out.println("push server received: " + line);
	}
}
