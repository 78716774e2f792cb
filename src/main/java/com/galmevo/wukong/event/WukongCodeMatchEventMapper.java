/*
 * Translates native code-match events from the 1200–1299 range into this kit's code-match events
 * and error codes, so that kit listeners get a single set of numbers. doMapEvent picks the kit
 * event and mapError picks the error. For the general failure event 1259, the error is read from
 * the WukongCodeMatchHelper state snapshot, which that helper's hook refreshes when it sees the
 * same event. Native events without a counterpart map to -2.
 */
package com.galmevo.wukong.event;

import android.support.annotation.NonNull;

import com.galmevo.wukit.event.BaseClibEventMapper;

/**
 * 码匹配的事件转换器
 * @see WukongCodeMatchEventMapper#mapError(int, int)
 * @see WukongCodeMatchEventMapper#doMapEvent(int, int)
 */
public class WukongCodeMatchEventMapper extends BaseClibEventMapper {
    /**
     * Error codes carried with CODE_MATCH_EVENT_FAILED. 0x101 and 0x102 are produced both by
     * mapError and by the helper when its own start or stop call returns nonzero.
     */
    public static final int CODE_MATCH_ERR_CM_WAIT_IR_SINGLE = 1;                              //等待模式
    public static final int CODE_MATCH_ERR_CM_PROCESS_MATCHING = 2;                          //匹配报文中
    public static final int CODE_MATCH_ERR_CM_WAIT_SERVER_CODE = 3;                          //等待服务器码库
    public static final int CODE_MATCH_ERR_CM_NO_RESULT = 4;                                        //未匹配到空调码库
    public static final int CODE_MATCH_ERR_CM_DEV_NET_ERROR = 5;                                //网络错误
    public static final int CODE_MATCH_ERR_CM_TO_DEV_TIME_OUT = 0x10;                       //发送匹配命令给设备超时
    public static final int CODE_MATCH_ERR_START_FAILED = 0x101;                            //启动码库失败
    public static final int CODE_MATCH_ERR_STOP_FAILED = 0x102;                              //停止码库失败

    //事件定义
    private static final int CODE_MATCH_EVENT_BEGIN = 800;
    public static final int CODE_MATCH_EVENT_INIT_ENV = CODE_MATCH_EVENT_BEGIN + 1;            //初始化环境
    public static final int CODE_MATCH_EVENT_RECEIVE_IRT_CODE = CODE_MATCH_EVENT_BEGIN + 2;               //接收到红外码
    public static final int CODE_MATCH_EVENT_START = CODE_MATCH_EVENT_BEGIN + 3;               // 启动码匹配
    public static final int CODE_MATCH_EVENT_STATE_CHANGED = CODE_MATCH_EVENT_BEGIN + 4;       //匹配状态改变
    public static final int CODE_MATCH_EVENT_STOP_OK = CODE_MATCH_EVENT_BEGIN + 5;            //停止码匹配
    public static final int CODE_MATCH_EVENT_OK = CODE_MATCH_EVENT_BEGIN + 6;                  //码匹配成功
    public static final int CODE_MATCH_EVENT_FAILED = CODE_MATCH_EVENT_BEGIN + 7;             //码匹配失败
    public static final int CODE_MATCH_EVENT_NEXT_STEP = CODE_MATCH_EVENT_BEGIN + 8;                //匹配完一批码库后进入下一批

    private WukongCodeMatchHelper mHelper;
    public WukongCodeMatchEventMapper(@NonNull WukongCodeMatchHelper helper, String name) {
        // Registers the native range 1200–1299 under this name. The helper removes any earlier
        // mapper by the same name before adding a new one.
        super(name, 1200, 1299);

        mHelper = helper;
    }

    /**
     *错误码转换
     */
    @Override
    public int mapError(int clibEvent, int err) {
        // Only the three failure events get a new error: 1257 becomes 0x101, 1258 becomes 0x102,
        // and 1259 becomes whatever error the device state snapshot holds. Every other event keeps
        // err unchanged.
        switch (clibEvent) {
            case 1257: //匹配开始失败
                err = CODE_MATCH_ERR_START_FAILED;
                break;
            case 1258: //匹配停止失败
                err = CODE_MATCH_ERR_STOP_FAILED;
                break;
            case 1259: //匹配失败
                // The snapshot is refilled by WukongCodeMatchHelper.updateMatchState when its hook
                // handles 1259.
                err = mHelper.getCodeMatchErrNo();
                break;
            default:
                break;
        }

        return err;
    }

    /**
     * 事件转换 将UESTACK的事件转换成WUKIT的事件  方便处理
     */
    @Override
    public int doMapEvent(int clibEvent, int err) {
        // -2 is returned for every native event not listed below, including other events in
        // 1200–1299.
        int kitEvent = -2;
        switch (clibEvent) {
            case 1210:  //启动成功:轮询中
                kitEvent = CODE_MATCH_EVENT_START;
                break;
            case 1211:  //状态改变
                kitEvent = CODE_MATCH_EVENT_STATE_CHANGED;
                break;
            case 1212:   // 停止完成
                kitEvent = CODE_MATCH_EVENT_STOP_OK;
                break;
            case 1209:  // 接收到了一个红外码  但是不保证能控制空调  需要继续进行匹配
                kitEvent = CODE_MATCH_EVENT_RECEIVE_IRT_CODE;
                break;
            case 1213:    //匹配成功
                kitEvent = CODE_MATCH_EVENT_OK;
                break;
            // All three failures become the same kit event (807) and are told apart only by the
            // error mapError gives them; for example, native 1257 reaches listeners as 807 with
            // error 0x101.
            case 1258: //匹配停止失败
            case 1257://匹配开始失败
            case 1259://匹配失败
                kitEvent = CODE_MATCH_EVENT_FAILED;
                break;
            default:
                break;
        }
        return kitEvent;
    }

}
