/*
 * Holds one dictionary entry as raw key and value bytes. clone is shallow, so the copy shares both
 * arrays.
 */
package com.galmevo.community.data;

public class ClibCmntyDictItem implements Cloneable {
    public byte[] mKey;
    public byte[] mValue;

    public static String[] memberSequence() {
        return new String[] { "mKey", "mValue" };
    }

    @Override
    public ClibCmntyDictItem clone() throws CloneNotSupportedException {
        ClibCmntyDictItem ret = (ClibCmntyDictItem) super.clone();
        return ret;
    }

    public boolean isDataValid() {
        return mKey != null && mValue != null;
    }

    public String getKey() {
        // Decodes with the platform default charset. A null array yields an empty string.
        return mKey == null ? "" : new String(mKey);
    }

    public String getValue() {
        return mValue == null ? "" : new String(mValue);
    }
}
