package cn.bmob;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Bmob call off the UI thread, then hands its outcome (null, or the exception) to the
 * callback's done on the main thread.
 */
abstract class BmobTask {

	interface Callback {
		void done(BmobException e);
	}

	private final Callback callback;

	BmobTask(Callback callback) {
		this.callback = callback;
	}

	public abstract Object run() throws BmobException;

	static void start(final BmobTask task) {
		// Bound to the main looper whatever thread calls start, so done always runs on the main
		// thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// Only a BmobException reaches the callback. A runtime exception ends the thread,
				// and done is never called.
				BmobException error = null;
				try {
					task.run();
				} catch (BmobException e) {
					error = e;
				}
				final BmobException outcome = error;
				if (task.callback != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							task.callback.done(outcome);
						}
					});
				}
			}
		}.start();
	}
}
