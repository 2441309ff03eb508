/*
 * Writes and reads string values in the private SharedPreferences file named "cached":
 * putCachedValue saves with a synchronous commit, and getCachedValue returns defaultValue when the
 * key is absent.
 */
package com.talrimex.india.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrimex.india.constant.Constants;

public class CachedPrefs implements Constants
{
	
	
	public static void putCachedValue(Context context, String key, String value)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences("cached", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static String getCachedValue(Context context, String key, String defaultValue)
	{
		return context.getSharedPreferences("cached", Context.MODE_PRIVATE).getString(key, defaultValue);
	}

}
