/*
 * Compresses a file or directory into a zip archive, and extracts a zip archive into a directory.
 * Either job runs on the caller's thread or is handed as a ZipTask to ThreadManager. Every public
 * entry point builds a ZipParams holding the paths, the action, an optional callback and the
 * result fields, and passes that same object through doZip or doUnZip. Failures are not thrown to
 * the caller; they are recorded with buildErr, so callers check isSuccessful or error. Progress
 * goes to the callback as integers scaled to 0-100, while start, success and error notices come
 * from ZipTask's lifecycle methods.
 */
package com.galmevo.wukit.tools.system;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.galmevo.wukit.thread.ThreadManager;
import com.galmevo.wukit.tools.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {

    private ZipUtil() {
    }

    /**
     * Package-private factory; the constructor is private, so code outside the package cannot get
     * an instance this way.
     */
    static ZipUtil newInstance() {
        return new ZipUtil();
    }

    /**
     * 压缩文件或目录。
     * @param srcPath   文件或目录
     * @param destFile  压缩的文件名
     * @return 任务信息对象，可通过 isSuccessful 判断是否成功
     */
    public ZipParams zip(String srcPath, String destFile) {
        // Runs on the calling thread with a null callback, so no notifications are sent and the
        // outcome is read only from the returned object.
        ZipParams param = new ZipParams(ZipParams.ACTION_ZIP, srcPath, destFile, null);
        return doZip(param);
    }

    public ZipParams zip(File src, File dest) {
        ZipParams param = new ZipParams(ZipParams.ACTION_ZIP,
                src.getAbsolutePath(), dest.getAbsolutePath(), null);
        return doZip(param);
    }

    public void zip(String srcPath, String destFile, ICallBack callback) {
        ZipParams param = new ZipParams(ZipParams.ACTION_ZIP, srcPath, destFile, callback);
        // Returns at once; the outcome reaches the caller only through the callback, since the
        // ZipParams is not handed back.
        ThreadManager.getInstance().execute(new ZipTask(param));
    }

    public void zip(File src, File dest, ICallBack callback) {
        ZipParams param = new ZipParams(ZipParams.ACTION_ZIP,
                src.getAbsolutePath(), dest.getAbsolutePath(), callback);
        ThreadManager.getInstance().execute(new ZipTask(param));
    }


    /**
     * 解压文件到打算存储的目录。
     * @param srcFile   压缩文件
     * @param desPath   目标目录
     * @return 任务信息对象，可通过 isSuccessful 判断是否成功
     */
    public ZipParams unzip(String srcFile, String desPath) {
        ZipParams param = new ZipParams(ZipParams.ACTION_UNZIP ,srcFile, desPath, null);
        return doUnZip(param);
    }

    public ZipParams unzip(File src, File des) {
        ZipParams param = new ZipParams(ZipParams.ACTION_UNZIP ,src.getAbsolutePath(), des.getAbsolutePath(), null);
        return doUnZip(param);
    }

    public void unzip(String srcFile, String desPath, ICallBack callback) {
        ZipParams param = new ZipParams(ZipParams.ACTION_UNZIP ,srcFile, desPath, callback);
        ThreadManager.getInstance().execute(new ZipTask(param));
    }

    public void unzip(File src, File des, ICallBack callback) {
        ZipParams param = new ZipParams(ZipParams.ACTION_UNZIP ,src.getAbsolutePath(), des.getAbsolutePath(), callback);
        ThreadManager.getInstance().execute(new ZipTask(param));
    }

    /**
     * A single source file becomes one root entry; for a directory, its children are written at
     * the archive root, so the directory's own name never appears in entry paths. A path that is
     * neither a file nor a listable directory returns ERROR_SRC_PATH_NOT_EXIT before any output
     * file is opened.
     */
    private static ZipParams doZip(ZipParams params) {
        ZipOutputStream out = null;
        try {
            File zipFile = new File(params.destFile);
            File fileOrDirectory = new File(params.srcPath);

            // 判断压缩文件或目录
            if (fileOrDirectory.isFile()) {
                // 压缩文件
                out = new ZipOutputStream(new FileOutputStream(zipFile));
                // A lone file gets the whole 0-100 progress range.
                zipFileOrDirectory(out, fileOrDirectory, "", params, 0, 100);
            } else {
                // 压缩目录
                File[] entries = fileOrDirectory.listFiles();
                if (entries == null) {
                    return params.buildErr(ZipParams.ERROR_SRC_PATH_NOT_EXIT, "get file is null");
                }
                if (entries.length <= 0) {
                    return params.buildErr(ZipParams.ERROR_NOT_HAVE_FILE, "not have file");
                }
                // The 100% is split among top-level entries. With 3 entries the ranges are
                // 0-33, 33-66, 66-100.
                int startProgress = 0;
                int index = 0;
                out = new ZipOutputStream(new FileOutputStream(zipFile));
                for (File entry : entries) {
                    // 递归压缩文件
                    int nextProgress = ++index * 100 / entries.length;
                    // zipFileOrDirectory records its own IOExceptions with buildErr instead of
                    // throwing, so this loop goes on after a failed entry and the returned params
                    // still carries that error.
                    zipFileOrDirectory(out, entry, "", params, startProgress, nextProgress);
                    startProgress = nextProgress;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Reached when the output stream cannot be opened; the finally block still closes
            // whatever stream exists.
            return params.buildErr(ZipParams.ERROR_DATA_EXCEPTION, e.toString());
        } finally {
            // 关闭数据流
            SysUtils.Close.closeIO(out);
        }
        return params;
    }

    /** 如果文件夹不存在则创建一个文件夹 */

    private static void makeDirFile(File file) {
        // Null and already existing paths are skipped; a failed mkdirs is only logged, so the
        // failure shows up later when a file is written there.
        if (file != null && !file.exists()) {
            boolean result = file.mkdirs();
            if (!result) {
                Log.Tools.e("make the dir file failed. file : %s", file.getAbsolutePath());
            }
        }
    }

    @SuppressWarnings("all")
    private static ZipParams doUnZip(ZipParams params) {

        InputStream in = null;
        FileOutputStream out = null;
        ZipEntry zipEntry = null; // 获取一个ZipEntry 进行操作
        ZipFile zip = null;
        // The archive is opened a separate time just to count entries; directory entries are
        // counted too but write no bytes, so the byte-based progress can end below 100.
        int fileCount = getFileCount(params.srcPath);
        int readLen = 0;
        try {
            zip = new ZipFile(params.srcPath);
            Enumeration<?> entries = zip.entries();
            // 创建文件路径名
            makeDirFile(new File(params.destFile));
            // Each counted entry gets an equal share of progress: with 4 entries,
            // fileTotalProgress is 25.
            float fileTotalProgress = 100.0f / fileCount;
            int fileCurProgress = 0;
            int totalProgress = 0;
            int lastProgress = 0;
            while (entries.hasMoreElements()) {
                zipEntry = (ZipEntry) entries.nextElement();
                String srcFileName = zipEntry.getName();
                // 创建目录名
                if (zipEntry.isDirectory()) {
                    String dirName = zipEntry.getName();
                    // Drops the trailing '/' that marks a directory entry, so 'a/b/' becomes the
                    // folder 'a/b' under the destination.
                    dirName = dirName.substring(0, dirName.length() - 1);
                    File dir = new File(params.destFile, dirName);
                    makeDirFile(dir);
                    continue;// 已经处理过了
                }
                // Parent folders are created from the last backslash and from the last slash,
                // covering entry names that use either separator.
                int dot = srcFileName.lastIndexOf("\\");
                if (dot != -1) {
                    String dirName = srcFileName.substring(0, dot);
                    File dir = new File(params.destFile, dirName);
                    makeDirFile(dir);
                }
                dot = srcFileName.lastIndexOf("/");
                if (dot != -1) {
                    String dirName = srcFileName.substring(0, dot);
                    File dir = new File(params.destFile, dirName);
                    makeDirFile(dir);
                }
                // 写文件处理，单个文件出错时记录错误并继续处理后续文件
                in = null;
                out = null;
                try {
                    File destFile = new File(params.destFile, zipEntry.getName());
                    // 防止条目名称跳出目标目录
                    if (!destFile.getCanonicalPath().startsWith(
                            new File(params.destFile).getCanonicalPath() + File.separator)) {
                        throw new IOException("illegal zip entry : " + zipEntry.getName());
                    }
                    in = zip.getInputStream(zipEntry);
                    out = new FileOutputStream(destFile);

                    byte[] buf = new byte[4096];
                    // available() on the entry stream serves as the entry's byte total for the
                    // progress fraction.
                    int total = in.available();
                    int readedSize = 0;
                    while (true) {
                        readLen = in.read(buf);
                        if (readLen == -1) {
                            break;
                        } else {
                            out.write(buf, 0, readLen);
                        }
                        readedSize += readLen;
                        // Example: with fileTotalProgress 25, the second written file
                        // (fileCurProgress 1) half read gives 0.5 * 25 + 1 * 25 = 37.5, cast to
                        // 37.
                        totalProgress = (int) ((float)readedSize / total * fileTotalProgress + fileCurProgress * fileTotalProgress);
                        // Only changes are reported, so many 4096-byte reads within one percent
                        // send a single notification.
                        if (lastProgress != totalProgress) {
                            params.notifyProgress(totalProgress);
                            lastProgress = totalProgress;
                        }
                    }
                    out.flush();
                    // Advanced only after a complete write; a failed entry does not move the base,
                    // so the next file reuses that progress slot.
                    fileCurProgress++;
                } catch (IOException e) {
                    e.printStackTrace();
                    // The error is recorded but the loop goes on with the next entry; when several
                    // entries fail, the last description is the one kept.
                    params.buildErr(ZipParams.ERROR_DATA_EXCEPTION, e.toString());
                } finally {
                    // 关闭读写流
                    SysUtils.Close.closeIO(in, out);
                }
            }

            if (lastProgress != 100) {
                // 经过百分比计算后，可能无法达到100，需要强制设置一下
                params.notifyProgress(100);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Opening the archive failed; the finally block closes the ZipFile only if it was
            // opened.
            params.buildErr(ZipParams.ERROR_DATA_EXCEPTION, e.toString());
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return params;
    }

    /**
     * Adds one file, or every file below a directory recursively, naming each entry with the
     * curPath prefix and reporting progress within [startProgress, endProgress]. An empty
     * directory adds no entry but moves progress to endProgress.
     */
    private static void zipFileOrDirectory(ZipOutputStream out,
                                           File fileOrDirectory, String curPath, final ZipParams params,
                                           int startProgress, int endProgress) throws IOException {
        // 从文件中读取字节的输入流
        FileInputStream in = null;
        try {
            // 若是目录
            if (fileOrDirectory.isDirectory()) {
                // 递归压缩目录下的所有文件
                File[] entries = fileOrDirectory.listFiles();
                if (entries == null) {
                    params.buildErr(ZipParams.ERROR_SRC_PATH_NOT_EXIT, "get file is null");
                    return;
                }
                if (entries.length <= 0) {
                    params.notifyProgress(endProgress);
                    return;
                }
                // The range is split evenly and truncated: a 33-point range over 4 children gives
                // step 8, so the children cover 32 points and the last ends one short of
                // endProgress.
                int step = (int) (((float)(endProgress - startProgress) / entries.length));
                for (File entry : entries) {
                    // Children of this directory get its name plus '/' appended to the prefix,
                    // e.g. 'docs/' for a directory named docs.
                    zipFileOrDirectory(out, entry, curPath + fileOrDirectory.getName() + "/", params, startProgress, startProgress + step);
                    startProgress = startProgress + step;
                }
            } else {
                // 压缩单个文件
                int size = 4096;
                byte[] buffer = new byte[size];
                in = new FileInputStream(fileOrDirectory);
                // 把ZipEntry对象传递给ZipOutputStream对象
                out.putNextEntry(new ZipEntry(curPath + fileOrDirectory.getName()));
                // 读文件写压缩包
                int len = 0;
                // The file channel's size gives the byte total used to scale this file's progress.
                long totalSize = in.getChannel().size();
                long readProgress = 0;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    readProgress += len;
                    // Example: in a 33-66 range with half the file read, 0.5 * 33 truncates to 16,
                    // plus 33 reports 49.
                    params.notifyProgress((int)(((float)readProgress / totalSize) * (endProgress - startProgress)) + startProgress);
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Caught here rather than thrown, so a failure in one file does not stop its siblings
            // or the caller's loop.
            params.buildErr(ZipParams.ERROR_DATA_EXCEPTION, e.toString());
        } finally {
            SysUtils.Close.closeIO(in);
        }
    }

    // -----------------Private-----------------

    private static int getFileCount(String zipPath) {
        // 计算总文件数
        int totalCount = 0;
        // Stays 0 when the archive cannot be opened; doUnZip's own open of the same path then
        // fails and records the error.
        ZipFile zipData = null;
        try {
            zipData = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> enumFile = zipData.entries();
            // 如果存在元素就进入循环
            while (enumFile.hasMoreElements()) {
                // 取出一个元素
                enumFile.nextElement();
                totalCount++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipData != null) {
                try {
                    zipData.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return totalCount;
    }

    /**
     * Runs doZip or doUnZip as an AsyncTask and turns the result into callback notices: onStart
     * before the work, then onSuccess or onError with the result.
     */
    private static class ZipTask extends AsyncTask<Void, Integer, ZipParams> {

        private ZipParams zipParams = null;

        private ZipTask(@NonNull ZipParams zipParams) {
            this.zipParams = zipParams;
        }

        @Override
        protected void onPreExecute() {
            if (null != zipParams) {
                zipParams.notifyStarted();
            }
        }

        @Override
        protected ZipParams doInBackground(Void... params) {
            // Dispatches on the action set at construction; any other value returns null, which
            // onPostExecute reports as ERROR_DATA.
            if (ZipParams.ACTION_ZIP == zipParams.action) {
                return ZipUtil.doZip(zipParams);
            } else if (ZipParams.ACTION_UNZIP == zipParams.action) {
                return ZipUtil.doUnZip(zipParams);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ZipParams zipParams) {
            // The callback always comes from the task's own params (this.zipParams); the argument
            // is the work result, which is that same object or null.
            if (zipParams != null && zipParams.error == ZipParams.ERROR_NONE) {
                this.zipParams.notifySuccess(zipParams);
            } else if (zipParams != null) {
                this.zipParams.notifyError(zipParams);
            } else {
                // The new ZipParams has no callback of its own; it only carries the ERROR_DATA
                // code to the original callback.
                this.zipParams.notifyError(new ZipParams().buildErr(ZipParams.ERROR_DATA, "error data"));
            }
        }
    }

    /**
     * Supplies logging defaults for start, error and progress, leaving onSuccess for subclasses to
     * implement.
     */
    public static abstract class CallBack implements ICallBack {
        @Override
        public void onStart() {
            Log.Tools.d("Zip Task Start...");
        }

        @Override
        public void onError(@NonNull ZipParams zipParams) {
            Log.Tools.d("Zip Task OnError, errNo = %d, desc = %s.", zipParams.error, zipParams.errDesc);
        }

        @Override
        public void onProgress(int progress) {
            Log.Tools.d("Zip Task onProgress, progress = %d.", progress);
        }
    }

    /**
     * Implemented by callers of the asynchronous overloads; ZipParams invokes each method only
     * when a callback was supplied.
     */
    public interface ICallBack {
        /**
         * 任务开始。
         */
        void onStart();
        /**
         * 任务执行成功。
         * @param zipParams 任务信息对象
         */
        void onSuccess(@NonNull ZipParams zipParams);
        /**
         * 任务执行失败。
         * @param zipParams 任务信息对象
         */
        void onError(@NonNull ZipParams zipParams);
        /**
         * 任务执行进度。
         * @param progress [0, 100]
         */
        void onProgress(int progress);
    }


    /**
     * Holds one request and its result: paths, action and callback are fixed at construction,
     * while error and errDesc are filled in by the zip and unzip routines.
     */
    public static final class ZipParams {
        /**
         * Compared against action in ZipTask.doInBackground to choose zipping or unzipping.
         */
        public static final int ACTION_ZIP             = 0xff;
        public static final int ACTION_UNZIP           = 0xee;
        /**
         * error stays ERROR_NONE unless buildErr is called; isSuccessful tests only this field.
         */
        public static final int ERROR_NONE             = 0;
        public static final int ERROR_SRC_PATH_NOT_EXIT= 1;
        public static final int ERROR_NOT_HAVE_FILE    = 2;
        public static final int ERROR_DATA             = 3;
        public static final int ERROR_DATA_EXCEPTION   = 4;


        /**
         * 压缩文件或目录。
         */
        public String srcPath;
        /**
         * 压缩后存放的路径。
         */
        public String destFile;
        /**
         * 错误代号
         */
        public int error = ERROR_NONE;
        /**
         * 错误描述
         */
        public String errDesc;

        private int action;
        private ICallBack callback;

        /**
         * Used only for the ERROR_DATA result in ZipTask, where action is 0 and there is no
         * callback.
         */
        private ZipParams() {
        }

        private ZipParams(int action, String srcPath, String destFile, ICallBack callback) {
            this.action = action;
            this.srcPath = srcPath;
            this.destFile = destFile;
            this.callback = callback;
        }

        /**
         * Returns this so a routine can record an error and return in one statement; a later call
         * overwrites an earlier error.
         */
        private ZipParams buildErr(int error, String errDesc) {
            this.error = error;
            this.errDesc = errDesc;
            return this;
        }

        private void notifyStarted() {
            if (null != callback) {
                callback.onStart();
            }
        }

        private void notifySuccess(@NonNull ZipParams zipParams) {
            if (null != callback) {
                callback.onSuccess(zipParams);
            }
        }

        private void notifyError(@NonNull ZipParams zipParams) {
            if (null != callback) {
                callback.onError(zipParams);
            }
        }

        /**
         * Each notify method does nothing when no callback was given, which is how the synchronous
         * overloads stay silent.
         */
        private void notifyProgress(int progress) {
            if (null != callback) {
                callback.onProgress(progress);
            }
        }

        public boolean isSuccessful() {
            return error == ERROR_NONE;
        }

        @Override
        public String toString() {
            return "action[" + action + "], srcPath[" + srcPath + "],destFile["
                    + destFile + "],error[" + error + "], errDesc[" + errDesc + "]";
        }

    }
}
