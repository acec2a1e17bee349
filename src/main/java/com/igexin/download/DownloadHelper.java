/*
 * Downloads a URL into an .apk under the app's files directory, each start call on its own thread,
 * and posts progress to the main thread for the dialog view. A one-element flag array per
 * download, kept in a map by download id, is shared between the worker and the broadcast receiver.
 * The receiver sets the flag and notifies, and the worker waits on it between chunks. When the
 * copy ends, the worker reports 100 and sends a message with arg1 1 to the dialog view's handler.
 */
package com.igexin.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.igexin.increment.view.IncrementDialogView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

//下载：把地址下载到文件夹中，报告进度；通知点击广播(action pause/run, id)暂停或继续
public class DownloadHelper extends BroadcastReceiver {
	private static DownloadHelper instance;
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<Integer, boolean[]> paused = new HashMap<Integer, boolean[]>();
	private String folder = "/";
	private int nextId = 1;

	private DownloadHelper(Context context) {
		this.context = context;
		context.registerReceiver(this, new IntentFilter("com.igexin.download.action.notify.click"), Context.RECEIVER_NOT_EXPORTED);
	}

	public static synchronized DownloadHelper getInstance(Context context) {
		// The instance is rebuilt whenever a different application context is passed, so the held
		// instance always wraps the latest application context.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DownloadHelper(context.getApplicationContext());
		}
		return instance;
	}

	//下载文件夹，在应用的文件目录下
	public void setFolder(String folder) {
		this.folder = folder;
	}

	//开始下载，返回下载id
	public synchronized int start(final String url, String name, String logoUrl, boolean flag) {
		// Ids start at 1 and grow with each call under the method's lock; the receiver's -1
		// default for a missing id matches no download.
		final int id = nextId++;
		// The array is both the pause flag and the monitor the worker waits on.
		final boolean[] pause = new boolean[1];
		paused.put(id, pause);
		// The folder is joined to getFilesDir() as text, so a folder of "/dl" and a name of
		// "dragon" give files/dl/dragon.apk, and the default "/" gives files/dragon.apk.
		final File file = new File(context.getFilesDir() + folder, name + ".apk");
		new Thread() {
			@Override
			public void run() {
				download(id, url, file, pause);
			}
		}.start();
		return id;
	}

	private void download(int id, String url, File file, boolean[] pause) {
		try {
			// Creates the parent folders first, because FileOutputStream fails when the parent
			// directory is missing.
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// The value is negative when the server sends no length, which turns off percentage
			// reports until the final 100.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int percent = 0;
			// The loop ends when read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				// The flag is checked before each write, so a pause takes effect within one
				// 8192-byte chunk; the while loop rechecks the flag after every wakeup.
				synchronized (pause) {
					while (pause[0])
						pause.wait();
				}
				out.write(buf, 0, n);
				done += n;
				// Reports only when the whole percent changes before the end. For example, a total
				// of 300000 and 8192 bytes done give 2. Reaching the total is left to the 100
				// report below, so 100 is sent once.
				if (total > 0 && done * 100 / total != percent && done < total) {
					percent = (int) (done * 100 / total);
					progress(id, percent, file.getPath());
				}
			}
			out.close();
			in.close();
			progress(id, 100, file.getPath());
			// Any exception, including a failed connection, skips this message and the 100 report;
			// the exception is only printed.
			Message msg = IncrementDialogView.handler.obtainMessage();
			msg.arg1 = 1;
			IncrementDialogView.handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts to the main looper so the view update runs on the main thread rather than on the
	 * download thread.
	 */
	private void progress(final int id, final int percent, final String path) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				IncrementDialogView.updateProgressBarStatus(id, percent, path);
			}
		});
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// An id that is not in the map, including the -1 default, is ignored.
		int id = intent.getIntExtra("id", -1);
		String action = intent.getStringExtra("action");
		boolean[] pause = paused.get(id);
		if (pause != null) {
			synchronized (pause) {
				// Any action other than "pause", such as "run", clears the flag; notifyAll wakes
				// the waiting worker so it rechecks.
				pause[0] = "pause".equals(action);
				pause.notifyAll();
			}
			IncrementDialogView.refreshDownloadStatus(id, action);
		}
	}
}
