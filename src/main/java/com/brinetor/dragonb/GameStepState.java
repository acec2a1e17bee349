/*
 * Shared step behaviour: enter shows the label and, unless the next ID is 0, posts this object on
 * the main looper for STEP_TIME. run then switches the state, and exit cancels any pending post
 * and clears the label.
 */
package com.brinetor.dragonb;

import android.os.Handler;
import android.os.Looper;

import com.brinetor.IGameActivityState;
import com.brinetor.IStateManager;

//启动步骤的共同逻辑：进入时显示该步骤，显示一段时间后切换到下一状态
abstract class GameStepState implements IGameActivityState, Runnable {
	static final long STEP_TIME = 1000;					//每一步显示的时间(毫秒)
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final IStateManager mStateManager;
	private final GameInterface.IDragonb mGameActivity;
	private final String mStep;
	private final int mNextStateID;						//0为最后一步

	GameStepState(IStateManager stateManager, GameInterface.IDragonb gameActivity, String step, int nextStateID) {
		mStateManager = stateManager;
		mGameActivity = gameActivity;
		mStep = step;
		mNextStateID = nextStateID;
	}

	@Override
	public void enter() {
		mGameActivity.showStep(mStep);
		// Posting this object rather than a new Runnable lets exit remove exactly this callback.
		if(mNextStateID != 0)mHandler.postDelayed(this, STEP_TIME);
	}

	@Override
	public void exit() {
		// Cancelling first means that leaving a step early, for example after 400 ms, never fires
		// a later switch from a state that is no longer current.
		mHandler.removeCallbacks(this);
		mGameActivity.showStep(null);
	}

	@Override
	public void run() {
		// Runs on the main thread because the handler is bound to the main looper.
		mStateManager.changeState(mNextStateID);
	}
}
