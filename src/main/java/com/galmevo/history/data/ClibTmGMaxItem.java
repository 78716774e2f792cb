package com.galmevo.history.data;

/**
 * Newest index of one item type (first version of the typed history).
 */
@Deprecated
public class ClibTmGMaxItem implements Cloneable {
    public int mType;
    public int mMaxIndex;

    public static String[] memberSequence() {
        return new String[]{"mType", "mMaxIndex"};
    }

    @Override
    protected ClibTmGMaxItem clone() throws CloneNotSupportedException {
        return (ClibTmGMaxItem) super.clone();
    }
}
