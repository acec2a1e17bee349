/*
 * On click, starts a background download for the dialog's packageName when no download id is
 * recorded and downloading is not restricted, then reports event code 11 and finishes the
 * activity.
 */
package com.igexin.increment.view;

import android.view.View;

import com.igexin.increment.data.AppInfo;
import com.igexin.increment.service.IncrementService;
import com.igexin.increment.util.DownloadUtil;

final class OpenAppClickListener implements View.OnClickListener {
	
	final AppInfo appInfo;
	
	OpenAppClickListener(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	@Override
	public void onClick(View arg0) {
		// start a background download if none has been started yet
		if(IncrementDialogView.downloadId == -1 && !DownloadUtil.isDownloadRestricted(IncrementDialogView.context)) {
			// The download is started from the map entry for packageName, not from the appInfo
			// field, with true as the second argument. The returned id is not stored.
			IncrementDialogView.startDownloadService((AppInfo) IncrementService.appInfoMap.get(IncrementDialogView.packageName), true);
		}
		
		if(appInfo != null) {
			IncrementService.uploadBIData(appInfo, 11, true);
		}
		IncrementDialogView.activity.finish();
	}
	
}
