/*
 * Sends GET requests to a fixed service root and returns the response body as text, through one
 * shared instance. request encodes name-value pairs as a UTF-8 query string and appends them to
 * BASE_URL plus the action path. It runs the request on a fresh client with 20-second connect and
 * read timeouts and joins the body's lines into one string. Response holds the key names and
 * numeric result codes used to read a reply.
 */
package com.calbevex.assistivetouch.logic;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class DataInterfaceManager {

	private Context context;

	private static DataInterfaceManager instance;

	/**
	 * Only the Context from the first call is kept; contexts passed to later calls are ignored.
	 */
	public static DataInterfaceManager getInstance(Context context) {
		if (instance == null) {
			instance = new DataInterfaceManager(context);
		}
		return instance;
	}

	private DataInterfaceManager(Context context) {
		this.context = context;
	}

	/**
	 * Action "list" with pairs a=1 and b="x y" becomes BASE_URL/list?a=1&b=x+y, and an empty list
	 * leaves a trailing "?". Lines are concatenated with their line breaks dropped, so a
	 * multi-line body comes back as a single line.
	 */
	public String request(String action, LinkedList<BasicNameValuePair> nameValuePairs) throws ClientProtocolException,
			IOException {
		String query = URLEncodedUtils.format(nameValuePairs, "UTF-8");

		String url = BASE_URL + "/" + action + "?" + query;

		HttpGet httpGet = new HttpGet(url);
		HttpClient httpClient = getHttpClient();
		HttpResponse httpResponse = httpClient.execute(httpGet);
		BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
		String line = "";
		String response = "";
		while ((line = reader.readLine()) != null) {
			response += line;
		}
		return response;
	}

	/**
	 * A new client is built for each request, so no connection is reused between calls. Both
	 * timeouts are 20 * 1000 ms.
	 */
	private HttpClient getHttpClient() {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);
		HttpClient client = new DefaultHttpClient(params);
		return client;
	}

	public static class Response {

		public static final String STATE = "state";
		public static final String CODE = "code";
		public static final String MESSAGE = "msg";
		public static final String DATA = "data";

		public static final int CODE_COMMON_SUCCESS = 2000000;

		public static final int CODE_COMMON_ERROR_SERVER = 5000000;
		public static final int CODE_COMMON_ERROR_CLIENT = -5000000;
		public static final int CODE_COMMON_ERROR_UNKNOWN = 5000001;
		public static final int CODE_COMMON_ERROR_SIGN = 5000011;

		public static String getMessage(Context context, int state, Object... objects) {
			int messageResID = -1;
			switch (state) {
			default:
				break;
			}
			String message = null;
			if (messageResID != -1) {
				if (objects != null && objects.length > 0) {
					message = context.getString(messageResID, objects);
				} else {
					message = context.getString(messageResID);
				}
			}
			return message;
		}

	}

	public static final String BASE_URL = "http://service.example";
}
