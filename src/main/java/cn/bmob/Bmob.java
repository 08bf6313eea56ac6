/*
 * Holds the shared client state and the conversions between Java values and the server's JSON
 * form. initialize stores the application id and the application-wide Context. Methods that touch
 * the private directory or the cache folder need that Context, so initialize must run first. Date,
 * pointer and geo-point values become JSON objects tagged with "__type", and fromJsonValue turns
 * Date, Pointer and Object tags back into Java values. A key-value cache under the app cache
 * directory is trimmed, oldest files first, after every write.
 */
package cn.bmob;

import android.content.Context;

import cn.bmob.util.BmobInternal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the main class for accessing the Bmob Cloud Service.
 */
public class Bmob {
	
	/**
	 * The applicationId that was passed into initialize.
	 */
	public static String applicationId;
	
	/**
	* The maximum allowed size of a file to upload.
	*/
	static int maxFileSize=10 * 1024 * 1024;
	
	/**
	* The application Context from the Android OS.
	*/
	static Context applicationContext;
	
	/**
	 * Stores the applicationId and the application Context.
	 * @param context
	 * @param applicationId
	 */
	public static void initialize(Context context,String applicationId){
		// Stored as given, even null; checkApplicationId is what rejects a missing id later.
		Bmob.applicationId=applicationId;
		// A null context keeps any earlier applicationContext; otherwise the application-level
		// Context is kept, not the caller's shorter-lived one.
		if(context!=null)applicationContext=context.getApplicationContext();
		BmobInternal.init(context);
	}
	
	/**
	 * Throws an unchecked RuntimeException when initialize was never called or was given a null
	 * id.
	 */
	final static void checkApplicationId(){
		if(applicationId==null) 
			throw new RuntimeException("applicationId is null.");
	}
	
	/**
	 * Parses a date, falling back to a plain date-time format.
	 */
	private synchronized static Date parseDate(String input) {
		// Tries the shared UTC format first and, on ParseException, a default-time-zone
		// "yyyy-MM-dd HH:mm:ss" pattern; returns null when both fail.
		Date date;
		try {
			date = dateFormat.parse(input);
		} catch (ParseException exception) {
			try {
				date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(input);
			} catch (ParseException exception2) {
				exception2.printStackTrace();
				date = null;
			}
		}
		return date;
	}

	/**
	 * One DateFormat instance is shared; parseDate and formatDate are both static synchronized, so
	 * they lock the Bmob class and never use it from two threads at once.
	 */
	private final static DateFormat dateFormat = BmobInternal.createUtcDateFormat();

	synchronized static String formatDate(Date date) {
		return dateFormat.format(date);
	}
	
	/**
	 * 如果此方法返回Object是一个整体对象无法序列化则返回其指针。
	 * @param value
	 * @return
	 */
	static Object resolveReference(Object value) {
		// A BmobObject is sent as its pointer rather than its full contents, and a null pointer
		// aborts with a RuntimeException.
		if (value instanceof BmobObject) {
			BmobPointer ref = ((BmobObject) value).toPointer();
			if (ref == null) {
				throw new RuntimeException("bad reference encountered");
			}
			value = ref;
		}
		return toJsonValue(value);
	}
	
	/**
	 * Gets a private directory that can hold Bmob files.
	 */
	synchronized static File getBmobDir() {
		// Needs applicationContext from initialize; the "Bmob" directory is created by Android if
		// absent.
		return applicationContext.getDir("Bmob", Context.MODE_PRIVATE);
	}
	
	static JSONObject dateToJson(Date value) {
		JSONObject json = new JSONObject();
		String dateString = formatDate(value);
		try {
			// fromJsonValue reads these same "__type" and "iso" keys back through parseDate.
			json.put("__type", "Date");
			json.put("iso", dateString);
		} catch (JSONException exception) {
			// This should not be possible.
			throw new RuntimeException(exception.getMessage());
		}
		return json;
	}

	static Object toJsonValue(Object value) {
		JSONObject json = null;
		// Only Date, BmobPointer and BmobGeoPoint are wrapped; any other value, including null and
		// BmobObject, is returned unchanged.
		if (value instanceof Date) {
			json = dateToJson((Date) value);
		} else if (value instanceof BmobPointer) {
			json = pointerToJson((BmobPointer) value);
		} else if (value instanceof BmobGeoPoint) {
			json = geoPointToJson((BmobGeoPoint) value);
		}
		if (json != null) {
			return json;
		} else {
			return value;
		}
	}
	
	private static JSONObject pointerToJson(BmobPointer value) {
		JSONObject json = new JSONObject();
		try {
			json.put("__type", "Pointer");
			json.put("className", value.className);
			json.put("objectId", value.objectId);
		} catch (JSONException exception) {
			// This should not be possible.
			throw new RuntimeException(exception.getMessage());
		}
		return json;
	}
	
	private static JSONObject geoPointToJson(BmobGeoPoint value) {
		JSONObject json = new JSONObject();
		try {
			json.put("__type", "GeoPoint");
			json.put("longitude", value.getLongitude());
			json.put("latitude", value.getLatitude());
		} catch (JSONException exception) {
			// This should not be possible.
			throw new RuntimeException(exception.getMessage());
		}
		return json;
	}
	
	/**
	 * 一些系统自带的服务器端对象转换
	 * @param value
	 * @return
	 */
	static Object fromJsonValue(Object value) {
		// Anything that is not a JSONObject with a known "__type" yields null, not the original
		// value.
		Object decodedValue = null;
		if (value instanceof JSONObject) {
			JSONObject json = (JSONObject) value;
			// optString gives "" for a missing key, so an untyped object falls through every
			// branch and null is returned.
			String typeString = json.optString("__type");
			if (typeString != null) {
				if (typeString.equals("Date")) {
					decodedValue = parseDate(json.optString("iso"));
				} else if (typeString.equals("Pointer")) {
					decodedValue = new BmobPointer(json.optString("className"), json.optString("objectId"));
				} else if (typeString.equals("Object")) {
					// Wraps the whole value under "data" and merges it into a fresh instance of
					// the named class.
					BmobObject subObject = BmobObject.createForClass(json.optString("className"));
					JSONObject decodeObject = new JSONObject();
					try {
						decodeObject.put("data", value);
					} catch (JSONException exception) {
						// Should not happen.
						throw new RuntimeException(exception.getMessage());
					}
					subObject.mergeFromJson(decodeObject, false);
					decodedValue = subObject;
				}
			}
		}
		return decodedValue;
	}

	/**
	 * Trim limits: 2 MiB total across all cache files and at most 1000 files.
	 */
	static private int maxCacheSize = 2 * 1024 * 1024;
	static private int maxCacheFiles = 1000;
	
	/**
	 * Creates the folder on first use and throws if it cannot be created or if initialize has not
	 * supplied a Context.
	 */
	synchronized private static File getCacheFolder() {
		if (applicationContext == null) {
			throw new RuntimeException("applicationContext is null. You must call Parse.initialize" + "(context, applicationId) before using the Parse library.");
		}
		
		File cacheDir = applicationContext.getCacheDir();
		File cacheFolder = new File(cacheDir, "ParseKeyValueCache");

		if (!cacheFolder.isDirectory()) {
			if (!cacheFolder.mkdir()) {
				throw new RuntimeException("could not create Parse cache directory");
			}
		}

		return cacheFolder;
	}
	
	/**
	 * The file named name is overwritten; encoding and I/O errors are swallowed, so the trim below
	 * still runs.
	 */
	static void saveToCache(String name, String value) {
		File cacheFolder = getCacheFolder();

		File file = new File(getCacheFolder(), name);

		FileOutputStream out;

		try {
			out = new FileOutputStream(file);
			try {
				out.write(value.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (UnsupportedEncodingException exception) {
		} catch (IOException exception) {
		}

		// Counts every file in the folder, including the one just written, and sums their lengths.
		File[] files = cacheFolder.listFiles();
		int fileCount = files.length;
		int totalSize = 0;
		for (File f : files) {
			totalSize += f.length();
		}

		// Trimming starts only when either limit is exceeded.
		if (fileCount > maxCacheFiles || totalSize > maxCacheSize) {
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File file1, File file2) {
					// oldest files first, so they are deleted first
					return Long.compare(file1.lastModified(), file2.lastModified());
				}
			});
			// Deletes oldest first until both limits hold; for example 1001 small files drop to
			// 1000 after one deletion and the loop stops.
			for (File f : files) {
				fileCount--;
				totalSize -= f.length();
				f.delete();
				if (fileCount <= maxCacheFiles && totalSize <= maxCacheSize) {
					break;
				}
			}
		}
	}

}
