/*
 * Opens game_mix_config.json from the app assets and reads it into a buffer sized by available(),
 * printing the stack trace of any failure. GetValue returns one key's string from JSON text, or an
 * empty string if the key is absent or parsing fails.
 */
package com.game.mix.sdk.plugin;

import android.content.Context;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class YueyouSdkConfig {

	public static void GetGameMixConfig(Context mContext) {

		// reads game_mix_config.json from assets; the content is not used further
		try (InputStream assetsContent = mContext.getResources().getAssets().open("game_mix_config.json")) {
			int size = assetsContent.available();
			byte[] buffer = new byte[size];
			assetsContent.read(buffer);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static String GetValue(String jsonString, String key) {
		String ret = "";
		try {
			JSONObject json = new JSONObject(jsonString);
			ret = json.optString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

}
