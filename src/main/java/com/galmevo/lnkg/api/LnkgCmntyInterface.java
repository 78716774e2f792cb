package com.galmevo.lnkg.api;

import com.galmevo.base.api.BaseDev;
import com.galmevo.lnkg.data.ClibDeviceScene;
import com.galmevo.lnkg.data.ClibDeviceSceneRule;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.parse.LnkgCfgItemBase;
import com.galmevo.lnkg.parse.LnkgLiteTemplate;
import com.galmevo.lnkg.parse.LnkgManifestCfgGroup;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.lnkg.parse.LnkgManifestMutexItem;
import com.galmevo.lnkg.parse.LnkgPanelRule;
import com.galmevo.lnkg.parse.LnkgRuleBase;
import com.galmevo.lnkg.parse.LnkgSceneRule;
import com.galmevo.lnkg.parse.LnkgSpeechPanelRule;
import com.galmevo.lnkg.parse.LnkgTemplateRule;

import java.util.List;

/**
 * <p> 联动社区抽象接口，提供访问联动社区功能到接口。 </p>
 */
public interface LnkgCmntyInterface {

    /**
     * 获取抽象唯一ID
     *
     * @return 返回抽象唯一ID
     */
    int getId();

    /**
     * 获取句柄ID
     *
     * @return 返回句柄ID
     */
    int getHandle();

    /**
     * 获取抽象社区名称
     *
     * @return 返回社区名称
     */
    String getName();

    /**
     * 是否在线
     *
     * @return true表示在线，否则不在线。不在线时其他接口将无法使用
     */
    boolean isOnline();

    /**
     * 获取联动设备列表
     *
     * @param hiddenTypes 需要屏蔽的联动设备类型
     * @param valid       是否校验设备有效性
     * @param order       是否按照联动列表顺序展示
     * @return 返回联动设备对象列表
     */
    List<BaseDev> getLnkgDevs(String hiddenTypes, boolean valid, boolean order);

    /**
     * 获取联动规则列表
     *
     * @return 返回联动规则列表
     */
    List<LnkgRuleBase> getLnkgRules();

    /**
     * 获取指定类型到联动规则
     *
     * @param tag 联动规则类型
     * @return 返回联动规则列表
     */
    List<LnkgPanelRule> getPanelRules(long tag);

    /**
     * 获取指定类型到联动规则
     *
     * @param typeCategory 联动规则类型
     * @return 返回联动规则列表
     */
    List<LnkgSpeechPanelRule> getSpeechPanelRules(long tag, long typeCategory);

    /**
     * 获取指定面板联动规则
     *
     * @param ruleId 规则id
     * @return 返回规则对象
     */
    LnkgPanelRule getPanleRule(long tag, long typeCategory, int ruleId);

    /**
     * 获取指定语音面板联动规则
     *
     * @param ruleId 规则id
     * @return 返回规则对象
     */
    LnkgSpeechPanelRule getSpeechPanelRule(long tag, long typeCategory, int ruleId);

    /**
     * 语音面板是否绑定了有效规则
     *
     * @param sceneModeId 场景模式id
     * @return 存在返回true
     */
    boolean hasSpeechPanelBindValidRules(int sceneModeId);

    /**
     * 是否存在联动规则
     *
     * @return 存在返回true
     */
    boolean hasLnkgRule();

    /**
     * 预先分配一个联动规则id
     *
     * @param exception 异常的id
     * @return 返回合法id
     */
    int preAllocRuleId(int exception);

    /**
     * 增加本地一条预定义的联动
     *
     * @param exception 预定义值
     * @param name      名称
     * @return 返回状态码, 0表示成功
     */
    int addPreAllocRule(int exception, String name);

    /**
     * 获取指定联动规则
     *
     * @param id 规则id
     * @return 返回规则对象
     */
    LnkgRuleBase getLnkgRule(int id);

    /**
     * 增加联动规则
     *
     * @param rule 联动规则json
     * @return 返回状态码, 0表示成功
     */
    int addLnkgRule(String rule);

    /**
     * 修改联动规则
     *
     * @param id   规则id
     * @param rule 规则内容
     * @return 返回状态码, 0表示成功
     */
    int editLnkgRule(int id, String rule);

    /**
     * 删除联动规则
     *
     * @param id 联动规则id
     * @return 返回状态码, 0表示成功
     */
    int delLnkgRule(int id);

    /**
     * 执行联动规则
     *
     * @param id 规则id
     * @return 返回状态码, 0表示成功
     */
    int execLnkgRule(int id);

    /**
     * 开启或关闭联动规则
     *
     * @param id     联动规则id
     * @param enable 是否开启
     * @return 返回状态码, 0表示成功
     */
    int enableLnkgRule(int id, boolean enable);

    /**
     * 指定设备是否需要选择子设备
     *
     * @param deviceType 设备类型标识
     * @return 返回true表示是，否则表示不是
     */
    boolean isLnkgDevNeedSubDev(String deviceType);


    /**
     * 获取场景规则列表
     *
     * @return 返回场景列表
     */
    ClibLnkgScene[] getScenes();

    /**
     * 修改场景规则名字
     *
     * @param ruleId 场景规则id
     * @param name   需要修改的名称
     * @return 返回状态码, 0表示成功
     */
    int modSceneRuleName(int ruleId, String name);

    /**
     * 增加或修改场景规则
     *
     * @param rule 规则对象
     * @return 返回状态码, 0表示成功
     */
    int addOrSetSceneRule(LnkgSceneRule rule);

    /**
     * 删除场景规则
     *
     * @param ruleId 联动id
     * @return 返回状态码, 0表示成功
     */
    int delSceneRule(int ruleId);


    /**
     * 获取原始配置模组列表
     *
     * @return 返回模组列表
     */
    List<LnkgTemplateRule> getLnkgModules();

    /**
     * 获取自定义联动应显示信息列表
     *
     * @param is_delay 是否获取到延时模块
     * @return 返回展示信息列表
     */
    List<LnkgDevUiInfo> getCustomLnkgDevTypes(boolean is_delay);

    /**
     * 获取指定设备的显示信息
     *
     * @param deviceType 设备类型
     * @return 返回获取到的信息
     */
    LnkgDevUiInfo getCustomLnkgDevType(String deviceType);

    /**
     * 获取定时器显示信息
     *
     * @return 返回获取到的信息
     */
    LnkgDevUiInfo getCustomLnkgTimer();

    /**
     * 获取定时器可配置参数
     *
     * @return 返回参数对象
     */
    LnkgManifestCfgItemV2 getCustomLnkgTimerCfg();

    /**
     * 获取延时可配置参数
     *
     * @return 返回参数对象
     */
    LnkgManifestCfgItemV2 getCustomLnkgDelayCfg();

    /**
     * 获取指定应显示信息列表
     *
     * @param handleInfos     状态信息列表
     * @param specialType     指定的联动类型
     * @param specialCfUserTp
     * @return 返回配置信息列表
     */
    List<LnkgManifestCfgGroup> getCustomLnkgCfsItems(List<Long> handleInfos, String specialType, boolean specialCfUserTp);

    /**
     * 获取指定应显示信息列表
     *
     * @param cfg_groups      配置分组列表
     * @param handleInfos     状态信息列表
     * @param specialType     指定的联动类型
     * @param specialCfUserTp
     * @return 返回配置信息列表
     */
    List<LnkgManifestCfgGroup> getCustomLnkgRuleCfsItems(List<LnkgCfgItemBase> cfg_groups, List<Long> handleInfos,
                                                         String specialType, boolean specialCfUserTp);

    /**
     * 获取有效时段配置项
     *
     * @return 返回配置项对象
     */
    LnkgManifestCfgItemV2 getCustomLnkgEnablePeriodCfg();

    /**
     * 检查设备是否为单选型，需要先获取设备列表信息
     *
     * @return 返回true表示是，否则表示不是
     */
    boolean isLnkgDevSingleChoozen(String deviceTp, boolean isRuleSel);

    /**
     * 检查间带排他规则校验
     *
     * @return 返回排他类型
     */
    LnkgManifestMutexItem.ExcludeType checkMutex(String deviceTp, List<LnkgManifestCfgItemV2> cfgs, LnkgManifestCfgItemV2 selCfg, boolean is_first);

    /**
     * 获取执行规则到设备
     *
     * @return 返回设备id
     */
    String getDeviceId(List<BaseDev> devs);

    /**
     * 获取轻应用rules字段到配置项
     *
     * @param type        设备类型
     * @param tag         设备标签
     * @param specialRule 是否为特殊规则
     * @return 返回配置项
     */
    List<LnkgManifestCfgItemV2> getLiteLnkgCfgsItems(String type, long tag, boolean specialRule);

    /**
     * 获取轻量级模组展示信息列表
     *
     * @return 返回展示对象列表
     */
    List<LnkgLiteTemplate> getLiteLnkgModules();

    /**
     * 获取轻量级模组展示信息
     *
     * @param index 模组索引
     * @return 返回展示对象
     */
    LnkgLiteTemplate getLiteLnkgModule(int index);

    /**
     * 获取轻应用设备的展示信息
     *
     * @param dev 设备
     * @return 返回展示信息
     */
    LnkgDevUiInfo getLiteLnkgDevType(BaseDev dev);

    /**
     * 获取轻量级规则列表
     *
     * @param valid 是否只获取有效规则
     * @return 返回规则列表
     */
    List<LnkgRuleBase> getLiteLnkgRules(boolean valid);

    /**
     * 获取轻应用列表到设备到设备列表
     *
     * @param isValid 是否仅返回有效到联动规则
     * @return 返回设备列表
     */
    List<BaseDev> getLiteLnkgDevs(boolean isValid);

    /**
     * 获取场景项列表
     *
     * @return 场景项列表, 可能为null
     */
    ClibDeviceScene[] getDeviceScene();

    /**
     * 清除设备场景
     *
     * @param sceneId 场景id
     * @return 返回状态码, 0表示成功
     */
    int clearDevScene(int sceneId);

    /**
     * 编辑设备场景
     *
     * @param sceneId 场景id
     * @param percent 在线灯场景下，淡显百分比
     * @param rules   场景规则列表
     * @return 返回状态码, 0表示成功
     */
    int editDevScene(int sceneId, byte percent, ClibDeviceSceneRule[] rules);

    /**
     * 分发设备场景
     *
     * @param sceneIds 场景id列表
     * @return 返回状态码, 0表示成功
     */
    int dispatchDevScene(int[] sceneIds);


    /**
     * 执行设备场景
     *
     * @param sceneId 场景id
     * @return 返回状态码, 0表示成功
     */
    int execDevScene(int sceneId);
}
