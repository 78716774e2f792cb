/*
 * Base for JSON response beans: fastjson maps the result, err_code and err_desc keys onto public
 * fields, and isSuccessful treats only a result of 1 as success.
 */
package com.galmevo.aprivate.net;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public abstract class BaseResp implements Serializable {
    private static final String KEY_RESULT = "result";
    private static final String KEY_ERR_CODE = "err_code";
    private static final String KEY_ERR_DESC = "err_desc";

    private static final int RESULT_SUCC = 1;

    @JSONField(name = KEY_RESULT)
    public int result;

    @JSONField(name = KEY_ERR_CODE)
    public int errCode;

    @JSONField(name = KEY_ERR_DESC)
    public String errDesc;

    /**
     * Any other result, including the default 0 left when the key is absent, counts as failure.
     */
    public boolean isSuccessful(){
        return result == RESULT_SUCC;
    }
}
