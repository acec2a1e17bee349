package com.igexin.increment.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class BitmapHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bitmap temp = (Bitmap) msg.obj;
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
