/*
 * Built from one JSON object in an update message. Keys that are absent become empty strings
 * through optString. The download type stays null and the list position stays 0 until callers set
 * them.
 */
package com.igexin.increment.data;

import org.json.JSONObject;

//更新消息中的一个应用
public class AppInfo {
	private final String name;
	private final String packageName;
	private final String apkPackageName;
	private final String logoUrl;
	private final String downloadUrl;
	private String downloadType;
	private int position;

	public AppInfo(JSONObject json) {
		name = json.optString("name");
		packageName = json.optString("pkgname");
		// Falls back to the package name when apkPkgname is absent; for example, {"pkgname":"a.b"}
		// gives a.b for both fields.
		apkPackageName = json.optString("apkPkgname", packageName);
		logoUrl = json.optString("logo");
		downloadUrl = json.optString("url");
	}

	//应用名称
	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	//图标地址
	public String getLogoUrl() {
		return logoUrl;
	}

	//下载地址
	public String getDownloadUrl() {
		return downloadUrl;
	}

	//下载类型 full/diff
	public String getDownloadType() {
		return downloadType;
	}

	public void setDownloadType(String type) {
		downloadType = type;
	}

	//在推荐列表中的位置，0为主应用
	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	//安装包可能带的包名
	public String getApkPackageName() {
		return apkPackageName;
	}
}
