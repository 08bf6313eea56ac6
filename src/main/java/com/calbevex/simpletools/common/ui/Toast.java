/*
 * Shows a toast with a custom layout. The given layout is inflated, its TextView with id text1
 * receives the text, and the toast is centered with a vertical offset of 40. The layout must
 * contain that TextView, or setText is called on null.
 */
package com.calbevex.simpletools.common.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class Toast {

	public static void show(Context context, int layoutId, String text) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(layoutId, null);

		TextView title = (TextView) layout.findViewById(android.R.id.text1);
		title.setText(text);

		android.widget.Toast toast = new android.widget.Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 40);
		toast.setDuration(android.widget.Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();

	}
	
	public static void show(Context context, int layoutId, String text, int duration) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(layoutId, null);

		TextView title = (TextView) layout.findViewById(android.R.id.text1);
		title.setText(text);

		android.widget.Toast toast = new android.widget.Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 40);
		// Takes the duration as given, such as LENGTH_SHORT or LENGTH_LONG; the three-argument
		// form always uses LENGTH_LONG.
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();

	}
}
