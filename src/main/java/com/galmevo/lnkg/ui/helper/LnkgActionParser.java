/*
 * Turns a device's linkage configurations into short readable summary text. parseSceneItem
 * summarizes every configuration and joins the results with spaces, while parseCustomItem
 * summarizes only the first and adds "..." when more exist. Both pass each configuration to
 * parseLnkgConfigItem, which only handles LnkgManifestCfgItemV2 items and switches on their UiType
 * ordinal to format temperatures, percentages, times, durations, switch states and section names.
 * Key-like and device-specific types are passed to LnkgUiMediator.uiDataParse along with the
 * rule's SNs, which parseDevSns first flattens to plain longs. One shared instance is built lazily
 * by getParser.
 */
package com.galmevo.lnkg.ui.helper;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgCfgItemBase;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2.UiType;
import com.galmevo.lnkg.parse.LnkgMcbSn;
import com.galmevo.lnkg.parse.LnkgRuleDev;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @描    述: 联动摘要字符串解析类
 */
public final class LnkgActionParser {

    /**
     * Pair-valued configurations, such as min/max ranges and start/end periods, need at least two
     * elements before indexes 0 and 1 are read.
     */
    private static final int            MIN_ARR_SIZE    = 2; // 数组最小有效长度
    private static final int            INDEX_0         = 0; // 下标0
    private static final int            INDEX_1         = 1; // 下标1

    private LnkgActionParser() { }
    /**
     * The field is volatile so that a thread passing the unsynchronized null check in getParser
     * sees a fully constructed instance.
     */
    private static volatile LnkgActionParser sActionParser;

    public static LnkgActionParser getParser() {
        // Double-checked locking: the lock is taken only while the instance is still null, and the
        // second check stops two racing threads from both creating it.
        if (sActionParser == null) {
            synchronized (LnkgActionParser.class) {
                if (sActionParser == null) {
                    sActionParser = new LnkgActionParser();
                }
            }
        }
        return sActionParser;
    }

    /** 解析只有情景配置的摘要 */
    public String parseSceneItem(@NonNull LnkgRuleDev lnkgRuleDev) {
        List<LnkgCfgItemBase> configList = lnkgRuleDev.getDevConfigs();
        StringBuilder builder = new StringBuilder();
        if (!SysUtils.Arrays.isEmpty(configList)) {
            // 首个配置不是V2格式时先补全配置
            LnkgCfgItemBase firstCfg = configList.get(INDEX_0);
            try {
                // Only the first entry is inspected; if it is not V2, makeComplete is called, and
                // any exception is printed and swallowed so the summary is still built.
                if (!(firstCfg instanceof LnkgManifestCfgItemV2)) {
                    lnkgRuleDev.makeComplete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (LnkgCfgItemBase cfgItem : configList) {
                String resolve = parseLnkgConfigItem(cfgItem, lnkgRuleDev.getSn());
                // Empty summaries are skipped so that no double spaces appear between parts.
                if (!SysUtils.Text.isEmpty(resolve)) {
                    builder.append(resolve).append(" ");
                }
            }
            int builderLength = builder.length();
            if (builderLength > 0) {
                // Drops the single trailing space, e.g. "A " + "B " becomes "A B".
                builder.setLength(builderLength - 1);
            }
        }
        return builder.toString();
    }

    /** 解析自定义的其他摘要：只解析首个配置，多个配置时追加省略号 */
    public String parseCustomItem(@NonNull LnkgRuleDev lnkgRuleDev) {
        List<LnkgCfgItemBase> configList = lnkgRuleDev.getDevConfigs();
        String resolve = "";
        if (!SysUtils.Arrays.isEmpty(configList)) {
            LnkgCfgItemBase firstCfg = configList.get(INDEX_0);
            resolve = parseLnkgConfigItem(firstCfg, lnkgRuleDev.getSn());
            // With three configurations the result is the first summary followed by "..."; if that
            // first summary is empty, the result is just "...".
            if (configList.size() >= 2) {
                resolve += "...";
            }
        }
        return resolve;
    }

    /**
     * 检查V2协议的UiType是否有效
     *
     * @param uiType UiType类型
     * @return true:有效
     */
    private boolean checkUiTypeV2Valid(int uiType){
        // Both sentinels are rejected, and since uiType is below MAX's ordinal, the values()
        // lookup below stays in bounds.
        return uiType > UiType.NONE.ordinal() && uiType < UiType.MAX.ordinal();
    }

    private String parseLnkgConfigItem(@NonNull LnkgCfgItemBase item, ArrayList<Object> sns) {
        StringBuilder stateBulder = new StringBuilder();
        // Any other configuration type falls through and yields an empty string.
        if (item instanceof LnkgManifestCfgItemV2) {
            LnkgManifestCfgItemV2 curV2Item = (LnkgManifestCfgItemV2)item;
            int uiType = curV2Item.getUiType();
            if (!checkUiTypeV2Valid(uiType)){
                return "";
            }
            UiType uiTypeObj = UiType.values()[uiType];
            switch (uiTypeObj) {
                // 温控用户描述
                case TEMP:
                    List<Integer> valueRangeList = curV2Item.getRangeValue();
                    if (!SysUtils.Arrays.isEmpty(valueRangeList)) {
                        // A value missing from the list gives -1 and falls back to the first
                        // entry; e.g. range [16,17,18] with value 20 shows 16.
                        int defIndex = valueRangeList.indexOf(curV2Item.getIntValue());
                        if (defIndex < 0 || defIndex > valueRangeList.size()) {
                            defIndex = 0;
                        }
                        int tepm = valueRangeList.get(defIndex);
                        stateBulder.append(UiUtils.TempHum.getFahTempDesc(tepm));
                    }
                    break;
                // 拉条ui转换为百分比
                case SEEKBAR:
                    int liveValue = curV2Item.getIntValue();
                    List<Integer> seekbarList = curV2Item.getRange();
                    if (!SysUtils.Arrays.isEmpty(seekbarList) && seekbarList.size() >= MIN_ARR_SIZE) {
                        int minV = seekbarList.get(INDEX_0);
                        // 当前值相对range（含两端）偏移的百分比
                        int percent = (int)((liveValue - minV + 1) * 100.f / (seekbarList.get(INDEX_1) - minV + 1));
                        stateBulder.append(curV2Item.getTitle()).append(" ").append(percent).append("%");
                    }
                    break;
                case CHECKBOX:
                    // 开关的值域映射
                    int swipeValue = curV2Item.getIntValue();
                    List<Integer> swipeRange = curV2Item.getValueMap();
                    if (!SysUtils.Arrays.isEmpty(swipeRange)
                            && swipeRange.size() >= MIN_ARR_SIZE) {
                        List<String> swipeDescList = curV2Item.getValueDesc();
                        if (!SysUtils.Arrays.isEmpty(swipeDescList)
                                && swipeDescList.size() >= MIN_ARR_SIZE) {
                            // Only an exact match with the first mapped value picks the first
                            // description, so any other value, including one not in the map, shows
                            // the second.
                            if (swipeRange.get(INDEX_0).equals(swipeValue)) {
                                stateBulder.append(swipeDescList.get(INDEX_0));
                            } else {
                                stateBulder.append(swipeDescList.get(INDEX_1));
                            }
                        } else {
                            // Without two descriptions, the theme's open and close strings are
                            // used in their place.
                            if (swipeRange.get(INDEX_0).equals(swipeValue)) {
                                stateBulder.append(ThemeManager.getString(R.string.bsvw_swipe_menu_open));
                            } else {
                                stateBulder.append(ThemeManager.getString(R.string.bsvw_swipe_menu_close));
                            }
                        }
                    }
                    break;
                case WHEEL:
                case IMAGE:
                case MACBEE_GRADUAL_ONOFF:
                    int wheelind = curV2Item.getIntValue();
                    List<Integer> wheelRange = curV2Item.getRangeValue();
                    if (!SysUtils.Arrays.isEmpty(wheelRange)) {
                        // The value's position in the range list picks the description at the same
                        // position; a value not in the list, or a shorter description list,
                        // appends nothing.
                        int dindex = wheelRange.indexOf(wheelind);
                        List<String> descList = curV2Item.getRangeDesc();
                        if (!SysUtils.Arrays.isEmpty(descList)
                                    && dindex >= 0
                                    && dindex < descList.size()) {
                            stateBulder.append(descList.get(dindex));
                        }
                    }
                    break;
                // 定时器类型描述解析
                case TIMER:
                    // 配置参数为UTC的当日分钟数
                    int minuteFromZeroUtc = curV2Item.getIntValue();
                    // The stored minute-of-day is in UTC and is converted to local time before
                    // formatting.
                    int minuteFromZeroLocal = SysUtils.Time.daytimeUtc2Local(minuteFromZeroUtc);
                    stateBulder.append(SysUtils.Time.formatMinuteFromZero(minuteFromZeroLocal));
                    break;
                case TIMER_PERIOD:
                    // 配置参数为:起始->结束
                    List<Integer> periodList = curV2Item.getArrValue();
                    if (!SysUtils.Arrays.isEmpty(periodList)
                                && periodList.size() >= MIN_ARR_SIZE) {
                        // Start and end are converted to local time separately, so a period may
                        // display with its end earlier than its start.
                        stateBulder.append(SysUtils.Time.formatMinuteFromZero(SysUtils.Time.daytimeUtc2Local(periodList.get(INDEX_0))))
                                .append("-")
                                .append(SysUtils.Time.formatMinuteFromZero(SysUtils.Time.daytimeUtc2Local(periodList.get(INDEX_1))));
                    }
                    break;
                case DURATION:
                    // 超出range时显示最小值
                    int durationValue = curV2Item.getIntValue();
                    List<Integer> durationRange = curV2Item.getRange();
                    if (!SysUtils.Arrays.isEmpty(durationRange)
                                && durationRange.size() >= MIN_ARR_SIZE) {
                        int min = durationRange.get(INDEX_0);
                        int max = durationRange.get(INDEX_1);
                        // A value outside [min, max] shows the minimum instead; e.g. range
                        // [10,3600] with value 5 formats 10.
                        if (durationValue >= min
                                    && durationValue <= max) {
                            stateBulder.append(UiUtils.TimeEnh.durationFormatSecond(durationValue));
                        } else {
                            stateBulder.append(UiUtils.TimeEnh.durationFormatSecond(min));
                        }
                    }
                    break;
                case RGB_L:
                    // 亮度取自alpha通道
                    int rgbL = curV2Item.getIntValue();
                    stateBulder.append(ThemeManager.getString(R.string.bsvw_comm_light))
                            .append(Color.alpha(rgbL)).append("%");
                    break;
                case TIMER_PERIOD_NOREAPT:
                    // 非循环的时间描述，起止相差1分钟视为全天
                    List<Integer> periodNoreaptList = curV2Item.getArrValue();
                    if (!SysUtils.Arrays.isEmpty(periodNoreaptList)
                                && periodNoreaptList.size() >= MIN_ARR_SIZE) {
                        // A start exactly one minute after the end, wrapping past midnight, counts
                        // as all day; e.g. start 0 and end 1439 give (0-1439+1440)%1440 = 1. The
                        // test uses the UTC values before conversion.
                        if (((periodNoreaptList.get(INDEX_0)
                                    - periodNoreaptList.get(INDEX_1) + 1440)
                                    % 1440) == 1) {
                            stateBulder.append(ThemeManager.getString(R.string.lnkg_time_all_day));
                        } else {
                            stateBulder.append(SysUtils.Time.formatMinuteFromZero(SysUtils.Time.daytimeUtc2Local(periodNoreaptList.get(INDEX_0))))
                                    .append("-")
                                    .append(SysUtils.Time.formatMinuteFromZero(SysUtils.Time.daytimeUtc2Local(periodNoreaptList.get(INDEX_1))));
                        }
                    }
                    break;
                case WUKONG_LEARNING_KEY:
                case STB_KEY:
                case TV_KEY:
                case EHWUKONG_LEANING_KEY:
                case IRREPEATER_LEARNING_KEY:
                case DHX:
                case LHX_TRIGGER:
                case VIDEO_ANGLE:
                case MUL_6IN1_IRT_KEY:
                    // 联动数据解析
                    stateBulder.append(LnkgUiMediator.getInstance()
                            .uiDataParse(parseDevSns(sns), uiTypeObj.ordinal(), curV2Item.getIntValue()));
                    break;
                case BLD_IRT_KEY:
                case PAD_MUSIC:
                case MUL_CTRL_BOX:
                    stateBulder.append(LnkgUiMediator.getInstance()
                            .uiDataParse(parseDevSns(sns), uiTypeObj.ordinal(), SysUtils.Arrays.toArray(curV2Item.getArrValue())));
                    break;
                case WC_L:
                case WC_WIFI:
                case WC_L5:
                    List<Integer> wcList = curV2Item.getArrValue();
                    if (!SysUtils.Arrays.isEmpty(wcList)
                                && wcList.size() >= MIN_ARR_SIZE) {
                        // Values above 50 in the first element choose the cold-light label, and 50
                        // or below the warm-light label; the second element is the brightness,
                        // e.g. [60,80] gives the cold label followed by the light string and 80%.
                        if (wcList.get(INDEX_0) > 50) {
                            stateBulder.append(ThemeManager.getString(R.string.bsvw_comm_cold_light));
                        } else {
                            stateBulder.append(ThemeManager.getString(R.string.bsvw_comm_heat_light));
                        }
                        stateBulder.append(" ").append(ThemeManager.getString(R.string.bsvw_comm_light))
                                .append(wcList.get(INDEX_1)).append("%");
                    }
                    break;
                case SEEKBAR_TWO_ENDS:
                    int twoEndLiveValue = curV2Item.getIntValue();
                    List<Integer> twoEndSkList = curV2Item.getRange();
                    // The title is appended even when no range is available.
                    stateBulder.append(curV2Item.getTitle());
                    if (!SysUtils.Arrays.isEmpty(twoEndSkList)
                                && twoEndSkList.size() >= MIN_ARR_SIZE) {
                        // A tie goes to the end description; e.g. range [0,100] with value 50
                        // gives |50| not < |50|, so the end text is used.
                        if (Math.abs(twoEndLiveValue - twoEndSkList.get(INDEX_0))
                                    < Math.abs(twoEndSkList.get(INDEX_1) - twoEndLiveValue)) {
                            // 比较当前值更靠近哪一端
                            stateBulder
                                    .append(":")
                                    .append(SysUtils.Text.stringNotNull(curV2Item.getStartDesc()));
                        } else {
                            stateBulder
                                    .append(":")
                                    .append(SysUtils.Text.stringNotNull(curV2Item.getEndDesc()));
                        }
                    }
                    break;
                case SECTIONS:
                    List<Integer> sectioValues = curV2Item.getArrValue();
                    List<Integer> nodeValues = curV2Item.getSectNodes();
                    List<String> sectionDesc = curV2Item.getSectDesc();
                    if (!SysUtils.Arrays.isEmpty(sectionDesc)
                            && !SysUtils.Arrays.isEmpty(sectioValues)
                            && sectioValues.size() >= MIN_ARR_SIZE
                            && !SysUtils.Arrays.isEmpty(nodeValues)
                            && nodeValues.size() == sectionDesc.size() + 1) {
                        // 获取当前节点索引
                        int index = 0;
                        // Searches for the section whose bounds equal the value pair; e.g. nodes
                        // [0,30,70,100] with value [30,70] stop at index 1.
                        for (index = 0; index < nodeValues.size() - 1; index++) {
                            if (sectioValues.get(INDEX_0).equals(nodeValues.get(index))
                                    && sectioValues.get(INDEX_1).equals(nodeValues.get(index + 1))) {
                                break;
                            }
                        }
                        // When no section matches, the loop ends at nodes.size()-1, which equals
                        // the description count, so the index is reset to the first section.
                        if (index < 0 || index >= sectionDesc.size()) {
                            index = 0;
                        }
                        stateBulder.append(curV2Item.getTitle())
                                .append(":")
                                .append(sectionDesc.get(index));
                    }
                    break;
                case LUMIN_SENSOR:
                    List<Integer> lumenList = curV2Item.getArrValue();
                    if (!SysUtils.Arrays.isEmpty(lumenList)
                                && lumenList.size() >= MIN_ARR_SIZE) {
                        // The low bound, the high bound and the unit fill the format string in
                        // that order.
                        stateBulder.append(ThemeManager.getString(R.string.lnkg_lumin_range_desc_format,
                                lumenList.get(INDEX_0), lumenList.get(INDEX_1), curV2Item.getUnit()));
                    }
                    break;
                case DBOX:
                    List<Integer> dboxList = curV2Item.getArrValue();
                    if (!SysUtils.Arrays.isEmpty(dboxList)
                            && dboxList.size() >= MIN_ARR_SIZE) {
                        // Only the second element is passed to countBinaryBit, with 1, and the
                        // resulting count fills the format.
                        int selectCount = SysUtils.Format.countBinaryBit(dboxList.get(INDEX_1), 1);
                        stateBulder.append(ThemeManager.getString(R.string.lnkg_dbox_selt_format, selectCount));
                    }
                    break;
                // Types with no case here, such as those handled elsewhere, produce an empty
                // summary.
                default:
                    break;
            }
        }
        return stateBulder.toString();
    }


    /** 从设备中解析SN */
    private List<Long> parseDevSns(List<Object> sns) {
        // Order is kept: a plain Long is copied as is, an LnkgMcbSn is expanded into its slave
        // SNs, and any other object is dropped; a null or empty input gives an empty list.
        List<Long> dstSns = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(sns)) {
            for (Object snObj : sns) {
                if (snObj instanceof  Long) {
                    dstSns.add((Long) snObj);
                } else if (snObj instanceof LnkgMcbSn) {
                    LnkgMcbSn mcbSn = (LnkgMcbSn) snObj;
                    dstSns.addAll(mcbSn.getSlaves());
                }
            }
        }
        return dstSns;
    }
}
