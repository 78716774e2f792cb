/*
 * of() returns the input unchanged in three cases: no server property, an empty URL, or no "://"
 * in the URL. Otherwise it joins the server, minus any trailing slash, to the URL's path part.
 */
package com.galmevo.aprivate.utils;

import android.text.TextUtils;

/**
 * 云服务的地址: 默认为代码中的地址; 设置了服务器(系统属性{@link #KEY_SERVER}, 如"http://127.0.0.1:8080")
 * 时, 地址的协议、主机和端口换为该服务器, 路径和参数不变
 */
public final class CloudUrl {
    public static final String KEY_SERVER = "galmevo.cloud.server";

    private CloudUrl() {
    }

    public static String of(String url) {
        String server = System.getProperty(KEY_SERVER);
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(url)) {
            return url;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        // The search starts after "://" so the scheme's slashes are not taken as the path start.
        int pathStart = url.indexOf('/', hostStart + 3);
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return pathStart < 0 ? server : server + url.substring(pathStart);
    }
}
