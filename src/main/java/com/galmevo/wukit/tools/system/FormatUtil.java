/*
 * Static helpers that convert between numbers and text: rounding floats, packing IPv4 addresses
 * and firmware versions to and from ints, parsing strings with fallback defaults, testing, setting
 * and counting bits, padding serial numbers to twelve digits, and clamping values. No instance
 * state is kept; only the static IP pattern and serial DecimalFormat are shared. The private
 * constructor makes newInstance the only way to get an object, and only from this package.
 */
package com.galmevo.wukit.tools.system;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 一些格式化操作的工具类
 */
public final class FormatUtil {
    private FormatUtil() {

    }

    static FormatUtil newInstance() {
        return new FormatUtil();
    }

    /**
     * 小数转成指定精度的小数字符串
     *
     * @param f     目标小数
     * @param scale 精度
     * @return 字符串
     */
    public String formatBigDecimal(float f, int scale) {
        // Widening the float keeps its binary error, so 0.1f becomes 0.100000001490116..., and
        // scale 2 with HALF_UP then yields "0.10".
        BigDecimal decimal = new BigDecimal(f);
        decimal = decimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return decimal.toString();
    }

    /**
     * 格式化float
     *
     * @param f     要格式化的float
     * @param scale 精确位数
     * @return 格式化后的结果
     */
    public float formatFloat(float f, int scale) {
        BigDecimal decimal = new BigDecimal(f);
        decimal = decimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
        // Narrowing back to float can reintroduce binary error, so the result may not print as an
        // exact decimal.
        return decimal.floatValue();
    }

    private static String sIpRegex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
            + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
            + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
            + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";

    /**
     * 验证IP的合法性
     *
     * @param ip ip地址
     */
    public boolean checkIpValid(String ip) {

        // Null or empty input returns false instead of reaching matches.
        if (!TextUtils.isEmpty(ip)) {
            return ip.matches(sIpRegex);
        }

        return false;
    }

    /**
     * 将int型的IP地址转成点分十进制的表示
     */
    public String formatIpAddr(int ipaddr) {
        int a = (ipaddr >> 24) & 0xff;
        int b = (ipaddr >> 16) & 0xff;
        int c = (ipaddr >> 8) & 0xff;
        int d = ipaddr & 0xff;

        return a + "." + b + "." + c + "." + d;
    }

    /**
     * 将点分十进制表示的IP地址转成int型
     */
    public int formatIpAddr(@NonNull String ipStr) {

        int ip = 0;

        try {
            if (!TextUtils.isEmpty(ipStr)) {
                // split drops trailing empty parts, so "1.2.3." yields three parts and the method
                // returns 0.
                String[] ipSplit = ipStr.split("\\.");
                if (ipSplit == null || ipSplit.length != 4) {
                    return ip;
                }
                // Only the low byte of each part is kept, so "256" adds 0 and "-1" adds 255.
                ip |= (Integer.valueOf(ipSplit[0]) & 0xFF) << 24;
                ip |= (Integer.valueOf(ipSplit[1]) & 0xFF) << 16;
                ip |= (Integer.valueOf(ipSplit[2]) & 0xFF) << 8;
                ip |= (Integer.valueOf(ipSplit[3]) & 0xFF);
            }
        } catch (NumberFormatException e) {
            // Octets parsed before the bad part stay in ip, so "10.x.0.1" returns 10 << 24.
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * 格式化设备固件版本
     */
    public String formatDeviceVersionCode(int versionCode) {
        // Only the top three bytes are shown: 0x01020300 gives "1.2.3".
        int a = (versionCode >> 24) & 0xff;
        int b = (versionCode >> 16) & 0xff;
        int c = (versionCode >> 8) & 0xff;

        return a + "." + b + "." + c;
    }

    /**
     * 格式化小数
     */
    public String formatFloat(String format, float f) {
        DecimalFormat df = new DecimalFormat(format);
        return df.format(f);
    }

    public String formatText(String format, Object... obj) {
        // The default locale decides digits and separators, so output can differ between devices.
        return String.format(Locale.getDefault(), format, obj);
    }

    /**
     * 格式化十进制
     */
    public int formatInt(String dec) {
        int res = 0;
        try {
            if (!TextUtils.isEmpty(dec)) {
                // Null, empty and unparseable input all return 0, the same as "0".
                res = Integer.valueOf(dec);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return res;
    }

    public float formatFloat(String dec) {
        float res = 0.0f;
        try {
            if (!TextUtils.isEmpty(dec)) {
                res = Float.valueOf(dec);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 格式化布尔值
     */
    public boolean formatBool(String bool) {
        boolean res = false;

        try {
            if (!TextUtils.isEmpty(bool)) {
                // Only "true" in any letter case gives true; any other text gives false.
                res = Boolean.valueOf(bool.toLowerCase());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * 检查二进制指定位是否为1
     */
    public boolean checkBinaryBit(int num, int idx) {
        if (idx < 0 || idx >= Integer.SIZE)
            throw new IllegalArgumentException("the idx is [0,31],but now is " + idx);

        // Index 31 reads the sign bit.
        return ((num >> idx) & 0x01) == 1 ? true : false;

    }

    /**
     * 统计二进制中等于idx(0或1)的位的数量
     */
    public int countBinaryBit(int num, int idx) {
        if (!(idx == 0 || idx == 1)) {
            // Any idx other than 0 or 1 counts as zero matches.
            return 0;
        }
        int count = 0;

        for (int i = 0; i < Integer.SIZE; i++) {
            // All 32 bits are counted, leading zeros included, so countBinaryBit(5, 0) is 30.
            count += idx == ((num >> i) & 0x01) ? 1 : 0;
        }

        return count;
    }

    /**
     * 设置二进制指定位的值
     */
    public int setBinaryBit(int num, int idx, boolean flag) {
        if (idx < 0 || idx >= Integer.SIZE)
            throw new IllegalArgumentException("the idx is [0,31],but now is " + idx);
        // For example setBinaryBit(0, 3, true) is 8 and setBinaryBit(15, 0, false) is 14.
        if (flag) {
            //将对应位设置成为1
            num |= (1 << idx);
        } else {
            //将对应位设置为0
            num &= ~(1 << idx);
        }
        return num;
    }

    /**
     * 格式化SN末尾4位
     *
     * @return SN最后4位数字
     */
    public String formatLast4Post(long sn) {
        // For serials of at most twelve digits the padded text is twelve characters long, so
        // indexes 8 to 12 are its last four.
        return formatSn(sn).substring(8, 12);
    }

    public String formatSn(long sn) {
        return snFormat.format(sn);
    }

    public String formatSnShow(long l) {
        String sn = formatSn(l);
        String show = "";
        // The group count is rounded up, so 123456789012 becomes "1234 5678 9012" with no trailing
        // space.
        int len = sn.length() / 4;
        if (sn.length() % 4 > 0)
            len += 1;
        for (int i = 0; i < len; i++) {
            if (i + 1 < len) {
                show += sn.substring(i * 4, i * 4 + 4) + " ";
            } else {
                show += sn.substring(i * 4);
            }
        }
        return show;
    }

    /**
     * 格式化小数
     *
     * @param value     格式化前的小数
     * @param precision 小数点精确位数
     * @return 返回precision精确位数后的小数文本
     */
    public @NonNull
    String formatFloatAccuracy(float value, int precision) {

        // Precision must be 0 to 7, although the message mentions only the lower bound.
        if (precision < 0 || precision > 7) {
            throw new IllegalArgumentException("精确位数不能小于0");
        }

        // "##0" keeps at least one integer digit; precision 2 builds "##0.00", turning 3.14159f
        // into "3.14" with DecimalFormat's default half-even rounding.
        StringBuilder patternBuilder = new StringBuilder("##0");
        if (precision >= 1)
            patternBuilder.append(".");
        // 拼接为精确到precision级
        for (int i = 1; i <= precision; i++) {
            patternBuilder.append("0");
        }

        DecimalFormat decimalFormat = new DecimalFormat(patternBuilder.toString());
        return decimalFormat.format(value);
    }

    /**
     * 将值按最大最小值进行规范化
     *
     * @param value 要规范化的值
     * @param min   最小值
     * @param max   最大值
     * @return 返回最终数字
     */
    public byte roundMinMaxValue(byte value, byte min, byte max) {

        // Clamping between two byte bounds keeps the result inside byte range, so the cast back
        // never wraps.
        return (byte) roundMinMaxValue((int) value, (int) min, (int) max);

    }

    /**
     * 将值按最大最小值进行规范化
     *
     * @param value 要规范化的值
     * @param min   最小值
     * @param max   最大值
     * @return 返回最终数字
     */
    public int roundMinMaxValue(int value, int min, int max) {
        // Min is checked first, so when min exceeds max a value below min returns min.
        if (value < min)
            return min;

        if (value > max)
            return max;

        return value;

    }

    /**
     * Twelve zeros left-pad serials, so 42 formats as "000000000042".
     */
    private static DecimalFormat snFormat = new DecimalFormat("000000000000");


}
