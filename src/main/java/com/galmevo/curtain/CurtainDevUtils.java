/*
 * Static helpers that read curtain data by handle and search the device list for curtain peers to
 * bind with. Both searches walk sApiFactory.getDevs() and skip devices that are not curtains, are
 * offline, are the caller's own handle, or have null curtain data. findBindDev returns the first
 * exact magic and type match. findAllBindableDev collects every same-transport device whose data
 * accepts the type. getRoundTenPercent rounds percentages up to tens, and getMagicNumber strips
 * the first three characters of a long magic.
 */
package com.galmevo.curtain;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.dev.CurtainDev;
import com.galmevo.curtain.dev.McbCurtainSlave;
import com.galmevo.curtain.dev.WifiCurtainDev;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

import java.util.ArrayList;
import java.util.List;

public class CurtainDevUtils {
    /** 无效的magic值常量 */
    private static final int INVALID_MAGIC  = 0;


    /**
     * 将 0 - 100 范围内的百分比向上取整为 10 的倍数, 范围外的值原样返回
     *
     * @param percent 待改良百分比数据
     * @return 改良后的百分比数据
     */
    public static int getRoundTenPercent(int percent) {
        // 只处理 0 - 100 范围内的值
        if (percent >= 0 && percent <= 100) {
            // For example, 43 gives remain 3 and returns 50. Values 40 and 100 come back
            // unchanged, and -5 or 130 skip the rounding entirely.
            int remain = percent % 10;
            if (remain != 0) {
                return percent + 10 - remain;
            }
        }

        return percent;
    }

    /**
     * 获取设备的窗帘数据对象, 非窗帘设备返回 null
     *
     * @param handle 设备句柄
     * @return 设备的窗帘属性数据
     */
    public static ClibCurtain getCurtainData(int handle) {
        BaseDev dev = UiShareData.sApiFactory.getDev(handle);
        if (!isCurtainDev(dev)) {
            return null;
        }
        return ((CurtainDev)dev).getCurtainData();
    }

    private static boolean isCurtainDev(BaseDev dev) {
        return dev instanceof CurtainDev;
    }

    /**
     * 查找已绑定的窗帘设备
     * 只有在线的窗帘设备才参与查找,
     * 且其窗帘数据需完全匹配指定的 magic 和 type
     *
     * @param skipHandle 遍历时跳过的设备句柄 (一般是自己)
     * @param magic      要匹配的 magic 数据
     * @param type       要匹配的窗帘类型
     * @return 找到的设备, 未找到则返回空
     */
    public static BaseDev findBindDev(int skipHandle, int magic, byte type) {
        // magic 无效则不可能用于匹配
        if (magic <= INVALID_MAGIC) {
            return null;
        }
        // 遍历所有在线窗帘设备
        BaseDev retDev = null;
        List<BaseDev> devs = UiShareData.sApiFactory.getDevs();
        for (BaseDev dev : devs) {
            if (!isCurtainDev(dev)) {
                continue;
            }
            if (!dev.isOnline() || dev.getHandle() == skipHandle) {
                continue;
            }
            ClibCurtain data = ((CurtainDev)dev).getCurtainData();

            // 数据异常不会匹配
            if (data == null) {
                continue;
            }
            // 完全匹配
            if (data.isBoundTo(magic, type)) {
                retDev = dev;
                // Only the first match in getDevs() order is returned, even if several online
                // devices share the same magic and type.
                break;
            }
        }

        return retDev;
    }

    /**
     * 找到所有可绑定的设备, 见 {@link ClibCurtain#isBindable(int)} 函数说明
     *
     * @param skipHandle 遍历时跳过的设备句柄 (一般是自己)
     * @param type       窗帘类型
     * @return 可绑定的设备列表
     */
    public static List<BaseDev> findAllBindableDev(int skipHandle, byte type) {
        List<BaseDev> retList = new ArrayList<>();

        // A candidate must match the transport of the skipped handle. A Wi-Fi handle accepts only
        // WifiCurtainDev, and a Macbee slave handle accepts only McbCurtainSlave. If neither test
        // holds, every device is skipped and the list stays empty.
        boolean needWifiVersion = BsLogicUtils.Business.isWiFiDevHandle(skipHandle);
        boolean needMcbSlaveVersion = BsLogicUtils.Business.isMacbeeSlaveHandle(skipHandle);
        List<BaseDev> devs = UiShareData.sApiFactory.getDevs();
        for (BaseDev dev : devs) {
            if (!isCurtainDev(dev)) {
                continue;
            } else if (!dev.isOnline() || dev.getHandle() == skipHandle) {
                continue;
            } else if (!(needWifiVersion && dev instanceof WifiCurtainDev)
                    && !(needMcbSlaveVersion && dev instanceof McbCurtainSlave)) {
                continue;
            }
            ClibCurtain data = ((CurtainDev)dev).getCurtainData();

            // 数据无效不会匹配
            if (data == null) {
                continue;
            }

            if (data.isBindable(type)) {
                retList.add(dev);
            }
        }

        return retList;
    }

    /**
     * 获取设备的magicNum, 即去掉前三位数字后的值
     *
     * @param rcuMagic 完整的 magic 值
     * @return 设备的 magic数据, 解析失败返回 0
     */
    public static int getMagicNumber(long rcuMagic) {
        // For example, 1234567 becomes "1234567", and substring(3) parses to 4567. Three
        // characters or fewer, a remainder beyond int range, or fewer than three characters all
        // end in the catch and return 0. A minus sign counts as one of the stripped characters.
        String mag = Long.toString(rcuMagic);
        try {
            return Integer.parseInt(mag.substring(3, mag.length()));
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
