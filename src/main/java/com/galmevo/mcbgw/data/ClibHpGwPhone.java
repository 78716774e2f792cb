package com.galmevo.mcbgw.data;

/**
 * A phone number the S9 gateway calls on alarm.
 */
public class ClibHpGwPhone implements Cloneable {
    public String mPhone;

    public static String[] memberSequence() {
        return new String[]{"mPhone"};
    }

    @Override
    public ClibHpGwPhone clone() throws CloneNotSupportedException {
        return (ClibHpGwPhone) super.clone();
    }
}
