/*
 * Request body carrying a token and a phone number plus an MD5 signature over both; the
 * constructor computes the signature once, and fastjson serializes the three getters under the
 * token, phone and sign keys.
 */
package com.galmevo.aprivate.net;

import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;

public class MessageReq implements Serializable {
    private static final String KEY_TOKEN = "token";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_SIGN = "sign";


    private String token;
    private String phone;
    private String sign;


    public MessageReq(String token, String phone) {
        this.token = token;
        this.phone = phone;
        // Signed last, after both fields are set; with no setters, the signature stays in step
        // with them.
        this.sign = createSign();
    }

    /**
     * Builds token=<token>&phone=<phone> in that fixed order and hashes it with MD5; a null field
     * appears as the text null in the signed string.
     */
    private String createSign() {
        String sign = "token=" + token + "&phone=" + phone;
        return SysUtils.Crypt.encodeByMd5(sign);
    }


    @JSONField(name = KEY_TOKEN)
    public String getToken() {
        return token;
    }

    @JSONField(name = KEY_PHONE)
    public String getPhone() {
        return phone;
    }

    @JSONField(name = KEY_SIGN)
    public String getSign() {
        return sign;
    }

    @Override
    public String toString() {
        return "MessageReq{" +
                "token='" + token + '\'' +
                ", phone='" + phone + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }

}
