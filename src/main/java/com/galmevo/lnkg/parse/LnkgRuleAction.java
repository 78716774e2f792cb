package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.exception.LnkgRuleException;

import java.io.Serializable;

/**
 * 联动规则的一个动作: IF 的触发设备, THEN 的执行设备、情景或延时
 */
public interface LnkgRuleAction extends Serializable {

    /**
     * 按清单补齐动作信息, 使其完整可执行; 情景和延时无需补齐
     *
     * @throws LnkgRuleException 尚未加载清单或清单中找不到动作的设备、配置项时
     */
    @JSONField(serialize = false)
    default void makeComplete() throws LnkgRuleException {
    }
}
