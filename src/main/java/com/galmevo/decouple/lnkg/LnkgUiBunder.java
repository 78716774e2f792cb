package com.galmevo.decouple.lnkg;

/**
 * 联动 UI 项的类型绑定, {@link LnkgUiMediator} 按其 UI 类型找到对应的数据生成器
 */
public interface LnkgUiBunder {

    /**
     * @return UI类型
     */
    int getUiType();
}
