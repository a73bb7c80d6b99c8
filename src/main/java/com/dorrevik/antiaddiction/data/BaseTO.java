package com.dorrevik.antiaddiction.data;

/**
 * Reply of every api: code 200 is success.
 */
public class BaseTO<T> {
	private int code;
	private String msg;
	/**
	 * Gson fills this by field name, and it is null when the reply has no data. Callers check the
	 * code first.
	 */
	private T data;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}
}
