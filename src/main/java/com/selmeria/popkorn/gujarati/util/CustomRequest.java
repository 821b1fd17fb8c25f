package com.selmeria.popkorn.gujarati.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * POSTs a JSON object and expects a JSON array back. The service may send the array itself or a
 * JSON string that holds it (e.g. "[{\"scratch_card_no\":\"...\"}]"); the string is parsed a
 * second time.
 */
public class CustomRequest extends JsonRequest<JSONArray> {

	public CustomRequest(String url, JSONObject jsonRequest,
						 Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		super(Request.Method.POST, url, jsonRequest == null ? null : jsonRequest.toString(),
				listener, errorListener);
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
			Object value = new JSONTokener(json).nextValue();
			if (value instanceof String) {
				value = new JSONTokener((String) value).nextValue();
			}
			if (!(value instanceof JSONArray)) {
				return Response.error(new ParseError(new JSONException("Not a JSON array: " + json)));
			}
			return Response.success((JSONArray) value, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}
}
