/*
 * Plain holder for one favorite entry: its icon, package name, label and index.
 */
package com.calbevex.assistivetouch.bean;

import android.graphics.drawable.Drawable;

public class Favor {
    public Drawable icon;
    public String packageName;
    public String label;
    public int index;

}
