/*
 * Keeps one row of a remote table on the client. put checks each field name and value, stores the
 * value (often as a "__type" wrapper) in a map, and toJson turns that map into a {"data": ...,
 * "c": className} body. save and delete build a BmobRequest and run it on the calling thread; the
 * background variants run the same path inside a BmobTask. save passes the server's reply to
 * mergeFromJson, which sets the id and timestamps and rebuilds typed values from their wrappers.
 * remove queues a pending operation that goes out with the next save and is cleared after it;
 * loadFromFile rebuilds an object from a JSON file in the Bmob directory.
 */
package cn.bmob;

import android.content.Context;

import cn.bmob.util.BmobInternal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BmobObject {

    /**
     * Table name. It is sent as "c" and must pass isValidName unless it is "_User".
     */
    private String className;
    /**
     * Null until a save or merge supplies "_id". It decides between create and update, and whether
     * toJson sends "_id" and converts values.
     */
    private String objectId;

    private String createdAt;
    private String updatedAt;
    /**
     * Field values keyed by column name, holding what put stored or what mergeFromJson rebuilt;
     * values are never null.
     */
    private HashMap<String, Object> data;
    /**
     * Field operations sent with the next save and replaced by an empty map once the save result
     * is handled; put drops a queued delete for the key it sets.
     */
    private HashMap<String, FieldOperation> pendingOperations;

    static {
        // Runs once when the class loads, before any instance exists.
        BmobInternal.createUtcDateFormat();

    }

    /**
     * The pattern is a letter followed by 1 to 17 word characters, so names of 2 to 18 characters
     * pass. For example, "ab" passes, "a" fails, and "_id" fails because it starts with an
     * underscore.
     */
    private boolean isValidName(String fieldName, int min, int max) {
        final String regex_field_name = "^[a-zA-Z]\\w{" + 1 + "," + "17" + "}$";
        Pattern pattern = Pattern.compile(regex_field_name);
        Matcher match = pattern.matcher(fieldName);
        return match.matches();
    }

    public BmobObject(String className) {
        this.className = className;
        pendingOperations = new HashMap<String, FieldOperation>();
        data = new HashMap<String, Object>();
    }

    /**
     * "_User" maps to BmobUser so that records loaded from a file keep their subclass; any other
     * name gives a plain BmobObject.
     */
    static BmobObject createForClass(String className) {
        if (className.equals("_User"))
            return new BmobUser();
        return new BmobObject(className);
    }

    /**
     * Returns null while the object has no id, because a pointer needs both table name and id.
     */
    final BmobPointer toPointer() {

        if (objectId == null) {
            return null;
        }

        return new BmobPointer(className, objectId);
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Only "create" and "user_signup" replies count as new objects, so their createdAt is also
     * copied into updatedAt. Pending operations are cleared only after the merge, since toJson had
     * already sent them.
     */
    protected void handleSaveResult(String type, JSONObject result) {
        mergeFromJson(result, (type.equals("create") || type
                .equals("user_signup")));
        pendingOperations = new HashMap<String, FieldOperation>();
    }

    public void save() throws BmobException {
        save(true);
    }

    /**
     * A null request skips the call and leaves pending operations as they are.
     */
    protected void save(boolean sync) throws BmobException {
        BmobRequest request = buildSaveRequest();
        if (request != null) {
            handleSaveResult(request.command, (JSONObject) request.execute());
        }
    }

    /**
     * The task only calls save(false); what reaches the callback is decided by BmobTask. A null
     * callback is accepted, as the overload below shows.
     */
    public void saveInBackground(final SaveCallback callback) {
        final BmobObject self = this;

        BmobTask bmobTask = new BmobTask(callback) {

            @Override
            public final Object run() throws BmobException {
                self.save(false);
                return null;
            }
        };
        BmobTask.start(bmobTask);
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    /**
     * Writes the whole JSON text as UTF-8, replacing the file. Encoding or I/O errors end the
     * method without telling the caller. It shares the class lock with readJsonFile, so a read and
     * a write in this process never interleave.
     */
    static synchronized void writeJsonFile(String name, JSONObject json) {
        File file = new File(Bmob.getBmobDir(), name);
        try {
            FileOutputStream output = new FileOutputStream(file);
            try {
                String jsonString = json.toString();
                byte[] bytes = jsonString.getBytes("UTF-8");
                output.write(bytes);
            } finally {
                output.close();
            }
        } catch (UnsupportedEncodingException exception) {
            return;
        } catch (IOException ex) {
            return;
        }
    }

    public void delete() throws BmobException {
        delete(true);
    }

    /**
     * Without an id it throws code 999 before any request is built; otherwise the request's own
     * errors propagate.
     */
    protected void delete(boolean sync) throws BmobException {
        if (objectId == null)
            throw new BmobException(999, "Delete the target _id is empty.");
        buildDeleteRequest().execute();
    }



    public void deleteInBackground(DeleteCallback callback) {

        final BmobObject self = this;

        BmobTask.start(new BmobTask(callback) {

            @Override
            public final Object run() throws BmobException {
                self.delete(false);
                return null;
            }
        });
    }

    public void deleteInBackground() {
        deleteInBackground(null);
    }


    /**
     * The body is {"c": className, "data": {"_id": objectId}}; retry is enabled the same way as
     * for saves.
     */
    private BmobRequest buildDeleteRequest() throws BmobException {
        BmobRequest request = new BmobRequest("delete");
        request.enableRetry();
        request.put("c", className);
        JSONObject data = new JSONObject();
        try {
            data.put("_id", objectId);
        } catch (JSONException e) {
            throw new RuntimeException(e.getMessage());
        }

        request.put("data", data);
        return request;
    }

    /**
     * Child BmobObject values are saved synchronously first, so they have ids before toJson
     * replaces them with those ids. A child's failure propagates and the parent is never sent.
     */
    BmobRequest buildSaveRequest() throws BmobException {
        for (Object value : data.values()) {
            if (value instanceof BmobObject) {
                ((BmobObject) value).save();
            }
        }

        JSONObject json = toJson();
        // With no id yet the request creates the row; otherwise it updates it, and toJson then
        // adds "_id".
        String type = (objectId == null ? "create" : "update");
        BmobRequest request = new BmobRequest(type);
        request.enableRetry();

        // "_User" fails the name pattern because of its underscore, so it is allowed explicitly.
        if (isValidName(className, 1, 17) || "_User".equals(className)) {
            request.put("c", className);
        } else
            throw new BmobException(999,
                    "BmobObject Object names(database table name) format is not correct.");

        try {
            request.put("data", json.getJSONObject("data"));
        } catch (JSONException e) {
            throw new RuntimeException("could not decode data");
        }
        return request;
    }

    /**
     * Reads the id, timestamps and field values from a server reply or a saved file. A top-level
     * "_id" is taken only when no id is set, but an "_id" inside "data" always overwrites it.
     */
    final void mergeFromJson(JSONObject json, boolean newObject) {
        try {
            if (json.has("_id") && objectId == null) {
                objectId = json.getString("_id");
            }
            if (json.has("createdAt")) {
                String createdAt = json.getString("createdAt");
                if (createdAt != null) {
                    this.createdAt = createdAt;
                }
            }
            if (json.has("updatedAt")) {
                String updatedAt = json.getString("updatedAt");
                if (updatedAt != null) {
                    this.updatedAt = updatedAt;
                }
            }
            // Keys listed under "pointers" are dropped from the local values.
            if (json.has("pointers")) {
                JSONObject pointers = json.getJSONObject("pointers");
                Iterator iter = pointers.keys();
                while (iter.hasNext()) {
                    String entry = (String) iter.next();
                    this.data.remove(entry);
                }
            }
            if (json.has("data")) {
                JSONObject data = json.getJSONObject("data");
                Iterator iter = data.keys();
                while (iter.hasNext()) {
                    String entry = (String) iter.next();
                    // The bookkeeping keys "_id", "createdAt" and "updatedAt" go to fields, and
                    // "__type" and "className" are skipped, so none of them becomes a column
                    // value.
                    if (entry.equals("_id")) {
                        objectId = data.getString(entry);
                    } else if (entry.equals("createdAt")) {
                        createdAt = data.getString(entry);
                        if (newObject) {
                            this.updatedAt = this.createdAt;
                        }
                    } else if (entry.equals("updatedAt")) {
                        this.updatedAt = data.getString(entry);
                    } else if (entry.equals("__type")) {

                    } else if (entry.equals("className")) {

                    } else {
                        // The old value is removed first, so a wrapper with an unknown "__type" or
                        // a pointer result leaves the key absent.
                        this.data.remove(entry);
                        Object value = data.get(entry);
                        if (value instanceof JSONObject) {
                            JSONObject dict = (JSONObject) value;
                            // A nested object without "__type" throws JSONException here, and the
                            // outer handler ends the whole merge, leaving later keys unmerged.
                            String type = dict.getString("__type");
                            if ("GeoPoint".equals(type)) {
                                BmobGeoPoint gpoint = new BmobGeoPoint(dict.getDouble("latitude"), dict.getDouble("longitude"));
                                this.data.put(entry, gpoint);
                            } else if ("File".equals(type)) {
                                BmobFile bmfile = new BmobFile();
                                bmfile.setName(dict.getString("filename"));
                                bmfile.setGroup(dict.getString("group"));
                                bmfile.setFileUrl(dict.getString("url"));
                                this.data.put(entry, bmfile);
                            } else if ("Date".equals(type)) {
                                // Kept in wire form, so a save sends it back as a Date.
                                this.data.put(entry, dict);
                            } else if ("Objects".equals(type)) {
                                // The unwrapped inner object is stored; toJson wraps it again as
                                // "Objects" once the id exists, giving the same shape back.
                                this.data.put(entry, dict.getJSONObject("obj"));
                            } else if ("Arrays".equals(type)) {
                                this.data.put(entry, dict.getJSONArray("arr"));
                            }
                        } else {
                            // Bmob.fromJsonValue decides the conversion. A null result keeps the
                            // raw value, and a BmobPointer result is not stored.
                            Object parsedValue = Bmob.fromJsonValue(value);
                            if (parsedValue != null) {
                                if (!(parsedValue instanceof BmobPointer)) {
                                    this.data.put(entry, parsedValue);
                                }
                            } else {
                                this.data.put(entry, value);
                            }
                        }
                    }
                }
            }
        } catch (JSONException exception) {
            return;
        }
    }

    /**
     * Reads the whole file into memory, with the length cast to int. A missing file, an I/O error
     * or text that is not a JSON object all give null.
     */
    private static synchronized JSONObject readJsonFile(String filename) {
        JSONObject result = null;
        File file = new File(Bmob.getBmobDir(), filename);
        if (file.exists()) {
            String content;
            try {
                RandomAccessFile random = new RandomAccessFile(file, "r");
                byte[] buffer;
                try {
                    buffer = new byte[(int) random.length()];
                    random.readFully(buffer);
                } finally {
                    random.close();
                }
                content = new String(buffer, "UTF-8");
            } catch (IOException e) {
                return result;
            }
            JSONTokener tokener = new JSONTokener(content);
            try {
                result = new JSONObject(tokener);
            } catch (JSONException exception) {
                return result;
            }
        }
        return result;
    }

    /**
     * Expects the toJson shape, with the table name under "c"; without "c" the result is null. The
     * merge treats the record as existing, so createdAt does not overwrite updatedAt.
     */
    static BmobObject loadFromFile(Context context, String filename) {
        BmobObject result = null;
        JSONObject json = readJsonFile(filename);
        if (json != null) {
            try {
                String className = json.getString("c");
                BmobObject object = createForClass(className);
                object.mergeFromJson(json, false);
                result = object;
            } catch (JSONException exception) {
                return result;
            }
        }
        return result;
    }

    /**
     * Checks run in order: null key, name pattern, null value, allowed type. Each failure throws
     * IllegalArgumentException before anything changes.
     */
    public void put(String key, Object value) {

        if (key == null) {
            throw new IllegalArgumentException(
                    " The field name can not be empty.");
        }

        if (!isValidName(key, 1, 17)) {
            throw new IllegalArgumentException(key
                    + " The field name format is incorrect.");
        }

        if (value == null) {
            throw new IllegalArgumentException(
                    " The field value can not be empty.");
        }

        // JSONObject.NULL passes this check and falls through to be stored as is, as do numbers,
        // booleans and byte arrays.
        if (value instanceof JSONObject || value instanceof JSONArray
                || value instanceof String || value instanceof Number
                || value instanceof Boolean || value == JSONObject.NULL
                || value instanceof BmobObject
                || value instanceof BmobGeoPoint || value instanceof BmobFile
                || value instanceof Date || value instanceof byte[]) {

        } else {
            throw new IllegalArgumentException(" Invalid value type: "
                    + value.getClass().toString());
        }

        // Setting a key cancels a pending delete for it, so the next save does not both set and
        // delete the field.
        if (pendingOperations.containsKey(key)
                && pendingOperations.get(key) instanceof DeleteOperation) {
            pendingOperations.remove(key);
        }

        if (value instanceof String) {
            data.put(key, value.toString());
        } else if (value instanceof BmobGeoPoint) {
            BmobGeoPoint point = (BmobGeoPoint) value;
            JSONObject json = new JSONObject();
            try {
                json.put("__type", "GeoPoint");
                json.put("latitude", point.getLatitude());
                json.put("longitude", point.getLongitude());
                // A BmobGeoPoint left by a merge is updated in place; otherwise the wrapper is
                // stored, so getBmobGeoPoint then finds a JSONObject and returns null.
                if (data.get(key) instanceof BmobGeoPoint) {
                    ((BmobGeoPoint) data.get(key)).setLatitude(point
                            .getLatitude());
                    ((BmobGeoPoint) data.get(key)).setLongitude(point
                            .getLongitude());
                } else {
                    data.put(key, json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (value instanceof BmobFile) {
            BmobFile bmobfile = (BmobFile) value;
            String filename = bmobfile.getName();
            String group = bmobfile.getGroup();
            String url = bmobfile.getFileUrl();
            // A file must already have a name, group and URL to be stored; toJsonValue applies the
            // same rule.
            if (filename == null || group == null || url == null)
                throw new IllegalArgumentException(
                        " Invalid file type: Bmobfilename is null ");
            JSONObject json = new JSONObject();
            try {
                json.put("__type", "File");
                json.put("filename", filename);
                json.put("group", group);
                json.put("url", url);
                if (data.get(key) instanceof BmobFile) {
                    ((BmobFile) data.get(key)).setName(filename);
                    ((BmobFile) data.get(key)).setGroup(group);
                    ((BmobFile) data.get(key)).setFileUrl(url);
                } else {
                    data.put(key, json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (value instanceof Date) {
            JSONObject json = new JSONObject();
            try {
                json.put("__type", "Date");
                json.put("iso", Bmob.formatDate((Date) value));
                // A key that holds a Date wrapper has it updated in place; any other value is
                // replaced.
                if (holdsWrapper(key, "Date")) {
                    ((JSONObject) data.get(key)).put("iso",
                            Bmob.formatDate((Date) value));
                } else {
                    data.put(key, json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (value instanceof JSONObject) {
            // A JSONObject is wrapped even if it has its own "__type". For example, put("p",
            // {"__type":"GeoPoint",...}) stores {"__type":"Objects","obj":{...}}.
            JSONObject json = new JSONObject();
            try {
                json.put("__type", "Objects");
                json.put("obj", value);
                if (holdsWrapper(key, "Objects")) {
                    ((JSONObject) data.get(key)).put("obj", value);
                } else {
                    data.put(key, json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (value instanceof JSONArray) {
            JSONObject json = new JSONObject();
            try {
                json.put("__type", "Arrays");
                json.put("arr", value);
                if (holdsWrapper(key, "Arrays")) {
                    ((JSONObject) data.get(key)).put("arr", value);
                } else {
                    data.put(key, json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A BmobObject is kept itself, so buildSaveRequest saves it first; toJson sends its id.
            data.put(key, value);
        }

    }

    /**
     * Whether key holds a wire-form wrapper of the given "__type".
     */
    private boolean holdsWrapper(String key, String type) {
        // optString gives "" for a missing "__type", which matches no wrapper type.
        Object value = data.get(key);
        return value instanceof JSONObject && type.equals(((JSONObject) value).optString("__type"));
    }

    /**
     * GeoPoint, File, Date, JSONObject and JSONArray values get a "__type" wrapper; a JSONObject
     * that already is one, and anything else, is returned as is.
     */
    private static Object toJsonValue(Object object) {
        // Wrappers that are already stored skip the wrapping here. For example, a Date stored by
        // put is {"__type":"Date","iso":...}, so it is returned unchanged, while a JSONArray from
        // a merge becomes {"__type":"Arrays","arr":[...]}.
        JSONObject json = new JSONObject();

        if (object instanceof BmobGeoPoint) {
            BmobGeoPoint point = (BmobGeoPoint) object;
            try {
                json.put("__type", "GeoPoint");
                json.put("latitude", point.getLatitude());
                json.put("longitude", point.getLongitude());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (object instanceof BmobFile) {
            BmobFile bmobfile = (BmobFile) object;
            String filename = bmobfile.getName();
            String group = bmobfile.getGroup();
            String url = bmobfile.getFileUrl();
            if (filename == null || group == null || url == null)
                throw new IllegalArgumentException(
                        " Invalid file type: Bmobfilename is null ");
            try {
                json.put("__type", "File");
                json.put("filename", filename);
                json.put("group", group);
                json.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (object instanceof Date) {
            try {
                json.put("__type", "Date");
                json.put("iso", Bmob.formatDate((Date) object));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (object instanceof JSONObject && !((JSONObject) object).has("__type")) {
            try {
                json.put("__type", "Objects");
                json.put("obj", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (object instanceof JSONArray) {
            try {
                json.put("__type", "Arrays");
                json.put("arr", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            return object;
        }
        return json;

    }

    /**
     * The result has the shape {"data": {...}, "c": className}. Values are passed through
     * toJsonValue only once the object has an objectId; before that, they go out exactly as
     * stored. A BmobObject value goes as its objectId.
     */
    final JSONObject toJson() {
        // Values stored by put are already wrapped, so the raw path before the id exists still
        // sends typed values.
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            for (String key : this.data.keySet()) {
                Object value = this.data.get(key);
                if (value instanceof BmobObject) {
                    // The child's id is read here; buildSaveRequest saves children first so that
                    // it is set.
                    value = ((BmobObject) value).getObjectId();
                }
                if (objectId != null) {
                    data.put(key, toJsonValue(value));
                } else {
                    data.put(key, value);
                }
            }

            for (String key : pendingOperations.keySet()) {
                // Pending operations are written after the values, so a key in both maps goes out
                // as the operation.
                data.put(key, Bmob.toJsonValue(pendingOperations.get(key)));
            }

            if (objectId != null) {
                // "_id" is written last, so it overrides any field with that name.
                data.put("_id", objectId);
            }
            json.put("data", data);
            json.put("c", className);
        } catch (JSONException e) {
            throw new RuntimeException("could not serialize object to JSON");
        }
        return json;
    }

    /**
     * A delete is queued only when the key holds a value; removing an absent key changes nothing.
     */
    public void remove(String key) {
        Object oldValue = data.get(key);
        // no pointer map is ever created here
        HashMap<String, BmobPointer> pointers = null;
        BmobPointer oldPointer = pointers != null ? pointers.get(key) : null;
        if (oldValue != null || oldPointer != null) {
            pendingOperations.put(key, new DeleteOperation());
        }
        if (oldValue != null) {
            data.remove(key);
        } else if (oldPointer != null) {
            pointers.remove(key);
        }
    }

    /**
     * A stored key returns its value at once. An unknown key throws BmobException code 999, so the
     * getters built on get throw, while getString, getNumber and getBoolean return a default.
     */
    public Object get(String key) throws BmobException {
        Object obj = null;

        if (data.containsKey(key)) {
            obj = data.get(key);
        } else {

            try {
                // no pointer map is ever created, so an unknown key ends in the NullPointerException handler
                HashMap<String, BmobPointer> pointers = null;
                BmobPointer pointer = pointers.get(key);
                if (pointer == null)
                    return null;

                BmobQuery query = new BmobQuery(
                        pointer.className);
                obj = query.get(pointer.objectId);

                data.put(key, obj);
                pointers.remove(key);

            } catch (NullPointerException npe) {
                throw new BmobException(999,
                        " No specified data columns: " + key);
            }
        }
        return obj;
    }

    /**
     * Returns null for a missing key or a value that is not a Number; the value is not converted.
     */
    public Number getNumber(String key) {
        if (!data.containsKey(key)) {
            return null;
        }

        Object result = data.get(key);
        if (result instanceof Number) {
            return (Number) result;
        } else {
            return null;
        }
    }

    /**
     * A missing or non-numeric value gives 0. Larger numbers are narrowed by intValue, so a Long
     * of 2^32 gives 0.
     */
    public int getInt(String key) {
        Number number = getNumber(key);
        return number == null ? 0 : number.intValue();
    }

    /**
     * Only stored Strings are returned; numbers and wrappers give null rather than their text.
     */
    public String getString(String key) {
        if (!data.containsKey(key)) {
            return null;
        }

        Object result = data.get(key);
        if (result instanceof String) {
            return (String) result;
        } else {
            return null;
        }
    }

    /**
     * A missing key and a non-Boolean value both give false, so false alone does not show the
     * field exists.
     */
    public boolean getBoolean(String key) {
        if (!data.containsKey(key)) {
            return false;
        }

        Object result = data.get(key);
        if (result instanceof Boolean) {
            return (Boolean) result;
        } else {
            return false;
        }
    }

    /**
     * A child set through put stays a BmobObject; after a merge the field may hold only the
     * child's id, which gives null here.
     */
    public BmobObject getBmobObject(String key) throws BmobException {
        Object result = get(key);
        if (result instanceof BmobObject) {
            return (BmobObject) result;
        } else {
            return null;
        }

    }

    public BmobGeoPoint getBmobGeoPoint(String key) throws BmobException {
        Object result = get(key);
        if (result instanceof BmobGeoPoint) {
            return (BmobGeoPoint) result;
        } else {
            return null;
        }
    }

    public JSONArray getJSONArray(String key) throws BmobException {
        Object result = get(key);
        if (result instanceof JSONArray) {
            return (JSONArray) result;
        } else {
            return null;
        }
    }

    /**
     * A key set through put with a Date, GeoPoint, File or JSONObject holds a wrapper JSONObject,
     * so this returns the wrapper rather than the original value.
     */
    public JSONObject getJSONObject(String key) throws BmobException {
        Object result = get(key);
        if (result instanceof JSONObject) {
            return (JSONObject) result;
        } else {
            return null;
        }
    }

    /**
     * Returns a BmobFile only after a merge rebuilt one; after put the key holds a "File" wrapper
     * and this returns null.
     */
    public BmobFile getBmobFile(String key) throws BmobException {
        Object result = get(key);
        if (result instanceof BmobFile) {
            return (BmobFile) result;
        } else {
            return null;
        }
    }
}
