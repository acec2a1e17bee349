/*
 * Exposes the service's operations through SdkServiceStub and forwards most calls to static
 * GexinSdk methods. initialize writes the app id, package name and key into the shared SdkConfig
 * fields, which ServiceStartThread checks before it installs its message handler. stopService acts
 * only once SdkMainService.context has been set.
 */
package com.igexin.sdk;

import com.igexin.net.TrafficCounter;
import com.igexin.sdk.aidl.GexinSdkNetstat;
import com.igexin.sdk.aidl.SdkServiceStub;
import com.igexin.sdk.aidl.Tag;

import sdk.push.client.core.common.SdkConfig;

class SdkServiceBinder extends SdkServiceStub {

	final SdkMainService service;

	SdkServiceBinder(SdkMainService service) {
		this.service = service;
	}

	@Override
	public boolean bindPhoneAddress() {
		return GexinSdk.bindPhoneAddress();
	}

	@Override
	public void getNetstat(GexinSdkNetstat netstat) {
		// The counters are written to static fields of GexinSdkNetstat, so callers read them from
		// that class rather than from the argument object.
		GexinSdkNetstat.inboundBytes = TrafficCounter.getInboundBytes();
		GexinSdkNetstat.outboundBytes = TrafficCounter.getOutboundBytes();
	}

	@Override
	public String getPhoneAddress() {
		return GexinSdk.getPhoneAddress();

	}

	@Override
	public String getVersion() {
		return GexinSdk.getVersion();
	}

	@Override
	public void initialize(String appKey, String packageName, String appId) {
		// These values stay in process-wide static fields, and a later call overwrites them for
		// every user of SdkConfig.
		SdkConfig.appId = appId;
		SdkConfig.packageName = packageName;
		SdkConfig.appKey = appKey;
	}

	@Override
	public boolean sendMessage(String taskId, byte[] message) {
		return GexinSdk.sendMessage(taskId, message);
	}

	@Override
	public void setLogEnable(boolean enable) {
		GexinSdk.setLogEnable(enable);
	}

	@Override
	public boolean setSilentTime(int beginHour, int duration) {
		// The silent time is always set for this service's own package name; the caller cannot
		// pick another package.
		return GexinSdk.setSilentTime(beginHour, duration,
				service.getPackageName());
	}

	@Override
	public int setTag(Tag[] tags) {
		return GexinSdk.setTag(tags);
	}

	@Override
	public void stopService() {
		if (SdkMainService.context != null) {
			// Stops by using the application context and its package name, not the service
			// instance held in this binder.
			GexinSdk.stopService(SdkMainService.context.getApplicationContext(),
					SdkMainService.context.getApplicationContext().getPackageName());
		}
	}
}
