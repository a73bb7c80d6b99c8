/*
 * Receives a pay check's result; UnderageState passes code 301 with the server's tip.
 */
package com.dorrevik.antiaddiction;

public interface CheckPayCallback {
	void callback(int code, String msg);
}
