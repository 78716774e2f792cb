/*
 * Exposes one shared instance of each tool class as a public static field, built through the
 * package-private newInstance factories when SysUtils is first initialised. The nested Bitmap
 * class forwards calls to the BitmapUtil instance for ShareData.sAppContext. DimenUtil, ScreenUtil
 * and BitmapTrsUtil read that context only inside their methods, not while these fields are built.
 */
package com.galmevo.wukit.tools.system;

import android.view.View;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.bitmap.BitmapUtil;

/**
 * 系统相关工具的统一入口, 各项工具均为单例.
 * 需在 {@link ShareData#setAppContext} 之后使用.
 */
public final class SysUtils {
    public static final TextUtil Text = TextUtil.newInstance();
    public static final ArraysUtil Arrays = ArraysUtil.newInstance();
    public static final TimeUtil Time = TimeUtil.newInstance();
    public static final FormatUtil Format = FormatUtil.newInstance();
    public static final CloseUtil Close = CloseUtil.newInstance();
    public static final CloneUtil Clone = CloneUtil.newInstance();
    public static final DimenUtil Dimen = DimenUtil.newInstance();
    public static final ScreenUtil Screen = ScreenUtil.newInstance();
    public static final CryptUtil Crypt = CryptUtil.newInstance();
    public static final ShellUtil Shell = ShellUtil.newInstance();
    public static final ZipUtil Zip = ZipUtil.newInstance();
    public static final VibratorUtil Vibrator = VibratorUtil.newInstance();
    public static final AlbumUtil Album = AlbumUtil.newInstance();
    public static final BitmapTrsUtil BitmapTrs = BitmapTrsUtil.newInstance();
    public static final QRCodeUtil QRCode = QRCodeUtil.newInstance();
    public static final NetUtil Net = NetUtil.newInstance();
    public static final PhoneInfo Phone = PhoneInfo.newInstance();

    private SysUtils() {
    }

    /**
     * 位图加载, 使用应用上下文的 {@link BitmapUtil}
     */
    public static final class Bitmap {
        private Bitmap() {
        }

        public static <T extends View> boolean display(T container, String uri) {
            // The BitmapUtil instance is fetched again on every call rather than held in a field.
            return BitmapUtil.getInstance(ShareData.sAppContext).display(container, uri);
        }

        /**
         * The nested class named Bitmap hides android.graphics.Bitmap inside SysUtils, which is
         * why this return type is written in full.
         */
        public static android.graphics.Bitmap decodeOptionBitmap(String path, BitmapUtil.DecodeBitmapSize size) {
            return BitmapUtil.getInstance(ShareData.sAppContext).decodeOptionBitmap(path, size);
        }
    }
}
