/*
 * Shows the "game context" label, then after the step time asks the state manager for state 7.
 */
package com.brinetor.dragonb;

import com.brinetor.IStateManager;

//游戏运行环境初始化
public class GameContextState extends GameStepState {
	public GameContextState(IStateManager stateManager, GameInterface.IDragonb gameActivity, GameInterface.IDragonb dragonb) {
		super(stateManager, gameActivity, "game context", 7);
	}
}
