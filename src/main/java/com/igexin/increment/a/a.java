package com.igexin.increment.a;

import android.content.ContentValues;

import com.igexin.increment.data.AppInfo;
import com.igexin.increment.service.IncrementService;
import com.igexin.sdk.DBHelper;

//记录一次下载：数据库和notificationInfoMap
public class a {
	private final DBHelper helper;

	public a(DBHelper helper) {
		this.helper = helper;
	}

	public void a(int downloadId, AppInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("downloadid", downloadId);
		cv.put("packagename", info.getPackageName());
		cv.put("url", info.i());
		helper.insert("table_download", cv);
		IncrementService.notificationInfoMap.put(downloadId, info);
	}
}
