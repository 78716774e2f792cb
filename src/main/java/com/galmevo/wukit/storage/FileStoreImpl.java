/*
 * Stores Serializable objects and raw byte arrays as separate files, one file per name, inside a
 * working directory that callers move around beneath a chosen root. setRootDir picks the root,
 * falling back to INNER when OUTER is asked for and FileHelper.isSDAvailable is false, and it
 * resets the working directory to that root. changeDir, setRelDir and setAbsDir then move
 * mCurrentPath. Every name-based read, write, listing, delete and clear works against
 * mCurrentPath, so the directory must be set before saving or taking. The object, list, Selector
 * and table operations of the parent type all throw UnsupportedOperationException.
 */
package com.galmevo.wukit.storage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 基于 File 的存储实现类
 */

public class FileStoreImpl extends IStoreInterface {
    private Context mContext = null;         // 上下文对象
    /**
     * Starts as INNER but is replaced by setRootDir, which can turn a requested OUTER into INNER.
     */
    private StoreDir mStoreRootDir = StoreDir.INNER;    // 存储的根目录
    private File mRootDirPath = null;       // 根目录路径
    /**
     * Names passed to save, take, saveBytes, takeBytes, remove and existFile are resolved against
     * this directory, and takeAllKeys and clearAll work on it directly; it starts equal to the
     * root.
     */
    private File mCurrentPath = null;       // 当前目录路径

    private boolean mDebug = false;

    /**
     * Uses internal storage as the root.
     */
    FileStoreImpl(Context context) {
        this(context, StoreDir.INNER);
    }

    FileStoreImpl(@NonNull Context context, StoreDir dir) {
        // Keeps the application context instead of the passed one, so the store does not hold on
        // to a shorter-lived context.
        mContext = context.getApplicationContext();
        setRootDir(dir);    // 设置根目录
    }

    @Override
    public boolean configDebug(boolean debugOpen) {
        mDebug = debugOpen;
        return true;
    }

    @Override
    public boolean setRootDir(@NonNull StoreDir dir) {
        if (StoreUtils.isEmpty(dir)) return false;
        if (dir == StoreDir.OUTER && !FileHelper.isSDAvailable()) { // SD卡不可用时, 使用内部存储
            dir = StoreDir.INNER;
        }
        mStoreRootDir = dir;
        mRootDirPath = FileHelper.getRootDir(mContext, mStoreRootDir);
        // The working directory becomes a new File for the root, so any earlier position from
        // changeDir or setRelDir is dropped; changeDir later compares it with mRootDirPath using
        // equals, which matches on the path.
        mCurrentPath = new File(mRootDirPath.getAbsolutePath());
        return true;
    }

    @Override
    public boolean changeDir(@NonNull String... dirs) {
        if (dirs == null || dirs.length == 0) return false;
        // Segments are applied in order: empty ones are skipped, '..' in any case steps up one
        // level but never above the root, and anything else is appended. Example: from root/a,
        // changeDir("..", "..", "b") gives root/b, because the second '..' stops at the root.
        for (String dir : dirs) {
            if (TextUtils.isEmpty(dir)) continue;
            if (dir.equalsIgnoreCase("..")) {   // 返回上级
                // 当前路径不是根目录时才返回上一级目录
                if (!mCurrentPath.equals(mRootDirPath) && mCurrentPath.getParentFile() != null) {
                    mCurrentPath = mCurrentPath.getParentFile();
                }
            }
            else mCurrentPath = new File(mCurrentPath, dir);
        }
        // The directory chain is created only after all segments are applied, and that step's
        // result is returned; mCurrentPath has already moved even when this returns false.
        return FileHelper.makeDirExist(mCurrentPath);
    }

    @Override
    public boolean setRelDir(@NonNull String... dirs) {
        if (dirs == null || dirs.length == 0) return false;

        // Joins the current directory and each non-empty entry into one path, appended as given,
        // without the '..' handling of changeDir. Example: from root/a, ("b", "", "c") gives
        // root/a/b/c.
        StringBuilder sb = new StringBuilder(mCurrentPath.getAbsolutePath());
        for (String dir : dirs) {
            if (TextUtils.isEmpty(dir)) continue;
            sb.append(File.separator);
            sb.append(dir);
        }
        mCurrentPath = new File(sb.toString());
        return FileHelper.makeDirExist(mCurrentPath);
    }

    @Override
    public boolean setAbsDir(@NonNull String... dirs) {
        if (dirs == null || dirs.length == 0) return false;

        // Joins the same way as setRelDir but starts from the root, so the result does not depend
        // on earlier moves; setAbsDir("x") from root/a/b gives root/x.
        StringBuilder sb = new StringBuilder(mRootDirPath.getAbsolutePath());
        for (String dir : dirs) {
            if (TextUtils.isEmpty(dir)) continue;
            sb.append(File.separator);
            sb.append(dir);
        }
        mCurrentPath = new File(sb.toString());
        return FileHelper.makeDirExist(mCurrentPath);
    }

    @Override
    public File getCurrentFile() {
        return mCurrentPath;
    }

    @Override
    public <T extends Serializable> boolean save(@NonNull String fileName, @NonNull T value) {
        if (TextUtils.isEmpty(fileName) || value == null) return false;
        File file = new File(mCurrentPath, fileName);
        // An existing file is overwritten; a missing file is created, as in saveBytes.
        ObjectOutputStream oos = null;
        try {
            // The file holds a Java serialization stream of one object, which take reads back, not
            // the plain bytes that saveBytes writes.
            oos = new ObjectOutputStream(new FileOutputStream(file));
            oos.writeObject(value);
            oos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            SysUtils.Close.closeIO(oos);
        }
        return true;
    }

    @NonNull
    @Override
    public <T extends Serializable> T take(@NonNull String fileName, @NonNull T defValue) {
        if (TextUtils.isEmpty(fileName) || defValue == null) return defValue;
        File file = new File(mCurrentPath, fileName);
        // An empty name, a null default or a missing file all give defValue, so the caller cannot
        // tell a stored value equal to the default from no stored value.
        if (!file.exists()) return defValue;
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(file));
            Object read_obj = ois.readObject();
            // The read object is kept only when its runtime class is exactly that of defValue; a
            // subclass, or another type saved under the same name, gives the default. Example: a
            // saved ArrayList with a LinkedList default returns that LinkedList.
            if (read_obj.getClass().equals(defValue.getClass())) {
                return (T) read_obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SysUtils.Close.closeIO(ois);
        }
        return defValue;
    }

    @NonNull
    @Override
    public boolean saveBytes(@NonNull String fileName, @NonNull byte[] values) {
        if (TextUtils.isEmpty(fileName) || values == null) return false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(mCurrentPath, fileName));
            fos.write(values);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            SysUtils.Close.closeIO(fos);
        }
        return true;
    }

    @NonNull
    @Override
    public byte[] takeBytes(@NonNull String fileName) {
        // An empty name, a missing file, a read failure and an empty file all give an empty array,
        // so an empty result alone does not show that the file is absent.
        if (TextUtils.isEmpty(fileName)) return new byte[0];
        File file = new File(mCurrentPath, fileName);
        if (!file.exists()) return new byte[0];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // available() only sizes the starting buffer; the loop reads 2048 bytes at a time
            // until end of stream, so the result does not depend on that estimate.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(fis.available());
            byte[] buffer = new byte[2048];
            int len = -1;
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            SysUtils.Close.closeIO(fis);
        }
        return new byte[0];
    }

    @NonNull
    @Override
    public Set<String> takeAllKeys() {
        Set<String> result = new HashSet<>();
        // list() gives null when the path is not a directory or an I/O error occurs, which leaves
        // the set empty; the names include subdirectories as well as saved files.
        String[] fileNames = mCurrentPath.list();
        if (fileNames != null && fileNames.length > 0) {
            result.addAll(Arrays.asList(fileNames));
        }
        return result;
    }

    /**
     * 不支持
     */
    @Override
    public <T extends Serializable> long count(@NonNull Selector selector) {
        // When reached through an async wrapper in IStoreInterface, this throws from inside the
        // wrapped task, not from the wrapper call.
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    /**
     * 不支持
     */
    @Override
    public <T extends Serializable> boolean saveOrUpdate(@NonNull T obj) {
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    /**
     * 不支持
     */
    @Override
    public <T extends Serializable> boolean save(@NonNull T obj) {
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    /**
     * 不支持
     */
    @Override
    public <T extends Serializable> boolean saveAll(@NonNull List<T> list) {
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    /**
     * 不支持
     */
    @Override
    public <T extends Serializable> boolean saveOrUpdateAll(@NonNull List<T> list) {
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    /**
     * 不支持
     */
    @Override
    public <T extends Serializable> List<T> findAll(@NonNull Class<T> clazz) {
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    /**
     * 不支持
     */
    @Override
    public <T extends Serializable> List<T> findAll(@NonNull Selector selector) {
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    /**
     * 不支持
     */
    @Override
    public <T extends Serializable> T findFirst(@NonNull Selector selector) {
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    /**
     * 不支持
     */
    @Override
    public <T extends Serializable> boolean delete(@NonNull T obj) {
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    /**
     * 不支持
     */
    @Override
    public <T extends Serializable> boolean deleteAll(@NonNull Class<T> clazz,
                                                      @NonNull WhereBuilder wb) {
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    /**
     * 不支持
     */
    @Override
    public <T extends Serializable> boolean dropTable(@NonNull Class<T> clazz) {
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    /**
     * 不支持
     */
    @Override
    public <T extends Serializable> boolean addColumn(@NonNull Class<T> clazz,
                                                      @NonNull String columnName,
                                                      @NonNull Object defValue) {
        throw new UnsupportedOperationException("The File Store not support the method.");
    }

    @Override
    public boolean remove(@NonNull String fileName) {
        if (TextUtils.isEmpty(fileName)) return false;
        File file = new File(mCurrentPath, fileName);
        // A file that is already absent counts as removed and gives true; only a failed delete
        // gives false, which includes a non-empty directory of that name.
        if (file.exists()) return file.delete();
        return true;
    }

    @Override
    public boolean existFile(@NonNull String name) {
        File file = new File(mCurrentPath, name);
        // Also true for a directory of that name, since only existence is checked.
        return file.exists();
    }

    @Override
    public boolean clearAll() {
        // Clears the working directory, not the root, so what is removed depends on earlier
        // changeDir, setRelDir or setAbsDir calls; FileHelper.deleteUnderFile decides the result.
        return FileHelper.deleteUnderFile(mCurrentPath);
    }

    @Override
    public String toString() {
        return "FileStoreImpl{" +
                "mStoreRootDir=" + mStoreRootDir +
                ", mRootDirPath=" + mRootDirPath +
                ", mCurrentPath=" + mCurrentPath +
                ", mDebug=" + mDebug +
                '}';
    }
}
