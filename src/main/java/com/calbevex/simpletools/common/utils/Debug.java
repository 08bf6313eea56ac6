/*
 * Collects debug messages in memory while also logging them, and can write the collected text to a
 * file. It also reads a DEBUG flag from the manifest meta-data.
 */
package com.calbevex.simpletools.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class Debug {
	private StringBuilder info = new StringBuilder();
	public StringBuilder getInfo() {
		return info;
	}
	
	public Debug out(String msg) {
		Log.i("DEBUG", msg);
		// Messages are appended with no separator, so callers must add their own line breaks.
		info.append(msg);
		return this;
	}
	
	public void clear() {
		info.delete(0, info.length());
	}
	
	public void save(String fileFullPath) {
		try {
			// Overwrites any existing file with the buffer, using the default charset; errors are
			// printed and not rethrown.
			BufferedWriter bw  = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileFullPath)));
			try {
				bw.write(info.toString());
				bw.flush();
			} finally {
				bw.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isDebug(Context context) {
		try {
           ApplicationInfo info = context.getPackageManager().getApplicationInfo(  
           context.getApplicationInfo().packageName,  
           PackageManager.GET_META_DATA);  
        
           Bundle bundle = info.metaData;
           if (bundle != null) {
        	   // Returns false when the key is absent, and also when the package lookup fails.
        	   return bundle.getBoolean("DEBUG");
           }
       } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
       }
		
		return false;
	}
}
