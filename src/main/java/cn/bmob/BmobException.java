package cn.bmob;

/**
 * A failed Bmob call. Code 100 is a transport or parse failure, 999 a check made by this client;
 * any other code is the server's.
 */
public class BmobException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * 100 and 999 come from this client; any other value is the server's error code.
	 */
	private int code;

	public BmobException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
