/*
 * Hosts the startup steps: a full-screen text view shows each step's label, and a state manager
 * that uses this activity for display starts at state 1.
 */
package com.brinetor.dragonb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

//dragonbmachine的主Activity：启动状态机，显示各状态的步骤
public class GameActivity extends Activity implements GameInterface.IDragonb {
	TextView mStepView = null;
	GameStateManager mStateManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStepView = new TextView(this);
		setContentView(mStepView);
		mStateManager = new GameStateManager(8, this);
		// Runs after the view is set, because entering a state calls showStep at once.
		mStateManager.changeState(1);
	}

	@Override
	public void showStep(String step) {
		mStepView.setText(step);
	}
}
