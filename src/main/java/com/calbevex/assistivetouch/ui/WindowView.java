/*
 * Offers every key event to one optional listener before normal dispatch; a true result consumes
 * it, otherwise children and focus handling receive it as usual.
 */
package com.calbevex.assistivetouch.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class WindowView extends RelativeLayout {

	private OnKeyListener onWindowKeyListener;

	public OnKeyListener getOnWindowKeyListener() {
		return onWindowKeyListener;
	}

	public void setOnWindowKeyListener(OnKeyListener onWindowKeyListener) {
		this.onWindowKeyListener = onWindowKeyListener;
	}

	public WindowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WindowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WindowView(Context context) {
		super(context);
	}

	/**
	 * Called for both down and up events, so the listener sees each key twice and must check the
	 * action itself.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (onWindowKeyListener != null) {
			boolean result=onWindowKeyListener.onKey(this, event.getKeyCode(), event);
			if(result)
				return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
