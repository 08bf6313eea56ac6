/*
 * Makes the blocking loopj client return null instead of an error body when a request fails.
 */
package com.calbevex.assistivetouch.utils;

public class SyncHttpClient extends com.loopj.android.http.SyncHttpClient {
	@Override
	public String onRequestFailed(Throwable throwable, String errorResponse) {
		return null;
	}
}
