/*
 * Contract for a manager that switches the game's current state by integer ID.
 */
package com.brinetor;

public interface IStateManager {
	public void changeState(int stateID);		//改变游戏运行的当前状态
}
