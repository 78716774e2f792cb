package com.galmevo.wukit.protocol.lnkg;

/**
 * 可加入情景的设备: 情景编辑页列出这些设备, 用设备给出的当前状态生成情景中的执行动作
 */
public interface SceneDev {
    /**
     * @return 设备当前状态对应的情景执行数据(设备名、sn路径、配置项), 无法生成时为null
     */
    SceneDevJson getSceneData();

    /**
     * @return 设备当前可以加入情景
     */
    boolean isSupportScene();
}
