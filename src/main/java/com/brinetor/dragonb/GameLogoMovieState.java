/*
 * Shows the "logo movie" label, then after the step time asks the state manager for state 2.
 */
package com.brinetor.dragonb;

import com.brinetor.IStateManager;

//片头动画
public class GameLogoMovieState extends GameStepState {
	public GameLogoMovieState(IStateManager stateManager, GameInterface.IDragonb gameActivity, GameInterface.IDragonb dragonb) {
		super(stateManager, gameActivity, "logo movie", 2);
	}
}
