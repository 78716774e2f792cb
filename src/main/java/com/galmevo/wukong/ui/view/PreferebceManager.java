/*
 * Keeps the floating point's x, y and screen side in an app-private SharedPreferences file, so
 * they outlive the process. Each setter writes its one key on its own, and isDisplayRight reads
 * the side back.
 */
package com.galmevo.wukong.ui.view;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers where the floating point was left: its position and the screen side it sits on.
 */
public class PreferebceManager {
    private static final String PREF_NAME = "wukg_float_point";
    private static final String KEY_X = "float_x";
    private static final String KEY_Y = "float_y";
    private static final String KEY_RIGHT = "display_right";

    private SharedPreferences mPreferences;

    public PreferebceManager(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setFloatX(float x) {
        // apply() saves to disk in the background, but the new value can be read from this object
        // at once.
        mPreferences.edit().putFloat(KEY_X, x).apply();
    }

    public void setFloatY(float y) {
        mPreferences.edit().putFloat(KEY_Y, y).apply();
    }

    public void setDisplayRight(boolean right) {
        mPreferences.edit().putBoolean(KEY_RIGHT, right).apply();
    }

    public boolean isDisplayRight() {
        // Returns false until setDisplayRight has stored a value.
        return mPreferences.getBoolean(KEY_RIGHT, false);
    }
}
