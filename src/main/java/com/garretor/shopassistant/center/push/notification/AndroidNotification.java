/*
 * Builds the top-level JSON body of a push request, allowing only whitelisted root keys, and
 * stores the master secret alongside it.
 */
package com.garretor.shopassistant.center.push.notification;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 友盟服务端推送请求：masterSecret 与请求体顶层字段
 */
public abstract class AndroidNotification {
	private static final Set<String> ROOT_KEYS = new HashSet<String>(Arrays.asList(
			"appkey", "type", "device_tokens"));
	private JSONObject rootJson = new JSONObject();
	private String appMasterSecret;

	public void setAppMasterSecret(String secret) {
		appMasterSecret = secret;
	}

	/**
	 * 只接受请求体的顶层字段
	 */
	public void setPredefinedKeyValue(String key, Object value) throws Exception {
		// Rejects any other key with a checked Exception; an allowed key that is put again
		// replaces its earlier value.
		if (!ROOT_KEYS.contains(key)) {
			throw new Exception("Unknown key: " + key);
		}
		rootJson.put(key, value);
	}
}
