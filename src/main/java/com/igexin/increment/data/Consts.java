/*
 * Holds a random code generated once per process; install broadcasts must carry this code to be
 * acted on.
 */
package com.igexin.increment.data;

import java.util.UUID;

public class Consts {
	//安装广播的校验码，只有本进程知道
	public static final String verifyCode = UUID.randomUUID().toString();
}
