/*
 * Carries a single success flag for the lock-setting reply.
 */
package com.eltevo.saas.dataInfo;

/**
 * 启动锁设置结果，以 {"success":...} 返回给页面
 */
public class NineLockIsChoose {
	private boolean success;

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
