package com.calbevex.assistivetouch.logic.offer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import offerwall.OfferWall;

/**
 * The app's side of the offer wall that pays virtual coins. Every answer comes back through the
 * caller's handler: what=10 with the balance in "points", what=-10 on failure, and what=11 when
 * the wall is closed.
 */
public class OfferLogic {
	private static OfferLogic instance;

	private OfferLogic() {
	}

	/**
	 * Not synchronized. The context is not kept, so the instance holds no Android object.
	 */
	public static OfferLogic getInstance(Context context) {
		if (instance == null) {
			instance = new OfferLogic();
		}
		return instance;
	}

	public static boolean isOfferBlocked() {
		return OfferWall.isBlocked();
	}

	public void getPoints(final Context context, final Handler handler) {
		// The query runs on its own thread. The answer reaches the handler on the handler's
		// looper, not on this thread.
		new Thread() {
			public void run() {
				try {
					sendPoints(handler, 10, OfferWall.queryPoints(context));
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, the wall's included, ends as -10 with no data.
					handler.sendEmptyMessage(-10);
				}
			};
		}.start();
	}

	/**
	 * A refused spend (too few coins) answers -10, like any other failure.
	 */
	public void spendPoints(final int points, final Context context, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					sendPoints(handler, 10, OfferWall.spendPoints(context, points));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-10);
				}
			};
		}.start();
	}

	public void showOffer(Activity activity, final Handler handler) {
		OfferWall.show(activity, new OfferWall.OnClosedListener() {
			@Override
			public void onClosed(int points) {
				// The wall's close listener supplies the balance sent with what=11.
				sendPoints(handler, 11, points);
			}
		});
	}

	/**
	 * Every balance travels under the "points" key of the message data, whatever the what.
	 */
	private static void sendPoints(Handler handler, int what, int points) {
		Message msg = handler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putInt("points", points);
		msg.setData(data);
		msg.sendToTarget();
	}
}
