/*
 * Starts single-file uploads and plain GET requests through CommHttpsHelper, using one lazily
 * created shared instance. Each entry point checks its input first. It returns false before
 * CommHttpsHelper is called when the URL is empty or the file is missing. Otherwise it returns
 * whatever CommHttpsHelper reports for starting the request, and results arrive through the
 * UploadCallBack. The UrlBuilder overloads pass the builder to UiShareData.sPrivProvider to get
 * the absolute URL, so that provider must be set before they are called.
 */
package com.galmevo.base.helper.upload;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galmevo.base.api.UiShareData;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.https.CommHttpsHelper;

import java.io.File;

/**
 * 公共文件上传帮助类, 向服务器上传文件，其中暂时只支持单个文件上传情景。
 * <p>其中域名、接口等相关配置均由业务提供数据支持</p>
 *
 */
public final class CommUploadHelper {
    /**
     * volatile makes the fully built instance visible to other threads, which the double-checked
     * locking in getHelper depends on.
     */
    private static volatile CommUploadHelper sHelper;

    private CommUploadHelper() {
    }

    public static CommUploadHelper getHelper() {
        // The outer check skips locking once the instance exists; the inner check stops a thread
        // that waited on the lock from creating a second instance.
        if (sHelper == null) {
            synchronized (CommUploadHelper.class) {
                if (sHelper == null) {
                    sHelper = new CommUploadHelper();
                }
            }
        }
        return sHelper;
    }

    /**
     * 上传文件
     * @param absoluteUrl 文件上传的绝对地址
     * @param file 文件对象
     * @param callBack 上传回调
     * @return true, 成功发起, 通过回调进行响应.
     */
    public boolean upload(String absoluteUrl, File file, UploadCallBack callBack) {
        // A null or empty URL, a null file or a path that does not exist ends the call with false,
        // and this call never invokes the callback.
        if (TextUtils.isEmpty(absoluteUrl)
                || file == null
                || !file.exists()) {
            return false;
        }

        return CommHttpsHelper.getInstance().post(absoluteUrl, file, callBack);
    }

    /**
     * 上传文件
     * @param urlBuilder 请求地址构造器
     * @param callBack 上传回调
     * @return true, 成功发起, 通过回调进行响应.
     */
    public boolean upload(UrlBuilder urlBuilder, UploadCallBack callBack) {
        // Only the builder and its file are checked here; fileName, filePaths and action are left
        // to the provider.
        if (urlBuilder == null
                || urlBuilder.uploadFile == null
                || !urlBuilder.uploadFile.exists()) {
            return false;
        }

        // A null or empty URL from the provider also ends the call with false.
        String absoluteUrl = UiShareData.sPrivProvider.getUploadFileUrl(urlBuilder);
        if (TextUtils.isEmpty(absoluteUrl)) {
            return false;
        }

        Log.Tools.d("upload file, absolute url : %s, file : %s.", absoluteUrl, urlBuilder.uploadFile.getAbsolutePath());
        return CommHttpsHelper.getInstance().post(absoluteUrl, urlBuilder.uploadFile, callBack);
    }

    /**
     * 请求服务器地址, 这里通常是回调结果为文件的绝对路径.
     * @param absoluteUrl 文件上传的绝对地址
     * @param callBack 上传回调
     * @return true, 成功发起, 通过回调进行响应.
     */
    public boolean request(String absoluteUrl, UploadCallBack callBack) {
        if (TextUtils.isEmpty(absoluteUrl)) {
            return false;
        }

        return CommHttpsHelper.getInstance().get(absoluteUrl, callBack);
    }

    /**
     * 请求服务器地址, 这里通常是回调结果为文件的绝对路径.
     * @param urlBuilder 请求地址构造器
     * @param callBack 上传回调
     * @return true, 成功发起, 通过回调进行响应.
     */
    public boolean request(UrlBuilder urlBuilder, UploadCallBack callBack) {
        // Unlike the upload overload, this one needs a non-empty fileName and ignores uploadFile,
        // because the GET is sent without a file.
        if (urlBuilder == null
                || TextUtils.isEmpty(urlBuilder.fileName)) {
            return false;
        }

        String absoluteUrl = UiShareData.sPrivProvider.getUploadFileUrl(urlBuilder);
        if (TextUtils.isEmpty(absoluteUrl)) {
            return false;
        }

        return CommHttpsHelper.getInstance().get(absoluteUrl, callBack);
    }


    /**
     * 上传文件, 请求服务器地址的统一地址构造器
     */
    public static class UrlBuilder {
        /** 动作: 获取 */
        public static final String ACTION_GET = "get";
        /** 动作: 上传 */
        public static final String ACTION_POST = "post";

        /** 要请求或要上传的文件名 */
        private String fileName;
        /** 要上传到的文件路径 */
        private String[] filePaths;
        /** 动作 */
        private String action;
        /** 要上传的文件*/
        private File uploadFile;


        public UrlBuilder(String action) {
            this.action = action;
        }

        public UrlBuilder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public UrlBuilder uploadFile(@NonNull File file) {
            this.uploadFile = file;
            return this;
        }

        /**
         * Null or no arguments store an empty array instead of null; otherwise the given array
         * reference itself is kept.
         */
        public UrlBuilder filePath(String... paths) {
            if (paths == null || paths.length == 0) {
                this.filePaths = new String[0];
            } else {
                this.filePaths = paths;
            }
            return this;
        }

        public String getFileName() {
            return fileName;
        }

        public String[] getFilePaths() {
            return filePaths;
        }

        public String getAction() {
            return action;
        }

        public File getUploadFile() {
            return uploadFile;
        }

   }

}
