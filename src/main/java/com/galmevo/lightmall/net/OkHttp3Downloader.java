/*
 * Adapts OkHttp to Picasso's Downloader. Each load runs the given request synchronously on the
 * injected client and returns its response. shutdown leaves the client open.
 */
package com.galmevo.lightmall.net;

import com.squareup.picasso.Downloader;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Picasso的下载器, 通过OkHttp3下载图片; Picasso已将网络策略写入请求的缓存控制
 */
public class OkHttp3Downloader implements Downloader {
    private final OkHttpClient mClient;

    public OkHttp3Downloader(OkHttpClient client) {
        mClient = client;
    }

    @Override
    public Response load(Request request) throws IOException {
        return mClient.newCall(request).execute();
    }

    @Override
    public void shutdown() {
        // 客户端由WebLampManager持有并在重新初始化后继续使用, 这里不关闭
    }
}
