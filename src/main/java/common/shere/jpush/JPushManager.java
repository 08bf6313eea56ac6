/*
 * Wraps the JPush SDK to start, pause and resume push and to tag this device. initTags tags the
 * device with its Umeng channel through setTags, which sends the tags with a null alias. Only a
 * success callback stores the tags in the "common_jpush" shared preferences, which isInitTags and
 * addTags read back. Tags from a failed call are therefore never stored, and a later addTags
 * merges with the last set that succeeded.
 */
package common.shere.jpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.calbevex.assistivetouch.utils.NetworkUtils;
import com.calbevex.simpletools.common.utils.ADUtils;

import java.util.HashSet;
import java.util.Set;

public class JPushManager
{
	public static void init(Context context)
	{
		JPushInterface.setDebugMode(true);
		JPushInterface.init(context);
	}
	
	/**
	 * Resumes push only when it is stopped. A running push is left as it is.
	 */
	public static void start(Context context)
	{
		if (JPushInterface.isPushStopped(context))
		{
			JPushInterface.resumePush(context);	
		}
	}
	
	public static void stop(Context context)
	{
		if (!JPushInterface.isPushStopped(context))
		{
			JPushInterface.stopPush(context);	
		}
	}
	

	/**
	 * Returns false without sending anything when there is no network. A true result means only
	 * that the request was sent, because the outcome arrives later in the setTags callback.
	 */
	public static boolean initTags(Context context)
	{
		if (!NetworkUtils.isNetworkAvailable(context))
		{
			return false;
		}
			Set<String> tags = new HashSet<String>();
			String channel = ADUtils.getUmengChannel(context);
			tags.add(channel);
			setTags(context, tags);
			return true;
	}
	
	/**
	 * True only when the "common_jpush" preferences hold a non-empty "tags" set, which setTags
	 * stores once the tags are set.
	 */
	public static boolean isInitTags(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(
				"common_jpush", Context.MODE_MULTI_PROCESS);
		Set<String> tag = pref.getStringSet("tags", null);
		if (tag !=null && tag.size() > 0)
		{
			return true;
		}
		return false;
		
	}
	
	/**
	 * 设置Tag
	 * @param context
	 * @param tags
	 */
	public static void setTags(final Context context, Set<String> tags)
	{
		// The callback stores the tags it is handed, not the tags argument.
		JPushInterface.setAliasAndTags(context, null, tags,
				new TagAliasCallback()
				{

					@Override
					public void gotResult(int responseCode, String alias, Set<String> tags)
					{
						  // Code 0 stores the tags and is logged as success. Every other code is
						  // logged as an error and is not retried.
						  switch (responseCode) {
				          case 0:
				        	  context.getSharedPreferences("common_jpush", Context.MODE_MULTI_PROCESS).edit()
				        	  		.putStringSet("tags", tags).commit();
				        	  String logs = "Set tag and alias success, alias = " + alias + "; tags = " + tags;
				              Log.i("JPush", logs);
				              break;
				          default:
				        	  logs = "Failed with errorCode = " + responseCode + " alias = " + alias + "; tags = " + tags;
				              Log.e("JPush", logs);
				        }

					}
				});
	}
	
	
	/**
	 * 为标签增加tag
	 * @param context
	 * @param arrTags
	 */
	public static void addTags(Context context, String... arrTags)
	{
		// Starts from the stored set of the last successful setTags, or an empty set, and adds
		// arrTags, where duplicates collapse. It then sends the whole union, for example stored
		// {a} plus ("b", "a") sends {a, b}.
		SharedPreferences pref = context.getSharedPreferences(
				"common_jpush", Context.MODE_MULTI_PROCESS);
		Set<String> tags = pref.getStringSet("tags", null);
		if (tags == null)
		{
			tags = new HashSet<String>();
		}
		for (String tag:arrTags)
		{
			tags.add(tag);
		}
		setTags(context, tags);
			
	}
	
}
