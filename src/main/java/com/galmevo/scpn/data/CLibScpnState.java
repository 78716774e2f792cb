/*
 * Holds a scene panel's key array and key count as copied from the native side. memberSequence
 * gives the copy order of the fields, and clone copies the key array element by element.
 */
package com.galmevo.scpn.data;

import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;

public class CLibScpnState implements Cloneable {
    /**
     * The key count constants span 0 to 10. ScpnCpSlave still treats only counts from 2 to 9 as
     * valid data.
     */
    public final static byte KEY_COUNT_MIN = 0;
    public final static byte KEY_COUNT_MAX = 10;
    public final static byte KEY_COUNT_ONE = 1;
    public final static byte KEY_COUNT_TWO = 2;
    public final static byte KEY_COUNT_THREE = 3;
    public final static byte KEY_COUNT_FOUR = 4;
    public final static byte KEY_COUNT_FIVE = 5;
    public final static byte KEY_COUNT_SIX = 6;
    public final static byte KEY_COUNT_SEVEN = 7;
    public final static byte KEY_COUNT_EIGHT = 8;
    public final static byte KEY_COUNT_NINE = 9;

    /* 场景面板的按键数组 */
    public CLibScpnKey[] mKeys;
    /* 场景面板的按键个数 */
    public int mKeyCount;

    /**
     * The names must equal the public field names, and the list order is the order used for
     * copying.
     */
    public static String[] memberSequence() {
        ArrayList<String> fieldNames = new ArrayList<>();
        fieldNames.add("mKeys");
        fieldNames.add("mKeyCount");
        return fieldNames.toArray(new String[0]);
    }

    @Override
    public CLibScpnState clone() throws CloneNotSupportedException {
        CLibScpnState cpy = null;
        try {
            cpy = (CLibScpnState) super.clone();
            if (mKeys != null) {
                cpy.mKeys = mKeys.clone();
                // Each key is cloned as well, so changing a copied key does not change the
                // original.
                for (int index = 0; index < mKeys.length; index++) {
                    cpy.mKeys[index] = mKeys[index].clone();
                }
            }
        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone CLibScpnState fail, e = " + e.getMessage());
            e.printStackTrace();
        }
        // On clone failure the error is logged and null is returned instead of rethrowing.
        return cpy;
    }
}
