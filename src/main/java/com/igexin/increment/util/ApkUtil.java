/*
 * Reads the package name declared inside the archive at the given path, returning an empty string
 * when the package manager cannot parse it.
 */
package com.igexin.increment.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class ApkUtil {
	//路径上的安装包里的包名，读不出时为空串
	public static String getPackageName(Context context, String packageName, String path) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
		return info == null ? "" : info.packageName;
	}
}
