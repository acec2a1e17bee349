/*
 * Robolectric tests of SdkMainService against a local PushServer. Before each test the server
 * starts, SdkConfig is pointed at it, the service is created and the test waits for the login;
 * afterwards the service is destroyed, the server is closed, and the test waits until the static
 * SessionState reads offline. The tests reach the service through start intents, its binder,
 * broadcasts and pushed messages. They then check the lines the server received, the database
 * tables, and the activities, services and broadcasts that the shadow application records. waitFor
 * and install are also used by the update dialog tests.
 */
package com.igexin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.igexin.net.TrafficCounter;
import com.igexin.sdk.aidl.GexinSdkNetstat;
import com.igexin.sdk.aidl.SdkServiceStub;
import com.igexin.sdk.aidl.Tag;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import sdk.push.client.core.common.SdkConfig;
import sdk.push.client.core.common.SessionState;
import sdk.push.server.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	PushServer server;
	ServiceController<SdkMainService> controller;
	SdkMainService service;

	/**
	 * Tries the condition up to 250 times, idling the main looper and sleeping 20 ms between
	 * tries, so it gives up after about 5 seconds; the final assertTrue fails the test if the
	 * condition never held.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	// a package with a launcher activity, as the device has it once installed
	public static ComponentName install(String packageName) {
		// The MAIN/LAUNCHER filter lets a launch intent for the package resolve to <package>.Main,
		// the component the tests compare with what was started.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		return main;
	}

	/**
	 * True when any line the server received starts with prefix, such as "A-10080 ".
	 */
	boolean received(String prefix) {
		return server.received.stream().anyMatch(l -> l.startsWith(prefix));
	}

	// delivers the broadcast to the service's receiver and lets its handler take it
	void broadcast(Intent intent) throws InterruptedException {
		// sendBroadcast only queues the delivery; idling the main looper runs the receiver, which
		// may post work to SdkMainService.handler.
		service.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch done = new CountDownLatch(1);
		// A Handler runs posted work in order, so once this countDown runs, whatever the receiver
		// posted before it has been handled; the wait gives up after five seconds.
		SdkMainService.handler.post(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	@Before
	public void start() throws Exception {
		server = new PushServer();
		SdkConfig.serverPort = server.getPort();
		controller = Robolectric.buildService(SdkMainService.class).create().startCommand(0, 1);
		service = controller.get();
		// The handler is checked as well because broadcast() posts to it.
		waitFor(() -> SessionState.online && SdkMainService.handler != null);
	}

	@After
	public void stop() throws Exception {
		controller.destroy();
		server.close();
		waitFor(() -> !SessionState.online);
	}

	@Test
	public void startConnectsAndLaterIntentsReachTheHandler() throws Exception {
		// The client writes its login as "LOGIN <appId> <appKey> <packageName>".
		assertTrue(server.received.contains("LOGIN dragonb-app dragonb-key com.brinetor.dragonb.platform.uc"));
		assertEquals(1, SdkMainService.startMode);
		// A second start command with the execute action is reported as an A-execute line that
		// carries the message id.
		controller.withIntent(new Intent().putExtra("action", "com.igexin.sdk.action.execute")
				.putExtra("taskid", "t1").putExtra("messageid", "m1")).startCommand(0, 2);
		waitFor(() -> received("A-execute {") && server.received.toString().contains("\"messageid\":\"m1\""));
	}

	@Test
	public void binderCallsWorkThroughGexinSdk() throws Exception {
		SdkServiceStub binder = (SdkServiceStub) service.onBind(new Intent());
		binder.initialize("key2", "com.example.app", "app2");
		assertEquals("app2", SdkConfig.appId);
		assertEquals(GexinSdk.VERSION, binder.getVersion());
		Tag a = new Tag(), b = new Tag();
		a.setName("a");
		b.setName("b");
		// 0 means the tags were taken; they reach the server as a request line ending in " TAG
		// a,b".
		assertEquals(0, binder.setTag(new Tag[] { a, b }));
		// 22 and 8 are accepted and sent as "S-<package> 22 8"; an hour of 24 and a negative
		// length are refused, and nothing is sent for them.
		assertTrue(binder.setSilentTime(22, 8));
		assertFalse(binder.setSilentTime(24, 1));
		assertFalse(binder.setSilentTime(1, -1));
		// Gives the shadow telephony service a number for bindPhoneAddress to read and send.
		shadowOf((TelephonyManager) service.getSystemService(TelephonyManager.class)).setLine1Number("13800000000");
		assertTrue(binder.bindPhoneAddress());
		assertEquals("13800000000", binder.getPhoneAddress());
		binder.getNetstat(new GexinSdkNetstat());
		// The counters are read just before the send so that only its bytes are compared.
		long out = GexinSdkNetstat.outboundBytes, in = GexinSdkNetstat.inboundBytes;
		assertTrue(binder.sendMessage("t1", "hi".getBytes()));
		waitFor(() -> server.received.contains("M-t1 aGk="));
		binder.getNetstat(new GexinSdkNetstat());
		// sendMessage writes one line, "M-t1 aGk=" ("hi" in base64) plus a newline, which is 10
		// bytes, and it reads no answer, so the inbound count stays the same.
		assertEquals(out + "M-t1 aGk=\n".length(), GexinSdkNetstat.outboundBytes);
		assertEquals(in, GexinSdkNetstat.inboundBytes);
		assertTrue(server.received.contains("S-com.brinetor.dragonb.platform.uc 22 8"));
		assertFalse(received("S-com.brinetor.dragonb.platform.uc 24"));
		assertTrue(received("Q") && server.received.stream().anyMatch(l -> l.endsWith(" TAG a,b")));
		assertTrue(server.received.stream().anyMatch(l -> l.endsWith(" PHONE 13800000000")));
	}

	@Test
	public void stopServiceLeavesTheStopLock() throws Exception {
		new File("/data/data/" + service.getPackageName() + "/files").mkdirs();	// the device's files folder
		StopLockFile lock = new StopLockFile(service);
		// Clears any lock left from an earlier run, so lockExists() below reflects only
		// stopService().
		lock.deleteLock();
		((SdkServiceStub) service.onBind(new Intent())).stopService();
		assertTrue(lock.lockExists());
		// stopService must also stop SdkMainService itself.
		assertEquals(SdkMainService.class.getName(),
				shadowOf(service.getApplication()).getNextStoppedService().getComponent().getClassName());
		lock.deleteLock();
		assertFalse(lock.lockExists());
	}

	@Test
	public void broadcastsReachTheHandler() throws Exception {
		DBHelper db = service.dbHelper;
		ContentValues cv = new ContentValues();
		cv.put("key", "APPINSTALL_com.example.game");
		cv.put("info", "{\"is_autostart\":\"true\"}");
		cv.put("appid", "app9");
		cv.put("messageid", "m9");
		cv.put("taskid", "t9");
		// A stored APPINSTALL_ row whose info sets is_autostart to "true" asks for the app to be
		// started once it is installed.
		db.insert("table_message2", cv);
		ComponentName main = install("com.example.game");
		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		// The package-added broadcast must send the 10080 and 10090 reports, launch the app's main
		// activity and delete the row.
		waitFor(() -> received("A-10080 ") && received("A-10090 "));
		assertEquals(main, shadowOf(service.getApplication()).getNextStartedActivity().getComponent());
		Cursor c = db.query("table_message2", new String[] { "key" }, new String[] { "APPINSTALL_com.example.game" }, null, null);
		assertEquals(0, c.getCount());
		c.close();

		cv = new ContentValues();
		cv.put("appid", "app9");
		cv.put("packagename", "com.example.game");
		cv.put("bind", 0);
		// This row ties app9 to com.example.game. The test expects binding to report "B-1 app9",
		// removing the package to report "B-0 app9", and an unbind for an appID with no row to
		// send nothing.
		db.insert("table_appinfo", cv);
		broadcast(new Intent("com.gexin.action.bind").putExtra("appID", "app9"));
		broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
		broadcast(new Intent("com.gexin.action.unbind").putExtra("appID", "nobody"));
		waitFor(() -> server.received.contains("B-1 app9") && server.received.contains("B-0 app9"));
		assertFalse(server.received.contains("B-0 nobody"));

		// A broadcast whose action is the app's own package name carries a notification's ids, and
		// its nextActionId of 21 is reported as an A-21 line with the message id.
		broadcast(new Intent(service.getPackageName()).putExtra("msgId", "m3").putExtra("groupId", "t3")
				.putExtra("nextActionId", 21).putExtra("notifID", 5));
		waitFor(() -> received("A-21 ") && server.received.toString().contains("\"messageid\":\"m3\""));

		// An INSTALL broadcast for this app id reports 10070 and opens the installer with the APK
		// MIME type.
		broadcast(new Intent("com.igexin.sdk.action.INSTALL").putExtra("appId", SdkConfig.appId)
				.putExtra("messageId", "m4").putExtra("taskId", "t4").putExtra("uri", "file:///sdcard/a.apk"));
		waitFor(() -> received("A-10070 "));
		Intent installer = shadowOf(service.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		broadcast(new Intent("com.igexin.sdk.action.mmssms").putExtra("notifID", 6));
		assertEquals("vnd.android-dir/mms-sms", shadowOf(service.getApplication()).getNextStartedActivity().getType());

		// Sending the same execute broadcast twice must store one EXEC_t5 row and restart the
		// service once, so the repeat is dropped.
		Intent execute = new Intent("com.igexin.sdk.action.execute").putExtra("taskid", "t5").putExtra("messageid", "m5")
				.putExtra("appid", "app9").putExtra("pkgname", service.getPackageName());
		broadcast(execute);
		broadcast(execute);
		c = db.query("table_message2", new String[] { "key" }, new String[] { "EXEC_t5" }, null, null);
		assertEquals(1, c.getCount());
		c.close();
		ShadowApplication app = shadowOf(service.getApplication());
		Intent restart = app.getNextStartedService();
		assertEquals("m5", restart.getStringExtra("messageid"));
		assertEquals("com.igexin.sdk.action.execute", restart.getStringExtra("action"));
		assertEquals(null, app.getNextStartedService());
	}

	@Test
	public void networkSwitchChecksOrReconnects() throws Exception {
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// Zeroing the last switch time makes the first change count; the second change right after
		// it must not send another NETCHECK.
		SessionState.lastSwitchTime = 0;
		broadcast(change);
		broadcast(change);
		waitFor(() -> received("H-" + SessionState.getSessionId() + " NETCHECK"));
		assertEquals(1, server.received.stream().filter(l -> l.endsWith(" NETCHECK")).count());

		// Closing the server ends the session; a connectivity change then has to log in again,
		// this time to the new server.
		server.close();
		waitFor(() -> !SessionState.online);
		server = new PushServer();
		SdkConfig.serverPort = server.getPort();
		broadcast(change);
		waitFor(() -> SessionState.online && received("LOGIN "));
	}

	@Test
	public void pushedMessageIsFedBackAndDelivered() throws Exception {
		// The pushed message must produce a feedback line "F-2 <appid> <taskid> <result>" and a
		// FEEDBACK request to the target with type 3, and its payload must then be broadcast under
		// an action ending in the app id.
		server.push("{\"appid\":\"dragonb-app\",\"taskid\":\"t7\",\"messageid\":\"m7\",\"targetid\":\"c1\",\"result\":0,\"payload\":\"hello\"}");
		waitFor(() -> server.received.contains("F-2 dragonb-app t7 0"));
		assertTrue(server.received.stream().anyMatch(l -> l.contains(" FEEDBACK c1 {") && l.contains("\"type\":3")));
		waitFor(() -> shadowOf(service.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> i.getAction().equals("com.igexin.sdk.action.dragonb-app") && "hello".equals(i.getStringExtra("payload"))));
	}
}
