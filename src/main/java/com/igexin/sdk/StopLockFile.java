/*
 * Manages a marker file named stop.lock in /data/data/<package>/files. Create runs only when the
 * file is absent and delete only when it exists. With a null context the path stays null, so
 * lockExists returns false and create and delete do nothing.
 */
package com.igexin.sdk;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class StopLockFile {

	private Context context;
	private String lockPath;

	public StopLockFile(Context context) {
		this.context = context;
		if (context != null) {
			lockPath = "/data/data/" + context.getPackageName()
					+ "/files/stop.lock";
		}
	}

	public void createLock() {
		if (!lockExists()) {
			if (lockPath != null) {
				File lockFile = new File(lockPath);
				try {
					// An IOException is swallowed, so lockExists is the only way to learn whether
					// the file now exists.
					lockFile.createNewFile();
				} catch (IOException e) {

				}
			}
		}
	}

	public void deleteLock() {
		if (lockExists()) {
			if (lockPath != null) {
				File lockFile = new File(lockPath);
				// The boolean result of delete is not checked, so lockExists is the way to confirm
				// removal.
				lockFile.delete();
			}
		}
	}

	public boolean lockExists() {
		if (lockPath != null) {
			File lockFile = new File(lockPath);
			return lockFile.exists();
		}
		return false;
	}

}
