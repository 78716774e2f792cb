package com.galmevo.wukit.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 文件读写及操作的工具类<br>
 * <li>不做过分的异常捕获, 只返回是否执行成功</li><br>
 * <li>设计界面层尽可能不使用这个工具类, 因为文件读写一般较为耗时, 过多的读写会拖累界面的性能</li><br>
 */
public final class FileHelper {

    /**
     * One helper per key, kept until delete(key) is called.
     */
    private static Map<String, FileHelper>          mCacheFileHelperMaps = new HashMap<>();
    private static volatile FileHelper              sInstance = null;
    private Context                                 mContext = null;
    private IFileStore                              mFileStore = null;

    public static final String          DIR_FMWK = "framework";
    /**
     * All paths are relative and built with File.separator, for example "framework/lnkg/icon" for
     * DIR_FMWK_LNKG_ICON on Android.
     */
    public static final String          DIR_FMWK_TMP = DIR_FMWK + File.separator + "tmp";                       // 临时文件夹
    public static final String          DIR_FMWK_SN = DIR_FMWK + File.separator + "sn";                         // 生产滴品序列号
    public static final String          DIR_FMWK_GLOBAL = DIR_FMWK + File.separator + "global";                 // app全局信息, 无分类
    public static final String          DIR_FMWK_CONFIG = DIR_FMWK + File.separator + "config";                 // 带前缀配置文件
    public static final String          DIR_FMWK_UPGRADE = DIR_FMWK + File.separator + "upgrade" + File.separator + "imgs";                 // 滴品升级图片
    public static final String          DIR_FMWK_BANNER_CN = DIR_FMWK + File.separator + "banner" + File.separator + "cn";                 // banner中文图片
    public static final String          DIR_FMWK_BANNER_EN = DIR_FMWK + File.separator + "banner" + File.separator + "en";                 // banner英文图片
    public static final String          DIR_FMWK_LNKG = DIR_FMWK + File.separator + "lnkg";                     // 联动专用缓存
    public static final String          DIR_FMWK_LNKG_ICON = DIR_FMWK_LNKG + File.separator + "icon";          // 联机图标
    public static final String          DIR_FMWK_LNKG_JSON = DIR_FMWK_LNKG + File.separator + "json";          // 联机json
    public static final String          DIR_FMWK_LNKG_RESOURCE = DIR_FMWK_LNKG + File.separator + "resource";   // 联机多语言资源


    // 私有的构造器
    private FileHelper(Context context) {
        // Only the application context is kept, so a helper created from an Activity does not hold
        // on to that Activity.
        this.mContext = context.getApplicationContext();
        // All directory state (root, current dir) lives in this store. changeDir, setCurDir and
        // setAbsDir on the shared getInstance() object therefore affect every caller that uses it.
        this.mFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.INNER);
    }

    /**
     * 获取FileHelper的单例， 如果AppContext尚未初始化则抛异常
     * <li>此对象之内容存储在内置缓存目录下, 详情见方法: {@link android.content.Context#getFilesDir()}</li>
     * @return FileHelper实例
     */
    public static FileHelper getInstance() {
        // This check runs on every call, even after the singleton exists. A null application
        // context fails here with IllegalArgumentException.
        if (ShareData.sAppContext == null) {
            throw new IllegalArgumentException("The AppContext is null in FileHelper.");
        }

        // The second null check inside the lock stops two threads that both passed the first check
        // from each building an instance. sInstance is volatile so another thread never sees a
        // reference to a partly constructed object.
        if (null == sInstance) {
            synchronized (FileHelper.class) {
                if ( null == sInstance )
                    sInstance = new FileHelper(ShareData.sAppContext);
            }
        }
        return sInstance;
    }

    /**
     * 构建一个新对象, 多个此对象之间还是线程独立
     * <li>此对象之内容存储在内置缓存目录下, 详情见方法: {@link android.content.Context#getFilesDir()}</li>
     * @see #newInstance()
     * @param context 初始化上下文, 非空
     * @return 内部 new 一个新的对象
     */
    public static FileHelper newInstance(@NonNull Context context) {
        return new FileHelper(context);
    }

    /**
     * 构建一个新对象, 多个此对象之间还是线程独立
     * <li>此对象之内容存储在内置缓存目录下, 详情见方法: {@link android.content.Context#getFilesDir()}</li>
     * @see #newInstance(Context)
     * @return 内部 new 一个新的对象
     */
    public static FileHelper newInstance() {
        // Not cached: every call constructs a new FileHelper. If ShareData.sAppContext is null,
        // the constructor fails with NullPointerException, not with the IllegalArgumentException
        // that getInstance throws.
        return newInstance(ShareData.sAppContext);
    }

    /**
     * 获取此类的一个实例对象, 如果实例已存在, 直接返回; 不存在, 则以指定上下文new一个并返回, 并通过key缓存此对象<br>
     * <li>如果是new操作, 则调用者必须传入一个上下文</li>
     * <li>此对象之内容存储在内置缓存目录下, 详情见方法: {@link android.content.Context#getFilesDir()}</li>
     * @see #newInstance(Context) ()
     * @param key 保证对象唯一的key, 不可为空
     * @return FileHelper对象的一个实例
     */
    public static FileHelper newInstance(String key) {
        return newInstance(ShareData.sAppContext, key);
    }

    /**
     * 获取此类的一个实例对象, 如果实例已存在, 直接返回; 不存在, 则以指定上下文new一个并返回, 并通过key缓存此对象<br>
     * <li>如果是new操作, 则调用者必须传入一个上下文</li>
     * <li>此对象之内容存储在内置缓存目录下, 详情见方法: {@link android.content.Context#getFilesDir()}</li>
     * @see #newInstance(Context) ()
     * @param context 当key存在时可为空, 否则不可为空
     * @param key 保证对象唯一的key, 不可为空
     * @return FileHelper对象的一个实例
     * @throws IllegalArgumentException 当key为空时抛出, 当key不存上下文为空且新建对象时抛出, 当key不存且上下文不为空时不会抛出
     */
    public static FileHelper newInstance(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("The unique key is null in FileHelper's newInstance.");
        }

        // The context is used only when the key is first seen. Later calls with the same key
        // return the cached helper, with whatever directory it was last set to, and ignore the
        // context.
        FileHelper helper = mCacheFileHelperMaps.get(key);
        if (helper == null) {
            if (context == null) {
                throw new IllegalArgumentException("The AppContext is null in FileHelper.");
            }

            helper = new FileHelper(context);
            mCacheFileHelperMaps.put(key, helper);
        }
        return helper;
    }

    /**
     * 删除此类的一个实例对象
     * @param key 保证对象唯一的key, 不可为空
     */
    public static void delete(String key) {
        if (!TextUtils.isEmpty(key)) {
            // Only the cache entry is dropped. Helpers already handed out for this key stay
            // usable, and the next newInstance with the key builds a fresh one.
            mCacheFileHelperMaps.remove(key);
        }
    }

    /**
     * 获取当前存储类的指向文件夹{@link File}
     * @return 当前指向的文件夹
     */
    public File getCurrentDir() {
        return this.mFileStore.getCurrentFile();
    }

    /**
     * 设置存储的根目录, {@link StoreDir#INNER}代表内置缓存/data/data/包名/files,
     * {@link StoreDir#OUTER}代表外置缓存/sdcard/Android/data/包名/files
     * @param storeDir 存储根目录,非空
     * @return 是否成功
     */
    public boolean setRootDir(@NonNull StoreDir storeDir) {
        return mFileStore.setRootDir(storeDir);
    }

    /**
     * 对存储的目录进行改变<br>
     * <li>当参数未空数组时,会重置存储的目录,回到根目录,即归为{@link #setRootDir(StoreDir)}的目录,作用跟调用{@link #setRootDir(StoreDir)}一样</li>
     * <li>当数组中的字符不为空时,会修改当前的存储目录,即在当前存储的目录上修改<br>
     * 例如调用{@link #setRootDir(StoreDir)}参数是{@link StoreDir#INNER},得到的目录为:<br>
     * 内置/data/data/包名/files<br>
     * 再调用<code>changeDir("name1","name2")</code><br>
     * 则得到目录为: 内置/data/data/包名/files/name1/name2
     * </li>
     * <ul><li>在多线程使用时建议使用{@link #setAbsDir(String...)}</li></ul>
     * @param relDir 相对于根目录来说的要改变的目录，key值数组
     * @return 是否成功
     */
    public boolean changeDir(@NonNull String... relDir) {
        // Relative to the current directory, and it changes the store's state for later calls.
        // setAbsDir starts from the root each time instead.
        return mFileStore.changeDir(relDir);
    }

    /**
     * 相对于当前(current)目录值设定本次存取指定的目录<br>
     * @param relDir 目标存取目录的key值, 是个数组 {@code ( xx/mm/nn...)}
     * @return 是否成功
     */
    public boolean setCurDir(@NonNull String... relDir) {
        return mFileStore.setRelDir(relDir);
    }

    /**
     * 相对于根目录(root)值设定本次存取指定的目录<br>
     * @param absDir 目标存取目录的key值, 是个数组 {@code ( xx/mm/nn...)}
     * @return 是否成功
     */
    public boolean setAbsDir(@NonNull String... absDir) {
        return mFileStore.setAbsDir(absDir);
    }

    /**
     * 将一个序列化对象存入文件
     * @param key 存储的key值, 例: <code>file.txt</code> or <code>hehe/hoho.txt</code>
     * @param t 任何继承Serializable的类
     * @param <T> 使{@link IFileStore#save(String, Serializable)}泛化
     * @return 是否成功
     */
    public <T extends Serializable> boolean save(@NonNull String key, @NonNull T t) {
        return mFileStore.save(key, t);
    }

    /**
     * 将一个序列化对象异步式存入文件
     * @param key 存储的key值, 例: <code>file.txt</code> or <code>hehe/hoho.txt</code>
     * @param t 任何继承Serializable的类
     * @param listener 存储结果回调
     * @param <T> 使{@link IFileStore#save(String, Serializable)}泛化
     * @return 表示线程池执行状态
     * <li>异步存储的结果回调到{@link IStoreListener#onProcessResult(Object)}</li>
     */
    public <T extends Serializable> boolean save(@NonNull String key, @NonNull T t, IStoreListener<Boolean> listener) {
        return mFileStore.save(key, t, listener);
    }

    /**
     * 根据key值从文件中取出一个对象,若不存在则使用默认值<code>t</code>
     * @param key 存储的key值
     * @param t 默认值
     * @param <T> 使{@link IFileStore#take(String, Serializable)}泛化
     * @return 取出的值
     */
    public <T extends Serializable> T take(@NonNull String key, @NonNull T t) {
        return mFileStore.take(key, t);
    }

    /**
     * 根据key值从文件中异步取出一个对象
     * @param key 存储的key值
     * @param t 默认值
     * @param listener 取出结果回调
     * @param <T> 使{@link IFileStore#take(String, Serializable)}泛化
     * @return 表示线程池的执行状态;
     * <li>异步读取的结果回调到{@link IStoreListener#onProcessResult(Object)}</li>
     */
    public <T extends Serializable> boolean take(@NonNull String key, @NonNull T t, IStoreListener<T> listener) {
        return mFileStore.take(key, t, listener);
    }

    /**
     * 根据key值存入byte[]
     * @param key 存储的key值
     * @param bytes byte数组
     * @return 是否成功
     */
    public boolean saveBytes(@NonNull String key, @NonNull byte[] bytes) {
        return mFileStore.saveBytes(key, bytes);
    }

    /**
     * 根据key值异步式存入byte[]
     * @param key 存储的key值
     * @param bytes byte数组
     * @param listener 存储结果回调
     * @return 表示线程池执行状态
     * <li>异步存储的结果回调到{@link IStoreListener#onProcessResult(Object)}</li>
     */
    public boolean saveBytes(@NonNull String key, @NonNull byte[] bytes, IStoreListener<Boolean> listener) {
        return mFileStore.saveBytes(key, bytes, listener);
    }

    /**
     * 根据key值存入bitmap对象
     * @param key 存储的key值
     * @param bitmap bitmap对象
     * @return 是否成功
     */
    public boolean saveBitmap(@NonNull String key, @NonNull Bitmap bitmap) {
        return saveBytes(key, SysUtils.BitmapTrs.bitmapToBytes(bitmap));
    }

    /**
     * 根据key值异步式存入bitmap对象
     * @param key 存储的key值
     * @param bitmap bitmap对象
     * @param listener 存储结果回调
     * @return 表示线程池执行状态
     * <li>异步存储的结果回调到{@link IStoreListener#onProcessResult(Object)}</li>
     */
    public boolean saveBitmap(@NonNull final String key, @NonNull final Bitmap bitmap, IStoreListener<Boolean> listener) {
        // The Bitmap-to-bytes conversion runs inside the task as well, so it is done by the store
        // thread rather than by the caller.
        IStoreAgent<Boolean> agent = new IStoreAgent<Boolean>() {
            @Override
            public Boolean doStoreTask() {
                return saveBitmap(key, bitmap);
            }
        };
        return StoreThreadHelper.getInstance().doAsynTask(agent, listener);
    }

    /**
     * 根据key值存入drawable对象
     * @param key 存储的key值
     * @param d drawable对象
     * @return 是否成功
     */
    public boolean saveDrawable(@NonNull String key, @NonNull Drawable d) {
        return saveBytes(key, SysUtils.BitmapTrs.drawableToBytes(d));
    }

    /**
     * 根据key值异步式存入drawable对象
     * @param key 存储的key值
     * @param drawable drawable对象
     * @param listener 存储结果回调
     * @return 表示线程池执行状态
     * <li>异步存储的结果回调到{@link IStoreListener#onProcessResult(Object)}</li>
     */
    public boolean saveDrawable(@NonNull final String key, @NonNull final Drawable drawable, IStoreListener<Boolean> listener) {
        IStoreAgent<Boolean> agent = new IStoreAgent<Boolean>() {
            @Override
            public Boolean doStoreTask() {
                return saveDrawable(key, drawable);
            }
        };
        return StoreThreadHelper.getInstance().doAsynTask(agent, listener);
    }
    /**
     * 根据key值从文件中取出bitmap对象
     * @param key 存储的key值
     * @return 返回bitmap, 可能为{@link null}
     */
    public Bitmap takeBitmap(@NonNull String key) {
        byte[] bytes = takeBytes(key);
        return SysUtils.BitmapTrs.bytesToBitmap(bytes);
    }

    /**
     * 根据key值从文件中取出异步bitmap对象
     * @param key 存储的key值
     * @param listener 取出结果回调, 为空时不执行
     * @return 表示线程池的执行状态;
     * <li>异步读取的结果回调到{@link IStoreListener#onProcessResult(Object)}</li>
     */
    public boolean takeBitmap(@NonNull final String key, IStoreListener<Bitmap> listener) {
        // Nothing is scheduled without a listener or a key, and the caller gets false as if the
        // pool had refused the task.
        if (listener == null || TextUtils.isEmpty(key)) {
            return false;
        }

        // doStoreTask reads the raw bytes, and doTransfer turns them into the Bitmap that reaches
        // the listener. A missing file gives null bytes, which are passed to bytesToBitmap
        // unchanged.
        IStoreTransAgent agent = new IStoreTransAgent<byte[], Bitmap>() {
            @Override
            public Bitmap doTransfer(byte[] orig) {
                return SysUtils.BitmapTrs.bytesToBitmap(orig);
            }

            @Override
            public byte[] doStoreTask() {
                return takeBytes(key);
            }
        };

        return StoreThreadHelper.getInstance().doAsynTask(agent, listener);
    }

    /**
     * 根据key值从文件中取出drawable对象
     * @param key 存储的key值
     * @return 返回drawable, 可能为{@link null}
     */
    public Drawable takeDrawable(@NonNull String key) {
        byte[] bytes = takeBytes(key);
        return SysUtils.BitmapTrs.bytesToDrawable(bytes);
    }

    /**
     * 根据key值从文件中取出异步drawable对象
     * @param key 存储的key值
     * @param listener 取出结果回调, 为空时不执行
     * @return 表示线程池的执行状态;
     * <li>异步读取的结果回调到{@link IStoreListener#onProcessResult(Object)}</li>
     */
    public boolean takeDrawable(@NonNull final String key, IStoreListener<Drawable> listener) {
        if (TextUtils.isEmpty(key) || listener == null) {
            return false;
        }

        IStoreTransAgent agent = new IStoreTransAgent<byte[], Drawable>() {
            @Override
            public Drawable doTransfer(byte[] orig) {
                return SysUtils.BitmapTrs.bytesToDrawable(orig);
            }

            @Override
            public byte[] doStoreTask() {
                return takeBytes(key);
            }
        };

        return StoreThreadHelper.getInstance().doAsynTask(agent, listener);
    }

    /**
     * 根据key值取出保存的byte[]
     * @param key 存储的key值
     * @return byte[]数据, 注意可能是{@link null}
     */
    public byte[] takeBytes(@NonNull String key) {
        return mFileStore.takeBytes(key);
    }

    /**
     * 根据key值异步式取出保存的byte[]
     * @param key 存储的key值
     * @param listener 取出结果回调
     * @return 表示线程池的执行状态;
     * <li>异步读取的结果回调到{@link IStoreListener#onProcessResult(Object)}</li>
     */
    public boolean takeBytes(@NonNull String key, IStoreListener<byte[]> listener) {
        return mFileStore.takeBytes(key, listener);
    }

    /**
     * 获取当前存储目录下的所有key值<br>
     * 其实就是所有的文件名
     * @return Set key的集合
     */
    public Set<String> takeAllKeys() {
        return mFileStore.takeAllKeys();
    }

    /**
     * 异步方式获取当前目录下的所有key值<br>
     * 其实就是所有的文件名
     * @param listener 取出结果回调,非空
     * @return 表示线程池的执行状态;
     * <li>异步读取的结果回调到{@link IStoreListener#onProcessResult(Object)}</li>
     */
    public boolean takeAllKeys(IStoreListener<Set<String>> listener) {
        return mFileStore.takeAllKeys(listener);
    }

    /**
     * 根据key值(文件名称)删除当前目录下的指定文件
     * @param key 存储的key值, 对应相对目录下的一个文件
     * @return 是否删除成功
     */
    public boolean remove(@NonNull String key) {
        return mFileStore.remove(key);
    }

    /**
     * 清空当前存储盘里面所有的数据<br>
     * 若要清空整个内/外置存储, 请先调用{@link  #setRootDir(StoreDir)}设置目录, 并注意<br>
     * <li>内置/data/data/包名/files</li>
     * <li>外置/sdcard/Android/data/包名/files</li>
     * @return 是否成功
     */
    public boolean clearAll() {
        return mFileStore.clearAll();
    }

    /**
     * 异步方式清空当前存储盘里面的所有数据<br>
     * 若要清空整个内/外置存储, 请先调用{@link  #setRootDir(StoreDir)}设置目录, 并注意<br>
     * <li>内置/data/data/包名/files</li>
     * <li>外置/sdcard/Android/data/包名/files</li>
     * @param listener 清空结果回调,非空
     * @return 表示线程池的执行状态;
     * <li>异步读取的结果回调到{@link IStoreListener#onProcessResult(Object)}</li>
     */
    public boolean clearAll(IStoreListener<Boolean> listener) {
        return mFileStore.clearAll(listener);
    }

    /**
     * 判断SD卡是否可用
     * @return 从SD卡中是否挂载并可用
     */
    public static boolean isSDAvailable() {
        // Only MEDIA_MOUNTED counts as available; shared, read-only and removed states do not.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 清空指定路径下的所有文件
     * @param pointPath 指定路径
     * @return 是否成功删除其下所有文件
     */
    public static boolean deleteUnderFile(String pointPath) {
        return (TextUtils.isEmpty(pointPath)) ? false : deleteUnderFile(new File(pointPath));
    }

    /**
     * 清空指定路径下的所有文件
     * @param pointPath 指定路径
     * @return 是否成功删除其下所有文件
     */
    public static boolean deleteUnderFile(File pointPath) {
        // Deletes the path and then recreates it as a directory, so the result is an empty
        // directory. A path that does not exist makes deleteAllFile return false, and nothing is
        // created.
        return (deleteAllFile(pointPath)) ? pointPath.mkdirs() : false;
    }

    /**
     * 删除指定路径下的所有文件(包含自身)
     * @param pointPath 指定路径
     * @return 是否成功删除所有文件
     */
    public static boolean deleteAllFile(File pointPath) {
        // 检查文件有效性
        if (null == pointPath || !pointPath.exists()) {
            return false;
        }

        if (pointPath.isFile()) {
            return pointPath.delete();
        }

        // The returned value is only the delete of this directory. Child results are ignored, but
        // File.delete fails on a non-empty directory, so false still signals that something
        // underneath could not be removed.
        if (pointPath.isDirectory()) {
            // 获取该目录下面的所有文件和子目录
            File[] children = pointPath.listFiles();
            if (!SysUtils.Arrays.isEmpty(children)) {
                // 递归删除文件
                for (File f : children) {
                    deleteAllFile(f);
                }
            }
            // 删除自身
            return pointPath.delete();
        }
        return false;
    }

    /**
     * 删除指定路径下的所有文件(包含自身)
     * @param pointPath 指定路径
     * @return 是否成功删除所有文件
     */
    public static boolean deleteAllFile(String pointPath) {
        return TextUtils.isEmpty(pointPath) ? false : deleteAllFile(new File(pointPath));
    }

    /**
     * 删除指定路径的文件
     * @param pointPath 指定路径的文件
     * @return 是否删除成功
     */
    public static boolean deleteFile(File pointPath) {
        // A non-empty directory cannot be removed by File.delete, so it returns false here;
        // deleteAllFile handles that case.
        if (pointPath != null && pointPath.exists()) {
            return pointPath.delete();
        }
        return false;
    }

    /**
     * 删除指定路径的文件
     * @param pointPath 指定路径的文件
     * @return 是否删除成功
     */
    public static boolean deleteFile(String pointPath) {
        return TextUtils.isEmpty(pointPath) ? false : deleteFile(new File(pointPath));
    }

    /**
     * 递归列出指定路径下的所有文件(跳过以"."开头的文件夹)
     * @param pointDir 指定的路径
     * @return 该路径下的所有文件集合, 如果指定的路径为空或者不是一个文件夹将返回{@link null}
     */
    public static List<File> listAllFile(File pointDir) {
        // Returns null for a null or non-directory path, but an empty list for an existing empty
        // directory.
        if (pointDir != null && pointDir.isDirectory()) {
            List<File> retList = new ArrayList<>();
            File[] array = pointDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname == null) return false;
                    // Only directories starting with "." are skipped; hidden plain files are still
                    // listed.
                    if (pathname.isDirectory() && pathname.getName().startsWith("."))
                        return false;
                    return true;
                }});
            if (SysUtils.Arrays.isEmpty(array))
            {
                return retList;
            }

            for (File file : array) {
                if (file.isDirectory()) {
                    // file is a directory here, so the recursive call returns a list rather than
                    // null, which addAll requires.
                    retList.addAll(listAllFile(file));
                } else {
                    retList.add(file);
                }
            }
            return retList;
        }
        return null;
    }

    /**
     * 列出指定路径下所有文件包含当前路径,但不包含目录
     * @param pointDir 指定的路径
     * @return 返回该路径下的所有文件的路径集合, 如果没有任何文件将返回{@link null}
     */
    public static List<String> listAllPath(File pointDir) {
        List<File> files = listAllFile(pointDir);
        // An empty result is turned into null, so callers must test for null rather than for an
        // empty list.
        if (files == null || files.isEmpty()) {
            return null;
        }

        List<String> retList = new ArrayList<>();
        for (int i = 0, count = files.size(); i < count; i++) {
            retList.add(files.get(i).getAbsolutePath());
        }
        return retList;
    }

    /**
     * 根据路径去创建文件,如果文件路径不存在,则先创建路径,再创建文件
     * @param pointFile 指定路径,非空
     * @return 是否创建成功
     */
    public static boolean makeFileExist(@NonNull File pointFile) {
        // 检查文件是否存在
        if (pointFile.exists()) {
            // Returns true for any existing path, even if it is a directory.
            return true;
        }

        try {
            // 检查路径是否存在
            File pinPath = pointFile.getParentFile();
            // The mkdirs result is not checked. If the parent still does not exist, createNewFile
            // throws IOException, which is caught and gives false.
            if ( null != pinPath ) makeDirExist(pinPath);

            return pointFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据路径去创建文件夹
     * @param pointPath 指定路径
     * @return 是否创建成功, true:已经存在了或者是创建成功
     */
    public static boolean makeDirExist(@NonNull File pointPath) {
        // 检查路径是否已经存在
        if (pointPath.exists()) {
            return true;
        }

        // Like the check above, an existing plain file at this path also counts as success. mkdirs
        // creates every missing parent level.
        return pointPath.mkdirs();
    }

    /**
     * 复制目录, 递归复制目录下的文件和子目录
     * @param src 源目录
     * @param dst 目标位置
     * @return boolean
     */
    public static boolean copyDirFile(File src, File dst) {
        // 检查文件有效性
        if (null == src || null == dst || !src.exists()) {
            return false;
        }

        // 检查目标文件夹是否存在不存在则创建...
        makeDirExist(dst);

        // 复制子文件或者文件夹...
        File[] childFiles = src.listFiles();
        // dst is created before the source is listed, so an empty source directory still produces
        // an empty target directory.
        if (SysUtils.Arrays.isEmpty(childFiles)) {
            return true; // 如果文件夹为空直接返回true
        }

        // Results of the per-entry copies are not collected. The final true only means src
        // existed.
        for (File f : childFiles) {
            if (f.isFile()) {
                copyFile(f, new File(dst, f.getName()));
            } else if (f.isDirectory()) {
                copyDirFile(f, new File(dst, f.getName()));
            }
        }
        return true;
    }

    /**
     * 复制文件
     * @param src 源文件路径
     * @param dst 目标文件路径
     * @return 是否复制成功
     */
    public static boolean copyFile(String src, String dst) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dst)) {
            return false;
        } else {
            return copyFile(new File(src), new File(dst));
        }
    }

    /**
     * 复制文件
     * @param src       源文件
     * @param dest      目标文件
     * @return          是否复制成功
     */
    public static boolean copyFile(File src, File dest) {
        if (src == null || dest == null || !src.exists() || !src.isFile()) {
            return false;
        }

        FileInputStream inFp = null;
        FileOutputStream outFp = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inFp = new FileInputStream(src);
            // The parent directory of dest must already exist; otherwise createNewFile throws
            // IOException and the method returns false.
            if (!dest.exists()) {
                dest.createNewFile();
            }

            // FileOutputStream truncates an existing dest, so its old content is replaced, not
            // appended to.
            outFp = new FileOutputStream(dest);
            inChannel = inFp.getChannel();
            outChannel = outFp.getChannel();
            inChannel.transferTo(0,inChannel.size(),outChannel);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams and both channels are closed here on the success and the failure path
            // alike.
            SysUtils.Close.closeIO(inFp, inChannel, outFp, outChannel);
        }
        return true;
    }

    /**
     * 格式化文件的大小, 自动转换到B/KB/MB/GB/TB
     * @param pointFile 文件大小(字节)
     * @return 返回转换过的文件大小
     */
    public static String getFormatFileSize(long pointFile) {
        // "#.00" always prints two decimals and no forced leading zero, so 512 bytes becomes
        // "512.00B".
        DecimalFormat df = new DecimalFormat("#.00");
        // 从尺寸最小的单位开始...
        if (pointFile <= 0) {
            return "0B";
        } else if (pointFile < 1024) {
            return df.format((double) pointFile) + "B";
        } else if (pointFile < 1048576) {
            // Multiplying by 1024 and dividing by the next power of 1024 is the same as dividing
            // by the unit size. For example, 2048 bytes gives 2048 * 1024 / 1048576 = 2.0,
            // formatted as "2.00KB".
            return df.format(pointFile * 1024.0F / 1048576L) + "KB";
        } else if (pointFile < 1073741824) {
            return df.format(pointFile * 1024.0F / 1073741824L) + "MB";
        } else if (pointFile < 1099511627776L) {
            return df.format(pointFile * 1024.0F / 1099511627776L) + "GB";
        } else {
            // 已经到了最大尺寸了...
            return df.format(pointFile * 1024.0F / 1125899906842624L) + "TB";
        }
    }

    /**
     * Size is taken from the FileInputStream's channel. A null, missing or non-regular file, or an
     * IOException, yields 0.
     */
    public static long getFileSize(File pointFile) {
        FileInputStream fis = null;
        if (null != pointFile && pointFile.exists() && pointFile.isFile()) {
            try {
                fis = new FileInputStream(pointFile);
                // The stream is closed in the finally block even though the value is returned from
                // inside the try.
                return fis.getChannel().size();
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                SysUtils.Close.closeIO(fis);
            }
        }
        return 0;
    }

    public static String getFormatFileSize(@NonNull File file) {
        String result = null;
        if (file.exists() && file.isFile()) {
            result = getFormatFileSize(getFileSize(file));
        } else {
            result = getFormatFileSize(0);
        }
        return result;
    }

    /**
     * Recursive total of getFileSize over all files, including directories whose names start with
     * ".", which listAllFile skips. A missing, non-directory or empty path gives 0.
     */
    public static long getDirSize(File pointDir) {
        long size = 0;
        if (null != pointDir && pointDir.exists() && pointDir.isDirectory()) {
            File[] file = pointDir.listFiles();
            if (SysUtils.Arrays.isEmpty(file)) {
                return size;
            }

            for (File f : file) {
                if (f.isDirectory()) {
                    size += getDirSize(f);
                } else {
                    size += getFileSize(f);
                }
            }
        }
        return size;
    }
    /**
     * 判断某个文件是否存在
     * @param pointFile 指定路径
     * @return 该文件是否存在
     */
    public static boolean exitFile(File pointFile) {
        // Also true for directories, not only for regular files.
        return (null != pointFile && pointFile.exists()) ? true : false;
    }

    /**
     * 判断某个文件是否存在
     * @param pointFile 指定路径的文件
     * @return 指定路径的文件是否存在
     */
    public static boolean exitFile(String pointFile) {
        return (TextUtils.isEmpty(pointFile)) ? false : exitFile(new File(pointFile));
    }

    /**
     * 自动获取根目录
     * @param context 用户上下文,非空
     * @return 以当前APP所在的内/外置存储
     * <li>内置/data/data/包名/files</li>
     * <li>外置/sdcard/Android/data/包名/files</li>
     */
    public static File getAutoDir(Context context) {
        // A read-only mount is not MEDIA_MOUNTED, so in that case internal storage is chosen.
        if (isSDAvailable()) {
            return getRootDir(context, StoreDir.OUTER);
        } else {
            return getRootDir(context, StoreDir.INNER);
        }
    }

    /**
     * 获取根目录
     * @param context 用户上下文,非空
     * @param storeDir 存置位置, 共2种可选<br>
     * {@link StoreDir#INNER} 内置<br>
     * {@link StoreDir#OUTER} 外置
     * @return 以当前APP所在的内/外置存储
     * <li>内置/data/data/包名/files</li>
     * <li>外置/sdcard/Android/data/包名/files</li>
     */
    public static File getRootDir(Context context, @NonNull StoreDir storeDir) {
        File retFile = null;
        switch (storeDir) {
            case INNER:
                retFile = context.getFilesDir();
                break;
            case OUTER:
                retFile = context.getExternalFilesDir(null);
                // getExternalFilesDir returns null when shared storage is not available. In that
                // case the package-named folder under the external storage root is used instead.
                if ( null == retFile ) {
                    // 无法获取应用外置目录时, 退而使用外置存储根目录下以包名命名的文件夹
                    retFile = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
                }
                // Only the external directory is created here; getFilesDir already creates its
                // directory.
                makeDirExist(retFile);
                break;
            default:
                retFile = context.getFilesDir();
                break;
        }
        return retFile;
    }

    /**
     * 在指定目录下拼接当前APP包名得到的路径
     * @param src 父目录
     * @return 父目录下以当前APP包名命名的路径
     * @see #getAutoDir(Context)
     */
    public static File getAppPath(File src) {
        return new File(src, BsLogicUtils.Apk.getAppPackageName());
    }

    /**
     * 在当前文件夹下新建一个文件
     * @param fileHelper 提供当前文件夹的存储对象
     * @param fileName 需要创造的文件名
     * @return 当前文件夹下的新建文件, 如果执行错误, 返回{@link null}, 注意之判空
     */
    @Nullable
    public static File createNewFile(IFileStore fileHelper, String fileName) {
        File retFile = new File(fileHelper.getCurrentFile(), fileName);
        if (makeFileExist(retFile)) {
            return retFile;
        }
        return null;
    }

    /**
     * 和{@link #createNewDir}不同, 最后一个名称作为文件创建, 前面的名称作为目录创建<br>
     * 例如: 内置位置带了两级文件夹 name4 和 name5, 生成一个 name6 文件<br>
     * <code>
     * File file = FileHelper.createNewFile(getApplicationContext(), StoreDir.INNER, "name4","name5","name6");<br>
     * // out result:<br>
     * // file.getAbsolutePath() = /data/user/0/包名/files/name4/name5/name6<
     * </code>
     * @param context 用户上下文
     * @param storeDir 存置位置, 共2种可选<br>
     * {@link StoreDir#INNER} 内置<br>
     * {@link StoreDir#OUTER} 外置
     * @param names 参数数组(名称), 前面的为目录, 最后一个为文件 {@code name1/name2...}
     * @return 最后一个名称对应的文件, 未传名称时返回根目录<br>
     * <li>执行错误, 返回{@link null}, 注意之判空</li>
     */
    public static File createNewFile(Context context, @NonNull StoreDir storeDir, String... names) {
        File retFile = getRootDir(context, storeDir);
        if (names == null || names.length == 0) {
            return retFile;
        }

        try {
            // 路径加文件名
            if (names.length == 1) {
                // With a single name the file is created directly in the root, which getRootDir
                // has already made sure exists. An IOException from this step makes the method
                // return null.
                retFile = new File(retFile, names[0]);
                if (!retFile.exists()) {
                    retFile.createNewFile();
                }

                return retFile;
            }

            // 首先生成目录
            StringBuilder absPath = new StringBuilder(retFile.getAbsolutePath());
            // All names but the last become directories. A name may itself contain separators and
            // so add several levels.
            for (int i = 0; i < names.length - 1; i++) {
                absPath.append(File.separator).append(names[i]);
            }
            retFile = new File(absPath.toString());
            makeDirExist(retFile);

            // 再生成文件
            retFile = new File(retFile, names[names.length - 1]);
            makeFileExist(retFile);
            return retFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据传进来的路径去创建文件目录<br>
     * 例如: 内置位置带了两级文件夹 name4 和 name5, 生成一个 name6 文件夹<br>
     * <code>
     * File file = FileHelper.createNewDir(getApplicationContext(), StoreDir.INNER, "name4","name5","name6");<br>
     * // out result:<br>
     * // file.getAbsolutePath() = /data/user/0/包名/files/name4/name5/name6<
     * </code>
     * <li>此方法会生成{@code name6}的文件夹, 并生成文件夹所在的前面的路径</li>
     * @param context 用户上下文
     * @param storeDir 存置位置, 共2种可选<br>
     * {@link StoreDir#INNER} 内置<br>
     * {@link StoreDir#OUTER} 外置
     * @param names names 参数数组(名称), 任意个字符串个数类似键值,都是目录 name1/name2...
     * @return 最后一个的目录, 未传名称时返回根目录
     */
    public static File createNewDir(Context context, @NonNull StoreDir storeDir, String... names) {
        File retFile = getRootDir(context, storeDir);
        if (names == null || names.length <= 0) {
            return retFile;
        }

        // Each name adds one directory level. For example, INNER with "a","b" gives files/a/b.
        StringBuilder abPath = new StringBuilder(retFile.getAbsolutePath());
        for (int i = 0; i < names.length; i++) {
            abPath.append(File.separator).append(names[i]);
        }
        retFile = new File(abPath.toString());
        makeDirExist(retFile);

        return retFile;
    }

    /**
     * 在指定目录下建立一个 <code>.nomedia</code> 文件, 以告知系统多媒体不需要扫描这些目录
     * @param context   上下文, 不能为空
     * @param storeDir  路径配置, 位于{@link #getRootDir(Context, StoreDir)}
     * @param names     想要建立的目录, 格式同 {@link #createNewDir(Context, StoreDir, String...)}
     * @return          如果目录存在返回true, 否则返回false
     */
    public static boolean createNoMediaFile(Context context, StoreDir storeDir, String... names) {
        File pointParent = createNewDir(context, storeDir, names);
        // createNewDir returns the path whether or not mkdirs succeeded, so existence is checked
        // here before writing .nomedia.
        if(pointParent != null && pointParent.exists()){
            File pointFile  = new File(pointParent,".nomedia");
            makeFileExist(pointFile);
            return true;
        }
        return false;
    }

    /**
     * 根据给定的路径参数去剥离出文件名字
     * @param pathName 路径名称,非空
     * @return 文件的名字, 例如给定 <code>storage/emulated/0/text.txt</code>, 得到的是<code>text.txt</code>
     * <li>没得到就是{@link null}</li>
     */
    public static String getFileName(@NonNull String pathName) {
        if (TextUtils.isEmpty(pathName)) {
            return null;
        }

        // java.io.File drops a trailing separator, so "a/b/" yields "b".
        File file = new File(pathName);
        return file.getName();
    }

    /**
     * 获取SD卡目录
     * @return SD卡的目录路径, 例如: <code>/storage/emulated/0</code>
     */
    public static String getSDPATH() {
        return Environment.getExternalStorageDirectory().getPath();
    }


    /**
     * 在SD卡建立目录
     * @param dirName   " / "之后的路径, 即: 文件夹的名字
     * @return          是否创建成功, true:已经存在了或者是创建成功
     */
    public static boolean createSDDir(String dirName) {
        // 首先判断有无SD卡..
        if (!isSDAvailable()) {
            return false;
        }

        // 构建路径对象
        File pointDir = new File(getSDPATH() + File.separator + dirName);
        // dirName may contain separators; makeDirExist then creates every missing level.
        Log.Storager.d("file:::::::::" + getSDPATH() + File.separator + dirName);
        return makeDirExist(pointDir);
    }

    /**
     * 在SD卡删除目录
     * @param dirName   " / "之后的路径, 即: 文件夹的名字
     * @return          是否成功, true是成功, false是失败
     */
    public static boolean deleteSDdir(String dirName) {
        if (!isSDAvailable()) {
            return false;
        }
        String fileName = getSDPATH() + File.separator + dirName;

        File dirFile = new File(fileName);
        if (dirFile.isDirectory()) {
            return deleteDirectory(fileName);
        }
        return false;
    }


    /**
     * 删除目录
     * @param dirPath   要删除目录的路径, 非空路径
     * @return          是否成功, true是成功, false是失败
     */
    public static boolean deleteDirectory(String dirPath) {
        boolean flag = false;
        // dirPath must be non-null. A null path throws NullPointerException here rather than
        // returning false.
        if (dirPath.equals("")) {
            return flag;
        }

        // 检查是否允许删除
        SecurityManager checker = new SecurityManager();
        File deleteFile = new File(dirPath);
        // checkDelete reports a refusal by throwing SecurityException, not by returning a value.
        // This call sits outside the try below, so that exception propagates to the caller instead
        // of turning into false.
        checker.checkDelete(deleteFile.toString());

        if (!deleteFile.isDirectory()) {
            return flag;
        }
        try {
            // 先删除目录下的内容, 再删除目录自身
            deleteAllFile(deleteFile);
            // deleteAllFile already removes the directory itself when it succeeds, so this delete
            // only matters if that removal failed. Neither result is checked directly: flag
            // becomes true only when the directory no longer exists.
            deleteFile.delete();
            Log.Storager.d("DirectoryManager deleteDirectory " + dirPath);
            flag = !deleteFile.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 删除SD卡中的文件
     * @param fileName  文件路径名称
     * @return          是否成功, true是成功, false是失败
     */
    public static boolean deleteSDFile(String fileName) {
        if (!isSDAvailable()) {
            return false;
        }

        File delFile = new File(getSDPATH() + File.separator + fileName);
        // Directories are refused here; deleteSDdir handles them.
        if (delFile.exists() && !delFile.isDirectory()) {
            return delFile.delete();
        }
        return false;
    }
}
