package com.igexin.increment.view;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;

final class ImageLoadTask extends AsyncTask<Void, Integer, Void> {
	
	final String url;
	final int imageType;

	ImageLoadTask(String url, int imageType) {
		this.url = url;
		this.imageType = imageType;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		Bitmap bitmap = IncrementDialogView.getHttpBitmap(url);
		Message msg = new Message();
		msg.what = imageType;
		msg.obj = bitmap;
		IncrementDialogView.handler.sendMessage(msg);
		
		return null;
	}
	
}
