/*
 * Turns an update message, a JSON string in the start intent's message extra, into app info
 * objects and opens the update dialog activity with the main app's details as extras. It also
 * registers one receiver for two kinds of broadcast. Package-added events go to the dialog view.
 * Internal install requests open the system package installer for a file path when they carry the
 * per-process verify code. Static maps and a database helper are shared with the download and
 * dialog code, and the BI helpers format usage events and send them upstream.
 */
package com.igexin.increment.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;

import com.igexin.increment.data.AppInfo;
import com.igexin.increment.data.Consts;
import com.igexin.increment.view.DialogManager;
import com.igexin.increment.view.IncrementDialogView;
import com.igexin.sdk.DBHelper;
import com.igexin.sdk.GexinSdk;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//收到更新消息时打开更新对话框；安装广播和应用安装广播也在这里
public class IncrementService extends Service {
	public static Map appInfoMap = new HashMap();//包名 → AppInfo
	public static Map notificationInfoMap = new HashMap();//下载id → AppInfo
	public static DBHelper basicDataHelper;
	private static IncrementService instance;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				// The package name is the scheme-specific part of the package URI; for example,
				// package:com.example.dragon gives com.example.dragon.
				IncrementDialogView.changeInstallStatus(intent.getData().getSchemeSpecificPart());
			} else if ("install".equals(intent.getStringExtra("action"))
					&& Consts.verifyCode.equals(intent.getStringExtra("verifyCode"))) {
				// Reached only when the action extra is install and verifyCode equals the
				// per-process random code.
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(new File(intent.getStringExtra("filepath"))),
						"application/vnd.android.package-archive");
				// Needed because a service, not an activity, starts the installer.
				install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
			}
		}
	};

	public static IncrementService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that getInstance returns this service to callers once it is created.
		instance = this;
		basicDataHelper = new DBHelper(this);
		// The same receiver is registered twice, with different filters and export flags, so one
		// onReceive handles both kinds.
		registerReceiver(receiver, new IntentFilter("com.igexin.increment"), RECEIVER_NOT_EXPORTED);
		IntentFilter added = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		added.addDataScheme("package");
		registerReceiver(receiver, added, RECEIVER_EXPORTED);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		basicDataHelper.close();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	//更新消息：应用及推荐应用，打开对话框
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// A missing extra or invalid JSON throws into the catch, which prints the error and
			// still returns START_NOT_STICKY, so no dialog opens.
			JSONObject message = new JSONObject(intent.getStringExtra("message"));
			AppInfo app = new AppInfo(message);
			// Keyed by package name, so a later message for the same package replaces the earlier
			// entry.
			appInfoMap.put(app.getPackageName(), app);
			// Cleared before refilling, so recommendations from an earlier message never remain; a
			// message without recommend leaves the list empty.
			IncrementDialogView.applists.clear();
			JSONArray recommend = message.optJSONArray("recommend");
			for (int i = 0; recommend != null && i < recommend.length(); i++) {
				IncrementDialogView.applists.add(new AppInfo(recommend.getJSONObject(i)));
			}
			// NEW_TASK is required to start an activity from a service context.
			Intent dialog = new Intent(this, DialogManager.class);
			dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dialog.putExtra("pkgname", app.getPackageName());
			dialog.putExtra("name", app.getName());
			// Sizes default to 0 and text fields to empty strings when the message omits them.
			dialog.putExtra("versionName", message.optString("versionName"));
			dialog.putExtra("fullSize", message.optLong("fullSize"));
			dialog.putExtra("diffSize", message.optLong("diffSize"));
			dialog.putExtra("description", message.optString("description"));
			dialog.putExtra("appIcon", app.getLogoUrl());
			startActivity(dialog);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Not sticky, so the system does not restart the service with a null intent after killing
		// it.
		return START_NOT_STICKY;
	}

	/**
	 * Returns null when the asset is missing or cannot be read; decodeStream can also return null
	 * for bytes that are not an image.
	 */
	public Bitmap getImageFromAssetsFile(String fileName) {
		try {
			InputStream is = getAssets().open(fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	//BI：时间|包名|在列表中的位置|代码|是否后台
	public static String getBIData(AppInfo info, int code, boolean flag) {
		// For example, time 1000, package com.example.chess, position 1, code 4 and flag false
		// give 1000|com.example.chess|1|4|0.
		return System.currentTimeMillis() + "|" + info.getPackageName() + "|" + info.getPosition() + "|" + code + "|" + (flag ? 1 : 0);
	}

	public static void uploadBIData(AppInfo info, int code, boolean flag) {
		// Sent with type 2, so the upstream task id becomes BI-2.
		sendBIMessage(getBIData(info, code, flag), "2");
	}

	//BI经推送客户端发给推送服务器
	public static void sendBIMessage(String message, String type) {
		GexinSdk.sendMessage("BI-" + type, message.getBytes());
	}

	//从原始地址下载
	public static void downloadFromOriginalUrl(AppInfo info) {
		// Reports BI code 4 with the flag false; this method starts no transfer itself.
		uploadBIData(info, 4, false);
	}
}
