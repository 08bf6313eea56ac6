/*
 * Holds the shared preferences file name and one other integer constant.
 */
package com.calbevex.simpletools.common.utils;

public interface Constant {
	int POINT_CLEAN_AD = 70;
	
	String SHARED_PREFERENCES_CONFIG = "config";
	
}
