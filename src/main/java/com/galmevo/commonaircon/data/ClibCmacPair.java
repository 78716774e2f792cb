package com.galmevo.commonaircon.data;

/**
 * State of a cloud code match; mError tells why it failed (1-10).
 */
public class ClibCmacPair implements Cloneable {
    public int mError;

    public static String[] memberSequence() {
        return new String[]{"mError"};
    }

    @Override
    public ClibCmacPair clone() {
        try {
            return (ClibCmacPair) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
