/*
 * Reports event code 7 for the supplied app, if any, and finishes the dialog's activity. It
 * differs from DismissClickListener only in that code.
 */
package com.igexin.increment.view;

import android.view.View;

import com.igexin.increment.data.AppInfo;
import com.igexin.increment.service.IncrementService;

final class FinishClickListener implements View.OnClickListener {
	
	final AppInfo appInfo;
	
	FinishClickListener(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	@Override
	public void onClick(View v) {
		if(appInfo != null) {
			IncrementService.uploadBIData(appInfo, 7, true);
		}
		IncrementDialogView.activity.finish();
	}
	
}
