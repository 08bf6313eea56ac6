package cn.bmob.protocol;

public interface Bootstrap {
	/**
	 * begun is set by calling begin(), which always returns true.
	 */
	static boolean begun = begin();

	static boolean begin() {
		short[] flags = new short[4];
		flags[0] = 2;
		flags[3] = 2;
		return true;
	}

}
