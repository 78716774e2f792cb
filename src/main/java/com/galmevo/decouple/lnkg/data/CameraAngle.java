/*
 * Holds the camera-angle settings edited on a configuration screen: a title, the current
 * horizontal and vertical angles, the entry name and index, and a request code. The two add
 * methods move an angle by a signed step. A step is applied only when the result stays inside the
 * matching range list; otherwise the angle is left as it was.
 */
package com.galmevo.decouple.lnkg.data;

import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * 摄像机角度配置
 *
 */
public class CameraAngle extends LnkgUiDataBase {

    public static final String KEY_UI_INDEX_CONFIG = "k.ui_index.config";

    public static final String KEY_UI_TYPE_CONFIG = "k.ui_type.config";

    public static final String KEY_UI_TYPE_LIST = "k.ui_type.list";

    /**
     * UI type value of the UT_ kind that LnkgUiMediator uses as the key for its generators.
     */
    public static final int UT_CAMERA_ANGLE = 23;

    /**
     * 配置界面标题
     */
    public String title;
    /**
     * 水平角度
     */
    public int angleH;
    /**
     * 垂直角度
     */
    public int angleV;

    /**
     * 此配置是通过什么方式入口的修改
     */
    public String configName;
    /**
     * 此配置是通过什么方式入口的修改
     */
    public int configIndex;

    /**
     * 当前配置的角度值所返回给外部设备的请求码，便于外部识别分类处理
     */
    public int requestCode;

    /**
     * 水平角度还有效选择范围
     */
    public List<Integer> horizonRanges;
    /**
     * 垂直角度还有效选择范围
     */
    public List<Integer> verticalRanges;

    /**
     * 更改水平方向的角度值
     *
     * @param value 角度的差值, 负数表示向相反方向更改
     */
    public void addAngleH(int value) {
        // The range list must hold exactly two entries, lower bound first and upper bound second,
        // both inclusive; any other size turns the call into a no-op. An out-of-range result is
        // dropped, not clamped: with angleH 10, range [0, 90] and value -15, the result is -5, so
        // angleH stays 10.
        if (!SysUtils.Arrays.isEmpty(horizonRanges) && horizonRanges.size() == 2) {
            int result = angleH + value;
            if (result >= horizonRanges.get(0) && result <= horizonRanges.get(1)) {
                angleH = result;
            }
        }
    }

    /**
     * 更改垂直方向的角度值
     *
     * @param value 角度的差值, 负数表示向相反方向更改
     */
    public void addAngleV(int value) {
        // Same rule for the vertical range: two entries, inclusive bounds, and the step is ignored
        // rather than clamped.
        if (!SysUtils.Arrays.isEmpty(verticalRanges) && verticalRanges.size() == 2) {
            int result = angleV + value;
            if (result >= verticalRanges.get(0) && result <= verticalRanges.get(1)) {
                angleV = result;
            }
        }
    }

}
