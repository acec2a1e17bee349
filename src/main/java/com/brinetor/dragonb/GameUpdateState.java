/*
 * Shows the "game update" label, then after the step time asks the state manager for state 6.
 */
package com.brinetor.dragonb;

import com.brinetor.IStateManager;

//游戏资源更新，更新服务器不在此处
public class GameUpdateState extends GameStepState {
	public GameUpdateState(IStateManager stateManager, GameInterface.IDragonb gameActivity, GameInterface.IDragonb dragonb) {
		super(stateManager, gameActivity, "game update", 6);
	}
}
