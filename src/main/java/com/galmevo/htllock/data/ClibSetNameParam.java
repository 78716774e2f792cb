/*
 * Rename parameter that adds a user name to the shared operation code and index.
 */
package com.galmevo.htllock.data;

public class ClibSetNameParam extends ClibBaseParam {
    /** 用户名 */
    public String mUserName;

    public static String[] memberSequence() {
        // Inherited fields first, then mUserName.
        return new String[] {"mParamOp", "mIndex", "mUserName"};
    }

    public ClibSetNameParam() {

    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }








    /**
     * Shallow copy that shares the same String instance.
     */
    @Override
    protected ClibSetNameParam clone() throws CloneNotSupportedException {
        return (ClibSetNameParam) super.clone();
    }
}
