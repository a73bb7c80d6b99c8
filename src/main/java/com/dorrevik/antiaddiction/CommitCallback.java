/*
 * Single-method callback that receives a numeric result code and a message text.
 */
package com.dorrevik.antiaddiction;

public interface CommitCallback {
	void callback(int code, String msg);
}
