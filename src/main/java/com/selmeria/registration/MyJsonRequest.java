package com.selmeria.registration;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * JSON request to the licence service: the JSON object is always POSTed as the body.
 */
public class MyJsonRequest extends JsonObjectRequest {

	public MyJsonRequest(String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, jsonRequest, listener, errorListener);
	}
}
