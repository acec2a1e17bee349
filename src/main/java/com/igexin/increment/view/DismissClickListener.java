/*
 * On click, reports event code 12 for the supplied app when there is one, then finishes the
 * dialog's hosting activity.
 */
package com.igexin.increment.view;

import android.view.View;

import com.igexin.increment.data.AppInfo;
import com.igexin.increment.service.IncrementService;

final class DismissClickListener implements View.OnClickListener {
	
	final AppInfo appInfo;
	
	DismissClickListener(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	@Override
	public void onClick(View arg0) {
		// collect bi
		if(appInfo != null) {
			IncrementService.uploadBIData(appInfo,
					12, true);
		}
		IncrementDialogView.activity.finish();
	}
	
}
