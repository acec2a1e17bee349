/*
 * Maps a download id to its notification id, which is the same number.
 */
package com.igexin.increment.util;

public class NotificationUtil {
	//下载的通知id：下载以自己的id通知
	public static int getNotificationId(int downloadId) {
		return downloadId;
	}
}
