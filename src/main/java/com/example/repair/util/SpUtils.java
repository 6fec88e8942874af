/*
 * All keys live in one private preferences file named "repair", so every screen reads the same uid
 * and location values.
 */
package com.example.repair.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("repair", Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background.
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * An unsaved key reads as "".
     */
    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }
}
