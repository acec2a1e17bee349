/*
 * Shows the "logo" label, then after the step time asks the state manager for state 3.
 */
package com.brinetor.dragonb;

import com.brinetor.IStateManager;

//游戏标志
public class GameLogoState extends GameStepState {
	public GameLogoState(IStateManager stateManager, GameInterface.IDragonb gameActivity, GameInterface.IDragonb dragonb) {
		super(stateManager, gameActivity, "logo", 3);
	}
}
