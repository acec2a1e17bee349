/*
 * Shows the "platform update" label, then after the step time asks the state manager for state 4.
 */
package com.brinetor.dragonb;

import com.brinetor.IStateManager;

//平台更新检查，更新服务器不在此处
public class YouaiUpdateState extends GameStepState {
	public YouaiUpdateState(IStateManager stateManager, GameInterface.IDragonb gameActivity, GameInterface.IDragonb dragonb) {
		super(stateManager, gameActivity, "platform update", 4);
	}
}
