/*
 * Stand-in for the offer-wall ad service behind OfferLogic (virtual coins earned by trying
 * offers). The real service is an ad network that can't be had here. This one keeps the balance
 * on the device; it starts at 0, and only a test's own award() call adds coins.
 */
package offerwall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.IOException;

public class OfferWall {

	public interface OnClosedListener {
		void onClosed(int points);
	}

	private static boolean blocked;

	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences("offer_wall", Context.MODE_PRIVATE);
	}

	/** True while the wall's service is blocked on this device. */
	public static boolean isBlocked() {
		return blocked;
	}

	/** For tests: blocks or unblocks the wall's service. */
	public static void setBlocked(boolean isBlocked) {
		blocked = isBlocked;
	}

	public static int queryPoints(Context context) throws IOException {
		if (blocked) {
			throw new IOException("offer wall blocked");
		}
		return store(context).getInt("points", 0);
	}

	/** Takes the coins and returns the new balance; refuses when the balance is too low. */
	public static synchronized int spendPoints(Context context, int points) throws IOException {
		int balance = queryPoints(context);
		if (points > balance) {
			throw new IOException("not enough points: " + balance + " < " + points);
		}
		store(context).edit().putInt("points", balance - points).commit();
		return balance - points;
	}

	/** For tests: credits coins as a finished offer would. */
	public static synchronized void award(Context context, int points) {
		store(context).edit().putInt("points", store(context).getInt("points", 0) + points).commit();
	}

	/** Shows the wall; closing it reports the balance. */
	public static void show(final Activity activity, final OnClosedListener listener) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Offer wall")
				.setMessage("No offers are available.").setPositiveButton(android.R.string.ok, null).create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				listener.onClosed(store(activity).getInt("points", 0));
			}
		});
		dialog.show();
	}
}
