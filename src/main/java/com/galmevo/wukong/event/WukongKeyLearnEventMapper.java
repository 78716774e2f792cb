/*
 * Maps native key-learn results to kit events: 1268 becomes 904 (success), while 1266 and 1267
 * become 905 (failed) with errors 1 (busy) and 2 (timeout). Each mapped result is also recorded as
 * the WukongKeyLearnHelper's last event, which its state checks depend on. Other events map to -2
 * with their error unchanged.
 */
package com.galmevo.wukong.event;

import android.support.annotation.NonNull;

import com.galmevo.wukit.event.BaseClibEventMapper;

public class WukongKeyLearnEventMapper extends BaseClibEventMapper {
    public static final int WK_KEY_LEARN_STARTED = 901;
    public static final int WK_KEY_LEARN_REVEIVED = 902;
    public static final int WK_KEY_LEARN_WATING_IR_CODE = 903;
    public static final int WK_KEY_LEARN_SUCCESS = 904;
    public static final int WK_KEY_LEARN_FAILED = 905;


    public static final int WK_KEY_LEARN_ERR_BUSY = 1;
    public static final int WK_KEY_LEARN_ERR_TIME_OUT = 2;

    private WukongKeyLearnHelper mHelper;

    /**
     * 使用helper对象来记录事件信息
     * @param helper 学习事件处理助手
     * @param name CLIB事件代理的名字
     */
    public WukongKeyLearnEventMapper(@NonNull WukongKeyLearnHelper helper, String name) {
        super(name);
        // Registers the name first, then adds the native range 1200–1299 as a separate step.
        addEventRange(1200, 1299);

        mHelper = helper;
    }

    @Override
    public int doMapEvent(int clibEvent, int err) {
        final int kitEvt;
        switch (clibEvent) {
            case 1268:
                kitEvt = WK_KEY_LEARN_SUCCESS;
                // Recording 904 or 905 leaves the helper's state at a value other than 900, so
                // setOrModifyKeyInfo refuses further calls on this helper.
                mHelper.setLastEvent(WK_KEY_LEARN_SUCCESS);
                break;
            case 1266:
            case 1267:
                kitEvt = WK_KEY_LEARN_FAILED;
                mHelper.setLastEvent(WK_KEY_LEARN_FAILED);
                break;
            default:
                kitEvt = -2;
                break;
        }
        return kitEvt;
    }

    @Override
    public int mapError(int clibEvent, int err) {
        switch (clibEvent) {
            case 1266:
                err = WK_KEY_LEARN_ERR_BUSY;
                break;
            case 1267:
                err = WK_KEY_LEARN_ERR_TIME_OUT;
                break;
            default:
                break;
        }
        return err;
    }
}
