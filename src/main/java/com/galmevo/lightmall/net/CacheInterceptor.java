/*
 * Serves lamp image GETs through a disk cache. A URL that WebLampManager can unpack to an image
 * path becomes a POST carrying image parameters, and the cache key is taken from that parameter
 * body. The request's cache control picks the path: a stored entry is answered locally unless
 * no-cache is set. With only-if-cached and no entry, the reply is an empty 504. Otherwise the
 * network body is read, stored unless no-store is set, and wrapped again.
 */
package com.galmevo.lightmall.net;

import com.galmevo.lightmall.data.Param;
import com.galmevo.lightmall.data.WebLampManager;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 灯具图片请求的拦截器: 图片地址(图片服务器上的路径)转为带授权参数的读图请求, 结果按路径保存到
 * LampImageCache, 再次请求时直接从缓存返回; 其它请求不处理
 */
public class CacheInterceptor implements Interceptor {
    /** 从缓存返回的响应带此头 */
    private static final String HEADER_FROM_CACHE = "X-Lamp-Image-Cache";
    private static final MediaType TYPE_IMAGE = MediaType.parse("image/*");

    private final LampImageCache mCache;

    public CacheInterceptor(LampImageCache cache) {
        mCache = cache;
    }

    /**
     * 响应是否来自本地缓存
     */
    public static boolean isFromCache(Response response) {
        return response.header(HEADER_FROM_CACHE) != null;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        String path = WebLampManager.unPackageUrl(url);
        // 不是图片服务器的地址
        if (path.equals(url) || !"GET".equals(request.method())) {
            return chain.proceed(request);
        }

        // The cache key is derived from this body, not from the request URL.
        FormBody body = WebLampManager.getInstance().getParam().buildImgParam(path);
        String key = Param.getImgUrlFromBody(body);
        CacheControl cacheControl = request.cacheControl();
        if (!cacheControl.noCache()) {
            byte[] cached = mCache.get(key);
            if (cached != null) {
                return new Response.Builder()
                        .request(request)
                        .protocol(Protocol.HTTP_1_1)
                        .code(200)
                        .message("OK")
                        .header(HEADER_FROM_CACHE, "1")
                        .body(ResponseBody.create(TYPE_IMAGE, cached))
                        .build();
            }
        }
        // Reached on a cache miss or with no-cache. A request that allows only cached data gets an
        // empty 504 instead of a network call.
        if (cacheControl.onlyIfCached()) {
            return new Response.Builder()
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .code(504)
                    .message("Unsatisfiable Request (only-if-cached)")
                    .body(ResponseBody.create(TYPE_IMAGE, new byte[0]))
                    .build();
        }

        // The original GET becomes a POST of the parameter body to the image endpoint. newBuilder
        // keeps the original request's other headers.
        Request imgRequest = request.newBuilder().url(Param.getImgUrl()).post(body).build();
        Response response = chain.proceed(imgRequest);
        if (!response.isSuccessful() || response.body() == null) {
            return response;
        }
        MediaType type = response.body().contentType();
        // A response body can be read only once. The bytes are read into memory here, and the
        // caller gets a new body built from the same bytes.
        byte[] data = response.body().bytes();
        if (!cacheControl.noStore()) {
            mCache.put(key, data);
        }
        return response.newBuilder()
                .body(ResponseBody.create(type != null ? type : TYPE_IMAGE, data))
                .build();
    }
}
