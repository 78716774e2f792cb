/*
 * Response bean adding a token string and an integer timestamp, read from the token and timestamp
 * keys, to the base result fields.
 */
package com.galmevo.aprivate.net;

import com.alibaba.fastjson.annotation.JSONField;

public class TokenResp extends BaseResp {
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TIMESTAMP = "timestamp";

    @JSONField(name = KEY_TOKEN)
    public String token;

    @JSONField(name = KEY_TIMESTAMP)
    public int timestamp;

}
