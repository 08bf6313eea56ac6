/*
 * Bundles a running process entry, its application info and a used-memory count.
 */
package com.calbevex.simpletools.common.bean;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;

public class ProcessInfo
{
    public ApplicationInfo applicationInfo;
    
    public ActivityManager.RunningAppProcessInfo runningAppProcessInfo;
    
    public int usedMemory;
}
