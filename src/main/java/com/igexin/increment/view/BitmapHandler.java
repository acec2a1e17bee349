/*
 * Applies bitmaps loaded off the UI thread to the dialog's image views, choosing the target by
 * msg.what: 0 is the logo and 1 to 4 are the four recommendation images. A message with arg1 of 1
 * also shows a toast before the bitmap step.
 */
package com.igexin.increment.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class BitmapHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The toast does not depend on what or obj, so a message with arg1 of 1 and a null obj
		// only shows the toast.
		switch (msg.arg1) {
		case 1:
			Toast.makeText(IncrementDialogView.context, "下载完成,开始安装", Toast.LENGTH_SHORT).show();
		}
		Bitmap temp = (Bitmap) msg.obj;
		// A null bitmap leaves every view unchanged, and what values outside 0 to 4 are ignored.
		if(temp != null) {
			switch(msg.what) {
			case 0 :
				IncrementDialogView.logoImageView.setImageBitmap(temp);
				break;
			case 1 :
				IncrementDialogView.recommendImageView1.setImageBitmap(temp);
				break;
			case 2 :
				IncrementDialogView.recommendImageView2.setImageBitmap(temp);
				break;
			case 3 :
				IncrementDialogView.recommendImageView3.setImageBitmap(temp);
				break;
			case 4 :
				IncrementDialogView.recommendImageView4.setImageBitmap(temp);
				break;
			}
		}
	}

}
