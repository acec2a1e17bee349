/*
 * Immutable holder of one server entry's last-login time, fixed at construction and read through
 * the getter.
 */
package com.brinetor.dragonb;

//服务器列表中的一项，按最后登录时间排序
public class YouaiServerInfo {
	private final long mLastLoginTime;

	public YouaiServerInfo(long lastLoginTime) {
		mLastLoginTime = lastLoginTime;
	}

	public long getLastLoginTime() {
		return mLastLoginTime;
	}
}
