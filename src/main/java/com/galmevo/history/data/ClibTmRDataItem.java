package com.galmevo.history.data;

/**
 * One entry of a data request of the first version of the typed history (no caller sets its
 * content).
 */
@Deprecated
public class ClibTmRDataItem {

    public static String[] memberSequence() {
        return new String[0];
    }
}
