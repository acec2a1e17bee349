/*
 * Runs the game's state machine: changeState builds each state on its first request, caches it in
 * an array, exits the current state and enters the new one. Each state is built with this manager
 * and the activity reference. ID 0 never gets a state, so the machine starts idle and its first
 * switch exits nothing.
 */
package com.brinetor.dragonb;

import com.brinetor.IGameActivityState;
import com.brinetor.IStateManager;

public class GameStateManager implements IStateManager{
	private IGameActivityState []mStates = null;			//dragonbmachine内部状态机的所管理的所有状态引用数组
	private int mCurrentStateID = 0;						//当前dragonbmachine内部状态机的运行状态
	private GameInterface.IDragonb mGameActivity = null;	//引用dragonbmachine的主Activity
	
	public GameStateManager(int stateCount, GameInterface.IDragonb gameActivity){
		super();		
		
		//init
		mStates = new IGameActivityState[stateCount];							//在实例化中申请堆空间
		mGameActivity = gameActivity;
	}
	
	@Override
	public void changeState(int stateID) {
		//在此进行状态切换逻辑
		if(stateID>=0&&stateID<8){							//判断传入参数是否合法		
			if(mStates[stateID]==null){	
				mStates[stateID] = createStateByID(stateID);//生成该索引的State
			}
			//构造逻辑
			if(mStates[mCurrentStateID] != null)mStates[mCurrentStateID].exit();
			mCurrentStateID = stateID;
			if(mStates[mCurrentStateID] != null)mStates[mCurrentStateID].enter();		
		}
	}

	//初始化状态机时创建的状态
	private IGameActivityState createStateByID(int stateID){
		IGameActivityState state = null;
		//具体的构造逻辑
		switch(stateID){				
		case 1:{ 		
			state = new GameLogoMovieState(this, mGameActivity, mGameActivity);
			break;
			   }
		case 2:{
			state =  new GameLogoState(this,mGameActivity,mGameActivity);
			break;
			   }
		case 3:{
			state = new YouaiUpdateState(this,mGameActivity,mGameActivity);
			break;
			   }
		case 4:{
			state = new PlatformSDKState(this,mGameActivity,mGameActivity);
			break;
			   }
		case 5:{		
			state = new GameUpdateState(this, mGameActivity, mGameActivity);
			break;
			   }
		case 6:{
			state = new GameContextState(this,mGameActivity,mGameActivity);
			break;
			   }
		case 7:{
			state = new GameAppState(this,mGameActivity,mGameActivity);
			break;
			   }
		default: break;
		}
		return state;
	}
}
