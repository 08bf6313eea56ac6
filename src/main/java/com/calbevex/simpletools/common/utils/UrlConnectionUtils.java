/*
 * Wraps HttpURLConnection for one-shot requests: GET or POST returning the body as text, and GET
 * returning the body as a file or as a byte array. Each public method opens its own connection,
 * sets both timeouts to DEFAULT_TIMEOUT, reads the status code before touching the body, and
 * throws ServerErrorException for any code of 400 or more. Query strings and POST bodies both come
 * from prepareParams, which form-encodes a map. Nothing is shared between calls except the
 * constants, and on success each method disconnects its connection after reading.
 */
package com.calbevex.simpletools.common.utils;

import android.util.Log;

import com.calbevex.simpletools.common.exception.ServerErrorException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class UrlConnectionUtils {

	public static final String GET = "GET";
	public static final String POST = "POST";

	/**
	 * 可根据情况修改
	 */
	public static final int DEFAULT_TIMEOUT = 30000;
	
	/**
	 * 简单封装connection 获取文本数据 方法
	 * @param action URL
	 * @param headParams 需要加的头信息
	 * @param requestParams 请求参数
	 */
	public static String requestGet2String(String action,Map<String, String> headParams, Map<String, String> requestParams) throws IOException,
			ServerErrorException {
		// Stays null when there are no parameters, so the URL is used unchanged and the log shows
		// null.
		String paramsString = null;
		if (requestParams != null && !requestParams.isEmpty()) {
				paramsString = prepareParams(requestParams);
				action = action + "?" + paramsString;
		}
		
		Log.v("UrlConnectionUtils", "paramsString=" + paramsString);
		URL url = new URL(action);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(false);  
		urlConnection.setRequestMethod(GET);// 使用GET方法提交
		urlConnection.setReadTimeout(DEFAULT_TIMEOUT);
		urlConnection.setConnectTimeout(DEFAULT_TIMEOUT);

		if (headParams != null) {// 追加头信息
			for (Map.Entry<String, String> entry : headParams.entrySet()) {
				String paramName = entry.getKey();
				String paramValue = entry.getValue();
				urlConnection.addRequestProperty(paramName, paramValue);
				Log.v("UrlConnectionUtils", "add head param: " + paramName + "=" + paramValue);
			}
		}

		// getResponseCode sends the request and waits for the status line, so every header has to
		// be added before this call.
		int responseCode = urlConnection.getResponseCode();
		Log.v("UrlConnectionUtils", "open connection:" + action);
		Log.v("UrlConnectionUtils", "connect response code:" + responseCode);
		
		StringBuilder sb = new StringBuilder();

		// Codes from 400 up, client and server errors alike, end the call here without reading the
		// body; codes below 400 go on to getInputStream.
		if (responseCode >= 400)
			throw new ServerErrorException("server error, response code:" + responseCode);

		InputStream in = urlConnection.getInputStream();
		// The reader uses the default charset rather than any charset the response declares, and
		// readLine drops line terminators, so a multi-line body comes back joined into one line.
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String line = null;
		while ((line = br.readLine()) != null)
			sb.append(line);

		if (in != null)
			in.close();
		if (br != null)
			br.close();
		if (urlConnection != null)
			urlConnection.disconnect();
		Log.v("UrlConnectionUtils", "receive data:");
		Log.v("UrlConnectionUtils", sb.toString());
		return sb.toString();
	}
	
	/**
	 * 简单封装connection 获取文本数据 方法
	 * @param action URL
	 * @param headParams 需要加的头信息
	 * @param requestParams 请求参数
	 */
	public static String requestPost2String(String action,Map<String, String> headParams, Map<String, String> requestParams) throws IOException,
			ServerErrorException {
		URL url = new URL(action);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setDoInput(true);
		// setDoOutput(true) must be set before getOutputStream below can be used to write the
		// body.
		urlConnection.setDoOutput(true);  
		urlConnection.setRequestMethod(POST);// 使用POST方法提交
		
		urlConnection.setRequestProperty("Connection", "Keep-Alive");//容许保持连接
		urlConnection.setRequestProperty("Charset", "UTF-8");// 设置编码类型
		urlConnection.setUseCaches(false);// POST不使用任何缓存
		urlConnection.setReadTimeout(DEFAULT_TIMEOUT);
		urlConnection.setConnectTimeout(DEFAULT_TIMEOUT);

		// Starts as "" rather than null so getBytes below always has a string; with no parameters
		// an empty body is sent.
		String paramsString = "";
		if (requestParams != null && !requestParams.isEmpty()) {
			paramsString = prepareParams(requestParams);
		}
		Log.v("UrlConnectionUtils", paramsString);
		
		if (headParams != null) {// 追加头信息
			for (Map.Entry<String, String> entry : headParams.entrySet()) {
				String paramName = entry.getKey();
				String paramValue = entry.getValue();
				urlConnection.addRequestProperty(paramName,paramValue);
				Log.v("UrlConnectionUtils", "add head param: " + paramName + "=" + paramValue);
			}
		}
		
		// write
		OutputStream out = urlConnection.getOutputStream();//getOutputStream会隐含的进行connect(即：如同调用上面的connect()方法，所以在开发中不调用上述的connect()也可以)。
		// prepareParams output is plain ASCII, so data.length matches the string length. No
		// Content-Type is set here; callers can supply one through headParams.
		byte[] data = paramsString.getBytes("UTF-8");
		int length = data.length;
		Log.v("UrlConnectionUtils", "out String.length = " + paramsString.length());
		Log.v("UrlConnectionUtils", "out data.length = " + length);
		out.write(data);
		out.flush();
		// The body is flushed and closed before getResponseCode, which then waits for the reply to
		// what was just written.
		out.close();

		int responseCode = urlConnection.getResponseCode();
		Log.v("UrlConnectionUtils", "open connection:" + action);
		Log.v("UrlConnectionUtils", "connect response code:" + responseCode);

		StringBuilder sb = new StringBuilder();

		if (responseCode >= 400)
			throw new ServerErrorException("server error, response code:" + responseCode);

		InputStream in = urlConnection.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String line = null;
		while ((line = br.readLine()) != null)
			sb.append(line);

		if (in != null)
			in.close();
		if (br != null)
			br.close();
		if (urlConnection != null)
			urlConnection.disconnect();
		Log.v("UrlConnectionUtils", "receive data:");
		Log.v("UrlConnectionUtils", sb.toString());
		return sb.toString();
	}

	
	/**
	 * 简单封装urlconnection, 获取数据并保存到fullFilePath
	 * @param action URL
	 * @param fullFilePath 保存的文件路径
	 */
	public static File requestGet2File(String action, String fullFilePath) throws IOException, ServerErrorException {
		// new File only builds a path; the file is created or truncated when FileOutputStream
		// opens it after the status check, so an error response leaves an existing file as it was.
		File file = new File(fullFilePath);
		URL url = new URL(action);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		Log.v("UrlConnectionUtils", "open connection:" + action);
		
		urlConnection.setReadTimeout(DEFAULT_TIMEOUT);
		urlConnection.setConnectTimeout(DEFAULT_TIMEOUT);
		int responseCode = urlConnection.getResponseCode();
		Log.v("UrlConnectionUtils", "connect response code:" + responseCode);
		
		if (responseCode >= 400)
			throw new ServerErrorException("server error, response code:" + responseCode);
		InputStream in = urlConnection.getInputStream();

		FileOutputStream fos = new FileOutputStream(file);
		int hasReaded = 0;
		byte[] buf = new byte[2028];
		while (true) {
			// read returns -1 at end of stream and the loop also stops on 0; each pass writes only
			// the hasReaded bytes actually filled.
			hasReaded = in.read(buf);
			if (hasReaded > 0)
				fos.write(buf, 0, hasReaded);
			else
				break;
		}
		if (in != null)
			in.close();
		if (urlConnection != null)
			urlConnection.disconnect();
		if (fos != null)
			fos.close();
		return file;
	}
	
	/**
	 * 简单封装urlconnection, 获取数据为字节数组
	 * @param action URL
	 */
	public static byte[] requestGet2Bytes(String action) throws IOException, ServerErrorException {
		URL url = new URL(action);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		Log.v("UrlConnectionUtils", "open connection:" + action);
		
		urlConnection.setReadTimeout(DEFAULT_TIMEOUT);
		urlConnection.setConnectTimeout(DEFAULT_TIMEOUT);
		int responseCode = urlConnection.getResponseCode();
		Log.v("UrlConnectionUtils", "connect response code:" + responseCode);
		
		if (responseCode >= 400)
			throw new ServerErrorException("server error, response code:" + responseCode);
		InputStream in = urlConnection.getInputStream();

		// The whole body is gathered in memory before it is returned.
		ByteArrayOutputStream  outStream = new ByteArrayOutputStream ();
		int hasReaded = 0;
		byte[] buf = new byte[2028];
		while (true) {
			hasReaded = in.read(buf);
			if (hasReaded > 0)
				outStream.write(buf, 0, hasReaded);
			else
				break;
		}
		if (in != null)
			in.close();
		if (urlConnection != null)
			urlConnection.disconnect();
		// toByteArray copies the gathered bytes, so closing the stream afterwards leaves data
		// intact.
		outStream.flush();
		byte[] data = outStream.toByteArray();
		if (outStream != null)
			outStream.close();
		return data;
	}
	
	
	
	/**
	 * Joins entries as key=value pairs separated by "&", in the map's key iteration order. Keys
	 * and values are form-encoded in UTF-8. An empty map gives "".
	 */
	private static String prepareParams(Map<String, String> paramMap) throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();
		if (!paramMap.isEmpty()) {
			for (String key : paramMap.keySet()) {
				// Value and key are form-encoded in UTF-8, so {q=a b, x=&} gives q=a+b&x=%26, with
				// spaces turned into '+'.
				String value = URLEncoder.encode(paramMap.get(key), "UTF-8");
				key = URLEncoder.encode(key, "UTF-8");
				// The first pair is written without a leading '&'; every later pair gets one in
				// front.
				if (sb.length() < 1) {
					sb.append(key).append("=").append(value);
				} else {
					sb.append("&").append(key).append("=").append(value);
				}
			}
			return sb.toString();
		}
		return "";
	}

}
