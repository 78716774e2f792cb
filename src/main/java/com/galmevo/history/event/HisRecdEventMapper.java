/*
 * Maps library event codes onto five history events. The constructor registers the source code
 * ranges with the base mapper, and doMapEvent picks a target event for each code. mapError passes
 * the error through unchanged for codes 2169 and 2173 and defers to the base class for all other
 * codes.
 */
package com.galmevo.history.event;

import com.galmevo.wukit.event.BaseClibEventMapper;

public class HisRecdEventMapper extends BaseClibEventMapper {
    public static final String DEF_MAPPER_NAME = "history_record_event_mapper";

    /** 历史记录统计信息更新 */
    public static final int HRE_HISTORY_SUMMARY  = 401;

    /** 有新的历史 */
    public static final int HRE_HISTORY_UPDATE   = 402;
    /** 历史记录总条数和索引项更新结果 */
    public static final int HRE_HISTORY_MAX_INFO = 403;
    /** 指定历史记录类型的总条目数和起始索引更新结果 */
    public static final int HRE_HISTORY_DATA_INFO = 404;
    /** 历史数据获取失败 */
    public static final int HRE_HISTORY_TMG_FAIL  = 405;

    public HisRecdEventMapper() {
        super(DEF_MAPPER_NAME);
        // Each call adds one band of source codes. Every code that doMapEvent or mapError names
        // lies inside one of these bands.
        addEventRange(1241, 1243);
        addEventRange(1285, 1287);
        addEventRange(1291, 1292);
        addEventRange(1294, 1295);
        addEventRange(2401, 2411);
        addEventRange(2169, 2170);
        addEventRange(2173, 2174);
    }

    @Override
    public int mapError(int srcEvent, int srcEventError) {
        int dstErr;
        switch (srcEvent) {
            case 2169:
            case 2173:
                // For these two codes the library's error value reaches listeners as is, with no
                // translation by the base mapper.
                dstErr = srcEventError;
                break;
            default:
                dstErr = super.mapError(srcEvent, srcEventError);
                break;
        }
        return dstErr;
    }

    @Override
    public int doMapEvent(int srcEvent, int srcEventErr) {
        int destEvent;
        switch (srcEvent) {
            case 2169:
                // Returns at once instead of breaking, giving the same HRE_HISTORY_UPDATE that
                // codes such as 1242 reach through the break path.
                return HRE_HISTORY_UPDATE;
            case 1241:
            case 1285:
            case 1294:
            case 2173:
                destEvent = HRE_HISTORY_SUMMARY;
                break;
            case 1242:
            case 1286:
            case 1291:
            case 2407:
            case 2409:
                destEvent = HRE_HISTORY_UPDATE;
                break;
            case 2401:
                destEvent = HRE_HISTORY_MAX_INFO;
                break;
            case 2403:
                destEvent = HRE_HISTORY_DATA_INFO;
                break;
            case 2402:
            case 2404:
            case 2408:
            case 2410:
                destEvent = HRE_HISTORY_TMG_FAIL;
                break;
            default:
                // 无效事件
                destEvent = -2;
                break;
        }


        return destEvent;
    }
}
