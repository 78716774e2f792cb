package com.galmevo.wukit.storage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.wukit.ShareData;

/**
 * <p><b>Description</b> 存储接口对象的管理类 </p>
 */
public final class StoreManager {
    /** DOC 单例类 */
    private static volatile StoreManager sInstance = null;

    /** DOC 默认文件对象 */
    private static IStoreInterface sDefaultFileObject = null;
    /** DOC 默认数据库对象 */
    private static IStoreInterface sDefaultDataBaseObject = null;
    /** DOC 默认SharedPreference文件对象 */
    private static IStoreInterface sDefaultConfigObject = null;


    private StoreManager() {
    }

    /**
     * <p><b>Description</b> 获取存储管理的单例对象 </p>
     *
     * @return StoreManager 唯一对象
     * @see StoreManager
     */
    public static StoreManager getInstance() {
        // The volatile field lets this unlocked check see a fully built instance. The second check
        // inside the lock stops two threads from each creating one.
        if (sInstance == null) {
            synchronized (StoreManager.class) {
                if (sInstance == null) {
                    sInstance = new StoreManager();
                }
            }
        }

        return sInstance;
    }

    /**************************************** 数据库相关方法 *******************************************/
    /**
     * <p><b>Description</b> 获取相应的数据库对象 </p>
     *
     * @param dbName 数据库名称
     * @return IDBStore 数据库操作接口对象
     * @see IDBStore
     */
    @NonNull
    public IDBStore getCustomDataBaseInterface(String dbName) {
        // A new DBStoreImpl is built on every call; unlike the default object, it is not cached.
        return new DBStoreImpl(ShareData.sAppContext, dbName);
    }

    /**
     * <p><b>Description</b> 获取默认的数据库逇操作对象 </p>
     *
     * @return IDBStore 默认的数据库操作接口对象
     * @see IDBStore
     */
    @NonNull
    public IDBStore getDefaultDataBaseInterface() {
        // The cast holds because the DATABASE default is always a DBStoreImpl.
        return (IDBStore) getDefaultStoreInterface(StoreType.DATABASE);
    }

    /**************************************** 文件相关方法 *******************************************/
    /**
     * <p><b>Description</b> 获取相应标识目录下文件操作对象 </p>
     *
     * @param dir 目录标识符
     * @return IFileStore 文件操作接口对象
     * @see IFileStore
     */
    @NonNull
    public IFileStore getCustomFileInterface(StoreDir dir) {
        return new FileStoreImpl(ShareData.sAppContext, dir);
    }

    /**
     * <p><b>Description</b> 获取默认文件操作对象 </p>
     *
     * @return IFileStore 默认的文件操作接口对象
     * @see IFileStore
     */
    @NonNull
    public IFileStore getDefaultFileInterface() {
        return (IFileStore) getDefaultStoreInterface(StoreType.FILE);
    }


    /**************************************** SharedPreference 相关方法 *******************************************/
    /**
     * <p><b>Description</b> 获得相应名称的SharedPreference操作对象 </p>
     *
     * @param fileName 文件名
     * @return ISharedPrf 配置操作接口对象
     * @see ISharedPrf
     */
    @NonNull
    public ISharedPrf getCustomSharedPrfInterface(String fileName) {
        // A new instance is built on every call. A null or empty fileName opens the default file
        // config_def_app.
        return new SharedPrfStoreImpl(ShareData.sAppContext, fileName);
    }

    /**
     * <p><b>Description</b> 获取默认的系统配置操作对象 </p>
     *
     * @return ISharedPrf 默认的配置操作接口对象
     * @see ISharedPrf
     */
    @NonNull
    public ISharedPrf getDefaultSharedPrfInterface() {
        return (ISharedPrf) getDefaultStoreInterface(StoreType.CONFIG);
    }


    /**************************************** 默认接口对象方法 *******************************************/
    /**
     * <p><b>Description</b> 获取默认接口对象 </p>
     *
     * @param type 存储类型
     * @return IStoreInterface 接口对象
     * @see IStoreInterface
     */
    @Nullable
    public synchronized IStoreInterface getDefaultStoreInterface(StoreType type) {
        // There is only one StoreManager, so this instance lock guards the static default objects,
        // and each default is created once. They are created lazily on first request, which needs
        // ShareData.sAppContext to be set by then. An unmatched type returns null.
        IStoreInterface result = null;

        switch(type) {
            case FILE: {
                if(sDefaultFileObject == null) {
                    sDefaultFileObject = new FileStoreImpl(ShareData.sAppContext);
                }
                result = sDefaultFileObject;
                break;
            }
            case CONFIG: {
                if(sDefaultConfigObject == null) {
                    // A null file name selects the default config file.
                    sDefaultConfigObject = new SharedPrfStoreImpl(ShareData.sAppContext, null);
                }
                result = sDefaultConfigObject;
                break;
            }
            case DATABASE: {
                if(sDefaultDataBaseObject == null) {
                    sDefaultDataBaseObject = new DBStoreImpl(ShareData.sAppContext, null);
                }
                result = sDefaultDataBaseObject;
                break;
            }
            default: {
                break;
            }
        }

        return result;
    }
}
