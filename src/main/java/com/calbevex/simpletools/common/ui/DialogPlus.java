/*
 * Builds a themed alert-style dialog from a fixed layout. Builder setters only store text, an
 * icon, listeners or a custom view, and nothing is inflated until create(). create() inflates the
 * base layout, fills in the title and icon, and shows or hides each of the three buttons. It then
 * puts either the message or the custom view in the body and returns the dialog without showing
 * it. Button clicks are passed to the stored DialogInterface listeners along with the dialog and
 * the matching button constant.
 */
package com.calbevex.simpletools.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbevex.simpletools.common.R;

public class DialogPlus extends Dialog {

	/**
	 * The builder uses this constructor with the DialogPlus style resource; the one-argument form
	 * takes the default dialog theme.
	 */
	public DialogPlus(Context context, int theme) {
		super(context, theme);
	}

	public DialogPlus(Context context) {
		super(context);
	}

	public static class Builder {
		/**
		 * Used to resolve string resources in the setters. In create() it also supplies the parent
		 * view, so it must be an Activity by the time create() is called.
		 */
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private String neutralButtonText;
		/**
		 * Stays zero unless setIcon is called; create() passes it to setBackgroundResource either
		 * way.
		 */
		private int icon;
		OnClickListener positiveButtonClickListener;
		OnClickListener negativeButtonClickListener;
		private OnClickListener neutralButtonClickListener;
		/**
		 * Shown in the body only when no message is set; a non-null message always takes its
		 * place.
		 */
		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 */
		public Builder setMessage(int message) {
			// getText returns a CharSequence, and the cast holds only for plain, unstyled string
			// resources; the same applies to the other resource-id overloads.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 */

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setIcon(int icon) {
			this.icon = icon;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 */
		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Returns nothing, unlike the other setters, so it cannot be chained and must be called as
		 * its own statement.
		 */
		public void setNeutralButton(int neutralButtonText,
				OnClickListener listener) {
			this.neutralButtonText = (String) context.getText(neutralButtonText);
			this.neutralButtonClickListener = listener;
		}

		public void setNeutralButton(String neutralButtonText,
				OnClickListener listener) {
			this.neutralButtonText = neutralButtonText;
			this.neutralButtonClickListener = listener;
		}

		/**
		 * Create the custom dialog
		 */
		public DialogPlus create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final DialogPlus dialog = new DialogPlus(context, R.style.DialogPlus);
			// The cast requires the builder's context to be an Activity, otherwise a
			// ClassCastException is thrown here. The activity's view with id parentPanel is passed
			// as the root.
			View layout = inflater.inflate(R.layout.dialog_base,
					(ViewGroup) ((Activity) context).findViewById(R.id.parentPanel));
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			((TextView) layout.findViewById(R.id.alertTitle)).setText(title);
			// set the icon
			((ImageView) layout.findViewById(R.id.icon))
					.setBackgroundResource(icon);
			// set the confirm button
			if (positiveButtonText != null) {
				((Button) layout.findViewById(android.R.id.button1))
						.setText(positiveButtonText);
				// With text but no listener, the button stays visible but has no click handler, so
				// a tap calls nothing back. The positive text goes to button1, the negative to
				// button3 and the neutral to button2.
				if (positiveButtonClickListener != null) {
					((Button) layout.findViewById(android.R.id.button1))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The field is read through the builder at click time, so the
									// listener used is whatever the builder holds then, not a copy
									// taken in create(). Nothing here dismisses the dialog; the
									// listener must do that itself.
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(android.R.id.button1).setVisibility(
						View.GONE);
			}
			// set the cancel button
			if (negativeButtonText != null) {
				((Button) layout.findViewById(android.R.id.button3))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((Button) layout.findViewById(android.R.id.button3))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener.onClick(
											dialog, DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(android.R.id.button3).setVisibility(
						View.GONE);
			}
			// set the neutral button
			if (neutralButtonText != null) {
				((Button) layout.findViewById(android.R.id.button2))
						.setText(neutralButtonText);
				if (neutralButtonClickListener != null) {
					((Button) layout.findViewById(android.R.id.button2))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									neutralButtonClickListener.onClick(
											dialog, DialogInterface.BUTTON_NEUTRAL);
								}
							});
				}
			} else {
				// if no neutral button just set the visibility to GONE
				layout.findViewById(android.R.id.button2).setVisibility(
						View.GONE);
			}
			// set the content message
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				((LinearLayout) layout.findViewById(R.id.contentPanel))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.contentPanel))
						.addView(contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			// The dialog is returned unshown; the caller must call show().
			return dialog;
		}

	}
}
