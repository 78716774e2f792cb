/*
 * Supplies the scene picker with a fixed list of thirteen light scenes. getSceneListData builds a
 * fresh list on each call by running one private builder per scene, and the list keeps that call
 * order. Each builder fills a new SceneData with a localized title and a set of bar colors fetched
 * through ThemeManager, reuses its first bar color as the image tint, and stamps a fixed mModeId.
 * No state is kept between calls, so every call repeats all resource lookups.
 */
package com.galmevo.acoustoopticalarm.impl;

import android.support.annotation.NonNull;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.impl.LightSceneInterface;
import com.galmevo.comm.light.ui.data.SceneData;
import com.galmevo.comm.light.ui.impl.SceneUiInterface;

import java.util.ArrayList;
import java.util.List;

public class AcoustoopticLightSeneUiImpl implements SceneUiInterface {

    /**
     * Returns a new ArrayList on every call, so a caller can reorder or trim it without affecting
     * later calls. List position and mModeId are independent: auto sits at index 0 but carries id
     * 71, while bright through charm, at indexes 7 to 12, carry ids 1 to 6.
     */
    @Override
    public List<SceneData> getSceneListData(@NonNull LightSceneInterface lighScene) {


        List<SceneData> list = new ArrayList<>();
        // The first seven scenes use ids 71 and 65 to 70, and the six after them use 1 to 6; all
        // thirteen ids are distinct, so a new scene needs an id outside both runs to stay
        // distinguishable.
        list.add(buildAutoSceneData());
        list.add(buildCoolSceneData());
        list.add(buildThinkSceneData());
        list.add(buildPartSceneData());
        list.add(buildSonicSceneData());
        list.add(buildFlowSceneData());
        list.add(buildNeonSceneData());
        list.add(buildBrightSceneData());
        list.add(buildMoonSceneData());
        list.add(buildReadSceneData());
        list.add(buildColdSceneData());
        list.add(buildWarmSceneData());
        list.add(buildCharmSceneData());

        return list;
    }

    /**
     * Builders share one pattern: title from a string resource, bottomColors from color resources,
     * imgColorFilter equal to bar1, then a fixed id.
     */
    private SceneData buildAutoSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.atal_scene_auto);
        // The bar count differs by scene: six here and for cool, five for part and neon, two for
        // every other scene, so code reading bottomColors must use its length rather than assume a
        // count.
        data.bottomColors = new int[]{
                ThemeManager.getColor(R.color.atal_scene_auto_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_auto_color_bar2),
                ThemeManager.getColor(R.color.atal_scene_auto_color_bar3),
                ThemeManager.getColor(R.color.atal_scene_auto_color_bar4),
                ThemeManager.getColor(R.color.atal_scene_auto_color_bar5),
                ThemeManager.getColor(R.color.atal_scene_auto_color_bar6)
        };
        // The tint reuses bar1, so changing the bar1 color resource changes both the first bar and
        // the image tint.
        data.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_auto_color_bar1);
        // Fixed value, not derived from the list index.
        data.mModeId = 71;
        return data;
    }

    private SceneData buildCoolSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.atal_scene_cool);
        data.bottomColors = new int[]{
                ThemeManager.getColor(R.color.atal_scene_cool_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_cool_color_bar2),
                ThemeManager.getColor(R.color.atal_scene_cool_color_bar3),
                ThemeManager.getColor(R.color.atal_scene_cool_color_bar4),
                ThemeManager.getColor(R.color.atal_scene_cool_color_bar5),
                ThemeManager.getColor(R.color.atal_scene_cool_color_bar6)
        };
        data.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_cool_color_bar1);
        // Cool starts the 65 to 71 run; think through neon follow with 66 to 70 in list order, and
        // auto, listed first, takes 71.
        data.mModeId = 65;
        return data;
    }

    private SceneData buildThinkSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.atal_scene_think);
        // Think has only two bars, so its tint and first bar are the same color out of two.
        data.bottomColors = new int[]{
                ThemeManager.getColor(R.color.atal_scene_think_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_think_color_bar2)
        };
        data.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_think_color_bar1);
        data.mModeId = 66;
        return data;
    }

    private SceneData buildPartSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.atal_scene_part);
        // Part has five bars; the array ends at bar5 with no sixth entry.
        data.bottomColors = new int[]{
                ThemeManager.getColor(R.color.atal_scene_part_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_part_color_bar2),
                ThemeManager.getColor(R.color.atal_scene_part_color_bar3),
                ThemeManager.getColor(R.color.atal_scene_part_color_bar4),
                ThemeManager.getColor(R.color.atal_scene_part_color_bar5)
        };
        data.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_part_color_bar1);
        data.mModeId = 67;
        return data;
    }

    private SceneData buildSonicSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.atal_scene_sonic);
        // The trailing comma after bar2 is legal Java and adds no element, so this array has
        // length two.
        data.bottomColors = new int[]{
                ThemeManager.getColor(R.color.atal_scene_sonic_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_sonic_color_bar2),
        };
        data.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_sonic_color_bar1);
        data.mModeId = 68;
        return data;
    }

    private SceneData buildFlowSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.atal_scene_flow);
        // The blank line inside the initializer adds nothing; the array holds two colors.
        data.bottomColors = new int[]{
                ThemeManager.getColor(R.color.atal_scene_flow_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_flow_color_bar2)

        };
        data.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_flow_color_bar1);
        data.mModeId = 69;
        return data;
    }

    private SceneData buildNeonSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.atal_scene_neon);
        // The trailing comma after bar5 adds no element, so neon has five bars, not six.
        data.bottomColors = new int[]{
                ThemeManager.getColor(R.color.atal_scene_neon_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_neon_color_bar2),
                ThemeManager.getColor(R.color.atal_scene_neon_color_bar3),
                ThemeManager.getColor(R.color.atal_scene_neon_color_bar4),
                ThemeManager.getColor(R.color.atal_scene_neon_color_bar5),

        };
        data.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_neon_color_bar1);
        data.mModeId = 70;
        return data;
    }

    private SceneData buildBrightSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.atal_scene_bright);
        data.bottomColors = new int[]{
                ThemeManager.getColor(R.color.atal_scene_bright_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_bright_color_bar2)
        };
        data.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_bright_color_bar1);
        // Bright opens the second id run at 1; moon, read, cold, warm and charm follow with 2 to 6
        // in list order.
        data.mModeId = 1;
        return data;
    }

    private SceneData buildMoonSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.atal_scene_moon);
        data.bottomColors = new int[]{
                ThemeManager.getColor(R.color.atal_scene_moon_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_moon_color_bar2)
        };
        data.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_moon_color_bar1);
        data.mModeId = 2;
        return data;
    }

    private SceneData buildReadSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.atal_scene_read);
        // Read, like the other scenes in the 1 to 6 run, has two bars.
        data.bottomColors = new int[]{
                ThemeManager.getColor(R.color.atal_scene_read_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_read_color_bar2)

        };
        data.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_read_color_bar1);
        data.mModeId = 3;
        return data;
    }

    private SceneData buildColdSceneData() {
        SceneData data = new SceneData();
        // Cold and warm differ only in their resources and ids (4 and 5); their structure is
        // identical.
        data.title = ThemeManager.getString(R.string.atal_scene_cold);
        data.bottomColors = new int[]{
                ThemeManager.getColor(R.color.atal_scene_cold_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_cold_color_bar2)
        };
        data.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_cold_color_bar1);
        data.mModeId = 4;
        return data;
    }

    private SceneData buildWarmSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.atal_scene_warm);
        data.bottomColors = new int[]{
                ThemeManager.getColor(R.color.atal_scene_warm_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_warm_color_bar2)
        };
        data.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_warm_color_bar1);
        data.mModeId = 5;
        return data;
    }

    private SceneData buildCharmSceneData() {
        SceneData data = new SceneData();
        data.title = ThemeManager.getString(R.string.atal_scene_charm);
        data.bottomColors = new int[]{
                ThemeManager.getColor(R.color.atal_scene_charm_color_bar1),
                ThemeManager.getColor(R.color.atal_scene_charm_color_bar2)

        };
        data.imgColorFilter = ThemeManager.getColor(R.color.atal_scene_charm_color_bar1);
        // Charm ends the list with id 6, the highest of the 1 to 6 run.
        data.mModeId = 6;
        return data;
    }

}
