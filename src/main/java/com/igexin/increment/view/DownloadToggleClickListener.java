/*
 * Drives the main download button through the dialog's shared static downloadState, where 1 is
 * downloading, 2 is paused, 3 is ready to install, and other values open the app. Each tap first
 * loads the new button icon from assets, then sets the status text, writes the new state and calls
 * the matching download service method with the shared downloadId. Only the branch without
 * autoStart has a case that starts a download from state 0.
 */
package com.igexin.increment.view;

import android.graphics.BitmapFactory;
import android.view.View;

import com.igexin.increment.data.AppInfo;
import com.igexin.increment.service.IncrementService;

import java.io.IOException;

final class DownloadToggleClickListener implements View.OnClickListener {
	
	/**
	 * When this is true, state 0 has no case of its own and falls to the final else, which opens
	 * the app instead of starting a download.
	 */
	final boolean autoStart;
	final AppInfo appInfo;
	
	DownloadToggleClickListener(boolean autoStart, AppInfo appInfo) {
		this.autoStart = autoStart;
		this.appInfo = appInfo;
	}

	@Override
	public void onClick(View arg0) {
		if(autoStart) {
			try {
				if(IncrementDialogView.downloadState == 1) {
					// The asset is read before the state changes, so an IOException from open
					// leaves downloadState and the download service untouched and is only printed.
					IncrementDialogView.uploadImageView.setImageBitmap(BitmapFactory.decodeStream(IncrementDialogView.context.getAssets().open("inc_start.png")));
					IncrementDialogView.uploadStatusTextView.setText("继续");
					IncrementDialogView.downloadState = 2;
					IncrementDialogView.pauseDownloadService(IncrementDialogView.downloadId, appInfo, true);
				} else if(IncrementDialogView.downloadState == 2) {
					IncrementDialogView.uploadImageView.setImageBitmap(BitmapFactory.decodeStream(IncrementDialogView.context.getAssets().open("inc_pause.png")));
					IncrementDialogView.uploadStatusTextView.setText("暂停");
					IncrementDialogView.downloadState = 1;
					IncrementDialogView.continueDownloadService(IncrementDialogView.downloadId, appInfo, true);
				} else if(IncrementDialogView.downloadState == 3) {
					// Installs from the shared filePath using the same downloadId that the start
					// branch stored.
					IncrementDialogView.installApp(IncrementDialogView.context, IncrementDialogView.downloadId, IncrementDialogView.filePath, appInfo, true);
				} else {
					IncrementDialogView.startOpenApp(IncrementDialogView.packageName);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				if(IncrementDialogView.downloadState == 0) {
					IncrementDialogView.uploadStatusTextView.setText("暂停");
					IncrementDialogView.uploadImageView.setImageBitmap(BitmapFactory.decodeStream(IncrementDialogView.context.getAssets().open("inc_pause.png")));
					IncrementDialogView.downloadState = 1;
					// The returned id goes into the shared downloadId, which pause, resume and
					// install read later. This is the only place in this listener that sets it.
					IncrementDialogView.downloadId = IncrementDialogView.startDownloadService(appInfo, false);
					if(appInfo != null) {
						// Event code 3 is reported only for a download started by this tap, and
						// only when appInfo is not null.
						IncrementService.uploadBIData(appInfo, 3, true);
					}
				} else if(IncrementDialogView.downloadState == 1) {
					IncrementDialogView.uploadImageView.setImageBitmap(BitmapFactory.decodeStream(IncrementDialogView.context.getAssets().open("inc_start.png")));
					IncrementDialogView.uploadStatusTextView.setText("继续");
					IncrementDialogView.downloadState = 2;
					IncrementDialogView.pauseDownloadService(IncrementDialogView.downloadId, appInfo, true);
				} else if(IncrementDialogView.downloadState == 2) {
					IncrementDialogView.uploadStatusTextView.setText("暂停");
					IncrementDialogView.uploadImageView.setImageBitmap(BitmapFactory.decodeStream(IncrementDialogView.context.getAssets().open("inc_pause.png")));
					IncrementDialogView.downloadState = 1;
					IncrementDialogView.continueDownloadService(IncrementDialogView.downloadId, appInfo, true);
				} else if(IncrementDialogView.downloadState == 3) {
					IncrementDialogView.installApp(IncrementDialogView.context, IncrementDialogView.downloadId, IncrementDialogView.filePath, appInfo, true);
				} else {
					IncrementDialogView.startOpenApp(IncrementDialogView.packageName);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
