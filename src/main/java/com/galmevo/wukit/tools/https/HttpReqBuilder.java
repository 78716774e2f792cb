/*
 * Collects request settings through chained calls and turns them into an OkHttp Request when
 * build() is called. build() appends the query map to the URL, copies the headers and then lets
 * action choose the HTTP method. For methods that carry a body, it picks one body source by
 * precedence: a preset RequestBody, then JSON, then form fields, then a multipart body. File and
 * byte-array uploads are wrapped in RequestBody subclasses that stream in 10 KB chunks and report
 * the running byte count to the ICallBack. build() rewrites the url and tag fields, so it is meant
 * to run once, after every setter.
 */
package com.galmevo.wukit.tools.https;

import android.support.annotation.NonNull;

import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * http请求建造者
 * <p>
 * 实现对请求参数的整理，建立请求连接
 */
public final class HttpReqBuilder<T> {
    /**
     * 每次读取文件的字节数
     */
    private static final int DEF_POST_READ_SIZE = 1024 * 10;

    /**
     * Method codes stored in action; build() maps each one to the matching OkHttp builder call,
     * and any other value ends up as a GET.
     */
    public static final int GET = 0x01;
    public static final int POST = 0x02;
    public static final int PUT = 0x03;
    public static final int DELETE = 0x04;
    public static final int HEAD = 0x05;
    public static final int PATCH = 0x06;

    /**
     * One of the method codes above; GET and HEAD make build() ignore every body-related field.
     */
    private int action;

    /**
     * Base URL; build() overwrites it with the URL that includes the query string.
     */
    private String url;

    /**
     * Defaults to url in the constructor; build() only replaces it with the full query URL while
     * it still equals url, so a custom tag survives.
     */
    private String tag;

    private Map<String, String> headers;

    private Map<String, String> paramMaps;

    /**
     * Values may be File or anything else; files become upload parts and all other values are sent
     * as text via String.valueOf. These are used only when no RequestBody, JSON or form map is
     * set.
     */
    private Map<String, Object> mixMaps;

    private Map<String, String> urlParams;

    private Map<String, File> fileMaps;

    private File file;

    /**
     * Raw bytes sent as one multipart part, with progress reported under the name "buffer".
     */
    private byte[] buffer;

    private String json;

    /**
     * When set, it wins over json, paramMaps and every multipart source.
     */
    private RequestBody requestBody;

    /**
     * Receives upload progress from the streaming bodies; build() passes it into each file and
     * buffer part.
     */
    private ICallBack<T> callBack;

    /**
     * Gets builder.
     *
     * @param action   the action
     * @param url      the url
     * @param callBack the call back
     */
    public static <T> HttpReqBuilder<T> builder(@NonNull int action, @NonNull String url,
                                                @NonNull ICallBack<T> callBack) {
        return new HttpReqBuilder<>(action, url, callBack);
    }

    /**
     * Gets builder.
     *
     * @param url      the url
     * @param callBack the call back
     */
    public static <T> HttpReqBuilder<T> builder(@NonNull String url, @NonNull ICallBack<T> callBack) {
        // Defaults the method to GET, so no body fields are used unless another action is given.
        return builder(GET, url, callBack);
    }


    private HttpReqBuilder(@NonNull final int action, @NonNull final String url, @NonNull ICallBack<T> callBack) {
        this.action = action;
        this.url = url;
        this.tag = url;
        this.callBack = callBack;
    }

    /**
     * Builder.
     * 用户设置标识，可以是任何值, 用于取消等操作
     *
     * @param tag the tag
     * @return the builder
     */
    public HttpReqBuilder<T> tag(@NonNull String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Add url params builder.
     * URL参数，key/value，无特殊符号，否则会解析错误
     *
     * @param urlParams the params
     * @return the builder
     */
    public HttpReqBuilder<T> addUrlParams(Map<String, String> urlParams) {
        if (this.urlParams == null) {
            this.urlParams = new HashMap<>();
        }
        // putAll replaces values for keys already present; the same holds for the other map
        // setters.
        this.urlParams.putAll(urlParams);
        return this;
    }

    /**
     * Add url param builder.
     * 添加URL参数，key/value，无特殊符号，否则会解析错误
     *
     * @param key   the key
     * @param value the value
     * @return the builder
     */
    public HttpReqBuilder<T> addUrlParam(String key, String value) {
        if (urlParams == null) {
            urlParams = new HashMap<>();
        }
        this.urlParams.put(key, value);
        return this;
    }

    /**
     * Add header builder.
     * 加入请求HeaderMap头数据
     *
     * @param key   the key
     * @param value the value
     * @return the builder
     */
    public HttpReqBuilder<T> addHeader(@NonNull String key, @NonNull String value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        this.headers.put(key, value);
        return this;
    }

    /**
     * Add headers builder.
     * 可以一次性加入请求Header头数据
     *
     * @param headers the headers
     * @return the builder
     */
    public HttpReqBuilder<T> addHeaders(Map<String, String> headers) {
        if (this.headers == null) {
            this.headers = new HashMap<>();
        }
        this.headers.putAll(headers);
        return this;
    }

    /**
     * Add json builder.
     * 追加Json数据
     * json格式，和paramMaps冲突
     *
     * @param json the json
     * @return the builder
     */
    public HttpReqBuilder<T> putJson(@NonNull String json) {
        // A non-empty json value blocks paramMaps and every multipart source, because build()
        // checks json first.
        this.json = json;
        return this;
    }

    /**
     * Add param builder.
     * 添加请求参数，和mixMaps重复
     *
     * @param key   the key
     * @param value the value
     * @return the builder
     */
    public HttpReqBuilder<T> putParam(@NonNull String key, @NonNull String value) {
        if (paramMaps == null) {
            paramMaps = new HashMap<>();
        }
        this.paramMaps.put(key, value);
        return this;
    }

    /**
     * Add params builder.
     * 添加请求参数参数，key/value格式，和mixMaps冲突
     *
     * @param paramMaps the bodyParamMaps
     * @return the builder
     */
    public HttpReqBuilder<T> putParams(@NonNull Map<String, String> paramMaps) {
        if (this.paramMaps == null) {
            this.paramMaps = new HashMap<>();
        }
        this.paramMaps.putAll(paramMaps);
        return this;
    }

    /**
     * Add mix params builder.
     * 可以混合添加key/value和key/file参数
     * 仅当为File和MultipartBody类型时此数据才有效
     *
     * @param mixMaps the mixMaps
     * @return the builder
     */
    public HttpReqBuilder<T> putMixParams(@NonNull Map<String, Object> mixMaps) {
        if (this.mixMaps == null) {
            this.mixMaps = new HashMap<>();
        }
        this.mixMaps.putAll(mixMaps);
        return this;
    }

    /**
     * Sets request body.
     * 传入RequestBody数据
     * 这个对象包含了数据，不会进行其他的处理
     *
     * @param requestBody the request body
     * @return the builder
     */
    public HttpReqBuilder<T> putRequestBody(@NonNull RequestBody requestBody) {
        // Used as-is by build(); no progress wrapping is applied to it.
        this.requestBody = requestBody;
        return this;
    }

    /**
     * Sets file.
     * 添加需要上传的文件
     *
     * @param file the file
     * @return the builder
     */
    public HttpReqBuilder<T> putFile(@NonNull File file) {
        this.file = file;
        return this;
    }

    /**
     * Sets file.
     * 添加需要上传的文件
     *
     * @param fileMaps the file maps
     * @return the builder
     */
    public HttpReqBuilder<T> putFiles(@NonNull Map<String, File> fileMaps) {
        if (this.fileMaps == null) {
            this.fileMaps = new HashMap<>();
        }
        this.fileMaps.putAll(fileMaps);
        return this;
    }

    /**
     * Sets file.
     * 添加需要上传的文件
     *
     * @param files the file list
     * @return the builder
     */
    public HttpReqBuilder<T> putFiles(@NonNull List<File> files) {
        if (this.fileMaps == null) {
            fileMaps = new HashMap<>();
        }
        // Keys are generated as file0, file1 and so on, starting from zero on each call, so a
        // second call replaces the entries of the first one under the same keys.
        int i = 0;
        for (File f : files) {
            fileMaps.put("file" + (i++), f);
        }
        return this;
    }

    /**
     * Sets buffer.
     * 添加需要上传的字节数组
     *
     * @param buffer 字节数组
     * @return the builder
     */
    public HttpReqBuilder<T> putBuffer(@NonNull byte[] buffer) {
        // The array is stored by reference and read later when the body is written.
        this.buffer = buffer;
        return this;
    }

    /**
     * 获取回调
     *
     * @return the call back
     */
    public ICallBack<T> callBack() {
        return callBack;
    }

    /**
     * 获取标识
     *
     * @return the string
     */
    public String tag() {
        return tag;
    }

    /**
     * Build http request.
     * 创建Http请求，结合建造者使用时，这里应该是最后一步
     * 设置的非法URL，会被此处抛出IllegalArgumentException
     *
     * @return the http request
     */
    public Request build() {
        Request.Builder builder = new Request.Builder();
        // url参数
        if (!SysUtils.Arrays.isEmpty(urlParams)) {
            StringBuilder sb = new StringBuilder(url);
            // A '?' is appended unless the URL already ends with one.
            if (sb.charAt(url.length() - 1) != '?') {
                sb.append("?");
            }
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                sb.append(entry.getKey())
                        .append("=").append(entry.getValue())
                        .append("&");
            }
            // Drops the last '&' added by the loop; the map is non-empty here, so at least one '&'
            // exists.
            sb.setLength(sb.length() - 1);
            // 没有自定义tag就将这个tag改了
            if (url.equals(tag)) {
                tag = sb.toString();
            }
            url = sb.toString();
        }
        // 设置到请求中
        builder.url(url).tag(tag);
        // 头参数
        if (!SysUtils.Arrays.isEmpty(headers)) {
            // Each map key holds a single value, so each header name is added once.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // GET and HEAD return before any body is built, so json, params and files are ignored for
        // them.
        if (action == GET) {
            return builder.get().build();
        } else if (action == HEAD) {
            return builder.head().build();
        }
        RequestBody body = null;
        if (requestBody != null) {
            // 已设置RequestBody，直接使用
            body = requestBody;
        } else if (!SysUtils.Text.isEmpty(json)) {
            // 添加json参数
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        } else if (!SysUtils.Arrays.isEmpty(paramMaps)) {
            // 生成表单参数
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            // FormBody encodes the fields as application/x-www-form-urlencoded.
            for (Map.Entry<String, String> param : paramMaps.entrySet()) {
                bodyBuilder.add(param.getKey(), param.getValue());
            }
            body = bodyBuilder.build();
        } else {
            // 生成表单参数
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // parse returns null only for a malformed type string; in that case no parts are
            // added, build() below throws, and the exception is caught.
            final MediaType mediaType = MediaType.parse("application/octet-stream");
            if (mediaType != null) {
                if (!SysUtils.Arrays.isEmpty(mixMaps)) {
                    for (Map.Entry<String, Object> param : mixMaps.entrySet()) {
                        if (param.getValue() instanceof File) {
                            // 文件存在的才添加
                            File file = (File) param.getValue();
                            // File entries are added only when FileHelper.exitFile returns true
                            // for them; others are skipped without notice.
                            if (FileHelper.exitFile(file)) {
                                multipartBuilder.addFormDataPart(param.getKey(), file.getName(), createFileProgressRequestBody(mediaType, file, callBack));
                            }
                        } else {
                            // A null value becomes the text "null" through String.valueOf.
                            multipartBuilder.addFormDataPart(param.getKey(), String.valueOf(param.getValue()));
                        }
                    }
                }
                // 如果有文件，也添上
                if (FileHelper.exitFile(file)) {
                    // The single file set by putFile always uses the form field name "file".
                    multipartBuilder.addFormDataPart("file", file.getName(), createFileProgressRequestBody(mediaType, file, callBack));
                }
                /*  添加文件组*/
                if (!SysUtils.Arrays.isEmpty(fileMaps)) {
                    for (Map.Entry<String, File> f : fileMaps.entrySet()) {
                        File m = f.getValue();
                        if (FileHelper.exitFile(m)) {
                            multipartBuilder.addFormDataPart(f.getKey(), m.getName(), createFileProgressRequestBody(mediaType, m, callBack));
                        }
                    }
                }
                /* 添加字节数组 */
                if (!SysUtils.Arrays.isEmpty(buffer)) {
                    // Added with addPart, so this part carries no form-data name or filename
                    // header.
                    multipartBuilder.addPart(createByteArrayAndProgressRequestBody(mediaType, buffer, callBack));
                }
            }
            // MultipartBody.Builder.build throws IllegalStateException when no part was added, for
            // example a POST with no data at all; body then stays null.
            try {
                body = multipartBuilder.build();
            } catch (Exception e) {
                // 数据构建异常后，body不可用，就跟get请求一样，什么都不做
                e.printStackTrace();
            }
        }
        // A DELETE with no usable body is still sent as a DELETE, without a body.
        if (body == null && action == DELETE) {
            return builder.delete().build();
        }
        if (body != null) {
            switch (action) {
                case POST:
                    return builder.post(body).build();
                case PUT:
                    return builder.put(body).build();
                case DELETE:
                    return builder.delete(body).build();
                case PATCH:
                    return builder.patch(body).build();
                // An unknown action code with a body falls through to the GET at the end.
                default:
                    break;
            }
        }
        // 当body为null时(数据获取失败等原因)，action为GET
        return builder.get().build();
    }

    /**
     * 字节数组
     *
     * @param mediaType the media type
     * @param buffer    字节数组
     * @param callBack  回调
     */
    @NonNull
    private RequestBody createByteArrayAndProgressRequestBody(@NonNull final MediaType mediaType,
                                                              @NonNull final byte[] buffer,
                                                              @NonNull final ICallBack<T> callBack) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() throws IOException {
                // Matches the number of bytes writeTo sends, so OkHttp can set Content-Length for
                // this part.
                return buffer.length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                InputStream is = null;
                try {
                    is = new ByteArrayInputStream(buffer);
                    long l = contentLength();
                    long readTotal = 0;
                    // Example: a 25000-byte array is written in chunks of 10240, 10240 and 4520
                    // bytes, giving progress calls of 10240, 20480 and 25000 out of 25000.
                    byte[] bytes = new byte[DEF_POST_READ_SIZE];
                    int readed;
                    while ((readed = is.read(bytes)) != -1) {
                        sink.write(bytes, 0, readed);
                        readTotal += readed;
                        // 进展回调
                        callBack.progress("buffer", readTotal, l);
                    }
                } catch (IOException e) {
                    // I/O errors are rethrown so OkHttp sees the failed write; any other exception
                    // is only printed and writing stops.
                    throw e;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the stream even when the loop stops early.
                    SysUtils.Close.closeIO(is);
                }
            }
        };
    }

    /**
     * 为文件和进展创建RequestBody
     *
     * @param mediaType the media type
     * @param file      文件
     * @param callBack  回调
     */
    private RequestBody createFileProgressRequestBody(@NonNull final MediaType mediaType,
                                                      @NonNull final File file,
                                                      @NonNull final ICallBack<T> callBack) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() throws IOException {
                // Read from the file when called; writeTo reads it once and uses that value as the
                // total for every progress call.
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    // Opens a fresh source on each writeTo call, so each write streams the file
                    // from its start.
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    long read;
                    long readTotal = 0;
                    long l = contentLength();
                    // Each read moves at most DEF_POST_READ_SIZE bytes into buf, and sink.write
                    // drains exactly that many, so buf stays small during the whole upload.
                    while ((read = source.read(buf, DEF_POST_READ_SIZE)) != -1) {
                        sink.write(buf, read);
                        readTotal += read;
                        // 进展回调
                        callBack.progress(file.getName(), readTotal, l);
                    }
                } finally {
                    // Runs even if reading or the callback throws, so the file handle is released;
                    // close errors are ignored.
                    Util.closeQuietly(source);
                }
            }
        };
    }
}
