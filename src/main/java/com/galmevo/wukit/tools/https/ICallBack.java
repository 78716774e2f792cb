package com.galmevo.wukit.tools.https;

/**
 * 网络请求的回调, 均在主线程回调
 */
public interface ICallBack<T> {

    /** 请求结果的解析方式 */
    enum ResultType {
        /** 原样返回响应文本 */
        TEXT_STR,
        /** 将响应文本按JSON解析为{@link #getGenericClass()}的对象 */
        JSON_OBJECT
    }

    /** 请求开始 */
    void onStart();

    /** 请求成功; 下载时为保存文件的绝对路径 */
    void onSuccess(T t);

    /** 上传或下载进度 */
    void progress(String fileName, long current, long total);

    /** 请求失败 */
    void onError(Throwable e);

    /** 请求结束, 成功或失败后都会回调 */
    void onFinish();

    /** 结果的解析方式, null按文本处理 */
    ResultType getResultType();

    /** 结果的类型, 按JSON解析时使用 */
    Class<T> getGenericClass();
}
