package com.galmevo.lnkg.api;

/**
 * <p> 联动场景页面生成抽象接口，提供访问联动场景功能的接口。 </p>
 */
public interface LnkgPageGenerator {

    // 点击lite页面事件
    int EVENT_CLICK_LITE = 0x01;
    // 点击DIY页面事件
    int EVENT_CLICK_DIY = 0x01 << 1;

    /**
     * 生成轻应用页面(如果自定义的页面获取失败)
     *
     * @param is_custom 是否使用自定义页面
     * @return 成功返回true
     */
    boolean generateLnkgPage(boolean is_custom);

    /**
     * 点击场景联动页面按钮回调接口
     *
     * @param eventId 事件id
     * @param data    需要放行的数据
     * @return 返回true表示是内部处理, 否则需要外层处理
     */
    boolean callbackEvent(int eventId, Object data);
}
