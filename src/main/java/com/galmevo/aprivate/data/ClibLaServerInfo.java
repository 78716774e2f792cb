/*
 * Holds an access server's name and its IP as an int; memberSequence gives the field order and
 * toString prints both raw values.
 */
package com.galmevo.aprivate.data;

/**
 * 私有云接入服务器信息: 域名和IP
 */
public class ClibLaServerInfo {
    public String mServerName;
    public int mServerIp;

    public static String[] memberSequence() {
        return new String[]{"mServerName", "mServerIp"};
    }

    @Override
    public String toString() {
        return "ClibLaServerInfo{mServerName=" + mServerName + ", mServerIp=" + mServerIp + "}";
    }
}
