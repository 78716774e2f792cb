package com.galmevo.base.helper.upload;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;

/**
 * 上传文件请求返回值实体类：
 * 以下是成功的返回格式：
 <pre class="prettyprint">
 {
 "result": “true”,
 "url": “10049_1469004026.jpg”,
 "file_stamptime": “1469004026”
 }
 </pre>
 * 以下是失败的返回格式：
 <pre class="prettyprint">
 {
 "result": “false”,
 "error":”error desc”
 }
 </pre>
 */
public class UploadResponse implements Serializable {
    private static final String ERROR_DESC_SUCCESS = "success";
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 100000000000L;

    /** 响应结果: true/false */
    @JSONField(name = "result")
    public String result = null;
    /** 当结果为false时响应的错误描述 */
    @JSONField(name = "error")
    public String errorDesc = null;
    /** 当结果为true时响应的文件链接 */
    @JSONField(name = "url")
    public String url = null;
    /** 上传文件的时间戳 */
    @JSONField(name = "file_stamptime")
    public long timeStamp = 0;

    /**
     * 上传是否成功.
     * <pre>
     * 1、通过 {@link #result} 字段来判断，若为true则可以认为成功；
     * 2、有一定几率可能直接返回url地址了；
     * 3、有一定几率直接返回的错误码为“success”
     * 4、{@link #timeStamp} 字段不正确时也认为失败
     * </pre>
     */
    @JSONField(serialize = false)
    public boolean isSuccessful() {
        // do/while(false) works as a breakable block. Any of the three success signs jumps to the
        // timestamp check, and none of them returns false. A timeStamp of 0 or less fails even
        // when result is "true".
        do {
            // 通过标志位来判断
            if (Boolean.valueOf(result)) {
                break;
            }
            // 成功时也可能会直接返回url地址
            if (!TextUtils.isEmpty(url)) {
                break;
            }
            // 直接返回“success”表示成功了
            if (ERROR_DESC_SUCCESS.equals(errorDesc)) {
                break;
            }

            return false;
        } while (false);

        // 当时间戳无效时，也认为结果有问题
        return timeStamp > 0;
    }

    /**
     * 获取响应的url加上相应的时间戳以方便后续使用(如ImageLoader)
     */
    public String getResponseUrl() {
        // For example, url "10049_1469004026.jpg" with timeStamp 1469004026 gives
        // "10049_1469004026.jpg?t=1469004026".
        return url + "?t=" + timeStamp;
    }

    /**
     * 从响应的url中截取出对应的文件名.
     * 即取最后一个‘/’后面的值为文件名，如“10049_1469004026.jpg”。
     */
    public String getFileName() {
        if (!SysUtils.Text.isEmpty(url)) {
            // index is always below length, so a trailing '/' yields "". A url with no '/'
            // yields the whole url, as in "10049_1469004026.jpg". For "a/b/x.jpg" the result is "x.jpg".
            int index = url.lastIndexOf("/");
            if (index < url.length()) {
                return url.substring(index+1);
            }
        }
        return "";
    }

    @Override
    public String toString() {
        return "UploadResponse{" +
                "result='" + result + '\'' +
                ", errorDesc='" + errorDesc + '\'' +
                ", url='" + url + '\'' +
                ", timeStamp=" + timeStamp +
                '}';
    }
}
