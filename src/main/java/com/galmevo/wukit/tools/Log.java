package com.galmevo.wukit.tools;

/**
 * The module loggers of the app and the adb switches that open them all (see DebugAdbReceiver).
 */
public final class Log {
    /** Set over adb: prints every logger's output, also in release builds. */
    public static volatile boolean DEBUG_ADB = false;
    /** Set over adb: loggers configured for file debug also write their lines to a file. */
    public static volatile boolean DEBUG_WRITE_TO_FILE = false;

    public static final Logger Activity = new Logger("wukit-activity", true);
    public static final Logger Fragment = new Logger("wukit-fragment", true);
    public static final Logger Clib = new Logger("wukit-clib", true);
    public static final Logger Storager = new Logger("wukit-storager", true);
    public static final Logger History = new Logger("wukit-history", true);
    public static final Logger Tools = new Logger("wukit-tools", true);
    public static final Logger Bitmap = new Logger("wukit-bitmap", true);
    public static final Logger Http = new Logger("wukit-http", true);
    public static final Logger Upgrade = new Logger("wukit-upgrade", true);
    public static final Logger SmartConfig = new Logger("wukit-smartconfig", true);
    public static final Logger CodeMatch = new Logger("wukit-codematch", true);
    public static final Logger KeyLearn = new Logger("wukit-keylearn", true);
    public static final Logger Dict = new Logger("wukit-dict", true);
    public static final Logger Camera = new Logger("wukit-camera", true);
    public static final Logger Community = new Logger("wukit-community", true);
    public static final Logger Lnkg = new Logger("wukit-lnkg", true);
    public static final Logger Dev = new Logger("wukit-dev", true);
    public static final Logger Speech = new Logger("wukit-speech", true);

    private Log() {
    }
}
