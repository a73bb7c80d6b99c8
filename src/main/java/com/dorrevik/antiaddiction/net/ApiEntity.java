package com.dorrevik.antiaddiction.net;

import java.util.Map;

/**
 * A request to the anti-addiction server: its full url and its signed form params.
 */
public class ApiEntity {
	/**
	 * The params map is stored as given, not copied, so later changes to it reach the request.
	 */
	public final String url;
	private final Map<String, String> params;

	public ApiEntity(String url, Map<String, String> params) {
		this.url = url;
		this.params = params;
	}

	/**
	 * The params to send; no encryption is applied, so they go as they are.
	 */
	public Map<String, String> getEncryptParams() {
		return params;
	}
}
