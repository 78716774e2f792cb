package com.galmevo.lnkg.ui.data;

/**
 * 社区子UI类型的监听
 */
public interface CmtyUiTypeItemListener {
    /** 校验是否和其他互斥 */
    boolean onCheckMutex(String configName, boolean checked);
    /** 项被单击 */
    void onClickCheck(String configName, int status);
    /** 设置配置Index */
    void onNotifyConfigIndex(String configName, int configIndex);
    /** 给库设置数据 */
    void onSetValue(String configName, int... values);
    /** 在Ui中设置默认值, 例如Irt的按键列表中, 之前码值没有在按键里显示, 此时选中第一个选项, 同时通知库, 此处为了区分 onSetValue */
    void onSetDefValue(String configName, int... values);
}
