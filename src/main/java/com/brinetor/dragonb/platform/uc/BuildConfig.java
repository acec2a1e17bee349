package com.brinetor.dragonb.platform.uc;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
