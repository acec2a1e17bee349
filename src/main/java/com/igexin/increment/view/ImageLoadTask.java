/*
 * Fetches one image on an AsyncTask worker thread and posts whatever getHttpBitmap returns,
 * including null, to the dialog's shared handler, with position as msg.what to select the image
 * view.
 */
package com.igexin.increment.view;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;

final class ImageLoadTask extends AsyncTask<Void, Integer, Void> {
	
	final String url;
	final int position;

	ImageLoadTask(String url, int position) {
		this.url = url;
		this.position = position;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		Bitmap bitmap = IncrementDialogView.getHttpBitmap(url);
		// A fresh Message leaves arg1 at 0, so the handler's toast never fires for image loads.
		Message msg = new Message();
		msg.what = position;
		msg.obj = bitmap;
		IncrementDialogView.handler.sendMessage(msg);
		
		return null;
	}
	
}
