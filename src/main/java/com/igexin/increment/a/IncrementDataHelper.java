/*
 * Records a started download in two places: as a row with the id, package name and URL in the
 * download table, and as an in-memory entry mapping the download id to the app info in the
 * service's static map.
 */
package com.igexin.increment.a;

import android.content.ContentValues;

import com.igexin.increment.data.AppInfo;
import com.igexin.increment.service.IncrementService;
import com.igexin.sdk.DBHelper;

//记录一次下载：数据库和notificationInfoMap
public class IncrementDataHelper {
	private final DBHelper helper;

	public IncrementDataHelper(DBHelper helper) {
		this.helper = helper;
	}

	public void recordDownload(int downloadId, AppInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("downloadid", downloadId);
		cv.put("packagename", info.getPackageName());
		cv.put("url", info.getDownloadUrl());
		helper.insert("table_download", cv);
		IncrementService.notificationInfoMap.put(downloadId, info);
	}
}
