/*
 * Fixes the result type as a JSON object and the generic class as UploadResponse; both methods are
 * final, so no subclass can change them.
 */
package com.galmevo.base.helper.upload;

import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.wukit.tools.https.ICallBack;

/**
 * 上传至服务器的回调实体类
 */
public abstract class UploadCallBack extends CallBack<UploadResponse> {

    @Override
    public final ICallBack.ResultType getResultType() {
        return ICallBack.ResultType.JSON_OBJECT;
    }

    @Override
    public final Class<UploadResponse> getGenericClass() {
        return UploadResponse.class;
    }

}
