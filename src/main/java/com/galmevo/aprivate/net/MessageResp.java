/*
 * Response bean adding an integer status field, read from the status key, to the base result
 * fields.
 */
package com.galmevo.aprivate.net;

import com.alibaba.fastjson.annotation.JSONField;

public class MessageResp extends BaseResp {
    private static final String KEY_STATUS = "status";

    @JSONField(name = KEY_STATUS)
    public int status;
}
