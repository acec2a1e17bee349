/*
 * Activity that only hosts a title-less dialog; the dialog view builds the content from the
 * launching intent's extras. The dialog is kept in a static field so other code can reach it.
 */
package com.igexin.increment.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

//IncrementService打开的Activity，在对话框中显示更新界面
public class DialogManager extends Activity {
	public static Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(IncrementDialogView.showDialogView(getIntent(), false, this, -1));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Without this, the empty activity would stay on screen after the dialog closes.
				finish();
			}
		});
		dialog.show();
	}
}
