/*
 * Redirects every image setter to the background instead of the image content, so the picture is
 * stretched to fill the whole view.
 */
package com.calbevex.assistivetouch.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 把图片设为背景的ImageView，图片会拉伸填满整个控件。
 *
 */
public class FillImageView extends ImageView {
	public FillImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FillImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FillImageView(Context context) {
		super(context);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// The image slot itself is never filled, so any padding or scale type for image content
		// has no effect on this picture.
		setBackgroundDrawable(new BitmapDrawable(bm));
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		setBackgroundDrawable(drawable);
	}

	@Override
	public void setImageResource(int resId) {
		setBackgroundResource(resId);
	}
}
