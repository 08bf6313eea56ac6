/*
 * Builds one POST request by hand: each text field and then each file becomes a part separated by
 * a random boundary, and the files are streamed from disk in 4 KB chunks. The application id goes
 * in a request header named "a", and the connect and read timeouts are both 30 seconds. The body
 * is sent as the output stream is written and closed, and only after that is the status code read.
 */
package cn.bmob.protocol;

import cn.bmob.Bmob;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Posts form fields and files as multipart/form-data.
 */
public class HttpUploader {

	/**
	 * Returns the reply's body, or null when the server answers with an error status.
	 */
	public static String upload(String url, Map<String, String> params, Map<String, File> files) throws IOException {
		// A fresh UUID for each call; the boundary must not occur inside any part, and the closing
		// line adds two dashes after it.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("a", Bmob.applicationId);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(connection.getOutputStream());
		for (Map.Entry<String, String> param : params.entrySet()) {
			out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n");
			// Values are sent as UTF-8 bytes, while the part headers go through writeBytes, which
			// keeps only the low byte of each char.
			out.write(param.getValue().getBytes("UTF-8"));
			out.writeBytes("\r\n");
		}
		for (Map.Entry<String, File> file : files.entrySet()) {
			out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
					+ "\"; filename=\"" + file.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(file.getValue());
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.writeBytes("\r\n");
		}
		out.writeBytes("--" + boundary + "--\r\n");
		out.close();
		// Any status of 400 or above becomes null, and the error body is not read.
		if (connection.getResponseCode() >= 400) {
			connection.disconnect();
			return null;
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) > 0) {
			body.write(buf, 0, len);
		}
		in.close();
		connection.disconnect();
		// The whole reply is buffered in memory before it is decoded as UTF-8.
		return body.toString("UTF-8");
	}
}
