/*
 * Expands or collapses the dialog's click list, tracks the state in the shared listExpanded flag,
 * and swaps the arrow icon read from assets.
 */
package com.igexin.increment.view;

import android.graphics.BitmapFactory;
import android.view.View;

import java.io.IOException;

final class ToggleListClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		try {
			if(!IncrementDialogView.listExpanded) {
				// Visibility changes before the asset read. If the read throws, the list is shown
				// but listExpanded stays false, so the next tap runs this branch again.
				IncrementDialogView.clickListLinearLayout.setVisibility(View.VISIBLE);
				IncrementDialogView.clickDownImageView.setImageBitmap(BitmapFactory.decodeStream(IncrementDialogView.context.getAssets().open("inc_click_up.png")));
				IncrementDialogView.listExpanded = true;
			} else {
				IncrementDialogView.clickListLinearLayout.setVisibility(View.GONE);
				IncrementDialogView.clickDownImageView.setImageBitmap(BitmapFactory.decodeStream(IncrementDialogView.context.getAssets().open("inc_click_down.png")));
				IncrementDialogView.listExpanded = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
