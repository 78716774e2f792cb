/*
 * Builds the list of lighting-scene entries handed to the scene UI, each a SceneData holding a
 * localized title, an array of bar colors, image settings and a numeric mode id. getSceneListData
 * asks the light ability whether it supports the new scene set, then fills a fresh list either
 * with three white-light scenes followed by four RGB scenes, or with the thirteen default scenes
 * via the public addSceneData. Every builder method creates its own SceneData and reads each
 * string and color through ThemeManager at the moment it runs. The class keeps no fields, so calls
 * share no state and need no particular order.
 */
package com.galmevo.comm.light.ui.realize;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.impl.LightSceneInterface;
import com.galmevo.comm.light.ui.data.SceneData;
import com.galmevo.comm.light.ui.impl.SceneUiInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 默认的场景UI配置实现
 */
public class LightSceneUiImpl implements SceneUiInterface {

    /**
     * 获取灯具场景列表UI数据
     */
    @Override
    public List<SceneData> getSceneListData(@NonNull LightSceneInterface lightAbility) {
        // A new list is created on every call, so each caller owns its result and can change it
        // without affecting later calls.
        List<SceneData> list = new ArrayList<>();
        // The flag chooses exactly one scene set and the two are never mixed in one list. With
        // support, the result holds seven entries with mode ids 12, 13, 14, 65, 66, 67, 68 in that
        // order; without it, thirteen entries running from id 71 to id 6.
        if (lightAbility.isSupportNewScene()) {
            // 全白智能灯-新版场景
            addNewWcSceneData(list);
            // RGB智能灯-新版场景
            addNewRgbSceneData(list);
        } else {
            // 默认场景列表
            addSceneData(list);
        }
        // The returned list is never empty: the smaller branch appends seven entries and the other
        // thirteen.
        return list;
    }

    /**
     * 获取灯具默认的场景UI数据
     */
    public void addSceneData(List<SceneData> list) {
        // 自动场景
        list.add(buildAutoSceneData());
        // 节律
        list.add(buildCoolSceneData());
        // 独处
        list.add(buildThinkSceneData());
        // 派对
        list.add(buildPartSceneData());
        // 音律
        list.add(buildSonicSceneData());
        // 律动
        list.add(buildFlowSceneData());
        // 七彩虹
        list.add(buildNeonSceneData());
        // 明亮
        list.add(buildBrightSceneData());
        // 夜灯
        list.add(buildMoonSceneData());
        // 阅读
        list.add(buildReadSceneData());
        // 冷光
        list.add(buildColdSceneData());
        // 暖光
        list.add(buildWarmSceneData());
        // 魅力
        list.add(buildCharmSceneData());
    }

    /**
     * 添加全白智能灯-默认场景
     */
    private void addNewWcSceneData(List<SceneData> list) {
        // 日常用光
        list.add(buildNormalSceneData());
        // 阅读
        list.add(buildReadNewSceneData());
        // 游戏
        list.add(buildGameSceneData());
    }

    /**
     * 添加RGB智能灯-默认场景
     */
    private void addNewRgbSceneData(List<SceneData> list) {
        // 起床
        list.add(buildWakeupSceneData());
        // 睡眠
        list.add(buildSleepSceneData());
        // 音律
        list.add(buildMoveSceneData());
        // 欢愉
        list.add(buildBirthdayPartSceneData());
    }

    /**
     * 创建“自动”场景UI数据
     */
    private SceneData buildAutoSceneData() {
        // All thirteen default-set builders follow this pattern: a title, a bar color array, an
        // image tint and a mode id, with the image left visible.
        SceneData sd = new SceneData();
        sd.title = ThemeManager.getString(R.string.cmlt_scene_auto);
        // Six colors are resolved here; across this class the bar arrays hold between two and
        // twelve entries, so code reading bottomColors must not assume a fixed length.
        sd.bottomColors = new int[]{
                ThemeManager.getColor(R.color.cmlt_scene_auto_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_auto_color_bar2),
                ThemeManager.getColor(R.color.cmlt_scene_auto_color_bar3),
                ThemeManager.getColor(R.color.cmlt_scene_auto_color_bar4),
                ThemeManager.getColor(R.color.cmlt_scene_auto_color_bar5),
                ThemeManager.getColor(R.color.cmlt_scene_auto_color_bar6),
        };
        // The tint reads the same resource as the first bar, so the image color always matches the
        // leftmost bar; changing bar1 changes both.
        sd.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_auto_color_bar1);
        // Id 71 sits outside the consecutive 65 to 70 run used by the next six default scenes,
        // although this entry comes first in the list.
        sd.mModeId = 71;
        return sd;
    }

    /**
     * 创建“节律”场景UI数据
     */
    private SceneData buildCoolSceneData() {
        SceneData sd = new SceneData();
        sd.title = ThemeManager.getString(R.string.cmlt_scene_cool);
        sd.bottomColors = new int[]{
                ThemeManager.getColor(R.color.cmlt_scene_cool_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_cool_color_bar2),
                ThemeManager.getColor(R.color.cmlt_scene_cool_color_bar3),
                ThemeManager.getColor(R.color.cmlt_scene_cool_color_bar4),
                ThemeManager.getColor(R.color.cmlt_scene_cool_color_bar5),
                ThemeManager.getColor(R.color.cmlt_scene_cool_color_bar6),
        };
        sd.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_cool_color_bar1);
        // This id 65 belongs to the default set; the RGB wake-up scene in the new set also carries
        // 65, so a mode id identifies a scene only together with the set that produced it.
        sd.mModeId = 65;
        return sd;
    }

    /**
     * 创建“独处”场景UI数据
     */
    private SceneData buildThinkSceneData() {
        SceneData sd = new SceneData();
        sd.title = ThemeManager.getString(R.string.cmlt_scene_think);
        // Only two bars here, and the tint below again reuses the first one.
        sd.bottomColors = new int[]{
                ThemeManager.getColor(R.color.cmlt_scene_think_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_think_color_bar2),
        };
        sd.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_think_color_bar1);
        sd.mModeId = 66;
        return sd;
    }

    /**
     * 创建“派对”场景UI数据
     */
    private SceneData buildPartSceneData() {
        SceneData sd = new SceneData();
        sd.title = ThemeManager.getString(R.string.cmlt_scene_part);
        // Five bars for this scene; the tint below uses the first of them.
        sd.bottomColors = new int[]{
                ThemeManager.getColor(R.color.cmlt_scene_part_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_part_color_bar2),
                ThemeManager.getColor(R.color.cmlt_scene_part_color_bar3),
                ThemeManager.getColor(R.color.cmlt_scene_part_color_bar4),
                ThemeManager.getColor(R.color.cmlt_scene_part_color_bar5),
        };
        sd.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_part_color_bar1);
        // Id 67 is also used by the RGB move scene in the new set.
        sd.mModeId = 67;
        return sd;
    }

    /**
     * 创建“音律”场景UI数据
     */
    private SceneData buildSonicSceneData() {
        SceneData sd = new SceneData();
        sd.title = ThemeManager.getString(R.string.cmlt_scene_sonic);
        sd.bottomColors = new int[]{
                ThemeManager.getColor(R.color.cmlt_scene_sonic_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_sonic_color_bar2),
        };
        sd.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_sonic_color_bar1);
        // Id 68 is also used by the birthday scene in the new set.
        sd.mModeId = 68;
        return sd;
    }

    /**
     * 创建“律动”场景UI数据
     */
    private SceneData buildFlowSceneData() {
        SceneData sd = new SceneData();
        sd.title = ThemeManager.getString(R.string.cmlt_scene_flow);
        // Two bars, with the tint below again taken from the first.
        sd.bottomColors = new int[]{
                ThemeManager.getColor(R.color.cmlt_scene_flow_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_flow_color_bar2),
        };
        sd.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_flow_color_bar1);
        sd.mModeId = 69;
        return sd;
    }

    /**
     * 创建“七彩虹”场景UI数据
     */
    private SceneData buildNeonSceneData() {
        SceneData sd = new SceneData();
        sd.title = ThemeManager.getString(R.string.cmlt_scene_neon);
        // Five bars, matching the party scene's count though drawn from different resources.
        sd.bottomColors = new int[]{
                ThemeManager.getColor(R.color.cmlt_scene_neon_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_neon_color_bar2),
                ThemeManager.getColor(R.color.cmlt_scene_neon_color_bar3),
                ThemeManager.getColor(R.color.cmlt_scene_neon_color_bar4),
                ThemeManager.getColor(R.color.cmlt_scene_neon_color_bar5),
        };
        sd.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_neon_color_bar1);
        // Ids 65 through 70 run consecutively across the six scenes from cool to neon, in the same
        // order addSceneData appends them.
        sd.mModeId = 70;
        return sd;
    }

    /**
     * 创建“明亮”场景UI数据
     */
    private SceneData buildBrightSceneData() {
        SceneData sd = new SceneData();
        sd.title = ThemeManager.getString(R.string.cmlt_scene_bright);
        sd.bottomColors = new int[]{
                ThemeManager.getColor(R.color.cmlt_scene_bright_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_bright_color_bar2),
        };
        sd.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_bright_color_bar1);
        // From here the default scenes switch to the low ids 1 through 6, which also follow their
        // list order.
        sd.mModeId = 1;
        return sd;
    }

    /**
     * 创建“夜灯”场景UI数据
     */
    private SceneData buildMoonSceneData() {
        SceneData sd = new SceneData();
        sd.title = ThemeManager.getString(R.string.cmlt_scene_moon);
        sd.bottomColors = new int[]{
                ThemeManager.getColor(R.color.cmlt_scene_moon_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_moon_color_bar2),
        };
        sd.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_moon_color_bar1);
        sd.mModeId = 2;
        return sd;
    }

    /**
     * 创建“阅读”场景UI数据
     */
    private SceneData buildReadSceneData() {
        SceneData sd = new SceneData();
        // This title string is shared with buildReadNewSceneData, but this entry uses id 3 and its
        // own two-color bar set, while the new-set one uses id 13.
        sd.title = ThemeManager.getString(R.string.cmlt_scene_read);
        sd.bottomColors = new int[]{
                ThemeManager.getColor(R.color.cmlt_scene_read_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_read_color_bar2),
        };
        sd.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_read_color_bar1);
        sd.mModeId = 3;
        return sd;
    }

    /**
     * 创建“冷光”场景UI数据
     */
    private SceneData buildColdSceneData() {
        SceneData sd = new SceneData();
        sd.title = ThemeManager.getString(R.string.cmlt_scene_cold);
        sd.bottomColors = new int[]{
                ThemeManager.getColor(R.color.cmlt_scene_cold_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_cold_color_bar2),
        };
        sd.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_cold_color_bar1);
        sd.mModeId = 4;
        return sd;
    }

    /**
     * 创建“暖光”场景UI数据
     */
    private SceneData buildWarmSceneData() {
        SceneData sd = new SceneData();
        sd.title = ThemeManager.getString(R.string.cmlt_scene_warm);
        sd.bottomColors = new int[]{
                ThemeManager.getColor(R.color.cmlt_scene_warm_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_warm_color_bar2),
        };
        sd.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_warm_color_bar1);
        sd.mModeId = 5;
        return sd;
    }

    /**
     * 创建“魅力”场景UI数据
     */
    private SceneData buildCharmSceneData() {
        SceneData sd = new SceneData();
        sd.title = ThemeManager.getString(R.string.cmlt_scene_charm);
        sd.bottomColors = new int[]{
                ThemeManager.getColor(R.color.cmlt_scene_charm_color_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_charm_color_bar2),
        };
        sd.imgColorFilter = ThemeManager.getColor(R.color.cmlt_scene_charm_color_bar1);
        // Id 6 is the last default id; addSceneData appends this scene last, making it the
        // thirteenth entry.
        sd.mModeId = 6;
        return sd;
    }

    /**
     * 创建“日常用光”场景UI数据
     */
    private SceneData buildNormalSceneData() {
        // New-set builders set no imgColorFilter and hide the image instead, so only title, bars,
        // visibility and id are filled in.
        SceneData sd = new SceneData();
        sd.title = ThemeManager.getString(R.string.cmlt_scene_daily_light);
        // The same color resource is listed twice, so the two bars carry one single color.
        sd.bottomColors = new int[]{
                ThemeManager.getColor(R.color.cmlt_scene_normal),
                ThemeManager.getColor(R.color.cmlt_scene_normal),
        };
        // With the image hidden, no tint is assigned and imgColorFilter keeps whatever value a
        // fresh SceneData starts with.
        sd.mImgVisible = false;
        // Ids 12, 13 and 14 are the white-light scenes, appended first whenever the new scene set
        // is supported.
        sd.mModeId = 12;
        return sd;
    }

    /**
     * 创建“阅读”场景UI数据
     */
    private SceneData buildReadNewSceneData() {
        SceneData sd = new SceneData();
        sd.title = ThemeManager.getString(R.string.cmlt_scene_read);
        // Both bars use the same color, the same one-color pattern as the other white-light
        // scenes.
        sd.bottomColors = new int[]{
                ThemeManager.getColor(R.color.cmlt_scene_read),
                ThemeManager.getColor(R.color.cmlt_scene_read),
        };
        sd.mImgVisible = false;
        sd.mModeId = 13;
        return sd;
    }

    /**
     * 创建“游戏”场景UI数据
     */
    private SceneData buildGameSceneData() {
        SceneData sd = new SceneData();
        sd.title = ThemeManager.getString(R.string.cmlt_scene_game);
        // Same one-color, two-bar pattern as the daily-light and new read scenes.
        sd.bottomColors = new int[]{
                ThemeManager.getColor(R.color.cmlt_scene_game),
                ThemeManager.getColor(R.color.cmlt_scene_game),
        };
        sd.mImgVisible = false;
        // Id 14 closes the white-light group; the RGB scenes are appended directly after it.
        sd.mModeId = 14;
        return sd;
    }

    /**
     * 创建“起床”场景UI数据
     */
    private SceneData buildWakeupSceneData() {
        SceneData sd = new SceneData();
        sd.title = ThemeManager.getString(R.string.cmlt_scene_wake_up);
        // Twelve bars, the longest color array in this class.
        sd.bottomColors = new int[]{
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar2),
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar3),
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar4),
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar5),
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar6),
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar7),
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar8),
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar9),
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar10),
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar11),
                ThemeManager.getColor(R.color.cmlt_scene_wakeup_bar12),
        };
        sd.mImgVisible = false;
        // Id 65 starts the RGB group of the new set and repeats the id of the default cool scene.
        sd.mModeId = 65;
        return sd;
    }
    /**
     * 创建“睡眠”场景UI数据
     */
    private SceneData buildSleepSceneData() {
        SceneData sd = new SceneData();
        sd.title = ThemeManager.getString(R.string.cmlt_scene_sleep);
        // Three bars for this scene, each from its own sleep color resource.
        sd.bottomColors = new int[]{
                ThemeManager.getColor(R.color.cmlt_scene_sleep_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_sleep_bar2),
                ThemeManager.getColor(R.color.cmlt_scene_sleep_bar3),
        };
        sd.mImgVisible = false;
        // Id 66 is also used by the default think scene.
        sd.mModeId = 66;
        return sd;
    }

    /**
     * 创建“音律”场景UI数据
     */
    private SceneData buildMoveSceneData() {
        SceneData sd = new SceneData();
        // The title comes from cmlt_scene_move and the five bars from the cmlt_scene_move_bar
        // resources.
        sd.title = ThemeManager.getString(R.string.cmlt_scene_move);
        sd.bottomColors = new int[]{
                ThemeManager.getColor(R.color.cmlt_scene_move_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_move_bar2),
                ThemeManager.getColor(R.color.cmlt_scene_move_bar3),
                ThemeManager.getColor(R.color.cmlt_scene_move_bar4),
                ThemeManager.getColor(R.color.cmlt_scene_move_bar5),
        };
        sd.mImgVisible = false;
        sd.mModeId = 67;
        return sd;
    }

    /**
     * 创建“生日快乐”场景UI数据
     */
    private SceneData buildBirthdayPartSceneData() {
        SceneData sd = new SceneData();
        // The title comes from cmlt_scene_birthday_part, and the bars below use the
        // cmlt_scene_part_bar resources, a different set from the default party scene's
        // cmlt_scene_part_color_bar colors.
        sd.title = ThemeManager.getString(R.string.cmlt_scene_birthday_part);
        sd.bottomColors = new int[]{
                ThemeManager.getColor(R.color.cmlt_scene_part_bar1),
                ThemeManager.getColor(R.color.cmlt_scene_part_bar2),
                ThemeManager.getColor(R.color.cmlt_scene_part_bar3),
                ThemeManager.getColor(R.color.cmlt_scene_part_bar4),
                ThemeManager.getColor(R.color.cmlt_scene_part_bar5),
        };
        sd.mImgVisible = false;
        // Id 68 is the last RGB id, making this the seventh and final entry of the new-set list.
        sd.mModeId = 68;
        return sd;
    }
}
