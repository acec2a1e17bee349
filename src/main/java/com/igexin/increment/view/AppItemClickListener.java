/*
 * Handles taps on a recommended app's action button by finding the RecommendItem whose actionView
 * is the tapped view and advancing that item's own state. The state picks the step: 0 starts a
 * download, 1 pauses it, 2 resumes it, 3 installs the downloaded file, and any other value opens
 * the app.
 */
package com.igexin.increment.view;

import android.view.View;

import com.igexin.increment.data.AppInfo;
import com.igexin.increment.service.IncrementService;

import java.util.List;

final class AppItemClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// This is a linear search over the shared static list. Only the first matching item is
		// handled because of the break, and a view with no matching item does nothing.
		for(RecommendItem item : (List<RecommendItem>) IncrementDialogView.recommendItems) {
			if(item.actionView == v) {
				// This is looked up by package name and is null when the map has no entry. Only
				// the state 0 branch checks for null before reporting.
				AppInfo appInfo = (AppInfo) IncrementService.appInfoMap.get(item.appInfo.getPackageName());
				if(item.state == 0) {
					item.infoView.setVisibility(View.GONE);
					item.progressView.setVisibility(View.VISIBLE);
					item.statusTextView.setVisibility(View.VISIBLE);
					item.state = 1;
					// The download is started from item.appInfo, not from the map entry, and the
					// returned id is not kept here; pause and resume below use item.downloadId.
					IncrementDialogView.startDownloadService(item.appInfo, false);
					item.statusTextView.setText("正在下载");
					if(appInfo != null) {
						IncrementService.uploadBIData(appInfo, 2, false);
					}
				} else if(item.state == 1) {
					item.state = 2;
					IncrementDialogView.pauseDownloadService(item.downloadId, appInfo, false);
					item.statusTextView.setText("暂停");
				} else if(item.state == 2) {
					item.state = 1;
					IncrementDialogView.continueDownloadService(item.downloadId, appInfo, false);
					item.statusTextView.setText("正在下载");
				} else if(item.state == 3) {
					IncrementDialogView.installApp(IncrementDialogView.context, item.downloadId, item.filePath, appInfo, false);
				} else {
					IncrementDialogView.startOpenApp(item.appInfo.getPackageName());
				}
				break;
			}
		}
	}

}
