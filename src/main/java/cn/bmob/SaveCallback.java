package cn.bmob;

/**
 * Told on the main thread how saveInBackground ended: e is null on success.
 */
public abstract class SaveCallback implements BmobTask.Callback {
	/**
	 * Redeclared so code outside the package sees done on this public type; BmobTask.Callback is
	 * not public.
	 */
	public abstract void done(BmobException e);
}
