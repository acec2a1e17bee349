/*
 * Shows the "platform sign-in" label, then after the step time asks the state manager for state 5.
 */
package com.brinetor.dragonb;

import com.brinetor.IStateManager;

//平台SDK登录，登录SDK不在此处
public class PlatformSDKState extends GameStepState {
	public PlatformSDKState(IStateManager stateManager, GameInterface.IDragonb gameActivity, GameInterface.IDragonb dragonb) {
		super(stateManager, gameActivity, "platform sign-in", 5);
	}
}
