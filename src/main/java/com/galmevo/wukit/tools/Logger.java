/*
 * Per-module logger that prefixes each message with the calling file, method and line, then sends
 * it to android.util.Log or System.out. init sets two statics shared by all instances: the global
 * debug switch, taken from whether the APK is debuggable, and the log directory. Each level method
 * prints only when the instance's debug flag or Log.DEBUG_ADB is on, while the f methods always
 * print. Building the message also appends it to a per-instance file when Log.DEBUG_WRITE_TO_FILE
 * and the instance's file switch are both on.
 */
package com.galmevo.wukit.tools;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.io.FileOutputStream;

public class Logger {

    /**
     * Package-private, so instances come from elsewhere in this package. DEBUG_ALL is read only
     * here and starts true, so init must run before a Logger is made for a non-debuggable build to
     * silence it.
     */
    Logger(@NonNull String tag, boolean debug) {
        mTag = tag;
        if (TextUtils.isEmpty(mTag)) {
            mTag = Logger.class.getName();
        }
        mDebug = DEBUG_ALL && debug;
    }
    /**
     * Static, so one init call affects every Logger created afterwards but not those made earlier.
     */
    private static boolean DEBUG_ALL = true;    // 所有类型的本地日志调试开关
    /**
     * Stays null until init succeeds; writeToFile writes nothing while it is null.
     */
    private static File mWriteLogDir = null;    // 写入日志目录
    private String mTag;                        // 模块标签
    private boolean mFileLogDebug = false;      // 当前写文件日志调试开关
    private boolean mDebug;                     // 当前调试总开关

    private final static String LOG_FILE_PATH = "log";   // 日志文件路径

    /**
     * 功能: 初始化设置写文件目录和是否可调试
     * @param context   上下文, 需要使用该上下文判断是否为程序调试版本
     */
    public static void init(Context context) {
        try {
            // 是否为app调试版本
            DEBUG_ALL = BsLogicUtils.Apk.isApkDebuggable(context);

            // 根据是否存在sd卡来设置log文件存储路径
            if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                // The final path is <external storage>/<package>/log when storage is mounted,
                // otherwise <cache dir>/<package>/log.
                mWriteLogDir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
            }
            else {
                mWriteLogDir = new File(context.getCacheDir(), context.getPackageName());
            }
            mWriteLogDir = new File(mWriteLogDir, LOG_FILE_PATH);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the global switch goes off, so later Loggers print only through
            // Log.DEBUG_ADB or the f methods.
            DEBUG_ALL = false;
        }
    }

    /**
     * 功能: 配置是否写文件, 将日志存储到SD卡文件中
     * @param debug true-调试, 保存到文件, false-非调试, 不保存到文件(写文件需要WRITE_EXTERNAL_STORAGE权限)
     * @return 日志打印实例
     */
    Logger configFileDebug(boolean debug) {
        // Takes effect at the next message: writeToFile opens a stream when on and closes an open
        // one when off.
        mFileLogDebug = debug;
        return this;
    }

    /**
     * 功能: 配置模块标签模糊匹配标签, 将匹配到的模块日志存储到SD卡中
     * @param key 模糊匹配中的标签, 是否存在于模块标签中
     * @return 日志打印实例
     */
    public Logger configFileDebug(String key) {
        // Substring match on the tag: an empty key matches every tag, and a null key throws.
        mFileLogDebug = mTag.contains(key);
        return this;
    }

    /**
     * 功能: 当前模块是否需要打印日志
     * @return true-需要打印, false-不需要打印
     */
    public boolean isDebug() {
        return mDebug;
    }


    /**
     * 功能: 详细日志输出
     * @param msg 日志输出信息
     */
    public void v(String msg) {
        // Log.DEBUG_ADB is a class-wide switch that lets output through even when this instance's
        // flag is off.
        if (mDebug || Log.DEBUG_ADB) {
            android.util.Log.v(mTag, buildMessage(msg));
        }
    }

    public void v(String msg, Throwable tr) {
        if (mDebug || Log.DEBUG_ADB) {
            android.util.Log.v(mTag, buildMessage(msg), tr);
        }
    }


    /**
     * 功能: 详细日志输出
     * @param msg 日志输出信息, 可传递格式化消息, eg: Hello %s ~~, 使用时需要传递参数
     * @param args 格式化消息时填充的参数
     */
    public void v(String msg, Object... args) {
        if (mDebug || Log.DEBUG_ADB) {
            // With no arguments the message passes through as is, so a lone "%" in msg is never
            // parsed as a format.
            String format = formatArgs(msg, args);
            android.util.Log.v(mTag, buildMessage(format));
        }
    }

    /**
     * 功能: 调试log输出
     * @param msg 日志输出信息
     */
    public void d(String msg) {
        if (mDebug || Log.DEBUG_ADB)
            android.util.Log.d(mTag, buildMessage(msg));
    }

    public void d(String msg, Throwable tr) {
        if (mDebug || Log.DEBUG_ADB) {
            android.util.Log.d(mTag, buildMessage(msg), tr);
        }
    }

    /**
     * 功能: 调试log输出
     * @param msg 日志输出信息, 可传递格式化消息, eg: Hello %s ~~, 使用时需要传递参数
     * @param args 格式化消息时填充的参数
     */
    public void d(String msg, Object... args) {
        if (mDebug || Log.DEBUG_ADB) {
            String format = formatArgs(msg, args);
            android.util.Log.d(mTag, buildMessage(format));
        }
    }

    /**
     * 功能: 提示性log输出
     * @param msg 日志输出信息
     */
    public void i(String msg) {
        if (mDebug || Log.DEBUG_ADB)
            android.util.Log.i(mTag, buildMessage(msg));
    }

    public void i(String msg, Throwable tr) {
        if (mDebug || Log.DEBUG_ADB) {
            android.util.Log.i(mTag, buildMessage(msg), tr);
        }
    }

    /**
     * 功能: 提示性log输出
     * @param msg 日志输出信息, 可传递格式化消息, eg: Hello %s ~~, 使用时需要传递参数
     * @param args 格式化消息时填充的参数
     */
    public void i(String msg, Object... args) {
        if (mDebug || Log.DEBUG_ADB) {
            String format = formatArgs(msg, args);
            android.util.Log.i(mTag, buildMessage(format));
        }
    }

    /**
     * 功能: 警告性log输出
     * @param msg 日志输出信息
     */
    public void w(String msg) {
        if (mDebug || Log.DEBUG_ADB)
            android.util.Log.w(mTag, buildMessage(msg));
    }

    public void w(String msg, Throwable tr) {
        if (mDebug || Log.DEBUG_ADB) {
            android.util.Log.w(mTag, buildMessage(msg), tr);
        }
    }

    /**
     * 功能: 警告性log输出
     * @param msg 日志输出信息, 可传递格式化消息, eg: Hello %s ~~, 使用时需要传递参数
     * @param args 格式化消息时填充的参数
     */
    public void w(String msg, Object... args) {
        if (mDebug || Log.DEBUG_ADB) {
            String format = formatArgs(msg, args);
            android.util.Log.w(mTag, buildMessage(format));
        }
    }

    /**
     * 功能: 错误log输出
     * @param msg 日志输出信息
     */
    public void e(String msg) {
        if (mDebug || Log.DEBUG_ADB)
            android.util.Log.e(mTag, buildMessage(msg));
    }

    public void e(String msg, Throwable tr) {
        if (mDebug || Log.DEBUG_ADB) {
            android.util.Log.e(mTag, buildMessage(msg), tr);
        }
    }

    /**
     * 功能: 错误log输出
     * @param msg 日志输出信息, 可传递格式化消息, eg: Hello %s ~~, 使用时需要传递参数
     * @param args 格式化消息时填充的参数
     */
    public void e(String msg, Object... args) {
        if (mDebug || Log.DEBUG_ADB) {
            String format = formatArgs(msg, args);
            android.util.Log.e(mTag, buildMessage(format));
        }
    }

    /**
     * 功能: 打印日志 (用于终端工具打印日志)
     * @param msg 日志输出信息
     */
    public void p(String msg) {
        // Goes to standard output instead of logcat; buildMessage still runs, so file writing
        // applies here too.
        if (mDebug || Log.DEBUG_ADB)
            System.out.println(buildMessage(msg));
    }

    public void p(Throwable e) {

        if (mDebug || Log.DEBUG_ADB)
        {
            // A null throwable prints an empty message; a throwable whose getMessage is null shows
            // as "null", since StringBuilder appends that text.
            String msg = (e == null ? "" :  e.getMessage());
            System.out.println(buildMessage(msg));
        }
    }

    /**
     * 功能: 打印日志 (用于终端工具打印日志)
     * @param msg 日志输出信息, 可传递格式化消息, eg: Hello %s ~~, 使用时需要传递参数
     * @param args 格式化消息时填充的参数
     */
    public void p(String msg, Object... args) {
        if (mDebug || Log.DEBUG_ADB) {
            String format = formatArgs(msg, args);
            System.out.println(buildMessage(format));
        }
    }

    /**
     * 功能：打印日志，但不判断是否调试版
     * @param msg 日志输出信息
     */
    public void f(String msg) {
        // Bypasses both switches, so it prints in release builds too; file writing still follows
        // the file switches.
        android.util.Log.i(mTag, buildMessage(msg));
    }

    public void f(Throwable e) {

        String msg = (e == null ? "" : e.getMessage());
        f(msg);
    }

    /**
     * 功能：打印日志，但不判断是否调试版
     * @param msg 日志输出信息, 可传递格式化消息, eg: Hello %s ~~, 使用时需要传递参数
     * @param args 格式化消息时填充的参数
     */
    public void f(String msg, Object... args) {
        String format = formatArgs(msg, args);
        f(format);
    }


    /**
     * 功能: 以十六进制格式化打印字节数据, 每8个字节一行
     * @param msg 日志信息
     * @param buffer 需要输出的字节数据
     */
    public void dump(String msg, byte[] buffer) {
        // msg heads the first line only; each later line holds just hex bytes.
        StringBuilder builder = new StringBuilder(msg).append(" ");
        if (buffer != null) {
            for (int i = 0; i < buffer.length; i++) {
                // Every 8 bytes the line so far goes out through d, which checks the switches
                // itself. Example: 10 bytes give one line with msg and bytes 0 to 7, then a final
                // line with bytes 8 and 9.
                if (i > 0 && i % 8 == 0) {
                    d(builder.toString());
                    builder.setLength(0);
                }
                // Two uppercase hex digits per byte; a negative byte such as -1 prints as FF.
                builder.append(String.format("%02X ", buffer[i]));
            }
        }
        // A null or empty buffer still logs msg followed by a space.
        if (mDebug || Log.DEBUG_ADB)
            android.util.Log.d(mTag, buildMessage(builder.toString()));
    }

    /**
     * One stream per instance, opened lazily on the first file write and kept open between writes.
     */
    private FileOutputStream mFileOutputStream = null;  // 文件输出流

    // 获取日志文件名
    private String getLogFileName() {
        // Hyphens in the tag become underscores, e.g. tag "net-io" gives
        // log_net_io_<yyyy_MM_dd_HH_mm_ss>.log, stamped when the stream is opened.
        return "log" + "_" + mTag.replace("-", "_") + "_" + SysUtils.Time.getCurrentTime("yyyy_MM_dd_HH_mm_ss") + ".log";
    }


    // 输出日志到文件, 只有开启了写文件调试才写入日志
    private void writeToFile(String msg) {
        if (Log.DEBUG_WRITE_TO_FILE && mFileLogDebug) {
            if (mWriteLogDir != null) {
                try {
                    if (mFileOutputStream == null) {
                        File logFile = new File(mWriteLogDir, getLogFileName());
                        FileHelper.makeFileExist(logFile);
                        // Append mode, so a name collision adds to the existing file rather than
                        // erasing it.
                        mFileOutputStream = new FileOutputStream(logFile, true);
                    }

                    // Each record reads time:(tag)--->message plus a newline and is flushed at
                    // once; text is encoded with the platform default charset.
                    mFileOutputStream.write(SysUtils.Time.getCurrentTime("yyyy-MM-dd HH:mm:ss.SSS").getBytes());
                    mFileOutputStream.write((":(" + mTag + ")").getBytes());
                    mFileOutputStream.write(("--->").getBytes());
                    mFileOutputStream.write(msg.getBytes());
                    mFileOutputStream.write(("\n").getBytes());
                    mFileOutputStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    // After a failure the stream is dropped, so the next message opens a new file
                    // with a fresh timestamp.
                    SysUtils.Close.closeIO(mFileOutputStream);
                    mFileOutputStream = null;
                }
            }
        } else {
            // Turning either file switch off closes the file at the next message that reaches
            // here.
            if (mFileOutputStream != null) {
                SysUtils.Close.closeIO(mFileOutputStream);
                mFileOutputStream = null;
            }
        }
    }

    // 判断字符串是否需要格式化
    private String formatArgs(String msg, Object... args) {
        // Null or zero args return msg untouched; otherwise SysUtils.Text.format fills the
        // placeholders.
        return (args == null || args.length == 0) ? msg : SysUtils.Text.format(msg, args);
    }


    // 构建日志信息, 包括文件, 行, 方法等信息的封装
    private String buildMessage(String msg) {
        StringBuilder caller = new StringBuilder();
        // Index 4 is read as the caller, which relies on the fixed chain of frames from the public
        // method down to here; adding another wrapper layer shifts which frame is named.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if (elements != null
                && elements.length > 4) {
            StackTraceElement traceElement = elements[4];
            if (traceElement != null) {
                String klass = traceElement.getFileName();
                if (!TextUtils.isEmpty(klass)) {
                    caller.append(klass.replace(".java", "")).append(".");
                }
                // Gives a prefix such as MainActivity.onCreate(42): with ".java" stripped from the
                // file name.
                caller.append(traceElement.getMethodName())
                        .append("(")
                        .append(traceElement.getLineNumber())
                        .append("):");
            }
        }

        String msgInfo = caller.append(msg).toString();
        // Every built message passes here, so file output follows the same gating as printing,
        // except for f, which always builds.
        writeToFile(msgInfo);  // 写入到文件
        return msgInfo;
    }
}
