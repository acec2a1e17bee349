/*
 * Background service that runs the push client. The first start command hands its intent to a new
 * start thread, and later commands go to the static handler as message 11000. prepare loads the
 * app id and key from manifest meta-data into the shared config and records the app as bound in
 * the database. It also points the connection manager's dispatcher at this service's event
 * dispatcher and registers receivers whose broadcasts are forwarded to the handler. Dispatcher
 * events start the connection or queue a message task, and the remaining methods update bind state
 * and send reports through the connection manager.
 */
package com.igexin.sdk;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import sdk.conn.client.manager.ConnectionManager;
import sdk.push.client.core.bean.PushMessage;
import sdk.push.client.core.bean.ReportInfo;
import sdk.push.client.core.common.SdkConfig;
import sdk.push.client.core.event.EventDispatcher;
import sdk.push.client.core.event.ServiceEvent;
import sdk.push.client.core.event.ServiceEventType;
import sdk.push.client.core.task.ConnectTask;
import sdk.push.client.core.task.TaskExecutor;
import sdk.push.client.core.task.timer.TimerManager;

public class SdkMainService extends Service {

	private static SdkMainService instance;
	/**
	 * Static so that the receiver and later start commands can post to it; both check it for null,
	 * and onDestroy quits its looper and clears it.
	 */
	public static Handler handler;
	public static int startMode;
	/**
	 * Set to this service in onCreate, so it is null before the first create; other classes read
	 * the service context from it.
	 */
	public static Context context;

	DBHelper dbHelper;
	TaskExecutor taskExecutor = new TaskExecutor();
	private ServiceStartThread startThread;

	/**
	 * A start event installs a new connect task and then connects; a message event is logged and
	 * run as a send task on the executor.
	 */
	EventDispatcher eventDispatcher = new EventDispatcher(new EventDispatcher.Listener() {
		@Override
		public void onEvent(ServiceEvent event) {
			if (event.getType() == ServiceEventType.start) {
				ConnectionManager.getInstance().setConnectTask(new ConnectTask());
				ConnectionManager.getInstance().connect();
			} else if (event.getType() == ServiceEventType.message) {
				PushMessage message = event.getMessage();
				GexinSdk.log("message " + message.getMessageId());
				taskExecutor.execute(new MessageSendTask(SdkMainService.this, message,
						message.getAppId(), message.getTaskId()), false, true);
			}
		}
	});

	// broadcasts for the handler: 11002 for a network switch, 11001 for the rest
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// Every broadcast other than a connectivity change, such as a package addition or the
			// bind actions, becomes 11001; the intent travels as the message object.
			int what = ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) ? 11002 : 11001;
			// Broadcasts that arrive before the handler exists, or after destroy, are dropped.
			if (handler != null)
				handler.sendMessage(handler.obtainMessage(what, intent));
		}
	};

	public static SdkMainService getInstance() {
		return instance;
	}

	public static Context getServiceContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// startThread is set only here and never cleared, so within one service instance only the
		// first command starts it; later commands go to the handler, or are dropped while the
		// handler is still null.
		if (startThread == null) {
			startThread = new ServiceStartThread(intent);
			startThread.start();
		} else if (handler != null) {
			handler.sendMessage(handler.obtainMessage(11000, intent));
		}
		// Sticky, so after the process is killed the system may recreate the service and call this
		// method with a null intent.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder over this service.
		return new SdkServiceBinder(this);
	}

	@Override
	public void onDestroy() {
		// Requires that prepare has run, because unregisterReceiver throws
		// IllegalArgumentException for a receiver that was never registered.
		unregisterReceiver(receiver);
		if (handler != null)
			handler.getLooper().quit();
		handler = null;
		startMode = 0;
		if (dbHelper != null)
			dbHelper.close();
		super.onDestroy();
	}

	// the app's id and key from the manifest, the database, and the broadcasts that the handler takes
	void prepare() {
		// If the meta-data is absent, meta is null and the exception is swallowed, leaving the
		// config fields as they were.
		try {
			Bundle meta = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			SdkConfig.appId = meta.getString("PUSH_APPID");
			SdkConfig.appKey = meta.getString("PUSH_APPKEY");
			SdkConfig.packageName = getPackageName();
		} catch (Exception e) {
		}
		dbHelper = new DBHelper(this);
		ContentValues cv = new ContentValues();
		cv.put("appid", SdkConfig.appId);
		cv.put("packagename", SdkConfig.packageName);
		cv.put("bind", 1);
		// replace inserts or overwrites the row keyed by appid, so a restart rewrites the same row
		// instead of failing on the primary key.
		dbHelper.getWritableDatabase().replace("table_appinfo", null, cv);
		// From this point, events from the connection reach the listener above.
		ConnectionManager.getInstance().dispatcher = eventDispatcher;

		IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packages.addDataScheme("package");
		// Package add and remove events are matched for any package through the package scheme.
		registerReceiver(receiver, packages, RECEIVER_EXPORTED);
		IntentFilter actions = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// The app's own package name is added as an action name alongside the fixed actions.
		for (String action : new String[] { "com.gexin.action.bind", "com.gexin.action.unbind", getPackageName(),
				"com.igexin.sdk.action.INSTALL", "com.igexin.sdk.action.mmssms", "com.igexin.sdk.action.execute" })
			actions.addAction(action);
		registerReceiver(receiver, actions, RECEIVER_EXPORTED);
	}

	// the first start schedules the connection; a restart with the execute extras runs that action
	void handleIntent(Intent intent, boolean first) {
		if (first) {
			// The first call schedules a start timer task with argument 0; later calls act only on
			// intents carrying the execute action extra.
			TimerManager.getInstance().add(new StartTimerTask(this, 0));
		} else if (intent != null && "com.igexin.sdk.action.execute".equals(intent.getStringExtra("action"))) {
			// The action id is fixed to execute, so the report is sent as A-execute, with taskid
			// as the report's task id.
			handleNotificationAction(intent.getStringExtra("taskid"), intent.getStringExtra("messageid"),
					"execute", intent.getStringExtra("jsonobjstr"));
		}
	}

	/**
	 * Looks up by package name and returns the first matching appid, or null when no row matches;
	 * the finally block always closes the cursor.
	 */
	String getAppIdByPackageName(String packageName) {
		Cursor cursor = dbHelper.query("table_appinfo", new String[] { "packagename" },
				new String[] { packageName }, new String[] { "appid" }, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	void bindApp(String appId) {
		setBind(appId, 1);
	}

	void unbindApp(String appId) {
		setBind(appId, 0);
	}

	/**
	 * Updates the stored flag, then tells the server with task B-1 for bind or B-0 for unbind; the
	 * message is sent even when no row matched the app id.
	 */
	private void setBind(String appId, int bind) {
		ContentValues cv = new ContentValues();
		cv.put("bind", bind);
		dbHelper.update("table_appinfo", cv, new String[] { "appid" }, new String[] { appId });
		getConnector().send("B-" + bind, appId);
	}

	void reportAction(ReportInfo info, String actionId) {
		getConnector().send("A-" + actionId, info);
	}

	/**
	 * The body is three space-separated fields; for example, type 2, error 0, app dragonb-app and
	 * task task2 send F-2 with "dragonb-app task2 0".
	 */
	void reportResult(int type, int error, String appId, String taskId) {
		getConnector().send("F-" + type, appId + " " + taskId + " " + error);
	}

	// the message's action, as the notification click or the execute extras name it, is reported to the push server
	void handleNotificationAction(String groupId, String msgId, String actionId, String jsonobjstr) {
		// The app id and key come from the shared config, not from the message.
		ReportInfo info = new ReportInfo();
		info.setAppId(SdkConfig.appId);
		info.setAppKey(SdkConfig.appKey);
		info.setMessageId(msgId);
		info.setTaskId(groupId);
		reportAction(info, actionId);
	}

	// a message that the push server took the feedback of goes to its app
	void handleFeedback(PushMessage message) {
		// The action is the fixed prefix plus the message's app id, so only receivers registered
		// for that app's action get the task id, message id and payload.
		Intent intent = new Intent("com.igexin.sdk.action." + message.getAppId());
		intent.putExtra("taskid", message.getTaskId());
		intent.putExtra("messageid", message.getMessageId());
		intent.putExtra("payload", message.getPayload());
		sendBroadcast(intent);
	}

	boolean isAppRunning(String packageName) {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Matches when a process name equals the package name, so an app running under a
		// differently named process counts as not running.
		for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
			if (p.processName.equals(packageName))
				return true;
		}
		return false;
	}

	ConnectionManager getConnector() {
		// All sends share the single connection manager instance.
		return ConnectionManager.getInstance();
	}
}
