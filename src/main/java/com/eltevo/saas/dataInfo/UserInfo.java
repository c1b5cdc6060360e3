/*
 * Holds the logged-in account name and an extra data string for the user reply.
 */
package com.eltevo.saas.dataInfo;

/**
 * 当前登录用户，system.getUser 以 {"account":...,"data":...} 返回给页面
 */
public class UserInfo {
	private String account;
	private String data;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setData(String data) {
		this.data = data;
	}
}
