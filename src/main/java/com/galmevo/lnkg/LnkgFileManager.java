/*
 * Caches linkage UI files in internal storage: JSON manifests and modules, icons, and zipped
 * resource bundles. Missing files are downloaded over HTTPS. getFile turns a URL, timestamp and
 * type into a relative path. It returns the content or an absolute path at once when the file
 * exists and no download for that URL is running; otherwise it starts or joins a download and
 * returns null. Each in-flight download is an HttpsDwonloader, kept in a map keyed by URL, that
 * collects the waiting CacheCallbacks, retries failures, unzips bundles, removes its map entry and
 * notifies the callbacks.
 */
package com.galmevo.lnkg;

import android.support.annotation.NonNull;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.exception.NotSupportLanguageException;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.https.CommHttpsHelper;
import com.galmevo.wukit.tools.https.ICallBack;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukit.tools.system.ZipUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 联动模块UI所需文件管理类
 *
 * 1：联动模块Ui，UI界面中的图片文件、json文件统一由FileManager进行管理
 * 2：根据界面需求提供文件读取回调接口供界面异步获取文件
 * 继而完成UI界面创建
 */
public class LnkgFileManager {

    private static final String LANG_EN_DIR = "en";
    private static final String LANG_ZH_DIR = "cn";
    /**
     * Total attempts per download: the first try plus two retries, after which the callbacks get
     * onFail.
     */
    private static final int TRY_DWONLOAD_TIME = 3;

    /**
     * Internal-storage store; every relative path in this class resolves against its current
     * directory.
     */
    private IFileStore mFileStore;
    private static volatile LnkgFileManager sInstance;
    /**
     * Guarded by synchronizing on the map itself. An entry means a download, or a bundle unzip,
     * for that URL is still in progress.
     */
    private final Map<String, HttpsDwonloader> mHttpsDwonloaderMap = new HashMap<>();

    private LnkgFileManager() {
        mFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.INNER);
    }

    /**
     * 文件类型
     */
    public enum FileType {
        MANIFEST_V1,
        MANIFEST_V2,
        MODULE,
        ICON,
        MANIFESTV2_RESOURCE,

    }

    /**
     * Lazy singleton built with double-checked locking on the volatile field.
     */
    public static LnkgFileManager getInstance() {
        if (sInstance == null) {
            synchronized (LnkgFileManager.class) {
                if (sInstance == null) {
                    sInstance = new LnkgFileManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Absolute root of the store, prefixed to relative paths to build file-system paths.
     */
    public String absDir() {
        return mFileStore.getCurrentFile().getAbsolutePath();
    }

    void delete(String path) {
        mFileStore.remove(path);
    }

    /**
     *
     * @param url 文件url
     * @param timestamp 文件模板有效的时间戳
     * @param fileType 文件类型
     * @return 文件内容
     *
     * 如果是json文件则返回内容，如果是图片、资源文件则返回文件路径
     */
    String getFile(String url, int timestamp, FileType fileType, CacheCallback callback) {
        // A null URL or an unhandled type gives no path, so null is returned without any download.
        String path = path(url, timestamp, fileType);
        if (path == null) {
            return null;
        }
        // A ready JSON file is returned as text, an icon as its absolute file path, and a resource
        // bundle as the absolute directory it was unpacked into.
        if (isFileReady(path, url)) {
            switch (fileType) {
                case MANIFEST_V1:
                case MANIFEST_V2:
                case MODULE:
                    return readJson(path);
                case ICON:
                    return getIconPath(path);
                case MANIFESTV2_RESOURCE:
                    return getResourceDir(path);
                default:break;
            }
        } else {
            // The file is missing or still downloading. The callback gets the result later, and
            // the caller gets null now.
            downloadFile(url, path, fileType, callback);
        }
        return null;
    }

    private boolean isFileReady(String path, String url) {
        boolean isFileExist = mFileStore.existFile(path);
        if (!isFileExist) {
            return false;
        }
        // An existing file whose URL still has a downloader may be partly written or not yet
        // unzipped, so it is not treated as ready.
        synchronized (mHttpsDwonloaderMap) {
            HttpsDwonloader downloader = mHttpsDwonloaderMap.get(url);
            return downloader == null;
        }
    }

    private void downloadFile(String url, String path, FileType fileType, CacheCallback callback) {
        synchronized (mHttpsDwonloaderMap) {
            // Only the first request for a URL starts a download; later ones add their callback,
            // and the HashSet drops duplicates. Because the key is the URL, a request with a
            // different timestamp joins the first request's downloader and gets its path and
            // result.
            HttpsDwonloader dwonloader = mHttpsDwonloaderMap.get(url);
            if (dwonloader == null) {
                dwonloader = new HttpsDwonloader(url, path, fileType, callback);
                mHttpsDwonloaderMap.put(url, dwonloader);
                CommHttpsHelper.getInstance().download(toHttpsUrl(url), StoreDir.INNER, path, dwonloader);
            } else {
                dwonloader.addCallback(callback);
            }
        }
    }

    private String readJson(String path) {
        byte[] data = mFileStore.takeBytes(path);
        // An empty or absent byte array gives null instead of a string.
        if (SysUtils.Arrays.isEmpty(data)) {
            return null;
        }
        // Bytes are decoded with the platform default charset.
        return new String(data);
    }

    private String getIconPath(String path) {
        return absDir() + File.separator + path;
    }

    private String getResourceDir(String path) {
        // Dropping the extension names the unpack directory; for example, RES/123_pack.zip becomes
        // absDir + /RES/123_pack.
        int index = path.lastIndexOf(".");
        String dir = path.substring(0, index);
        return absDir() + File.separator + dir;
    }

    private void getZipResource(String path, String url, ZipUtil.CallBack callBack) {
        int index = path.lastIndexOf(".");
        String dir = path.substring(0, index);
        String targetPath = absDir() + File.separator + dir;
        String srcPath = absDir() + File.separator + path;
        // Unpacks the downloaded archive into the same directory that getResourceDir later returns
        // for this path.
        SysUtils.Zip.unzip(srcPath, targetPath, callBack);
    }

    private String path(String url, int timestamp, FileType fileType) {
        if (url == null) {
            return null;
        }
        switch (fileType) {
            case MANIFEST_V1:
            case MANIFEST_V2:
            case MODULE:
                return jsonPath(url, timestamp);
            case ICON:
                return iconPath(url);
            case MANIFESTV2_RESOURCE:
                return resourcePath(url, timestamp);
            default:
                Log.Community.e("cannot form a file path, mUrl = " +
                        (url) + " mTimestamp = "
                        + timestamp + " file type = "
                        + fileType);
        }
        return null;
    }

    /**
     * Only English and Chinese have JSON directories. Any other current language throws
     * NotSupportLanguageException, which propagates out of getFile for the JSON types.
     */
    private String languageDir() {
        LanguageManager.LanguageId languageId = ShareData.sLanguageManager.getCurLanguage();
        switch (languageId) {
            case LANG_EN:
                return LANG_EN_DIR;
            case LANG_ZH:
                return LANG_ZH_DIR;
            default:
                throw new NotSupportLanguageException("linkage json not support language: " + languageId);
        }
    }

    private String jsonPath(@NonNull String url, int timestamp) {
        // The last URL segment becomes the file name, prefixed by the timestamp and placed under
        // the language directory. For example, .../rules/dev.json with timestamp 1200 in English
        // gives JSON_DIR/en/1200_dev.json, so a new timestamp means a new cache file.
        String[] slices = url.split("/");
        String fileName = slices[slices.length - 1];
        return FileHelper.DIR_FMWK_LNKG_JSON
                + File.separator + languageDir()
                + File.separator + timestamp
                + "_" + fileName;
    }

    private String iconPath(@NonNull String url) {
        // Icon paths carry no timestamp or language, so one file name is downloaded once and then
        // reused.
        String[] slices = url.split("/");
        String fileName = slices[slices.length - 1];
        return FileHelper.DIR_FMWK_LNKG_ICON
                + File.separator + fileName;
    }

    private String resourcePath(@NonNull String url, int timestamp) {
        // Resource archive paths include the timestamp but not the language.
        String[] slices = url.split("/");
        String fileName = slices[slices.length - 1];
        return FileHelper.DIR_FMWK_LNKG_RESOURCE
                + File.separator + timestamp
                + "_" + fileName;
    }


    private String toHttpsUrl(String url) {
        if (!url.contains("https://")) {
            return LnkgServerUrl.of(url.replace("http://", "https://"));
        }
        return LnkgServerUrl.of(url);
    }

    /**
     * Download listener for one URL. It holds the target path, the file type, the failure count
     * and every callback waiting on that URL.
     */
    private class HttpsDwonloader implements ICallBack<String>{

        private Set<CacheCallback> mDownloadCallback = new HashSet<>();
        private int mTryTime;
        private String mFilePath;
        private String mUrl;
        private FileType mFileType;

        HttpsDwonloader(String url, String filePath, FileType fileType, CacheCallback callBack) {
            mFilePath = filePath;
            mUrl = url;
            mFileType = fileType;
            mDownloadCallback.add(callBack);
        }

        void addCallback(CacheCallback callback) {
            mDownloadCallback.add(callback);
        }

        @Override
        public Class<String> getGenericClass() {
            return null;
        }

        @Override
        public ICallBack.ResultType getResultType() {
            return null;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void progress(String url, long total, long speed) {

        }

        @Override
        public void onSuccess(String data) {
            // For JSON and icons, the map entry is removed before the file is read and the
            // callbacks run, so a getFile call from inside a callback finds the file ready.
            switch (mFileType) {
                case MANIFEST_V1:
                case MANIFEST_V2:
                case MODULE:
                    synchronized (mHttpsDwonloaderMap) {
                        mHttpsDwonloaderMap.remove(mUrl);
                    }
                    String json = readJson(mFilePath);
                    for (CacheCallback callback : mDownloadCallback) {
                        callback.onSucess(mUrl, json, mFileType);
                    }
                    break;
                case ICON:
                    synchronized (mHttpsDwonloaderMap) {
                        mHttpsDwonloaderMap.remove(mUrl);
                    }
                    String path = getIconPath(mFilePath);
                    for (CacheCallback callback : mDownloadCallback) {
                        callback.onSucess(mUrl, path, mFileType);
                    }
                    break;
                case MANIFESTV2_RESOURCE:
                    // For bundles, the map entry stays until unzipping finishes. Requests made
                    // meanwhile join this downloader instead of reading a half-unpacked directory.
                    getZipResource(mFilePath, mUrl, new ZipUtil.CallBack() {
                        @Override
                        public void onSuccess(@NonNull ZipUtil.ZipParams params) {
                            synchronized (mHttpsDwonloaderMap) {
                                mHttpsDwonloaderMap.remove(HttpsDwonloader.this.mUrl);
                            }
                            for (CacheCallback callback : HttpsDwonloader.this.mDownloadCallback) {
                                callback.onSucess(HttpsDwonloader.this.mUrl, params.destFile,
                                        HttpsDwonloader.this.mFileType);
                            }
                        }

                        @Override
                        public void onError(@NonNull ZipUtil.ZipParams params) {
                            synchronized (mHttpsDwonloaderMap) {
                                mHttpsDwonloaderMap.remove(HttpsDwonloader.this.mUrl);
                            }
                            super.onError(params);
                            // Deleting both the partial directory and the archive makes the next
                            // getFile find no file and download it again.
                            FileHelper.deleteDirectory(params.destFile);
                            FileHelper.delete(params.srcPath);
                            Log.Community.e("zip failed, error = %d, descreption = %s", params.error, params.errDesc);
                            for (CacheCallback callback : HttpsDwonloader.this.mDownloadCallback) {
                                //解压失败回调
                                callback.onFail(HttpsDwonloader.this.mUrl, HttpsDwonloader.this.mFileType);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(Throwable e) {
            // Counts failures. After the first and second, the download restarts with this same
            // listener and its callbacks. The third failure removes the map entry and sends onFail
            // to each callback.
            mTryTime++;
            if (mTryTime < TRY_DWONLOAD_TIME) {
                CommHttpsHelper.getInstance().download(toHttpsUrl(mUrl), StoreDir.INNER, mFilePath, this);
            } else {
                synchronized (mHttpsDwonloaderMap) {
                    mHttpsDwonloaderMap.remove(mUrl);
                }
                for (CacheCallback callback : mDownloadCallback) {
                    //下载失败回调
                    callback.onFail(mUrl, mFileType);
                }
            }
        }
    }
}
