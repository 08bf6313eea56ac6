/*
 * Stand-in for Bmob's hosted object store (open.bmob.cn) and its file host (file.bmob.cn), which
 * can't be had here. Served by Backend on the same port. It keeps objects per class in memory,
 * seeded from stubs/data/bmob.json, and answers the commands that cn.bmob sends as
 * POST /1/<command> with the form field d = {"c": class, "data": {...}}: init, create, update,
 * delete, find ({"where": {column: value}, "order": "-column"}) and the multipart upload; files
 * are served at file.bmob.cn/<url>. Replies are {"r": ...}; errors are
 * {"r": {"error": ...}, "code": ..., "error": ...}.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps objects and uploaded files only in static maps, filled from the seed on the first request,
 * so unlike the hosted Bmob store nothing written survives a restart of the process. Requests are
 * handled one at a time under the class lock. The find order compares columns only as numbers, and
 * values that can't be read as numbers count as zero.
 */
class BmobStore {
	private static final Map<String, List<JSONObject>> classes = new HashMap<String, List<JSONObject>>();
	private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private static JSONArray applications;

	static synchronized void handle(HttpExchange exchange, String host, String path) throws Exception {
		if (applications == null) {
			JSONObject seed = Backend.data("bmob");
			applications = seed.getJSONArray("applications");
			JSONObject seeded = seed.getJSONObject("classes");
			for (Iterator<String> names = seeded.keys(); names.hasNext();) {
				String name = names.next();
				JSONArray rows = seeded.getJSONArray(name);
				for (int i = 0; i < rows.length(); i++) {
					table(name).add(stamp(rows.getJSONObject(i), true));
				}
			}
		}
		byte[] body = read(exchange.getRequestBody());
		if (host.equals("file.bmob.cn")) {
			byte[] file = files.get(path.substring(1));
			File seeded = new File(new File(Backend.ROOT, "files"), new File(path).getName());
			if (file == null && seeded.isFile()) {
				file = Files.readAllBytes(seeded.toPath());
			}
			Backend.reply(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
			return;
		}
		String command = path.substring(path.lastIndexOf('/') + 1);
		JSONObject answer;
		if (!contains(applications, exchange.getRequestHeaders().getFirst("a"))) {
			answer = error(102, "unknown application id");
		} else if (command.equals("upload")) {
			answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
		} else {
			String d = Backend.query(new String(body, StandardCharsets.UTF_8)).get("d");
			answer = command(command, new JSONObject(d));
		}
		Backend.reply(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	static JSONObject command(String command, JSONObject request) throws Exception {
		if (command.equals("init")) {
			return new JSONObject().put("r", new JSONObject().put("rt", true).put("data",
					new JSONObject().put("a", "http://open.bmob.cn").put("b", "1").put("g", "http://open.bmob.cn")
							.put("h", "").put("i", "").put("f", "http://file.bmob.cn")));
		}
		String className = request.getString("c");
		JSONObject data = request.getJSONObject("data");
		List<JSONObject> rows = table(className);
		if (command.equals("create")) {
			JSONObject row = stamp(new JSONObject(data.toString()), true);
			rows.add(row);
			return new JSONObject().put("r", new JSONObject().put("_id", row.get("_id")).put("createdAt", row.get("createdAt")));
		}
		if (command.equals("find")) {
			List<JSONObject> found = new ArrayList<JSONObject>();
			JSONObject where = data.optJSONObject("where");
			for (JSONObject row : rows) {
				if (matches(row, where)) {
					found.add(row);
				}
			}
			final String order = data.optString("order", null);
			if (order != null) {
				final String column = order.replaceFirst("^-", "");
				final int sign = order.startsWith("-") ? -1 : 1;
				Collections.sort(found, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return sign * Double.compare(a.optDouble(column, 0), b.optDouble(column, 0));
					}
				});
			}
			return new JSONObject().put("r", new JSONObject().put("results", new JSONArray(found)));
		}
		JSONObject row = byId(rows, data.optString("_id"));
		if (command.equals("delete")) {
			return new JSONObject().put("r", row != null && rows.remove(row));
		}
		if (command.equals("update")) {
			if (row == null) {
				return error(101, "object not found for " + data.optString("_id"));
			}
			for (Iterator<String> keys = data.keys(); keys.hasNext();) {
				String key = keys.next();
				row.put(key, data.get(key));
			}
			stamp(row, false);
			return new JSONObject().put("r", new JSONObject().put("updatedAt", row.get("updatedAt")));
		}
		return error(103, "unknown command " + command);
	}

	/** Equality on JSON values: a string never equals a number. */
	static boolean matches(JSONObject row, JSONObject where) throws Exception {
		for (Iterator<String> keys = where == null ? Collections.<String>emptyIterator() : where.keys(); keys.hasNext();) {
			String key = keys.next();
			Object wanted = where.get(key);
			Object value = row.opt(key);
			if (wanted instanceof Number && value instanceof Number) {
				if (((Number) wanted).doubleValue() != ((Number) value).doubleValue()) {
					return false;
				}
			} else if (value == null || wanted.getClass() != value.getClass() || !wanted.toString().equals(value.toString())) {
				return false;
			}
		}
		return true;
	}

	static JSONObject upload(String contentType, byte[] body) throws Exception {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("filename=\"([^\"]+)\"").matcher(part);
			if (head > 0 && name.find() && name.start() < head) {
				String filename = name.group(1);
				String url = "M00/" + UUID.randomUUID().toString().substring(0, 8) + "/" + filename;
				files.put(url, part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
				return new JSONObject().put("r", new JSONObject().put("filename", filename).put("group", "group1").put("url", url));
			}
		}
		return error(104, "no file in the upload");
	}

	static JSONObject stamp(JSONObject row, boolean created) throws Exception {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		if (created) {
			if (!row.has("_id")) {
				row.put("_id", UUID.randomUUID().toString().replace("-", "").substring(0, 10));
			}
			row.put("createdAt", now);
		}
		return row.put("updatedAt", now);
	}

	static JSONObject byId(List<JSONObject> rows, String id) {
		for (JSONObject row : rows) {
			if (row.optString("_id").equals(id)) {
				return row;
			}
		}
		return null;
	}

	static List<JSONObject> table(String name) {
		List<JSONObject> rows = classes.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			classes.put(name, rows);
		}
		return rows;
	}

	static JSONObject error(int code, String message) throws Exception {
		return new JSONObject().put("r", new JSONObject().put("error", message)).put("code", code).put("error", message);
	}

	static boolean contains(JSONArray values, String value) throws Exception {
		for (int i = 0; i < values.length(); i++) {
			if (values.getString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		return out.toByteArray();
	}
}
