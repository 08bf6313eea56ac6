/*
 * Plain holder for one launchable app's label, hidden flag, resolved activity and search keyword.
 */
package com.calbevex.assistivetouch.bean;

import android.content.pm.ResolveInfo;

public class AppLauncher {
    public String label;
    public boolean isHided;
    public ResolveInfo resolveInfo;
    public String searchKeyword;
}
