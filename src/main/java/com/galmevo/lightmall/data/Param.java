/*
 * Request parameters and endpoint addresses for the mall server. One instance holds a session uuid
 * fixed at construction and the token set after authentication. The auth, list and image builders
 * all carry that uuid, and the list and image builders also carry the token, or "" before one is
 * set. Endpoint getters swap in the server from a system property when one is present.
 */
package com.galmevo.lightmall.data;

import android.support.annotation.NonNull;

import java.util.TreeMap;

import okhttp3.FormBody;

public final class Param {
    public static final String URL_LIST_FORMAL = "https://shop.lampmall.example/managecgi/app/product_list";
    public static final String URL_AUTH_FORMAL = "https://shop.lampmall.example/managecgi/app/auth";

    public static final String URL_IMG_FORMAL = "https://shop.lampmall.example/managecgi/app/binary_stream_read_image";
    public static final String TAG = "lamp_product";
    /** 商城服务器的设置 */
    public static final String KEY_SERVER = "galmevo.cloud.server";

    public static final String KEY_REQUEST_TYPE = "com_galmevo_lampshow";
    public static final String KEY_REQUEST_TYPE_VALUE = "token_request";
    public static final String KEY_REQUEST_UUID = "uuid";
    public static final String KEY_REQUEST_PLATFORM = "platform";
    public static final String KEY_REQUEST_PLATFORM_VALUE = "Android";
    public static final String KEY_REQUEST_AUTH = "auth_token";
    public static final String KEY_REQUEST_PRODUCT = "product";
    public static final String KEY_REQUEST_PRODUCT_VALUE = "lamp";

    public static final String KEY_REQUEST_IMG_URL = "url";

    public static final String KEY_RESPONSE_TOKEN = "token";
    public static final String KEY_RESPONSE_RESULT = "result";
    public static final String KEY_RESPONSE_SUCCESS = "success";
    public static final String KEY_RESPONSE_PRODUCT_LIST = "product_list";

    private final String mUuid;

    private String mToken;

    Param() {
        // The uuid is a fixed prefix plus the current time in milliseconds, so each new Param gets
        // a new one.
        this.mUuid = "oeurhctq" + System.currentTimeMillis();
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public String getToken() {
        return isValid() ? mToken : "";
    }

    boolean isValid() {
        return mToken != null && mToken.length() > 0;
    }

    public TreeMap<String, String> buildAuthParam() {
        // TreeMap keeps entries ordered by key name, so requests list their fields alphabetically.
        TreeMap<String, String> param = new TreeMap<>();
        param.put(KEY_REQUEST_TYPE, KEY_REQUEST_TYPE_VALUE);
        param.put(KEY_REQUEST_UUID, mUuid);
        param.put(KEY_REQUEST_PLATFORM, KEY_REQUEST_PLATFORM_VALUE);
        return param;
    }

    public TreeMap<String, String> buildListParam() {
        TreeMap<String, String> param = new TreeMap<>();
        param.put(KEY_REQUEST_UUID, mUuid);
        param.put(KEY_REQUEST_AUTH, getToken());
        param.put(KEY_REQUEST_PRODUCT, KEY_REQUEST_PRODUCT_VALUE);
        return param;
    }

    public FormBody buildImgParam(@NonNull String url) {
        FormBody.Builder builder = new FormBody.Builder();
        // Fields are added in the order uuid, token, image url; getImgUrlFromBody relies on the
        // url being the third of exactly three.
        builder.add(KEY_REQUEST_UUID, mUuid)
                .add(KEY_REQUEST_AUTH, getToken())
                .add(KEY_REQUEST_IMG_URL, url);
        return builder.build();
    }

    public static String getImgUrlFromBody(@NonNull FormBody body) {
        if (body.size() == 3) {
            // Returns the form-encoded value as added to the body, not a decoded one; any body
            // without exactly three fields yields "".
            return body.encodedValue(2);
        }
        return "";
    }

    public static String getAuthUrl() {
        return serverUrl(URL_AUTH_FORMAL);
    }

    public static String getImgUrl() {
        return serverUrl(URL_IMG_FORMAL);
    }

    public static String getListUrl() {
        return serverUrl(URL_LIST_FORMAL);
    }

    /**
     * 设置了服务器(系统属性{@link #KEY_SERVER}, 如"http://127.0.0.1:8080")时, 地址的协议、主机和端口
     * 换为该服务器, 路径不变
     */
    private static String serverUrl(String url) {
        String server = System.getProperty(KEY_SERVER);
        if (server == null || server.isEmpty()) {
            return url;
        }
        // Finds the first slash after the scheme's "://", so everything from there on, path and
        // any query, is kept. A server value ending in slashes has them stripped before joining,
        // so no double slash appears.
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return server.replaceAll("/+$", "") + url.substring(pathStart);
    }
}
