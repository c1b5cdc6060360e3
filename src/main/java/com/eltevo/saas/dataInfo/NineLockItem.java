/*
 * Lock status reply holding an enabled flag and timeout and lock as ints; the setters apply no
 * range checks.
 */
package com.eltevo.saas.dataInfo;

/**
 * 启动锁状态，以 {"enabled":...,"timeout":...,"lock":...} 返回给页面
 */
public class NineLockItem {
	private boolean enabled;
	private int timeout;
	private int lock;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setLock(int lock) {
		this.lock = lock;
	}
}
