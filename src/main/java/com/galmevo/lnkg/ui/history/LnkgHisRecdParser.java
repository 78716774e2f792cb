/*
 * Turns raw linkage history records into list rows. A row holds a timestamp, a manual or automatic
 * trigger label with a yellow or blue marker, and a coloured multi-line text. That text lists the
 * trigger devices or a timer, then the executor devices. Device serials are resolved to display
 * names through the shared API factory. `Master` devices are skipped, and each device group is cut
 * after three names. `checkHisItem` marks too-early timestamps as -1 on the record itself.
 */
package com.galmevo.lnkg.ui.history;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.data.ClibLnkgHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.lnkg.R;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 联动记录条目解析器
 */
public class LnkgHisRecdParser implements IHisRecdParser<ClibLnkgHisRecdItem> {

    /**
     * Limit for each device group; a fourth shown device is replaced by a "......" line and the
     * loop stops.
     */
    private static final int MAX_ITEM_GROUP_SHOW = 3;

    @Override
    public int getBgColor(ClibLnkgHisRecdItem srcItem) {
        // Every record gets -1 as its background colour.
        return -1;
    }

    /**
     * Headings use the full white colour and names the 60% white one. For example, non-test
     * triggers [master, B, C, D, E] produce "trigger heading\nB\nC\nD\n......". Then come a
     * newline, the executor heading and the executor names. Test records skip the trigger section
     * entirely.
     */
    private CharSequence buildExtraHisItem(ClibLnkgHisRecdItem srcItem) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        int firstLineDataColor = ThemeManager.getColor(R.color.comm_white);
        int dataColor = ThemeManager.getColor(R.color.comm_white_60);
        if (!srcItem.mIsTest) {
            // 联动触发设备固定显示
            spanBuilder.append(ThemeManager.getString(
                    R.string.lnkg_hisrecd_trigger_dev));
            spanBuilder.setSpan(new ForegroundColorSpan(firstLineDataColor),
                    0, spanBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 如果不是定时器触发则显示具体的触发设备名
            if (srcItem.mIsTimer) {
                spanBuilder.append("\n");
                int startIndex = spanBuilder.length();
                spanBuilder.append(ThemeManager.getString(
                        R.string.lnkg_hisrecd_timer));
                spanBuilder.setSpan(new ForegroundColorSpan(dataColor),
                        startIndex, spanBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // The +1 skips the newline that the loop adds before the first name, so the data
                // colour starts at the name itself.
                int startIndex = spanBuilder.length() + 1;
                if (SysUtils.Arrays.isEmpty(srcItem.mTriggerSns)) {
                    // 不可能出现这种情况
                    spanBuilder.clear();
                    // Clearing here also removes the trigger heading, so the text then begins
                    // directly with the executor section.
                    spanBuilder.clearSpans();
                } else {
                    int showTrigerCount = 0;
                    for (Long triggerSn : srcItem.mTriggerSns) {
                        BaseDev dev = UiShareData.sApiFactory.getDev(triggerSn);
                        // `Master` devices are neither shown nor counted toward the limit. An
                        // unknown serial gives a null dev, which is not skipped.
                        if (dev instanceof Master) {
                            continue;
                        }
                        spanBuilder.append("\n");
                        showTrigerCount++;
                        // 为防止界面可用高度不够，最多显示前三项
                        if (showTrigerCount > MAX_ITEM_GROUP_SHOW) {
                            // The count is raised before this check, so the fourth non-master
                            // device becomes a "......" line instead of a name.
                            spanBuilder.append("......");
                            break;
                        }

                        // A null device or an empty show name falls back to the raw serial number
                        // as text.
                        String devName = dev != null ? UiUtils.Dev.getDevShowName(dev) : null;
                        if (SysUtils.Text.isEmpty(devName)) {
                            spanBuilder.append(String.valueOf(triggerSn));
                        } else {
                            spanBuilder.append(devName);
                        }
                    }
                    // Every trigger was a `Master`, so the whole trigger section is dropped rather
                    // than leaving a heading with no names.
                    if (showTrigerCount <= 0) {
                        spanBuilder.clear();
                        spanBuilder.clearSpans();
                    } else {
                        spanBuilder.setSpan(new ForegroundColorSpan(dataColor),
                                startIndex, spanBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }// end of else, if srcItem.mIsTimer
        }
        // Separates the executor heading from a non-empty trigger section; an empty builder gets
        // no leading newline.
        if (spanBuilder.length() > 0) {
            spanBuilder.append("\n");
        }
        // 执行设备固定显示
        int startIndex = spanBuilder.length();
        spanBuilder.append(ThemeManager.getString(
                R.string.lnkg_hisrecd_executor_dev));
        spanBuilder.setSpan(new ForegroundColorSpan(firstLineDataColor),
                startIndex, spanBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Start of the executor names. The executor heading is added even when `mExecutorSns` is
        // empty.
        startIndex = spanBuilder.length();
        if (!SysUtils.Arrays.isEmpty(srcItem.mExecutorSns)) {
            int showExecutorCount = 0;
            for (Long executorSn : srcItem.mExecutorSns) {
                BaseDev dev = UiShareData.sApiFactory.getDev(executorSn);
                if (dev instanceof Master) {
                    continue;
                }
                showExecutorCount++;
                spanBuilder.append("\n");
                // 为防止界面可用高度不够，最多显示前三项
                if (showExecutorCount > MAX_ITEM_GROUP_SHOW) {
                    spanBuilder.append("......");
                    break;
                }

                String devName = dev != null ? UiUtils.Dev.getDevShowName(dev) : null;
                if (SysUtils.Text.isEmpty(devName)) {
                    spanBuilder.append(String.valueOf(executorSn));
                } else {
                    spanBuilder.append(devName);
                }
            } // end of for
        }
        // Colours everything after the executor heading, including any "......" line.
        spanBuilder.setSpan(new ForegroundColorSpan(dataColor),
                startIndex, spanBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanBuilder;
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibLnkgHisRecdItem srcItem) {
        // Uses the record's timestamp as given, so a value already set to -1 by `checkHisItem`
        // passes straight into the row.
        HisRecordLvItemData itemData = new HisRecordLvItemData(srcItem.mTimeStamp);
        itemData.itemExtras = new Bundle();

        // 设置触发描述
        itemData.itemDesc = new SpannableString(parseHisItemDesc(srcItem));

        // 设置触发方式
        if (srcItem.mIsTest) {
            itemData.itemTypeDesc = ThemeManager.getString(R.string.lnkg_hisrecd_state_manual);
            itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.YELLOW);
        } else {
            itemData.itemTypeDesc = ThemeManager.getString(R.string.lnkg_hisrecd_state_auto);
            itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.BLUE);
        }

        // 触发设备及执行设备
        itemData.itemExtras.putCharSequence("k.his.extra",
                buildExtraHisItem(srcItem));
        // The device text travels in `itemExtras` under "k.his.extra" rather than in a dedicated
        // field.
        return itemData;
    }

    @Override
    public String parseHisItemDesc(ClibLnkgHisRecdItem srcItem) {
        return srcItem.mIsTest ? ThemeManager.getString(R.string.lnkg_hisrecd_manual_trigger) :
                ThemeManager.getString(R.string.lnkg_hisrecd_auto_trigger);
    }

    @Override
    public ClibLnkgHisRecdItem checkHisItem(ClibLnkgHisRecdItem srcItem) {
        // 早于该时间的时间戳视为无效
        if (srcItem.mTimeStamp < 946656000) {
            // Timestamps below the threshold are replaced by -1 on the same object, which is also
            // the return value.
            srcItem.mTimeStamp = -1;
        }
        return srcItem;
    }
}
