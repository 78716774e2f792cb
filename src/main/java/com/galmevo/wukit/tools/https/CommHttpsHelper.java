/*
 * A singleton around one shared OkHttpClient that sends GET, form POST, file upload and download
 * requests asynchronously. Each public call wraps the caller's ICallBack in a MainCallBack and
 * builds the request with HttpReqBuilder. It then enqueues the request, so results arrive on
 * OkHttp threads and are forwarded to the main thread. Callbacks fire in the order onStart, then
 * zero or more progress calls, then onSuccess or onError, then onFinish. Text responses are
 * returned raw or parsed as JSON; downloads are streamed to a file that is deleted if saving
 * fails.
 */
package com.galmevo.wukit.tools.https;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 通用http/https请求工具(okhttp), 请求异步执行, 结果通过{@link ICallBack}在主线程回调
 */
public final class CommHttpsHelper {

    /**
     * Applied separately to connect, read and write, so one request can take longer than 30
     * seconds in total.
     */
    private static final int DEF_TIMEOUT_SECONDS = 30;
    /**
     * A 10240-byte buffer is used for each read while saving a download.
     */
    private static final int DEF_READ_SIZE = 1024 * 10;

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly built instance.
     */
    private static volatile CommHttpsHelper sInstance;

    private final OkHttpClient mClient;
    /**
     * Bound to the main looper, so it can be created on whichever thread first calls getInstance.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private CommHttpsHelper() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(DEF_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(DEF_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(DEF_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    public static CommHttpsHelper getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer check from each creating one.
        if (sInstance == null) {
            synchronized (CommHttpsHelper.class) {
                if (sInstance == null) {
                    sInstance = new CommHttpsHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * GET请求
     * @return true, 成功发起, 结果通过回调响应
     */
    public <T> boolean get(String url, ICallBack<T> callBack) {
        return get(url, null, callBack);
    }

    /** 带URL参数的GET请求 */
    public <T> boolean get(String url, Map<String, String> urlParams, ICallBack<T> callBack) {
        // The wrapper is created first because it is passed to the builder as well as used for the
        // callbacks.
        MainCallBack<T> cb = new MainCallBack<>(callBack);
        HttpReqBuilder<T> builder = HttpReqBuilder.builder(HttpReqBuilder.GET, url, cb);
        // A null map just means no query parameters are added.
        if (urlParams != null) {
            builder.addUrlParams(urlParams);
        }
        return request(builder, cb);
    }

    /** 表单POST请求 */
    public <T> boolean post(String url, Map<String, String> params, ICallBack<T> callBack) {
        MainCallBack<T> cb = new MainCallBack<>(callBack);
        HttpReqBuilder<T> builder = HttpReqBuilder.builder(HttpReqBuilder.POST, url, cb);
        if (params != null) {
            builder.putParams(params);
        }
        return request(builder, cb);
    }

    /** 上传文件(multipart, 表单名file) */
    public <T> boolean post(String url, File file, ICallBack<T> callBack) {
        MainCallBack<T> cb = new MainCallBack<>(callBack);
        HttpReqBuilder<T> builder = HttpReqBuilder.builder(HttpReqBuilder.POST, url, cb);
        // A null file still sends the POST, just without a file part.
        if (file != null) {
            builder.putFile(file);
        }
        return request(builder, cb);
    }

    /**
     * 下载文件到存储根目录下的相对路径, 成功时回调文件的绝对路径
     */
    public boolean download(String url, @NonNull StoreDir storeDir, String relPath, ICallBack<String> callBack) {
        // relPath is resolved under the storage root; for example, "img/a.png" becomes
        // <root>/img/a.png.
        File root = FileHelper.getRootDir(ShareData.sAppContext, storeDir);
        return download(url, new File(root, relPath).getAbsolutePath(), callBack);
    }

    /**
     * 下载文件到绝对路径, 成功时回调文件的绝对路径
     */
    public boolean download(String url, final String absPath, ICallBack<String> callBack) {
        final MainCallBack<String> cb = new MainCallBack<>(callBack);
        final Request request;
        try {
            // If build throws (for example, on a malformed url), the method returns false before
            // onStart, so no callback ever fires for this call.
            request = HttpReqBuilder.builder(HttpReqBuilder.GET, url, cb).build();
        } catch (Exception e) {
            Log.Http.e("download url invalid : %s", url);
            return false;
        }
        // onStart is dispatched before enqueueing, so it is always queued ahead of the result
        // callbacks.
        cb.onStart();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp also reports calls cancelled by cancelAllRequest here, so cancellation
                // reaches the caller as onError followed by onFinish.
                cb.onError(e);
                cb.onFinish();
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(absPath);
                try {
                    saveToFile(response, file, cb);
                    // Reached only if saveToFile returned without throwing, meaning the whole body
                    // was written to the file.
                    cb.onSuccess(file.getAbsolutePath());
                } catch (Exception e) {
                    // A partial file must not look like a finished download.
                    FileHelper.deleteFile(file);
                    cb.onError(e);
                } finally {
                    // Closing in finally releases the connection on both paths, and onFinish
                    // always comes last.
                    response.close();
                    cb.onFinish();
                }
            }
        });
        return true;
    }

    /** 取消所有正在进行和等待的请求 */
    public void cancelAllRequest() {
        // This affects every call on the shared client, including downloads started by other
        // callers.
        mClient.dispatcher().cancelAll();
    }

    private <T> boolean request(HttpReqBuilder<T> builder, final MainCallBack<T> cb) {
        final Request request;
        try {
            // As in download, a build failure returns false and no callback is made.
            request = builder.build();
        } catch (Exception e) {
            Log.Http.e("request url invalid : %s", builder.tag());
            return false;
        }
        cb.onStart();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onError(e);
                cb.onFinish();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    // A non-2xx status or a missing body is turned into an IOException that
                    // carries the status code, so it goes through the same onError path as network
                    // errors.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("http response code " + response.code());
                    }
                    // body.string() reads the whole response into memory on the OkHttp thread; a
                    // JSON parse failure is caught below and becomes onError.
                    cb.onSuccess(parseResult(body.string(), cb));
                } catch (Exception e) {
                    cb.onError(e);
                } finally {
                    response.close();
                    cb.onFinish();
                }
            }
        });
        return true;
    }

    @SuppressWarnings("unchecked")
    private <T> T parseResult(String text, ICallBack<T> cb) {
        // A null or TEXT_STR result type skips parsing and returns the raw text.
        if (cb.getResultType() == ICallBack.ResultType.JSON_OBJECT) {
            Class<T> clazz = cb.getGenericClass();
            // With no target class, the text is parsed into a generic fastjson JSONObject.
            return clazz != null ? JSON.parseObject(text, clazz) : (T) JSON.parseObject(text);
        }
        return (T) text;
    }

    private void saveToFile(Response response, File file, ICallBack<String> cb) throws IOException {
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            throw new IOException("http response code " + response.code());
        }
        File parent = file.getParentFile();
        // This throws only when the parent directory is missing and cannot be created.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create dir " + parent);
        }
        // contentLength is -1 when the server gives no length, which turns off progress reports
        // inside the loop.
        long total = body.contentLength();
        long current = 0;
        InputStream is = null;
        OutputStream os = null;
        try {
            is = body.byteStream();
            os = new FileOutputStream(file);
            byte[] buf = new byte[DEF_READ_SIZE];
            int read;
            while ((read = is.read(buf)) != -1) {
                os.write(buf, 0, read);
                current += read;
                // An unknown length is reported once, at the end.
                if (total > 0 && current < total) {
                    cb.progress(file.getName(), current, total);
                }
            }
            os.flush();
        } finally {
            // Both streams are closed even if reading or writing throws, before the exception
            // reaches onResponse.
            SysUtils.Close.closeIO(is);
            SysUtils.Close.closeIO(os);
        }
        // Reported after the file is complete, since callers act on the last progress.
        if (current > 0) {
            cb.progress(file.getName(), current, current);
        }
    }

    /** 将回调转到主线程执行, 保持调用顺序 */
    private final class MainCallBack<T> implements ICallBack<T> {
        private final ICallBack<T> mCallBack;

        MainCallBack(ICallBack<T> callBack) {
            mCallBack = callBack;
        }

        private void run(Runnable r) {
            if (mCallBack == null) return;
            // Runs at once if already on the main thread (such as onStart from a main-thread
            // caller); otherwise it posts to the one main Handler, whose queue keeps the posting
            // order.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                r.run();
            } else {
                mMainHandler.post(r);
            }
        }

        @Override
        public void onStart() {
            run(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onStart();
                }
            });
        }

        @Override
        public void onSuccess(final T t) {
            run(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onSuccess(t);
                }
            });
        }

        @Override
        public void progress(final String fileName, final long current, final long total) {
            run(new Runnable() {
                @Override
                public void run() {
                    mCallBack.progress(fileName, current, total);
                }
            });
        }

        @Override
        public void onError(final Throwable e) {
            run(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onError(e);
                }
            });
        }

        @Override
        public void onFinish() {
            run(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onFinish();
                }
            });
        }

        @Override
        public ResultType getResultType() {
            // A null result is treated as text by parseResult.
            return mCallBack != null ? mCallBack.getResultType() : null;
        }

        @Override
        public Class<T> getGenericClass() {
            return mCallBack != null ? mCallBack.getGenericClass() : null;
        }
    }
}
