/*
 * Turns one manifest configuration item into a UI child data object of the subclass that matches
 * the item's ui type. A caller constructs the factory with a fragment and sets the item with
 * manifestCfgItem. It may also set a listener and selected device serials, then calls
 * buildHolderData. That method checks the numeric ui type, maps it to an enum and dispatches to a
 * per-type builder, which fills fields from caller-supplied values or, when none are given, from
 * the item's stored values. The shared build step then adds title, name, index, listener, an
 * optional Bundle of device serials and a check state, and after a successful build it resets the
 * item, listener and ui type, so the item must be set again before the next build.
 */
package com.galmevo.lnkg.ui.data;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 社区UiType类对象工厂，根据UiType类型实例化不同的{@link CmtyUiTypeBaseChildData}子类
 *
 */
public class CmtyUiTypeFactory {

    /***************************************** 子界面请求码定义 ******************************************/
    public static final int REQUEST_CODE_COLOR                = 0xF0; // 颜色
    public static final int REQUEST_CODE_WARM                 = 0xF1; // 冷暖色
    public static final int REQUEST_CODE_SCENE                = 0xF2; // 切换情景模式
    public static final int REQUEST_CODE_TIMER                = 0xF3; // 定时(间隔/点)
    public static final int REQUEST_CODE_DHX                  = 0xF4; // 温湿度联动
    public static final int REQUEST_CODE_PAD_MUSIC            = 0xF5; // Jpad音乐播放
    public static final int REQUEST_CODE_ANGLE                = 0xF6; // 视频角度
    public static final int REQUEST_CODE_BLD_IRT              = 0xF7; // 玲珑孔学习
    public static final int REQUEST_CODE_LHX_TRIGGER          = 0xF8; // 玲珑孔联动
    public static final int REQUEST_CODE_MUL_CTRL_BOX         = 0xF9; // 多联控
    /***************************************** 子界面请求码定义 ******************************************/

    private static final int MIN_ARR_PARAMS_SIZE = 2;

    /**
     * Fragment handed to every child data constructor; clearData never resets it, so one factory
     * keeps serving the same fragment across builds.
     */
    private BaseFragment mFragment;
    /**
     * Item being built; buildHolderData throws when it is null, and clearData sets it back to null
     * after a successful build or a rejected extra Bundle.
     */
    private LnkgManifestCfgItemV2 mManifestCfgItem;
    /**
     * Listener handed to the built data; it is cleared after each successful build, so it must be
     * set again for every item that needs one.
     */
    private CmtyUiTypeItemListener mSetValueListener;
    /**
     * Enum resolved from the item's numeric ui type in buildHolderData and read only by the
     * dispatch switch; clearData resets it to NONE.
     */
    private LnkgManifestCfgItemV2.UiType mUiType;
    private List<Long> mSeltDevSns;

    /**
     * Only the fragment is set here; the item, listener and device serials come from the chained
     * setters, each of which returns this so calls can be chained.
     */
    public CmtyUiTypeFactory(@NonNull BaseFragment frg) {
        mFragment = frg;
    }

    /**
     * 配置LnkgManifestCfgItemV2更多信息{@link LnkgManifestCfgItemV2}
     * @param manifestCfgItem   manifest中单个cfg配置项的内容
     */
    public CmtyUiTypeFactory manifestCfgItem(@NonNull LnkgManifestCfgItemV2 manifestCfgItem) {
        // Stores the reference itself, so buildRealHolderData may call setChoosen(false) on the
        // very object the caller passed in.
        mManifestCfgItem = manifestCfgItem;
        return this;
    }

    /**
     * 设置该item的设置监听
     */
    public CmtyUiTypeFactory setValueListener(CmtyUiTypeItemListener listener) {
        // A null listener is passed on unchanged to setUiTypeItemListener.
        mSetValueListener = listener;
        return this;
    }
    /**
     * 设置该item联动的云端设备
     */
    public  CmtyUiTypeFactory setSeltDevSns(List<Long> listDevSns) {
        // Unlike the item and listener, this list survives clearData, so serials set for one build
        // still apply to every later build until replaced; when SysUtils.Arrays.isEmpty reports it
        // empty, no extra Bundle is attached.
        mSeltDevSns = listDevSns;
        return this;
    }

    /**
     * 构造 {@link CmtyUiTypeBaseChildData}
     */
    public <T extends CmtyUiTypeBaseChildData> T buildHolderData(List<Integer> curValue) {
        // A null or empty list goes to the varargs overload with no values, and that empty array
        // makes every builder fall back to the item's stored values; otherwise the list is copied
        // in order, e.g. [600, 127] becomes i[0]=600 and i[1]=127.
        if (curValue != null && !curValue.isEmpty()) {
            return buildHolderData(curValue.toArray(new Integer[curValue.size()]));
        } else {
            return buildHolderData();
        }
    }

    /**
     * 构造 {@link CmtyUiTypeBaseChildData}
     */
    @Nullable
    public <T extends CmtyUiTypeBaseChildData> T buildHolderData(Integer... curValues) {
        // Precondition: manifestCfgItem must have been called since the last successful build,
        // because that build clears the item.
        if (mManifestCfgItem == null) {
            throw new IllegalArgumentException("please first invoke manifestCfgItem to config LnkgManifestCfgItemV2.");
        }

        // Valid ui types lie strictly between the NONE and MAX ordinals; both bounds themselves
        // are rejected with IllegalArgumentException, and the accepted number is then used
        // directly as an index into values().
        int uiType = mManifestCfgItem.getUiType();
        if (uiType <= LnkgManifestCfgItemV2.UiType.NONE.ordinal() || uiType >= LnkgManifestCfgItemV2.UiType.MAX.ordinal()) {
            throw new IllegalArgumentException("the param ui_type is invalid.ui_type = " + uiType);
        }

        mUiType = LnkgManifestCfgItemV2.UiType.values()[uiType];
        return buildRealHolderData(curValues);
    }


    /**
     * Dispatches on mUiType to the builder for that type, then applies the settings shared by all
     * types. Returns null when the enum value has no case in the switch, in which case clearData
     * is not called and the item and listener stay set, or when the child rejects the device
     * serial Bundle. The result is cast unchecked to T, so assigning it to a subclass that does
     * not match the ui type fails with ClassCastException at the caller.
     */
    @Nullable
    private <T extends CmtyUiTypeBaseChildData> T buildRealHolderData(Integer... curValues) {
        CmtyUiTypeBaseChildData childData = null;
        // Several ui types share one builder: SEEKBAR with SEEKBAR_TWO_ENDS, WHEEL with
        // MACBEE_GRADUAL_ONOFF and the three WC_ types, while TIMER_PERIOD and
        // TIMER_PERIOD_NOREAPT differ only in the beginEnd flag.
        switch (mUiType) {
            case TEMP:
                childData = buildTempData(curValues);
                break;
            case SEEKBAR:
            case SEEKBAR_TWO_ENDS:
                childData = buildSeekBarData(curValues);
                break;
            case CHECKBOX:
                childData = buildCheckData(curValues);
                break;
            case WHEEL:
            case MACBEE_GRADUAL_ONOFF:
                childData = buildWheelData(curValues);
                break;
            case TIMER:
                childData = buildPointTimerData(curValues);
                break;
            case TIMER_PERIOD:
                // true makes the builder read three values (start, end, week); false reads only
                // start and end.
                childData = buildPeriodTimerData(true, curValues);
                break;
            case TIMER_PERIOD_NOREAPT:
                childData = buildPeriodTimerData(false, curValues);
                break;
            case DURATION:
                childData = buildLastTimerData(curValues);
                break;
            case IMAGE:
                childData = buildSceneData(curValues);
                break;
            case RGB_L:
                childData = buildColorData(curValues);
                break;
            case DHX:
                childData = buildDHXData(curValues);
                break;
            //region 学习 搜索 相关
            case WUKONG_LEARNING_KEY:
                childData = buildWkKeysData(curValues);
                break;
            case STB_KEY:
                childData = buildStbKeysData(curValues);
                break;
            case TV_KEY:
                childData = buildTvKeysData(curValues);
                break;
            case EHWUKONG_LEANING_KEY:
                childData = buildWkBsKeysData(curValues);
                break;
            //endregion 学习 搜索 相关
            case WC_L:
            case WC_WIFI:
            case WC_L5:
                childData = buildWarmData(curValues);
                break;
            //region 中继器 相关
            case IRREPEATER_LEARNING_KEY:
                childData = buildIrtKeysData(curValues);
                break;
            case MUL_6IN1_IRT_KEY:
                childData = buildMul6In1IrtKeysData(curValues);
                break;
            case BLD_IRT_KEY:
                childData = buildBldIrtKeysData(curValues);
                break;
            //endregion 中继器 相关
            case SECTIONS:
                childData = buildRangeData(curValues);
                break;
            case VIDEO_ANGLE:
                childData = buildAngleData(curValues);
                break;
            case PAD_MUSIC:
                childData = buildPadMusicData(curValues);
                break;
            case DBOX:
                childData = buildDBoxData(curValues);
                break;
            //region 玲珑孔 相关
            case LUMIN_SENSOR:
                childData = buildLuminSensorData(curValues);
                break;
            case LHX_TRIGGER:
                childData = buildLhxTriggerData(curValues);
                break;
            //endregion 玲珑孔 相关
            case MUL_CTRL_BOX:
                childData = buildMulCtrlBoxData(curValues);
                break;
        }
        if (childData != null) {
            // Serials go in as a long array under the key "k.ui_type.dev_sn"; if setExtraBundle
            // returns false the build is abandoned, the state is cleared and null is returned, the
            // same result a caller sees for an unsupported type.
            if(!SysUtils.Arrays.isEmpty(mSeltDevSns)){
                //扩展数据
                Bundle bundle = new Bundle();
                long[] arrDevSns = SysUtils.Arrays.toLongArray(mSeltDevSns);
                bundle.putLongArray("k.ui_type.dev_sn", arrDevSns);
                if(!childData.setExtraBundle(bundle)) {
                    clearData();
                    return  null;
                }
            }
            // Title, name, index and listener are copied from the item onto every built child,
            // whatever its type.
            childData.title = mManifestCfgItem.getTitle();
            childData.setConfigName(mManifestCfgItem.getName());
            childData.setConfigIndex(mManifestCfgItem.getIndex());
            childData.setUiTypeItemListener(mSetValueListener);
            // Check state codes: 1 for a prime configuration, otherwise 2 when chosen and 3 when
            // not.
            if (mManifestCfgItem.isPrimeCfg()) {
                childData.setCheck(1);
            } else {
                // 如果选择状态不符合该 UiType 要求，则强制转换为未选择状态
                if (!childData.checkChoseStateValid()) {
                    mManifestCfgItem.setChoosen(false);
                }
                childData.setCheck(mManifestCfgItem.isChoosen() ? 2 : 3);
            }
            // Clearing after success lets the factory be reused for the next item, but only after
            // manifestCfgItem and, if wanted, setValueListener are called again.
            clearData();
            return (T) childData;
        }
        return null;
    }

    /**
     * 构造 多联控数据
     *
     * @param i[0] 多联控类型
     * @param i[1] 多联控数值
     */
    private CmtyUiTypeMulCtrlBoxData buildMulCtrlBoxData(Integer... i) {
        // Two values: type, then value. Caller-supplied values are indexed with no length check,
        // so a non-empty argument must hold at least two elements; stored values are used only
        // when the item's array has at least MIN_ARR_PARAMS_SIZE entries, otherwise the fields
        // keep the data class defaults.
        CmtyUiTypeMulCtrlBoxData data = new CmtyUiTypeMulCtrlBoxData(mFragment);
        data.requestCode = REQUEST_CODE_MUL_CTRL_BOX;
        if (SysUtils.Arrays.isEmpty(i)) {
            List<Integer> arrMulCtrlVal = mManifestCfgItem.getArrValue();
            if (arrMulCtrlVal != null && arrMulCtrlVal.size() >= MIN_ARR_PARAMS_SIZE) {
                data.type = arrMulCtrlVal.get(0);
                data.value = arrMulCtrlVal.get(1);
            }
        } else {
            data.type = i[0];
            data.value = i[1];
        }
        return data;
    }

    /**
     * 构造 视频角度数据
     *
     * @param i[0] 视频水平方向角度
     * @param i[1] 视频垂直方向角度
     *
     */
    private CmtyUiTypeAngleData buildAngleData(Integer... i) {
        // Same two-value rule as the multi-control builder, horizontal angle first and vertical
        // second; the allowed ranges always come from the item, whichever source the angles take.
        CmtyUiTypeAngleData data = new CmtyUiTypeAngleData(mFragment);
        data.requestCode = REQUEST_CODE_ANGLE;
        if (SysUtils.Arrays.isEmpty(i)) {
            List<Integer> arrAngle = mManifestCfgItem.getArrValue();
            if (arrAngle != null && arrAngle.size() >= MIN_ARR_PARAMS_SIZE) {
                data.angleH = arrAngle.get(0);
                data.angleV = arrAngle.get(1);
            }
        } else {
            data.angleH = i[0];
            data.angleV = i[1];
        }

        data.horizonRanges = mManifestCfgItem.getHorizontalRange();
        data.verticalRanges = mManifestCfgItem.getVerticalRange();

        return data;
    }

    /**
     * 构造 DBox 联动数据
     *
     * @param i[0] 联动掩码
     * @param i[1] 开关
     */
    private CmtyUiTypeDBoxData buildDBoxData(Integer... i) {
        // No request code is set here, unlike most builders; mask and on/off follow the same
        // two-value rule, mask first.
        CmtyUiTypeDBoxData data = new CmtyUiTypeDBoxData(mFragment);
        if (SysUtils.Arrays.isEmpty(i)) {
            List<Integer> arrDboxValue = mManifestCfgItem.getArrValue();
            if (arrDboxValue != null && arrDboxValue.size() >= MIN_ARR_PARAMS_SIZE) {
                data.mask = arrDboxValue.get(0);
                data.onoff = arrDboxValue.get(1);
            }
        } else {
            data.mask = i[0];
            data.onoff = i[1];
        }
        return data;
    }

    /**
     * 构造 玲珑孔传感器联动
     *
     * @param i[0] 范围最小值
     * @param i[1] 范围最大值
     */
    private CmtyUiTypeLuminSensorData buildLuminSensorData(Integer... i) {
        // The item's range is used only when it has exactly two entries; otherwise the fallback is
        // 0 to 10000 in steps of 50 and the item's step is ignored. The current min and max then
        // follow the two-value rule.
        CmtyUiTypeLuminSensorData data = new CmtyUiTypeLuminSensorData(mFragment);
        List<Integer> range = mManifestCfgItem.getRange();
        if (SysUtils.Arrays.isEmpty(range) || range.size() != 2) {
            data.rangeMin = 0;
            data.rangeMax = 10000;
            data.rangeStep = 50;
        } else {
            data.rangeMin = range.get(0);
            data.rangeMax = range.get(1);
            data.rangeStep = mManifestCfgItem.getStep();
        }
        data.unit = mManifestCfgItem.getUnit();
        if (SysUtils.Arrays.isEmpty(i)) {
            List<Integer> arrLuminSensorValue = mManifestCfgItem.getArrValue();
            if (arrLuminSensorValue != null && arrLuminSensorValue.size() >= MIN_ARR_PARAMS_SIZE) {
                data.currentMin = arrLuminSensorValue.get(0);
                data.currentMax = arrLuminSensorValue.get(1);
            }
        } else {
            data.currentMin = i[0];
            data.currentMax = i[1];
        }
        return data;
    }

    /**
     * 构造 Jpad音乐数据
     *
     * @param i[0] 音乐播放类型
     * @param i[1] 音乐id
     * @param i[2] 首次播放音乐id
     * @param i[3] 播放模式
     */
    private CmtyUiTypePadMusicData buildPadMusicData(Integer... i) {
        // Needs four values: music type, music id, first music id and play mode. Stored values are
        // used only when at least four are present, and a non-empty caller argument must also hold
        // at least four, since it is indexed without a check.
        CmtyUiTypePadMusicData data = new CmtyUiTypePadMusicData(mFragment);
        data.requestCode = REQUEST_CODE_PAD_MUSIC;

        List<Integer> arrPadMusicValue;
        if (SysUtils.Arrays.isEmpty(i)) {
            arrPadMusicValue = mManifestCfgItem.getArrValue();
            if (arrPadMusicValue != null && arrPadMusicValue.size() >= 4) {
                data.musicType = arrPadMusicValue.get(0);
                data.musicId = arrPadMusicValue.get(1);
                data.firstMusicId = arrPadMusicValue.get(2);
                data.mode = arrPadMusicValue.get(3);
            }
        } else {
            data.musicType = i[0];
            data.musicId = i[1];
            data.firstMusicId = i[2];
            data.mode = i[3];
        }
        return data;
    }

    /**
     * 构造温湿度联动数据
     *
     * @param i[0] 数据
     */
    private CmtyUiTypeDHXData buildDHXData(Integer... i) {
        // Single-value type: the first caller value, or the item's int value when none is given.
        CmtyUiTypeDHXData data = new CmtyUiTypeDHXData(mFragment);
        data.requestCode = REQUEST_CODE_DHX;
        if (SysUtils.Arrays.isEmpty(i)) {
            data.currentValue = mManifestCfgItem.getIntValue();
        } else {
            data.currentValue = i[0];
        }
        return data;
    }

    /**
     * Builds trigger data from one value, the first caller value or the item's int value, and tags
     * it with the trigger request code so the sub-screen result can be routed back.
     */
    private CmtyUiTypeLhxTriggerData buildLhxTriggerData(Integer... i) {
        CmtyUiTypeLhxTriggerData data = new CmtyUiTypeLhxTriggerData(mFragment);
        data.requestCode = REQUEST_CODE_LHX_TRIGGER;
        if (SysUtils.Arrays.isEmpty(i)) {
            data.currentValue = mManifestCfgItem.getIntValue();
        } else {
            data.currentValue = i[0];
        }
        return data;
    }

    /**
     * 构造 {@link CmtyUiTypeTempData} 数据
     *
     * @param i[0] temp 温湿度值
     * @param i[1] type 温湿度的动作类型
     */
    private CmtyUiTypeTempData buildTempData(Integer... i) {
        // Both sources are copied into a new list before the size check, so short input is
        // tolerated: with fewer than two values currentValue and tempType stay unset. Example:
        // [25, 1] gives currentValue 25 and tempType 1.
        CmtyUiTypeTempData data = new CmtyUiTypeTempData(mFragment);
        data.unit = mManifestCfgItem.getUnit();
        data.rangeDesc = mManifestCfgItem.getRangeDesc();
        data.rangeValue = mManifestCfgItem.getRangeValue();

        List<Integer> list = new ArrayList<>();
        if (SysUtils.Arrays.isEmpty(i)) {
            list.addAll(mManifestCfgItem.getArrValue());
        } else {
            Collections.addAll(list, i);
        }
        if (list.size() >= MIN_ARR_PARAMS_SIZE) {
            data.currentValue = list.get(0);
            data.tempType = list.get(1);
        }
        return data;
    }

    /**
     * 构造 {@link CmtyUiTypeSeekBarData} 数据
     *
     * @param i[0] 当前进度
     */
    private CmtyUiTypeSeekBarData buildSeekBarData(Integer... i) {
        CmtyUiTypeSeekBarData data = new CmtyUiTypeSeekBarData(mFragment);
        data.leftDesc = mManifestCfgItem.getStartDesc();
        data.rightDesc = mManifestCfgItem.getEndDesc();
        List<Integer> prgRange = mManifestCfgItem.getRange();
        // The two ends are set only when the range has at least two entries, and extra entries are
        // ignored. Example: range [0, 100] gives leftPrg 0 and rightPrg 100.
        if (prgRange.size() >= MIN_ARR_PARAMS_SIZE) {
            data.leftPrg = prgRange.get(0);
            data.rightPrg = prgRange.get(1);
        }
        if (SysUtils.Arrays.isEmpty(i)) {
            data.curPrg = mManifestCfgItem.getIntValue();
        } else {
            data.curPrg = i[0];
        }
        return data;
    }

    /**
     * 构造 {@link CmtyUiTypeCheckData} 数据
     *
     * @param i[0] 选中的值
     */
    private CmtyUiTypeCheckData buildCheckData(Integer... i) {
        CmtyUiTypeCheckData data = new CmtyUiTypeCheckData(mFragment);
        List<Integer> valueMap = mManifestCfgItem.getValueMap();
        // valueMap[0] is the unchecked value and valueMap[1] the checked one; checked is true only
        // when the current value equals valueMap[1]. Example: valueMap [0, 1] with value 1 gives
        // checked true, with value 0 false. With fewer than two entries no field is set.
        if (valueMap.size() >= MIN_ARR_PARAMS_SIZE) {
            data.unCheckValue = valueMap.get(0);
            data.checkValue = valueMap.get(1);

            if (SysUtils.Arrays.isEmpty(i)) {
                data.checked = valueMap.get(1).equals(mManifestCfgItem.getIntValue());
            } else {
                data.checked = valueMap.get(1).equals(i[0]);
            }
        }
        return data;
    }

    /**
     * 构造 {@link CmtyUiTypeWheelData} 数据
     *
     * @param i[0] 当前值
     */
    private CmtyUiTypeWheelData buildWheelData(Integer... i) {
        // Unit and range lists always come from the item; only the single current value can come
        // from the caller.
        CmtyUiTypeWheelData data = new CmtyUiTypeWheelData(mFragment);
        data.unit = mManifestCfgItem.getUnit();
        data.rangeDesc = mManifestCfgItem.getRangeDesc();
        data.rangeValue = mManifestCfgItem.getRangeValue();

        if (SysUtils.Arrays.isEmpty(i)) {
            data.currentValue = mManifestCfgItem.getIntValue();
        } else {
            data.currentValue = i[0];
        }
        return data;
    }

    /**
     * 构造 {@link CmtyUiTypePointTimerData} 数据
     * 定时 给自动化提供时间
     *
     * @param i[0] 时间(从00:00到晚上24:00,每分钟对应一个数字)
     * @param i[1] 周期(bit0代表星期天，bit1~bit6依次代表星期1~6)
     */
    private CmtyUiTypePointTimerData buildPointTimerData(Integer... i) {
        // Values are copied into a list and read only when at least two exist. Example: time 450
        // with week 62 (bits 1 to 5) means 07:30 Monday to Friday.
        CmtyUiTypePointTimerData data = new CmtyUiTypePointTimerData(mFragment);
        data.requestCode = REQUEST_CODE_TIMER;

        List<Integer> valueList = new ArrayList<>();
        if (SysUtils.Arrays.isEmpty(i)) {
            valueList.addAll(mManifestCfgItem.getArrValue());
        } else {
            Collections.addAll(valueList, i);
        }
        if (valueList.size() >= MIN_ARR_PARAMS_SIZE) {
            data.time = valueList.get(0);
            data.week = valueList.get(1);
        }

        return data;
    }

    /**
     * 构造 {@link CmtyUiTypePeriodTimerData} 数据
     * 定时  给自动化提供时间
     *
     * @param beginEnd  控制是否有开始和结束时间
     * @param i[0] 开始时间(从00:00到晚上24:00,每分钟对应一个数字)
     * @param i[1] 结束时间(从00:00到晚上24:00,每分钟对应一个数字)
     * @param i[2] 周期(bit0代表星期天，bit1~bit6依次代表星期1~6)，循环有效
     */
    private CmtyUiTypePeriodTimerData buildPeriodTimerData(boolean beginEnd, Integer... i) {
        // Uses REQUEST_CODE_TIMER, the same request code as the point timer; values are copied
        // into a list first, so short input leaves fields unset instead of failing.
        CmtyUiTypePeriodTimerData data = new CmtyUiTypePeriodTimerData(mFragment, beginEnd);
        data.requestCode = REQUEST_CODE_TIMER;

        List<Integer> valueList = new ArrayList<>();
        if (SysUtils.Arrays.isEmpty(i)) {
            valueList.addAll(mManifestCfgItem.getArrValue());
        } else {
            Collections.addAll(valueList, i);
        }

        // With beginEnd the size must exceed two, i.e. at least three entries, so that week at
        // index 2 exists; without it two entries are enough and week is never set.
        if (beginEnd) {
            if (valueList.size() > MIN_ARR_PARAMS_SIZE) {
                data.startTime = valueList.get(0);
                data.endTime = valueList.get(1);
                data.week = valueList.get(2);
            }
        } else {
            if (valueList.size() >= MIN_ARR_PARAMS_SIZE) {
                data.startTime = valueList.get(0);
                data.endTime = valueList.get(1);
            }
        }

        return data;
    }

    /**
     * 构造 {@link CmtyUiTypeLastTimerData} 数据
     *
     * @param i[0] 当前已选择的时长
     */
    private CmtyUiTypeLastTimerData buildLastTimerData(Integer... i) {
        CmtyUiTypeLastTimerData data = new CmtyUiTypeLastTimerData(mFragment);

        // The step always comes from the item; the range ends are set only when at least two
        // entries exist, and the current duration follows the single-value rule.
        data.rangeStep= mManifestCfgItem.getStep();
        List<Integer> rangeValue = mManifestCfgItem.getRange();
        if (rangeValue.size() >= MIN_ARR_PARAMS_SIZE) {
            data.rangeMin = rangeValue.get(0);
            data.rangeMax = rangeValue.get(1);
        }

        if (SysUtils.Arrays.isEmpty(i)) {
            data.currentTime = mManifestCfgItem.getIntValue();
        } else {
            data.currentTime = i[0];
        }

        return data;
    }

    /**
     * 构造 {@link CmtyUiTypeSceneData} 数据
     *
     * @param i[0] 当前选中的场景类型
     */
    private CmtyUiTypeSceneData buildSceneData(Integer... i) {
        // Scene descriptions, values and local image paths all come from the item; only the
        // selected scene type can come from the caller.
        CmtyUiTypeSceneData data = new CmtyUiTypeSceneData(mFragment);
        data.requestCode = REQUEST_CODE_SCENE;
        data.rangeDesc = mManifestCfgItem.getRangeDesc();
        data.rangeValue = mManifestCfgItem.getRangeValue();

        data.images = mManifestCfgItem.getImageLocalPath();

        if (SysUtils.Arrays.isEmpty(i)) {
            data.currentValue = mManifestCfgItem.getIntValue();
        } else {
            data.currentValue = i[0];
        }
        return data;
    }

    /**
     * 构造 {@link CmtyUiTypeColorData} 数据
     *
     * @param i[0] 当前的颜色值
     */
    private CmtyUiTypeColorData buildColorData(Integer... i) {
        CmtyUiTypeColorData data = new CmtyUiTypeColorData(mFragment);
        // showColor is always true for this type; the color is a single int value.
        data.requestCode = REQUEST_CODE_COLOR;
        data.showColor = true;

        if (SysUtils.Arrays.isEmpty(i)) {
            data.color = mManifestCfgItem.getIntValue();
        } else {
            data.color = i[0];
        }

        return data;
    }

    /**
     * 构造 {@link CmtyUiTypeWarmData} 数据
     *
     * @param i[0] 当前的冷暖色
     * @param i[1] 当前的亮度
     */
    private CmtyUiTypeWarmData buildWarmData(Integer... i) {
        // Reached by WC_L, WC_WIFI and WC_L5. Values are copied into a list and read only when two
        // exist: warm tone first, brightness second.
        CmtyUiTypeWarmData data = new CmtyUiTypeWarmData(mFragment);
        data.requestCode = REQUEST_CODE_WARM;

        List<Integer> list = new ArrayList<>();
        if (SysUtils.Arrays.isEmpty(i)) {
            list.addAll(mManifestCfgItem.getArrValue());
        } else {
            Collections.addAll(list, i);
        }
        if (list.size() >= MIN_ARR_PARAMS_SIZE) {
            data.warn = list.get(0);
            data.light = list.get(1);
        }

        return data;
    }

    /**
     * 构造中继器预存储/学习配置对象
     *
     * @param i[0] 学习的红外按键
     */
    private CmtyUiTypeIrtKeysData buildIrtKeysData(Integer... i) {
        // The learned key is a single int value, taken the same way as in the other key builders
        // in this class.
        CmtyUiTypeIrtKeysData childData = new CmtyUiTypeIrtKeysData(mFragment);
        if (SysUtils.Arrays.isEmpty(i)) {
            childData.mValue = mManifestCfgItem.getIntValue();
        } else {
            childData.mValue = i[0];
        }
        return childData;
    }

    /**
     * 构造中继器6-1预存储/学习配置对象
     *
     * @param i[0] 学习的红外按键
     */
    private CmtyUiTypeIrtKeysData buildMul6In1IrtKeysData(Integer... i) {
        // The 6-in-1 object is returned as CmtyUiTypeIrtKeysData, which it must extend for this to
        // compile, so callers see the same mValue field for both repeater key types.
        CmtyUiType6In1IrtKeysData childData = new CmtyUiType6In1IrtKeysData(mFragment);
        if (SysUtils.Arrays.isEmpty(i)) {
            childData.mValue = mManifestCfgItem.getIntValue();
        } else {
            childData.mValue = i[0];
        }
        return childData;
    }

    /**
     * 构造玲珑孔学习配置对象
     * @param i[0] 学习的玲珑孔id
     * @param i[1] 学习的玲珑孔按键id
     */
    private CmtyUiTypeBldIrtKeyData buildBldIrtKeysData(Integer... i) {
        // Remote id then key id; follows the two-value rule of the multi-control builder, with the
        // literal 2 in place of MIN_ARR_PARAMS_SIZE.
        CmtyUiTypeBldIrtKeyData childData = new CmtyUiTypeBldIrtKeyData(mFragment);
        childData.requestCode = REQUEST_CODE_BLD_IRT;
        List<Integer> arr;
        if (SysUtils.Arrays.isEmpty(i)) {
            arr = mManifestCfgItem.getArrValue();
            if (arr != null && arr.size() >= 2) {
                childData.remoterId = arr.get(0);
                childData.keyId = arr.get(1);
            }
        } else {
            childData.remoterId = i[0];
            childData.keyId = i[1];
        }
        return childData;
    }

    /**
     * 构造 {@link CmtyUiTypeRangeData} 数据
     *
     * @param i[0] 当前范围的起始节点
     * @param i[1] 当前范围的结束节点
     */
    private CmtyUiTypeRangeData buildRangeData(Integer... i) {
        CmtyUiTypeRangeData data = new CmtyUiTypeRangeData(mFragment);
        // rangeValue holds the section nodes, and the chosen section is found by matching the two
        // current values to a pair of adjacent nodes.
        data.rangeValue = mManifestCfgItem.getSectNodes();
        data.rangeDesc = mManifestCfgItem.getSectDesc();

        // 获取当前选择的范围index
        List<Integer> list = new ArrayList<>();
        if (SysUtils.Arrays.isEmpty(i)) {
            list.addAll(mManifestCfgItem.getArrValue());
        } else {
            Collections.addAll(list, i);
        }
        if (list.size() >= MIN_ARR_PARAMS_SIZE) {
            // The loop stops one before the end so that index + 1 stays valid. Example: nodes [0,
            // 10, 20, 30] and values [10, 20] give currentIndex 1, while values [0, 20] match no
            // adjacent pair and leave currentIndex unchanged.
            for (int index = 0; index < data.rangeValue.size() - 1; ++index) {
                if (list.get(0).equals(data.rangeValue.get(index)) &&
                        list.get(1).equals(data.rangeValue.get(index + 1))) {
                    data.currentIndex = index;
                    break;
                }
            }
        }
        return data;
    }

    /**
     * 构造悟空学习配置对象
     *
     * @param i[0] 学习的红外按键
     */
    private CmtyUiTypeWkKeysData buildWkKeysData(Integer... i) {
        // This and the next three key builders differ only in the data class they create; each
        // takes one value from the caller or the item.
        CmtyUiTypeWkKeysData childData = new CmtyUiTypeWkKeysData(mFragment);
        if (SysUtils.Arrays.isEmpty(i)) {
            childData.mValue = mManifestCfgItem.getIntValue();
        } else {
            childData.mValue = i[0];
        }
        return childData;
    }
    /**
     * 构造机顶盒学习/预存储配置对象
     *
     * @param i[0] 学习的红外按键
     */
    private CmtyUiTypeStbKeysData buildStbKeysData(Integer... i) {
        CmtyUiTypeStbKeysData childData = new CmtyUiTypeStbKeysData(mFragment);
        if (SysUtils.Arrays.isEmpty(i)) {
            childData.mValue = mManifestCfgItem.getIntValue();
        } else {
            childData.mValue = i[0];
        }
        return childData;
    }
    /**
     * 构造电视学习/预存储配置对象
     *
     * @param i[0] 学习的红外按键
     */
    private CmtyUiTypeTvKeysData buildTvKeysData(Integer... i) {
        CmtyUiTypeTvKeysData childData = new CmtyUiTypeTvKeysData(mFragment);
        if (SysUtils.Arrays.isEmpty(i)) {
            childData.mValue = mManifestCfgItem.getIntValue();
        } else {
            childData.mValue = i[0];
        }
        return childData;
    }
    /**
     * 构造悟空和BS学习配置对象
     *
     * @param i[0] 学习的红外按键
     */
    private CmtyUiTypeWkBsKeysData buildWkBsKeysData(Integer... i) {
        CmtyUiTypeWkBsKeysData childData = new CmtyUiTypeWkBsKeysData(mFragment);
        if (SysUtils.Arrays.isEmpty(i)) {
            childData.mValue = mManifestCfgItem.getIntValue();
        } else {
            childData.mValue = i[0];
        }
        return childData;
    }

    /**
     * Resets per-item state but leaves mFragment and mSeltDevSns alone; called after a successful
     * build and when the extra Bundle is rejected.
     */
    private void clearData() {
        mManifestCfgItem = null;
        mUiType = LnkgManifestCfgItemV2.UiType.NONE;
        mSetValueListener = null;
    }

}
