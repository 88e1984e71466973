/*
 * Stores a string-keyed map in the app's private shared preferences as a string set of "key=value"
 * entries, and reads it back as a map of strings. putObject only fills an editor, which the caller
 * then applies or commits; putAndApplyObject applies it at once.
 */
package com.melrevo.mibody.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Preferences {
	public static final String SHARED_PREFERENCES_NAME = "com.melrevo.moibody";
	
	public static SharedPreferences sharedPreferences(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		return prefs;
	}

	public static void putAndApplyObject(Context context, String key, Map<String, Object> value)
	{
		SharedPreferences.Editor prefsEditor = Preferences.sharedPreferences(context).edit();
		putObject(prefsEditor, key, value).apply();
	}
	
	public static SharedPreferences.Editor putObject(SharedPreferences.Editor editor, String key, Map<String, Object> value)
	{
		Set<String> set = new HashSet<>(value.size());
		for (Map.Entry<String, Object> v : value.entrySet()) {
			// Values are stored in their string form, so {age=30} becomes "age=30" and reads back
			// as the string "30".
			String vs = v.getKey() + "=" + v.getValue();
			set.add(vs);
		}
		editor.putStringSet(key, set);
		
		return editor;
	}

	public static Map<String, String> getObject(SharedPreferences prefs, String key)
	{
		Set<String> set = prefs.getStringSet(key, null);
		if (set != null) {
			Map<String, String> value = new HashMap<>(set.size());
			for (String et : set) {
				// The limit of 2 splits at the first = only, so "a=b=c" gives key a and value
				// "b=c".
				String[] vs = et.split("=", 2);
				String k = vs[0];
				value.put(k, vs[1]);
			}
			return value;
		}
		// A key that was never stored gives null, not an empty map.
		return null;
	}
	
	public static Map<String, String> getObject(Context context, String key)
	{
		return Preferences.getObject(Preferences.sharedPreferences(context), key);
	}
}
