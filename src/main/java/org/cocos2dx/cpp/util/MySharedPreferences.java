/*
 * Static helpers over one private preferences file. The file handle is cached on first use, and
 * every write opens a fresh editor and commits at once. Reads return fixed defaults when a key is
 * absent. add and the four-argument delete treat a string value as a delimited list: add appends
 * an item, and delete removes matching items and drops the key when nothing is left.
 */
package org.cocos2dx.cpp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class MySharedPreferences {
    /**
     * The preferences file name used for all reads and writes.
     */
    private static String MySharedPreferencesKey = "MySharedPreferencesKey";

    /**
     * Set by the first getPref call; later Context arguments are then ignored.
     */
    private static SharedPreferences pref = null;

    public static void put(final Context context, String key, String val) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, val);
        // commit() writes synchronously; its boolean result is not checked.
        editor.commit();
    }

    public static void put(final Context context, String key, boolean val) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, val);
        editor.commit();
    }

    public static void put(final Context context, String key, int val) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, val);
        editor.commit();
    }

    public static boolean getBoolean(final Context context, String key) {
        // An absent key reads as true, not false.
        return getPref(context).getBoolean(key, true);
    }

    public static int getInt(final Context context, String key) {
        return getPref(context).getInt(key, 0);
    }

    public static String get(final Context context, String key) {
        // Null for an absent key; add and the list delete use this to tell "no list yet" apart.
        return getPref(context).getString(key, null);
    }

    private static SharedPreferences getPref(final Context context) {
        if (pref == null) {
            pref = context.getSharedPreferences(MySharedPreferencesKey, Context.MODE_PRIVATE);
        }
        return pref;
    }

    private static SharedPreferences.Editor getEditor(final Context context) {
        return getPref(context).edit();
    }

    /**
     * Uses a comma delimiter and does not remove duplicates: "a" plus "b" gives "a,b", and adding
     * "b" again gives "a,b,b".
     */
    public static void add(final Context context, String key, String addValue) {
        SharedPreferences.Editor editor = getEditor(context);
        String value = get(context, key);
        if (value == null) {
            value = addValue;
        } else {
            value += "," + addValue;
        }
        editor.putString(key, value);
        editor.commit();
    }

    public static void add(final Context context, String key, String addValue, String delimiter) {
        SharedPreferences.Editor editor = getEditor(context);
        String value = get(context, key);
        if (value == null) {
            value = addValue;
        } else {
            // With delimiter "|", "x" plus "y" gives "x|y".
            value += delimiter + addValue;
        }
        editor.putString(key, value);
        editor.commit();
    }

    public static void delete(final Context context, String key) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(key);
        editor.commit();
    }

    /**
     * Removes every item equal to target, with its delimiter. For example, "a,b,c" minus "b" gives
     * "a,c", and "a,ab" minus "b" stays "a,ab". An empty result deletes the key.
     */
    public static void delete(final Context context, String key, String target, String delimiter) {
        String value = get(context, key);
        if (value != null) {
            // Pattern.quote makes delimiters such as "|" or "." match literally, and limit -1
            // keeps trailing empty items, so "a,," splits into three.
            List<String> items = new ArrayList<String>(Arrays.asList(value.split(Pattern.quote(delimiter), -1)));
            items.removeAll(Collections.singleton(target));
            value = TextUtils.join(delimiter, items);
        }

        // Also reached when the key is absent (value null), in which case the remove has nothing
        // to delete.
        if (value == null || "".equals(value)) {
            delete(context, key);
        } else {
            put(context, key, value);
        }
    }
}
