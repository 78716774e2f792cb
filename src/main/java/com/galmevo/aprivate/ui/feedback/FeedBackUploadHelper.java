/*
 * Packs one feedback report into a zip file and sends it with CommUploadHelper. A single shared
 * instance holds a file store whose current directory is the feedback folder. upload calls
 * clearAll on it, then on a worker thread writes the report as JSON, saves shrunk copies of the
 * attached pictures, zips the folder into its parent and posts the zip. The outcome reaches the
 * caller only through FeedBackCallBack, and each failing step calls onError and stops.
 * createJsonFile and copyImageFiles write into the current directory, so they must run before
 * zipFile, which moves to the parent and back.
 */
package com.galmevo.aprivate.ui.feedback;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.galmevo.base.helper.upload.CommUploadHelper;
import com.galmevo.base.helper.upload.UploadCallBack;
import com.galmevo.base.helper.upload.UploadResponse;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.thread.BaseThread;
import com.galmevo.wukit.thread.ThreadManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukit.tools.system.ZipUtil;

import java.io.File;
import java.util.List;

/**
 * 反馈内容上传辅助类
 */
public final class FeedBackUploadHelper {

    /** 上传的服务器路径 */
    public static final String[] SF_FEEDBACK_PATH = {"app_feedback", "android"};
    /** 反馈内容文件夹名称 */
    public static final String FEEDBACK_DIR_NAME = "feedback";
    /** 反馈内容描述文件名称 */
    public static final String FILE_NAME_CONTENT = "feedback.json";

    /**
     * Created on the first getHelper call; volatile so that the double-checked lock in getHelper
     * publishes a fully built instance.
     */
    private static volatile FeedBackUploadHelper sHelper = null;

    /**
     * Shared by every upload. Its current directory is expected to be the feedback folder between
     * calls, which zipFile restores after its temporary move.
     */
    private IFileStore mFileStore = null;

    private FeedBackUploadHelper() {
        mFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.OUTER);
        mFileStore.changeDir(FEEDBACK_DIR_NAME);
    }

    public static FeedBackUploadHelper getHelper() {
        if (sHelper == null) {
            synchronized (FeedBackUploadHelper.class) {
                if (sHelper == null) {
                    sHelper = new FeedBackUploadHelper();
                }
            }
        }
        return sHelper;
    }

    /**
     * Always returns true at once; the real result arrives later through callBack. clearAll is
     * called on the calling thread, before the worker task is queued.
     */
    boolean upload(final @NonNull FeedBackContent feedBackContent, final @NonNull FeedBackCallBack callBack) {
        mFileStore.clearAll();
        ThreadManager.getInstance().execute(new BaseThread() {
            @Override
            public void doTask() throws Exception {
                // 生成反馈描述文件
                boolean jsonCreated = createJsonFile(feedBackContent);
                if (!jsonCreated) {
                    Log.Tools.e("upload FeedBack createJson failed.");
                    callBack.onError();
                    return;
                }

                // 拷贝图片缓存
                if (feedBackContent.getPicPaths() != null && feedBackContent.getPicPaths().size() > 0
                        && !copyImageFiles(feedBackContent)) {
                    Log.Tools.e("upload FeedBack copyImageFile failed.");
                    callBack.onError();
                    return;
                }

                // 压缩文件夹中的缓存文件
                File file = zipFile(feedBackContent.getType());
                if (file == null) {
                    Log.Tools.e("upload FeedBack zip the file failed.");
                    callBack.onError();
                    return;
                }

                CommUploadHelper.UrlBuilder url = new CommUploadHelper.UrlBuilder("post");
                url.fileName(file.getName()).filePath(SF_FEEDBACK_PATH).uploadFile(file);
                CommUploadHelper.getHelper().upload(url, new UploadCallBack() {
                    @Override
                    public void onSuccess(UploadResponse response) {
                        // A delivered response that is not successful is still reported as
                        // onError.
                        if (response.isSuccessful()) {
                            callBack.onSuccess();
                        }
                        else {
                            callBack.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        callBack.onError();
                    }
                });
            }
        });
        return true;
    }

    /**
     * 生成反馈JSON文件
     * @param feedBackContent 反馈内容
     * @return true 生成成功
     */
    private boolean createJsonFile(final @NonNull FeedBackContent feedBackContent) {
        String data = JSON.toJSONString(feedBackContent);
        return mFileStore.saveBytes(FILE_NAME_CONTENT, data.getBytes());
    }

    /**
     * 拷贝图片文件到临时文件夹中
     * @param feedBackContent 反馈内容
     * @return true 拷贝成功
     */
    private boolean copyImageFiles(final @NonNull FeedBackContent feedBackContent) {
        // Returns true once at least one picture is saved, so a list where some files fail to
        // decode or save still counts as a success.
        boolean result = false;
        List<String> picPaths = feedBackContent.getPicPaths();
        int index = 0;

        if (!SysUtils.Arrays.isEmpty(picPaths)) {
            for (String filePath : picPaths){
                File file = new File(filePath);
                // Each image is decoded scaled to the 768 by 1280 bounds and saved at quality 90.
                // A file that cannot be decoded is skipped without using up an index, so prefixes
                // stay consecutive among decoded pictures.
                Bitmap zoomBitmap = SysUtils.BitmapTrs.zoomDecodeBitmapFromFile(filePath, 768, 1280);
                if (zoomBitmap != null) {
                    // The copy is prefixed with its position in the list, so two pictures with the
                    // same name from different folders are kept apart.
                    File newFile = new File(mFileStore.getCurrentFile(), (index++) + "_" + file.getName());
                    if (SysUtils.BitmapTrs.saveBitmapToFile(zoomBitmap, newFile, 90))
                        result = true;
                }
            }
        }
        return result;
    }

    /**
     * 获取压缩文件名
     * @return 文件名
     */
    private String getZipFileName(String type) {
        StringBuilder sb = new StringBuilder();
        // The name follows the pattern type_device-id_time.zip, with the time given to the minute;
        // for example, type "Bug" gives a name that starts "Bug_" and ends
        // "_yyyy_MM_dd_HH_mm.zip". Two uploads of the same type in the same minute get the same
        // name.
        sb.append(type).append("_")
                .append(SysUtils.Phone.getPhoneUUID(ShareData.sAppContext)).append("_")
                .append(SysUtils.Time.getCurrentTime("yyyy_MM_dd_HH_mm")).append(".zip");
        return sb.toString();
    }

    /**
     * 压缩文件
     * @param type 反馈类型
     * @return 压缩文件
     */
    private File zipFile(String type) {
        File feedBackDir =  mFileStore.getCurrentFile();
        // 改变目录到父目录，防止将 文件夹也压缩在内
        mFileStore.changeDir("..");
        File zipFile = new File(mFileStore.getCurrentFile(), getZipFileName(type));
        ZipUtil.ZipParams zipParams = SysUtils.Zip.zip(feedBackDir.getAbsolutePath(), zipFile.getAbsolutePath());
        // 保证下一次正常返回
        mFileStore.changeDir(FEEDBACK_DIR_NAME);
        // A non-zero error code means the zip failed and gives null, which upload turns into
        // onError.
        return zipParams.error == 0 ? zipFile : null;
    }

    /**
     * Outcome of upload; neither method carries a cause, and failures before the network step are
     * only logged.
     */
    public interface FeedBackCallBack {
        void onSuccess();
        void onError();
    }
}
