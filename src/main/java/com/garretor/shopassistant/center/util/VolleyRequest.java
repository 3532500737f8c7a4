/*
 * Makes Volley string requests with one fixed retry policy applied by either constructor.
 */
package com.garretor.shopassistant.center.util;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class VolleyRequest extends StringRequest {
	private static final int SOCKET_TIMEOUT = 30 * 1000;

	public VolleyRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		init();
	}

	public VolleyRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		init();
	}

	private void init() {
		// Allows 30000 ms per attempt with zero retries, so the backoff multiplier of 1 never
		// applies.
		setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, 0, 1f));
	}
}
