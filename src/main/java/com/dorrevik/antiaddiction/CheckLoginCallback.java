/*
 * Single-method callback that receives a numeric result code and a message text.
 */
package com.dorrevik.antiaddiction;

public interface CheckLoginCallback {
	void callback(int code, String msg);
}
