/*
 * Pairs an application's info with a cache size value.
 */
package com.calbevex.simpletools.common.bean;

import android.content.pm.ApplicationInfo;

public class AppCache
{
    public ApplicationInfo applicationInfo;
    
    public long cacheSize;
}
