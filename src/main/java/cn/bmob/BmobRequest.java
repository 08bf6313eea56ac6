/*
 * Sends one parameter set to the backend as an HTTP POST and returns the "r" part of the JSON
 * reply. Callers put parameters, may call enableRetry, and then call execute. execute copies the
 * parameters, plus fixed fields, into a form body, posts it to serverUrl/apiVersion/command and
 * checks the reply. Unless told to skip, it caches a non-delete result under a key built from the
 * sorted parameters.
 */
package cn.bmob;

import cn.bmob.util.BmobInternal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

final class BmobRequest {
	private static int SO_TIMEOUT = 10000;
	private static int CONNECT_TIMEOUT = 10000;
	/**
	 * Built on the first pass of execute and reused by every retry, so all attempts send the same
	 * body and the same "u" value.
	 */
	private HttpPost httpPost;
	private boolean retryEnabled = false;
	/**
	 * retryDelay is the next sleep in milliseconds and doubles after each sleep; retryCount counts
	 * failed sends.
	 */
	private long retryDelay = 0;
	private int retryCount = 0;
	String command; // package private
	private JSONObject json;
	private HttpClient httpClient;

	BmobRequest(String command) {
		this.command = command;
		json = new JSONObject();
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
		httpClient = new DefaultHttpClient(httpParameters);
	}

	/**
	 * Each put replaces any earlier value under the same key. A JSONException is rethrown
	 * unchecked, keeping its message but not its cause.
	 */
	final void put(String key, String value) {
		try {
			json.put(key, value);
		} catch (JSONException exception) {
			throw new RuntimeException(exception.getMessage());
		}
	}

	final void put(String key, int value) {
		try {
			json.put(key, value);
		} catch (JSONException exception) {
			throw new RuntimeException(exception.getMessage());
		}
	}

	final void put(String key, JSONObject value) {
		try {
			json.put(key, value);
		} catch (JSONException exception) {
			throw new RuntimeException(exception.getMessage());
		}
	}

	final void setCommand(String command) {
		this.command = command;
	}

	/**
	 * The key is "BmobCommand.", the command, ".2." and the absolute hash of the canonical
	 * parameter text, so equal parameters give one key whatever order they were put in. Example:
	 * command "find" with hash -42 gives "BmobCommand.find.2.42".
	 */
	private String buildCacheKey() {
		String commandJson;
		try {
			JSONStringer jsonStringer = new JSONStringer();
			writeJson(jsonStringer, json);
			commandJson = jsonStringer.toString();
		} catch (JSONException exception) {
			throw new RuntimeException(exception.getMessage());
		}
		BmobUser.getCurrentUser();
		return "BmobCommand." + command + "."
				+ 2 + "."
				+ Math.abs(commandJson.hashCode());
	}

	/**
	 * Object keys are written in sorted order at every depth, arrays keep their order, and
	 * anything else is written as a JSON value. Example: {"b":1,"a":{"d":2,"c":3}} becomes
	 * {"a":{"c":3,"d":2},"b":1}.
	 */
	private static void writeJson(JSONStringer jsonStringer, Object object)
			throws JSONException {
		if (object instanceof JSONObject) {
			jsonStringer.object();
			JSONObject objectAsObject = (JSONObject) object;

			Iterator<String> keys = objectAsObject.keys();
			ArrayList<String> keyVector = new ArrayList<String>();
			while (keys.hasNext()) {
				keyVector.add(keys.next());
			}
			Collections.sort(keyVector);
			for (String key : keyVector) {
				jsonStringer.key(key);
				writeJson(jsonStringer, objectAsObject.opt(key));
			}
			jsonStringer.endObject();
		} else if (object instanceof JSONArray) {
			JSONArray objectAsArray = (JSONArray) object;
			jsonStringer.array();
			for (int i = 0; i < objectAsArray.length(); i++) {
				Object o = objectAsArray.get(i);
				writeJson(jsonStringer, o);
			}
			jsonStringer.endArray();
		} else {
			jsonStringer.value(object);
		}
	}

	final Object execute() throws BmobException {
		return execute(false);
	}

	/**
	 * Only failures from sendRequest loop back for a retry. Error replies and malformed replies
	 * are thrown at once, and a returned result is cached only when skipCache is false.
	 */
	final Object execute(Boolean skipCache) throws BmobException {
		for (;;) {
			Bmob.checkApplicationId();
			// The first time through, we build the http post
			if (httpPost == null) {
				Iterator<?> jsonKeys = json.keys();
				JSONObject jobject = new JSONObject();
				try {
					while (jsonKeys.hasNext()) {
						String key = (String) jsonKeys.next();
						Object value = json.get(key);
						jobject.put(key, value);
					}
					// The fixed fields are added after the copy, so a caller parameter named v, u
					// or s is overwritten.
					jobject.put("v", "v1.0.4Beta");
					jobject.put("u", UUID.randomUUID().toString());
					jobject.put("s", BmobInternal.ANDROID_ID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String url = String.format("%s/%s/%s",
						BmobInternal.serverUrl,
						BmobInternal.apiVersion, command);
				httpPost = new HttpPost(url);
				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setStaleCheckingEnabled(params, false);
				HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
				HttpConnectionParams.setSoTimeout(params, 30 * 1000);
				// The post carries its own 30-second timeouts and a 40960-byte socket buffer.
				HttpConnectionParams.setSocketBufferSize(params, 1024 * 40);
				httpPost.setParams(params);

				List<NameValuePair> data = new ArrayList<NameValuePair>();
				// The whole JSON object travels as one URL-encoded form field named d, with the
				// application id in header a.
				data.add(new BasicNameValuePair("d", jobject.toString()));
				try {
					httpPost.setHeader("a", Bmob.applicationId);
					httpPost.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
				} catch (UnsupportedEncodingException exception) {
					throw new RuntimeException(exception.getMessage());
				}
			}

			JSONObject jsonResponse;
			try {

				jsonResponse = sendRequest(httpClient, httpPost);
			} catch (BmobException exception) {

				// Update the retry counters in case this was a transient
				// error.
				retryCount += 1;
				// With retry enabled there are at most five attempts, because the fifth failure
				// throws; without retry the first failure throws.
				if (!retryEnabled || retryCount >= 5) {

					throw exception;
				}
				// Exponential back off
				try {
					Thread.sleep(retryDelay);
				} catch (InterruptedException e) {
					// An interrupted caller gets the last failure and keeps its interrupt flag.
					Thread.currentThread().interrupt();
					throw exception;
				}
				// Example: a first delay of 1500 ms gives sleeps of 1500, 3000, 6000 and 12000 ms
				// before attempts two to five.
				retryDelay <<= 1;
				continue;
			}

			Object result;

			try {
				// For non-delete commands "r" must be an object. On an error, code and message are
				// read from the top level, or from "r" when the top level has no code. For delete,
				// "r" must be a boolean, and false gives code 100. A missing or mistyped field
				// becomes "corrupted json".
				if (!"delete".equals(command)) {
					JSONObject nested = jsonResponse.getJSONObject("r");
					if (nested.has("error")) {
						JSONObject error = jsonResponse.has("code") ? jsonResponse : nested;
						throw new BmobException(error.getInt("code"),
								error.getString("error"));
					}
					result = jsonResponse.get("r");
				} else {
					if (jsonResponse.getBoolean("r")) {
						result = null;
					} else {
						throw new BmobException(100, "Delete failed.");
					}
				}
			} catch (JSONException exception) {
				// The reply did not have the expected structure.

				throw buildException("corrupted json", exception);
			}

			// Cache the result
			if (!"delete".equals(command) && !skipCache.booleanValue()) {
				Bmob.saveToCache(buildCacheKey(), result.toString());
			}

			return result;
		}
	}

	/**
	 * A 404 leaves the body empty, which then fails parsing as "bad json response". Any other
	 * status has its body parsed, so an error status with a JSON body still reaches execute's
	 * checks.
	 */
	private JSONObject sendRequest(HttpClient httpClient, HttpPost httpPost) throws BmobException {
		String response = "";
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			StatusLine status = httpResponse.getStatusLine();
			if (status.getStatusCode() != HttpURLConnection.HTTP_NOT_FOUND) {
				response = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException cpe) {
			throw buildException("bad protocol", cpe);
		} catch (IOException ioe) {
			throw buildException("i/o failure", ioe);
		}

		// If we got here, we may have been returned a successful result. See
		// if it's a valid JSON object.
		JSONObject json;
		try {
			JSONTokener tokener = new JSONTokener(response);
			json = new JSONObject(tokener);
		} catch (JSONException e) {
			throw buildException("bad json response", e);
		}
		return json;
	}

	/**
	 * Every transport and parse failure becomes code 100 with the message "label: exception class:
	 * exception message", for example "i/o failure: java.io.IOException: " followed by the I/O
	 * message.
	 */
	private static BmobException buildException(String message, Exception cause) {
		String errMsg = message + ": " + cause.getClass().getName() + ": "
				+ cause.getMessage();
		return new BmobException(100, errMsg);
	}

	final void enableRetry() {
		retryEnabled = true;
		// Math.random() lies in [0, 1), so the first delay falls in [1000, 2000) milliseconds.
		retryDelay = (long) (1000 * (Math.random() + 1.0f));
	}
}
