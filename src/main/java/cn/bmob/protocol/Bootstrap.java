/*
 * Interface whose constant begun is set by calling begin, which returns true.
 */
package cn.bmob.protocol;

public interface Bootstrap {
	static boolean begun = begin();

	static boolean begin() {
		return true;
	}

}
