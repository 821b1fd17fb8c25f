/*
 * Sends a JSON POST and reports the outcome to an AsyncTaskCompleteListener as a response string,
 * the caller's request code and an error code from ErrorCodes. Most constructors check
 * connectivity at once. When online they queue a Volley request through checkVersion. When offline
 * they show a toast and report NO_INTERNET_CONNECTION. The body is JsonString sent as is, or
 * wrapped under param when param is not obj. AsyncHttpRequest builds the same body as text over
 * Apache HttpClient and fills the shared response1.
 */
package com.selmeria.popkorn.gujarati.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selmeria.popkorn.gujarati.PopKornGujaratiVolleyUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Controller {
	/**
	 * The value obj means send JsonString unwrapped; any other value becomes the single top-level
	 * key holding it.
	 */
	String param = "obj";
	private Context context;
	private static final String TAG = "Controller";
	private String url;
	private int RequestCode;
	private AsyncTaskCompleteListener listener;
	private String JsonString = "";
	/**
	 * Reused by each AsyncHttpRequest run on this instance, so its fields keep whatever the last
	 * run wrote.
	 */
	Response response1 = new Response();
	/**
	 * Map key whose value, when present, replaces param in the map constructor.
	 */
	public static final String PARAM_NAME = "params";

	/**
	 * Only stores context and request code; several constructors chain here and then decide
	 * whether to send.
	 */
	public Controller(Context mContext, int RequestCode) {
		super();
		context = mContext;
		this.RequestCode = RequestCode;
	}

	/**
	 * Sends immediately when online; otherwise the listener gets NO_INTERNET_CONNECTION, which is
	 * why listener is assigned before the check.
	 */
	public Controller(Context mContext, String url, int requestCode,
					  AsyncTaskCompleteListener listener) {
		context = mContext;
		this.url = url;
		this.RequestCode = requestCode;
		this.listener = listener;
		if (NetUtils.isNetworkAvailable(context)) {
			checkVersion();
		} else {
			checkConnection();
		}
	}

	public Controller(Context mContext, String url, int requestCode, String jsonString,
					  AsyncTaskCompleteListener listener) {
		context = mContext;
		this.url = url;
		this.RequestCode = requestCode;
		this.listener = listener;
		this.JsonString = jsonString;
		if (NetUtils.isNetworkAvailable(context)) {
			checkVersion();
		} else {
			checkConnection();
		}
	}

	/**
	 * The context doubles as the listener when it implements AsyncTaskCompleteListener; otherwise
	 * no callback is made.
	 */
	public Controller(Context context, String url, int requestCode) {
		this(context, requestCode);
		this.url = url;
		if (context instanceof AsyncTaskCompleteListener) {
			listener = (AsyncTaskCompleteListener) context;
		} else {
			listener = null;
		}
		if (NetUtils.isNetworkAvailable(context)) {
			checkVersion();
		} else {
			checkConnection();
		}
	}

	public Controller(Context context, String url, String jsonString,
					  int requestCode) {
		this(context, requestCode);
		this.url = url;
		this.JsonString = jsonString;
		if (context instanceof AsyncTaskCompleteListener) {
			listener = (AsyncTaskCompleteListener) context;
		} else {
			listener = null;
		}
		if (NetUtils.isNetworkAvailable(context)) {
			checkVersion();
		} else {
			checkConnection();
		}
	}

	/**
	 * Stores everything but sends nothing; the request goes out only when checkVersion is called
	 * afterwards.
	 */
	public Controller(Context context, String url, String jsonString,
					  int requestCode, AsyncTaskCompleteListener listener) {
		this(context, requestCode);
		this.url = url;
		this.JsonString = jsonString;
		this.listener = listener;
	}

	/**
	 * Any exception thrown while queueing or reporting is caught and printed, so construction does
	 * not fail from that step.
	 */
	public Controller(Context context, String url, String param, String jsonString,
					  int requestCode, AsyncTaskCompleteListener listener) {
		this(context, requestCode);
		this.param = param;
		this.url = url;
		this.JsonString = jsonString;
		this.listener = listener;
		try {
			if (NetUtils.isNetworkAvailable(context)) {
				checkVersion();
			} else {
				checkConnection();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Controller(Context context, String url, String param, String jsonString,
					  int requestCode) {
		this(context, requestCode);
		this.param = param;
		this.url = url;
		this.JsonString = jsonString;
		if (context instanceof AsyncTaskCompleteListener) {
			listener = (AsyncTaskCompleteListener) context;
		} else {
			listener = null;
		}
		if (NetUtils.isNetworkAvailable(context)) {
			checkVersion();
		} else {
			checkConnection();
		}
	}

	/**
	 * Removes url and params from the caller's map, changing it, and serialises the rest. For
	 * {url: u, params: p, a: 1}, the body becomes {"p":{"a":"1"}} posted to u.
	 */
	public Controller(Context context, int requestCode,
					  Map<String, String> params) {
		this(context, requestCode);
		this.url = params.remove("url");
		if (params.containsKey(PARAM_NAME)) {
			this.param = params.remove(PARAM_NAME);
		}
		JSONObject obj = new JSONObject(params);
		this.JsonString = obj.toString();

		if (context instanceof AsyncTaskCompleteListener) {
			listener = (AsyncTaskCompleteListener) context;
		} else {
			listener = null;
		}
		if (NetUtils.isNetworkAvailable(context)) {
			checkVersion();
		} else {
			checkConnection();
		}
	}

	/**
	 * Parses JsonString, wrapping it under param unless param is obj; malformed JSON yields null
	 * instead of throwing.
	 */
	private JSONObject getJsonObject() {
		JSONObject jsonObject = null;
		try {
			if (param.equals("obj")) {

				jsonObject = new JSONObject(JsonString);
			} else {

				jsonObject = new JSONObject();
				jsonObject.put(param, new JSONObject(JsonString));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * On success the listener gets the response JSON text with NO_ERROR. Every Volley failure,
	 * whatever its cause, is reported as TIME_OUT with an empty response and also shown as a
	 * toast.
	 */
	public void checkVersion() {
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url,
				getJsonObject(), new com.android.volley.Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject arg0) {
				Log.d(TAG, arg0.toString());
				if (listener != null)
					listener.onTaskCompleted("" + arg0.toString(), RequestCode,
							ErrorCodes.NO_ERROR);

			}
		}, new com.android.volley.Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null)
					listener.onTaskCompleted("", RequestCode,
							ErrorCodes.TIME_OUT);
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		});

		// Uses Volley's default timeout and retry count.
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy());
// add the request object to the queue to be executed
		PopKornGujaratiVolleyUtils.getInstance().addToRequestQueue(jsonObjReq);

	}

	/**
	 * Runs on a background thread with the URL in params[0], then delivers on the main thread in
	 * onPostExecute.
	 */
	public class AsyncHttpRequest extends AsyncTask<String, Void, Response> {

		@Override
		protected Response doInBackground(String... params) {
			HttpPost http_post = new HttpPost(params[0]);
			HttpClient http_client = new DefaultHttpClient();
			// UnknownHostException and ClientProtocolException are IOExceptions, so they must be
			// caught before the IOException branch to map to SERVER_NOT_FOUND and
			// SERVER_NOT_RESPOND.
			try {
				http_post.addHeader("Accept", "application/json");
				http_post.addHeader("Content-type", "application/json");

				StringEntity se;
				if (param.equals("obj")) {

					se = new StringEntity(JsonString);
				} else {
					// Builds the wrapped body by string concatenation, so JsonString is inserted
					// verbatim without being parsed.
					se = new StringEntity("{\"" + param + "\":" + JsonString
							+ "}");
				}

				Log.d("DATA", "" + se);
				Log.d("DATA", "{\"" + param + "\":" + JsonString + "}");
				http_post.setEntity(se);
				HttpResponse response = http_client.execute(http_post);
				BufferedReader ReadBuffer = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				StringBuilder sb = new StringBuilder();
				// Every line, including the last, gets a platform line separator appended, so the
				// result ends with one.
				String newLine = System.getProperty("line.separator");
				String line;

				while ((line = ReadBuffer.readLine()) != null) {
					sb.append(line + newLine);
				}
				ReadBuffer.close();
				String Result = sb.toString();
				response1.errorCode = ErrorCodes.NO_ERROR;
				response1.result = Result;
			} catch (UnknownHostException e) {
				e.printStackTrace();
				response1.errorCode = ErrorCodes.SERVER_NOT_FOUND;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				response1.errorCode = ErrorCodes.SERVER_NOT_RESPOND;
			} catch (IOException e) {
				e.printStackTrace();
				response1.errorCode = ErrorCodes.TIME_OUT;
			} catch (Exception e) {
				response1.errorCode = ErrorCodes.TIME_OUT;
				e.printStackTrace();
			} finally {
				// Shuts the client down on every path so its connections are released.
				http_client.getConnectionManager().shutdown();
			}

			return response1;
		}

		/**
		 * A failed run never sets result, so on a fresh instance the listener receives the text
		 * null.
		 */
		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if (listener != null)
				listener.onTaskCompleted(result.result + "", RequestCode,
						result.errorCode);
		}

	}

	/**
	 * Error codes passed to the listener; zero is success and 501 to 505 mark failures.
	 */
	public static class ErrorCodes {
		public static final int NO_INTERNET_CONNECTION = 505;
		public static final int SERVER_NOT_FOUND = 504;
		public static final int SERVER_NOT_RESPOND = 503;
		public static final int TIME_OUT = 502;
		public static final int URL_NOT_VALID = 501;
		public static final int NO_ERROR = 0;
	}

	/**
	 * Toasts a fixed network message and reports a null response with NO_INTERNET_CONNECTION.
	 */
	public void checkConnection() {
		Toast.makeText(
				context,
				"Network Error the application cannot connect to the internet. Please check your network connection.",
				Toast.LENGTH_SHORT).show();

		if (listener != null)
			listener.onTaskCompleted(null, RequestCode, ErrorCodes.NO_INTERNET_CONNECTION);
	}

	/**
	 * Mutable pair carrying the AsyncTask result and its error code.
	 */
	private static final class Response {
		public String result;
		public int errorCode;
	}

}
