/*
 * Floating button that lives in its own WindowManager window, so its layout params must be
 * WindowManager.LayoutParams. A GestureDetector drag moves the window so the finger sits at the
 * button's bottom center, and it sets onScroll. The next ACTION_UP clears that flag and starts a
 * thread that picks the nearest screen edge and posts step positions to the handler, which applies
 * one every 20 ms. The last step is saved to the "config" preferences. Single taps, long presses
 * and double taps go to optional listeners.
 */
package com.calbevex.assistivetouch.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

public class FloatImageButton extends ImageButton {
	private WindowManager wm;
	/**
	 * Pixels moved per animation step.
	 */
	private static final int DISTANCE_EVERY_FRAME = 30;
	private GestureDetector gestureDetector;
	/**
	 * Set only after a drag actually moved the window, so the ACTION_UP of a plain tap starts no
	 * snap.
	 */
	private boolean onScroll = false;

	public OnSingleTapConfirmedListener getOnSingleTapConfirmedListener() {
		return onSingleTapConfirmedListener;
	}

	public void setOnSingleTapConfirmedListener(
			OnSingleTapConfirmedListener onSingleTapConfirmedListener) {
		this.onSingleTapConfirmedListener = onSingleTapConfirmedListener;
	}

	public OnLongPressedListener getOnLongPressedListener() {
		return onLongPressedListener;
	}

	public void setOnLongPressedListener(
			OnLongPressedListener onLongPressedListener) {
		this.onLongPressedListener = onLongPressedListener;
	}


	/**
	 * Bound to the looper of the thread that built the view, so the snap thread never updates the
	 * window itself; arg1 and arg2 carry window x and y, and a failed update is printed and that
	 * frame skipped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int x = msg.arg1;
			int y = msg.arg2;
			WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
			layoutParams.x = x;
			layoutParams.y = y;
			try {
				wm.updateViewLayout(FloatImageButton.this, layoutParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private OnSingleTapConfirmedListener onSingleTapConfirmedListener;
	private OnLongPressedListener onLongPressedListener;

	public FloatImageButton(Context context) {
		super(context);
		init(context);
	}

	public FloatImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FloatImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		gestureDetector = new GestureDetector(context, new OnGestureListener());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Selection gives the pressed look between down and up; the up check runs before the
		// detector sees the event, and the detector's result decides whether the touch is
		// consumed.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setSelected(true);
			break;
		case MotionEvent.ACTION_UP:
			setSelected(false);
			if (onScroll) {
				onScroll = false;
				adjustLocation((int) event.getRawX(), (int) event.getRawY());
			}
			break;
		}
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * 根据srcx和srcy把悬浮球逐帧移动到最近的屏幕边缘
	 * 
	 * @param srcx
	 *            起始的x坐标
	 * @param srcy
	 *            起始的y坐标
	 */
	private void adjustLocation(final int srcx, final int srcy) {
		new Thread() {
			@Override
			public void run() {
				// Distances are measured from the finger point with the onScroll mapping: window
				// top is srcy minus size, window left is srcx minus half the size. The width
				// serves as the size on both axes.
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);
				int screenWidth = dm.widthPixels;
				int screenHeight = dm.heightPixels;
				int floatButtonSize = getLayoutParams().width;
				int top = srcy - floatButtonSize;
				int bottom = screenHeight - srcy;
				int left = srcx - floatButtonSize / 2;
				int right = screenWidth - srcx - floatButtonSize / 2;
				// Example on a 1080x1920 screen, size 100, finger at (300, 500): top 400, bottom
				// 1420, left 250, right 730, so left wins.
				int[] arr = new int[] { top, bottom, left, right };
				// Strict comparison sends ties to the earlier entry in top, bottom, left, right
				// order.
				int min_position = 0;
				for (int i = 1; i < arr.length; i++) {
					if (arr[i] < arr[min_position]) {
						min_position = i;
					}
				}
				switch (min_position) {
				case 0:// 距离屏幕顶部最近。
				{
					// Step count is the distance divided by 30, rounded up; a zero or negative
					// distance leaves it at zero or below, so nothing is posted or saved.
					int max = top / DISTANCE_EVERY_FRAME;
					if (top % DISTANCE_EVERY_FRAME > 0)
						max += 1;
					for (int i = 1; i <= max; i++) {
						int x = srcx - floatButtonSize / 2;
						int y = srcy - DISTANCE_EVERY_FRAME * i
								- floatButtonSize;
						Message message = handler.obtainMessage();
						message.arg1 = x;
						message.arg2 = y;
						message.sendToTarget();
						// Only the final position is persisted, once per snap.
						if (max == i) {
							saveButtonLocation(x, y);
						}
						try {
							// Messages are only queued here; the pause spaces them so the handler
							// shows each as a frame.
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					break;
				}
				case 1:// 距离屏幕底部最近。
				{
					int max = bottom / DISTANCE_EVERY_FRAME;
					if (bottom % DISTANCE_EVERY_FRAME > 0)
						max += 1;
					for (int i = 1; i <= max; i++) {
						int x = srcx - floatButtonSize / 2;
						// The last step puts the window top at or below screenHeight minus size.
						int y = srcy - floatButtonSize + DISTANCE_EVERY_FRAME * i;
						Message message = handler.obtainMessage();
						message.arg1 = x;
						message.arg2 = y;
						message.sendToTarget();
						if (max == i) {
							saveButtonLocation(x, y);
						}
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					break;
				}
				case 2:// 距离屏幕左边最近。
				{
					// With left 250: 8 whole steps plus one for the remainder 10, so 9 steps move
					// x from 220 down to -20 while y stays at srcy minus size.
					int max = left / DISTANCE_EVERY_FRAME;
					if (left % DISTANCE_EVERY_FRAME > 0)
						max += 1;
					for (int i = 1; i <= max; i++) {
						int x = srcx - floatButtonSize / 2 - DISTANCE_EVERY_FRAME
								* i;
						int y = srcy - floatButtonSize;
						Message message = handler.obtainMessage();
						message.arg1 = x;
						message.arg2 = y;
						message.sendToTarget();
						if (max == i) {
							saveButtonLocation(x, y);
						}
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					break;
				}
				case 3:// 距离屏幕右边最近。
				{
					int max = right / DISTANCE_EVERY_FRAME;
					if (right % DISTANCE_EVERY_FRAME > 0)
						max += 1;
					for (int i = 1; i <= max; i++) {
						int x = srcx - floatButtonSize / 2 + DISTANCE_EVERY_FRAME
								* i;
						int y = srcy - floatButtonSize;
						Message message = handler.obtainMessage();
						message.arg1 = x;
						message.arg2 = y;
						message.sendToTarget();
						if (max == i) {
							saveButtonLocation(x, y);
						}
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					break;
				}
				}
			}
		}.start();
	}

	/**
	 * 保存悬浮球的位置x和y。
	 * 
	 * @param x
	 * @param y
	 */
	private void saveButtonLocation(int x, int y) {
		// Same "config" file Trigger uses; commit writes synchronously on the snap thread.
		SharedPreferences sharedPreferences = getContext().getSharedPreferences(
				"config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("float_button_x", x);
		editor.putInt("float_button_y", y);
		editor.commit();
	}

	/**
	 * Runs the edge snap again from the finger spot that the current window x and y stand for,
	 * using the display size read when the animation thread starts. newConfig is not read.
	 */
	public void configurationChanged(Configuration newConfig) {

		WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
		adjustLocation(layoutParams.x + layoutParams.width / 2, layoutParams.y + layoutParams.height);
	}

	public interface OnSingleTapConfirmedListener {
		void onSingleTapConfirmed(View v);
	}

	public interface OnLongPressedListener {
		void onLongPressed(MotionEvent e);
	}

	private class OnGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Returns true only when a listener took the tap; the detector fires this only after
			// the double-tap timeout passes with no second tap.
			if (onSingleTapConfirmedListener != null) {
				onSingleTapConfirmedListener.onSingleTapConfirmed(FloatImageButton.this);
				return true;
			}
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (onLongPressedListener != null) {
				onLongPressedListener.onLongPressed(e);
			}
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (onDoubleTapListener != null) {
				onDoubleTapListener.onDoubleTap(e);
				return true;
			}
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// The raw screen point of the current event is used, not distanceX or distanceY.
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
			params.x = (int) (e2.getRawX() - params.width / 2);
			params.y = (int) (e2.getRawY() - params.height);
			try {
				wm.updateViewLayout(FloatImageButton.this, params);
				onScroll = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return true;
		}

		/**
		 * A fling gets no momentum; the snap still starts from ACTION_UP in onTouchEvent.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}

	}

	public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
		this.onDoubleTapListener = onDoubleTapListener;
	}

	private OnDoubleTapListener onDoubleTapListener;

	public interface OnDoubleTapListener {
		void onDoubleTap(MotionEvent e);
	}

}
