package com.galmevo.history.data;

/**
 * One entry of the data returned by the first version of the typed history (no caller reads its
 * content).
 */
@Deprecated
public class ClibTmGDataItem implements Cloneable {

    public static String[] memberSequence() {
        return new String[0];
    }

    @Override
    protected ClibTmGDataItem clone() throws CloneNotSupportedException {
        return (ClibTmGDataItem) super.clone();
    }
}
