/*
 * Callback through which the step states write their label into the host activity.
 */
package com.brinetor.dragonb;

//dragonbmachine与各状态之间的接口
public interface GameInterface {
	//dragonbmachine的主Activity，各状态通过它显示自己
	public interface IDragonb {
		public void showStep(String step);		//显示启动的当前步骤，null为清除
	}
}
