/*
 * Serializable pair of a quick-setting type code and an index, with TYPES listing the codes in a
 * fixed order.
 */
package com.calbevex.assistivetouch.bean;

import java.io.Serializable;

public class SettingBean implements Serializable{
	private static final long serialVersionUID = 5L;

	public int type;
	public int index;
	
	public static final int TYPE_SCREEN_BRIGHTNESS = 1;
	public static final int TYPE_AUTO_ROTATION = 2;
	public static final int TYPE_FLASHLIGHT = 3;
	public static final int TYPE_BLUETOOTH = 4;
	public static final int TYPE_APN = 5;
	public static final int TYPE_WIFI = 6;
	public static final int TYPE_GPS = 7;
	public static final int TYPE_RINGTON = 8;
	public static final int TYPE_AIRPLANE_MODE = 9;
	public static final int TYPE_VOLUME = 10;
	@Deprecated
	public static final int TYPE_VOLUME_DOWN = 11;
	public static final int TYPE_SCREEN_LIGHT = 12;
	public static final int TYPE_AUTO_SYNC = 13;
	
	/**
	 * TYPE_VOLUME_DOWN is left out, so iterating gives twelve codes, 1 to 13 without 11, in the
	 * order listed.
	 */
	public static final int TYPES[] = {
		TYPE_SCREEN_BRIGHTNESS,
		TYPE_AUTO_ROTATION,
		TYPE_FLASHLIGHT,
		TYPE_BLUETOOTH,
		TYPE_APN,
		TYPE_WIFI,
		TYPE_GPS,
		TYPE_RINGTON,
		TYPE_AIRPLANE_MODE,
		TYPE_VOLUME,
		TYPE_SCREEN_LIGHT,
		TYPE_AUTO_SYNC
	};
}
