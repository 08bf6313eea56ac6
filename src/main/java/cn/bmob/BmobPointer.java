/*
 * Pairs a class name with an object id as two public, mutable strings.
 */
package cn.bmob;

final class BmobPointer {
	
	public String className;
	public String objectId;
	
	public BmobPointer(String className, String objectId) {
		this.className = className;
		this.objectId = objectId;
	}
}
