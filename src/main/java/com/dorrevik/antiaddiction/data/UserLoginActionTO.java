/*
 * Gson-filled login reply that carries only a logout id.
 */
package com.dorrevik.antiaddiction.data;

/**
 * Reply of api/login.
 */
public class UserLoginActionTO {
	private long logoutId;

	public long getLogoutId() {
		return logoutId;
	}
}
