package com.igexin.increment.util;

public class b {
	//下载的通知id：下载以自己的id通知
	public static int a(int downloadId) {
		return downloadId;
	}
}
