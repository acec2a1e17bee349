/*
 * Contract for one game state, which a state manager enters and exits.
 */
package com.brinetor;

//dragonbmachine状态机的接口
public interface IGameActivityState{
	public void enter();	//进入游戏的某种状态，由IStateManager管理
	public void exit();		//退出游戏的某种状态
	
}
