/*
 * Represents a file that is uploaded to the server and then referenced by name, group and URL. The
 * two-argument constructor checks the table name and the local file. save runs a multipart upload
 * and reads the server's reply into the name, group and URL fields. The package-private setters
 * let other package code fill those fields without uploading.
 */
package cn.bmob;

import cn.bmob.protocol.HttpUploader;
import cn.bmob.util.BmobInternal;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一般都不会独自使用，作为一个 {@link BmobObject} 对象的一个FIELD属性。<br>
 * 使用前请初始化 {@link Bmob}。
 */
public class BmobFile {

	/**
	 * 最后得到的服务器的文件名称
	 */
	private String name;
	/**
	 * 文件所存放的 组(或名叫文件夹)
	 */
	private String group;
	/**
	 * 服务器返回的文件路径
	 */
	private String fileUrl;
	/**
	 * 上传文件所属的类名
	 */
	private String className;
	/**
	 * 要上传的本地文件
	 */
	private File file;
	
	/**
	 * Creates an instance with no local file; its fields are filled only through the
	 * package-private setters.
	 */
	public BmobFile(){
		className=null;
		name=null;
		group=null;
		fileUrl=null;
	}
	
	/**
	 * 构造方法创建一个 {@link BmobFile}</br> 
	 * @param file 指定本地的文件
	 */
	public BmobFile(String className, File file) throws BmobException {
		if(className==null || "".equals(className))
			throw new BmobException(999, " The operation data table name can't for empty.");
		
		// Limit is Bmob.maxFileSize, 10485760 bytes; File.length() is 0 for a missing file, so
		// that case passes here and is rejected by the exists check below.
		if(file.length() > Bmob.maxFileSize){
			throw new BmobException(999," BmobFile File size must be less than 10M.");
		}
		
		if (!file.exists()) {
			throw new BmobException(999," BmobFile File does not exist.");
		}
		
		this.className=className;
		this.file = file;
	}
	
	
	final void setName(String name) {
		this.name = name;
	}
	
	final void setGroup(String group) {
		this.group = group;
	}
	
	final void setFileUrl(String value) {
		fileUrl = value;
	}

	public String getName() {
		return name;
	}

	public String getGroup() {
		return group;
	}
	
	/**
	 * 获取文件的完整提交路径，包含服务器地址端口
	 * @return
	 */
	public String getFileNameUrl(){
		// Joins remoteHost and the stored path with "/", so it is only meaningful after a
		// successful upload or setFileUrl.
		return BmobInternal.remoteHost+"/"+fileUrl;
	}

	final String getFileUrl() {
		return fileUrl;
	}
	
	
	private boolean upload() {
		Map<String, String> params = new HashMap<String, String>();
		// The table name goes as form field "c", and the file is keyed by its own file name.
		params.put("c", className);
		
		Map<String, File> files = new HashMap<String, File>();
		files.put(file.getName(), file);
		String validatePayload = null;
		try {
			validatePayload = HttpUploader.upload(BmobInternal.serverUrl + "/" + BmobInternal.apiVersion + "/upload", params, files);
			// A null reply from the uploader counts as failure.
			if (validatePayload == null) {
				return false;
			}
		} catch (IOException exception) {
			exception.printStackTrace();
			return false;
		}
		
		JSONObject json = null;
		try {
			json = new JSONObject(validatePayload);
			JSONObject fileInfo = json.getJSONObject("r");
			// When "r" is an object with "filename", its "filename", "url" and "group" are all
			// read before any field is set; otherwise the nested "r" boolean decides.
			if(fileInfo.has("filename")) {
				String _name = fileInfo.getString("filename");
				String _url = fileInfo.getString("url");
				String _group=fileInfo.getString("group");
				setName(_name);
				setGroup(_group);
				setFileUrl(_url);
				return true;
			}
			return fileInfo.getBoolean("r");
		} catch (JSONException exception) {
			// the response is not valid JSON
			if (json == null) {
				return false;
			}
			// "r" holds a plain boolean instead of the file info
			try {
				// Reached when "r" is a plain boolean, or when the file info lacks "url" or
				// "group" so that "r" as a boolean throws again and false is returned.
				boolean result = json.getBoolean("r");
				setName(null);
				return result;
			} catch (JSONException exception2) {
				exception2.printStackTrace();
				return false;
			}
		}
	}
	
	public void save() throws BmobException{
		// Any false result from upload becomes BmobException code 999.
		if(!upload()){
			throw new BmobException(999, " Save file fail.");
		}
	}
	
	

}
