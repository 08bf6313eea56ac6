package cn.bmob;

/**
 * A row of the "_User" class. The signed-in user is kept in the "currentUser" file of the Bmob
 * folder; without one, getCurrentUser returns null.
 */
public class BmobUser extends BmobObject {

	private static BmobUser currentUser;

	public BmobUser() {
		super("_User");
	}

	public static synchronized BmobUser getCurrentUser() {
		// The file is read only while nothing is cached. A failed or non-user load is tried again
		// on the next call.
		if (currentUser == null && Bmob.applicationContext != null) {
			BmobObject stored = BmobObject.loadFromFile(Bmob.applicationContext, "currentUser");
			if (stored instanceof BmobUser) {
				currentUser = (BmobUser) stored;
			}
		}
		return currentUser;
	}
}
