package cn.bmob;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A synchronous query on one class: command "find" with data {"where": {column: value},
 * "order": "-column"}; the server answers r = {"results": [rows]}.
 */
public class BmobQuery {

	private String className;
	private JSONObject where = new JSONObject();
	private String order;

	public BmobQuery(String className) {
		this.className = className;
	}

	/**
	 * The value keeps its JSON type, so "3" and 3 are different values.
	 */
	public BmobQuery whereEqualTo(String key, Object value) {
		// A second call with the same key replaces the earlier value.
		try {
			where.put(key, Bmob.toJsonValue(value));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		return this;
	}

	public BmobQuery orderByDescending(String key) {
		// A later call replaces the earlier order, so only one column sorts.
		order = "-" + key;
		return this;
	}

	public ArrayList<BmobObject> find() throws BmobException {
		BmobRequest request = new BmobRequest("find");
		request.put("c", className);
		ArrayList<BmobObject> objects = new ArrayList<BmobObject>();
		try {
			JSONObject data = new JSONObject();
			data.put("where", where);
			if (order != null) {
				data.put("order", order);
			}
			request.put("data", data);
			// A reply without a "results" array throws JSONException, which is reported as code
			// 100.
			JSONArray results = ((JSONObject) request.execute()).getJSONArray("results");
			for (int i = 0; i < results.length(); i++) {
				BmobObject object = BmobObject.createForClass(className);
				object.mergeFromJson(new JSONObject().put("data", results.getJSONObject(i)), false);
				objects.add(object);
			}
		} catch (JSONException e) {
			throw new BmobException(100, "corrupted json: " + e.getMessage());
		}
		return objects;
	}

	/**
	 * The object with this id; code 101 when there is none.
	 */
	public BmobObject get(String objectId) throws BmobException {
		// The "_id" condition stays in this query's where, and it joins any conditions set before.
		whereEqualTo("_id", objectId);
		ArrayList<BmobObject> objects = find();
		if (objects.isEmpty()) {
			throw new BmobException(101, "object not found for " + objectId);
		}
		// When several rows match, only the first is returned.
		return objects.get(0);
	}
}
