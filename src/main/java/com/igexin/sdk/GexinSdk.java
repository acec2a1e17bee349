package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.igexin.sdk.aidl.Tag;

import sdk.conn.client.manager.ConnectionManager;

public class GexinSdk {
	static final String VERSION = "1.0.0";
	static boolean logEnable = false;
	static String phoneAddress = null;

	// binds the phone's number to this client on the push server
	public static boolean bindPhoneAddress() {
		TelephonyManager tm = (TelephonyManager) SdkMainService.context.getSystemService(Context.TELEPHONY_SERVICE);
		String number = tm.getLine1Number();
		// Without a readable number nothing is sent, and the stored address stays as it was.
		if (number == null || number.equals(""))
			return false;
		// The address is stored only when the server answers with result 0.
		if (result(ConnectionManager.getInstance().request("PHONE " + number)) != 0)
			return false;
		phoneAddress = number;
		return true;
	}

	public static String getPhoneAddress() {
		return phoneAddress;
	}

	public static String getVersion() {
		return VERSION;
	}

	// an upstream message from the app to the push server
	public static boolean sendMessage(String taskId, byte[] message) {
		// The payload is Base64 without line breaks, and the task id gets an M- prefix.
		return ConnectionManager.getInstance().send("M-" + taskId, Base64.encodeToString(message, Base64.NO_WRAP));
	}

	public static void setLogEnable(boolean enable) {
		logEnable = enable;
	}

	static void log(String msg) {
		if (logEnable)
			Log.d("GexinSdk", msg);
	}

	// the push server keeps back messages from beginHour for duration hours (0: none); refused outside 0..23
	public static boolean setSilentTime(int beginHour, int duration, String packageName) {
		// Both ranges are checked before sending. Example: (24, 1) returns false and sends
		// nothing.
		if (beginHour < 0 || beginHour > 23 || duration < 0 || duration > 23)
			return false;
		return ConnectionManager.getInstance().send("S-" + packageName, beginHour + " " + duration);
	}

	// the push server's result for the tags; -1 when it did not answer
	public static int setTag(Tag[] tags) {
		StringBuilder names = new StringBuilder();
		for (Tag tag : tags)
			names.append(names.length() > 0 ? "," : "").append(tag.getName());
		return result(ConnectionManager.getInstance().request("TAG " + names));
	}

	private static int result(ConnectionManager.Response response) {
		// No response, or any status other than 200, gives -1; a body that is not a number throws.
		return response == null || response.getStatusCode() != 200 ? -1 : Integer.parseInt(response.body);
	}

	public static void stopService(Context context, String packageName) {
		new StopLockFile(context).createLock();
		context.stopService(new Intent().setClassName(packageName, SdkMainService.class.getName()));
	}
}
