/*
 * Reads and writes the signed-in user in one private preferences file. Each getInstance call
 * builds a new wrapper over the same file, so every caller sees the same saved user.
 */
package com.valvirix.sactin.Common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user, as the sign-in screen saves it in the app's SharedPreferences.
 */
public class SharedPrefManager {
    private static final String PREFS = "sactin_prefs";
    private final SharedPreferences prefs;

    private SharedPrefManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static SharedPrefManager getInstance(Context context) {
        return new SharedPrefManager(context);
    }

    public void saveUser(User user) {
        // apply saves in the background, and a getUser call right after it already sees the new
        // values.
        prefs.edit().putInt("id", user.id).putInt("role", user.role)
                .putString("name", user.name).putString("token", user.token).apply();
    }

    public User getUser() {
        User user = new User();
        // Before any saveUser, id and role read as -1 and name and token as null.
        user.id = prefs.getInt("id", -1);
        user.role = prefs.getInt("role", -1);
        user.name = prefs.getString("name", null);
        user.token = prefs.getString("token", null);
        return user;
    }

    public static class User {
        public int id;
        public int role;
        public String name;
        public String token;
    }
}
