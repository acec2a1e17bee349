/*
 * Runs the service's startup on a dedicated looper thread. It prepares the service and, only when
 * SdkConfig holds an app id, key and package name, installs a ServiceMessageHandler, sets start
 * mode 1 and handles the start intent before looping.
 */
package com.igexin.sdk;

import android.content.Intent;
import android.os.Looper;

import sdk.push.client.core.common.SdkConfig;

class ServiceStartThread extends Thread {
	private Intent intent;

	public ServiceStartThread(Intent srcIntent) {
		this.intent = srcIntent;
	}

	@Override
	public void run() {
		Looper.prepare();
		SdkMainService.getInstance().prepare();
		if (SdkConfig.appId != null && SdkConfig.appKey != null && SdkConfig.packageName != null) {
			// The handler is created after Looper.prepare, so it binds to this thread's looper and
			// messages sent to SdkMainService.handler run on this thread.
			SdkMainService.handler = new ServiceMessageHandler();
			SdkMainService.startMode = 1;
			SdkMainService.getInstance().handleIntent(intent, true);
		}
		// This blocks until the looper quits. The loop runs even when the config is incomplete and
		// no handler was installed.
		Looper.loop();
	}
}
