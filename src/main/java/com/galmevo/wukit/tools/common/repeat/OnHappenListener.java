package com.galmevo.wukit.tools.common.repeat;

/**
 * 重复事件合并后的触发监听
 */
public interface OnHappenListener {

    /**
     * @param mode 本次回调是首次({@link HappenMode#M_FIRST})还是末次({@link HappenMode#M_LAST})
     * @param param 事件的自定义参数
     */
    void onHappen(HappenMode mode, Object param);
}
