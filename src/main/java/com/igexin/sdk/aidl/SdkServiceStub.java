/*
 * Abstract binder type that the service's bind result is used as. It declares the push client's
 * operations for bound callers: phone binding, tags, silent time, upstream messages, logging,
 * traffic counters and stopping the service.
 */
package com.igexin.sdk.aidl;

import android.os.Binder;

public abstract class SdkServiceStub extends Binder {
	public abstract boolean bindPhoneAddress();
	public abstract void getNetstat(GexinSdkNetstat netstat);
	public abstract String getPhoneAddress();
	public abstract String getVersion();
	public abstract void initialize(String appKey, String packageName, String appId);
	public abstract boolean sendMessage(String taskId, byte[] message);
	public abstract void setLogEnable(boolean enable);
	public abstract boolean setSilentTime(int beginHour, int duration);
	public abstract int setTag(Tag[] tags);
	public abstract void stopService();
}
