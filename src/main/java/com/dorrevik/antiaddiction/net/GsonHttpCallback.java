package com.dorrevik.antiaddiction.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Turns a response body into T with Gson. A body that is not T is a failure.
 */
public abstract class GsonHttpCallback<T> {
	private final Type type;

	public GsonHttpCallback(Type type) {
		this.type = type;
	}

	public final void onResponse(String body) {
		T result;
		try {
			// A new Gson is made per reply. An empty body gives null rather than an error, so
			// onSuccess must accept null.
			result = new Gson().fromJson(body, type);
		} catch (JsonParseException e) {
			// -2 marks a parse failure, apart from the executor's -1 for network errors.
			onFailure(-2, "bad response: " + e.getMessage());
			return;
		}
		onSuccess(result);
	}

	public abstract void onSuccess(T result);

	public abstract void onFailure(int errCode, String msg);
}
