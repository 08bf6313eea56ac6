/*
 * A TextView that loads its typeface from an asset path given in layout XML; only the two-argument
 * constructor, the one used when inflating, applies it.
 */
package com.calbevex.simpletools.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calbevex.simpletools.common.R;

public class TextViewPlus extends TextView {
	public static String typefaces = "";

	public TextViewPlus(Context context) {
		super(context);
	}

	public TextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.textviewplus);
		// Index 0 is the first attribute of the styleable. If loading fails, for instance because
		// the asset is missing, the error is printed and the default typeface stays.
		String typefaceDir = typedArray.getString(0);
		try {
			Typeface tf = Typeface.createFromAsset(context.getAssets(),
					typefaceDir);
			setTypeface(tf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		typedArray.recycle();
	}

	public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
