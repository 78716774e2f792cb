package com.galmevo.acoustoopticalarm.dev;

import com.galmevo.acoustoopticalarm.data.CLibAtpLightStat;
import com.galmevo.acoustoopticalarm.data.ClibAtpAlarmCfg;

/**
 * 声光报警器控制, 单个设备与分组共用. 返回值0为成功
 */
public interface IAcoustoopticAlarmCtrl {
    /** 灯光控制, ctrlMode: 13开关, 11彩光, 10冷暖 */
    int ctrlAtpLight(byte ctrlMode, CLibAtpLightStat stat);

    /** 报警方式(持续时间/循环) */
    int ctrlAtpAlarm(ClibAtpAlarmCfg cfg);

    /** 工作模式: 1声音报警, 0灯光 */
    int ctrlAtpMode(byte mode);

    /** 报警声开关 */
    int ctrlAtpSound(boolean onoff);
}
