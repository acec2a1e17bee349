/*
 * Final step: shows the label "game" and, because its next state is 0, schedules no further change
 * and stays.
 */
package com.brinetor.dragonb;

import com.brinetor.IStateManager;

//最后一步：显示游戏并停留，引擎不在此处
public class GameAppState extends GameStepState {
	public GameAppState(IStateManager stateManager, GameInterface.IDragonb gameActivity, GameInterface.IDragonb dragonb) {
		super(stateManager, gameActivity, "game", 0);
	}
}
