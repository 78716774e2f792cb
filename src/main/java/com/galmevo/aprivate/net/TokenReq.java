/*
 * Request body carrying a user name and a password, plus a timestamp and a device UUID captured
 * when the object is built, all signed with MD5. The constructor fills the fields in order and
 * computes the signature last, so it covers the captured values. fastjson serializes the getters
 * under the username, password, timestamp, uuid and sign keys.
 */
package com.galmevo.aprivate.net;

import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;

public class TokenReq implements Serializable {
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_SIGN = "sign";


    private String userName;
    private String password;
    private int timestamp;
    private String uuid;
    private String sign;


    public TokenReq(String userName, String password) {
        this.userName = userName;
        this.password = password;
        this.timestamp = SysUtils.Time.getTime();
        this.uuid = new String(SysUtils.Phone.getPhoneUUID());
        // This must come after timestamp and uuid are assigned; called earlier, it would sign 0
        // and null in their place.
        this.sign = createSign();
    }

    private String createSign() {
        // The order of the four key=value pairs defines the signed string, so reordering them
        // changes the digest.
        String sign = "username=" + userName + "&password=" + password + "&timestamp=" + timestamp + "&uuid=" + uuid;
        return SysUtils.Crypt.encodeByMd5(sign);
    }


    @JSONField(name = KEY_USERNAME)
    public String getUserName() {
        return userName;
    }

    @JSONField(name = KEY_PASSWORD)
    public String getPassword() {
        return password;
    }

    @JSONField(name = KEY_TIMESTAMP)
    public int getTimestamp() {
        return timestamp;
    }

    @JSONField(name = KEY_UUID)
    public String getUuid() {
        return uuid;
    }

    @JSONField(name = KEY_SIGN)
    public String getSign() {
        return sign;
    }

    @Override
    public String toString() {
        return "TokenReq{" +
                "userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", timestamp=" + timestamp +
                ", uuid='" + uuid + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }

}
