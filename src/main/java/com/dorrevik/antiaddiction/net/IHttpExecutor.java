package com.dorrevik.antiaddiction.net;

import java.util.Map;

/**
 * Sends the requests of HttpHelper. An executor posts the params as a form and answers the
 * callback on the main thread: onResponse with the body, or onFailure.
 */
public interface IHttpExecutor {
	/**
	 * Headers and params must not be null, because the default executor iterates over both.
	 */
	void execute(String url, Map<String, String> headers, Map<String, String> params,
				 GsonHttpCallback<?> callback);
}
