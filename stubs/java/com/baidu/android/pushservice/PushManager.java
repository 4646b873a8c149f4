// Stand-in for the Baidu push SDK's PushManager. The push service itself is played here:
// startWork binds at once and answers with the RECEIVE broadcast (method "method_bind") sent to
// the app's own package, carrying channel and user ids derived from the app, the device and the
// api key.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PushManager {

	/** Error code of the bind answer when no api key is given. */
	private static final int ERROR_NO_API_KEY = 10001;

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent answer = new Intent(PushConstants.ACTION_RECEIVE);
		answer.setPackage(context.getPackageName());
		answer.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		JSONObject content = new JSONObject();
		try {
			if (apiKey == null || apiKey.length() == 0) {
				answer.putExtra(PushConstants.EXTRA_ERROR_CODE, ERROR_NO_API_KEY);
				content.put("error_msg", "no api key");
			} else {
				String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				String app = context.getPackageName() + "|" + apiKey;
				JSONObject params = new JSONObject();
				params.put("appid", Long.toString(number(apiKey) % 10000000L));
				params.put("user_id", Long.toString(number(app + "|user|" + device)));
				params.put("channel_id", Long.toString(number(app + "|channel|" + device)));
				answer.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
				content.put("response_params", params);
			}
			answer.putExtra(PushConstants.EXTRA_CONTENT, content.toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		context.sendBroadcast(answer);
	}

	/** A non-negative number taken from the SHA-256 of s. */
	private static long number(String s) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
			long n = 0;
			for (int i = 0; i < 8; i++) {
				n = (n << 8) | (d[i] & 0xff);
			}
			return n & Long.MAX_VALUE;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
