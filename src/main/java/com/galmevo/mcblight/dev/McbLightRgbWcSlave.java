/*
 * Exposes an RGB plus warm/cold-white light slave to the light UI, the command layer and scenes.
 * It picks the command controller that matches a requested class, falling back to the parent
 * slave. It opens the control page only once the lamp type is known. It turns the current power
 * and mode state into a scene entry. The RGB and white-light sub-states read here come from the
 * info passed to the constructor.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.api.Master;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.ctrl.LightRgbLightCmdCtrlImpl;
import com.galmevo.comm.light.ctrl.LightWcLightCmdCtrlImpl;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.LightRgbWcInfo;
import com.galmevo.comm.light.impl.LightSceneInterface;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.comm.light.ui.realize.LightSceneUiImpl;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.data.ClibMcbLightRgbWcInfo;
import com.galmevo.mcblight.impl.helper.McbLightCtrlHelper;
import com.galmevo.mcblight.impl.helper.McbLightSceneCtrlImpl;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbLightRgbWcSlave extends McbLightSlave {
    /**
     * Taken from the constructor's info and shared by every controller built below, so each one
     * works on the same RGB and white sub-state objects.
     */
    private LightRgbWcInfo mRgbWcInfo;

    public McbLightRgbWcSlave(ClibMcbLightRgbWcInfo info) {
        super(info);
        mRgbWcInfo = info.getBaseLight();
    }

    @Override
    public boolean gotoControlPage(Context context, boolean goto_page) {
        // A lamp type of 0 on a bound slave means the lamp's data has not arrived yet, so the user
        // gets a "loading data" toast instead of a page that has nothing to show.
        if (isLampTypeInvalid()) {
            AlertToast.showAlert(context, ThemeManager.getString(R.string.bsvw_comm_obtain_data));
            return false;
        }
        if (goto_page) {
            LightTabFragment.showThisPage(context, getHandle(), new McbLightCtrlHelper(
                    getHandle()));
        }
        // Returns goto_page, not true, so callers passing false get false even when the lamp type
        // is valid.
        return goto_page;
    }

    @Override
    public <T> T getLightImpl(@NonNull Class<T> class_name, LightSendCmdInterface send_intf) {
        // isAssignableFrom tests whether the requested class is a supertype of each
        // implementation, and the first branch that matches wins. A broad request such as
        // Object.class therefore gets the RGB controller.
        if (class_name.isAssignableFrom(LightRgbLightCmdCtrlImpl.class)) {
            return (T) new LightRgbLightCmdCtrlImpl(send_intf, mRgbWcInfo, mRgbWcInfo.mLightRgb);
        }

        if (class_name.isAssignableFrom(LightWcLightCmdCtrlImpl.class)) {
            return (T) new LightWcLightCmdCtrlImpl(send_intf, mRgbWcInfo, mRgbWcInfo.mLightWc);
        }

        if (class_name.isAssignableFrom(LightSceneUiImpl.class)) {
            return (T) new LightSceneUiImpl();
        }

        // The scene controller is offered only when the new scene protocol is supported; otherwise
        // the request falls through to the parent.
        if (isSupportNewScene() && class_name.isAssignableFrom(LightSceneInterface.class)) {
            return (T) new McbLightSceneCtrlImpl(send_intf, mMcbLight,
                    mRgbWcInfo.mLightRgb, mRgbWcInfo.mLightWc);
        }
        return super.getLightImpl(class_name, send_intf);
    }

    @Override
    public boolean isSupportLightImpl(Class<?> class_name) {
        // Keep these checks in the same order and with the same conditions as getLightImpl, so a
        // class reported as supported can actually be built.
        if (class_name.isAssignableFrom(LightRgbLightCmdCtrlImpl.class)) {
            return true;
        }

        if (class_name.isAssignableFrom(LightWcLightCmdCtrlImpl.class)) {
            return true;
        }

        if (class_name.isAssignableFrom(LightSceneUiImpl.class)) {
            return true;
        }
        if (isSupportNewScene() && class_name.isAssignableFrom(LightSceneInterface.class)) {
            return true;
        }

        return super.isSupportLightImpl(class_name);
    }

    @Override
    public int getRmtListIc(int group_id) {
        return getRmtListIc(mMcbLight, group_id, true);
    }

    @Override
    public SceneDevJson getSceneData() {
        Master master = getMaster();
        // Without the master or the RGB sub-state there is nothing to build, and callers receive
        // null instead of a scene entry.
        if (master == null || mRgbWcInfo == null || mRgbWcInfo.mLightRgb == null) {
            return null;
        }

        SceneDevJson target = new SceneDevJson();
        target.setDeviceName("rflamp");
        target.setSn(master.getSn(), getSn());

        // When the light is off, the entry holds only an off state. When it is on, the entry holds
        // the on state plus at most one mode or colour entry.
        if (getPower()) {
            List<JSONObject> configs = new ArrayList<>();
            configs.add(SceneDevJson.buildConfig("onoff", mapPowerToJson(true)));

            BaseLight mcbLight = getMcbLight();
            if (mcbLight != null) {
                byte mode = mcbLight.getModeId();
                if (mcbLight.isRGBMode()) {
                    // In RGB mode, mode 7 stores brightness and colour as "rgb_l"; any other RGB
                    // mode id is stored as-is under "rgb_mode".
                    if (mode == 7) {
                        configs.add(SceneDevJson.buildConfig("rgb_l", mapLightAndColorToJson(
                                mRgbWcInfo.mLightRgb.getLightValue(),
                                mRgbWcInfo.mLightRgb.getRgb())));
                    } else {
                        configs.add(SceneDevJson.buildConfig("rgb_mode", mode));
                    }
                } else {
                    // In white mode, ids 8 to 11 are stored as "wc_mode". Any other id stores the
                    // cold value and a brightness, where a brightness of 0 is replaced by 100, so
                    // cold 30 with brightness 0 gives [30, 100]. If the white sub-state is null,
                    // only the on state is saved.
                    if (mode == 8 || mode == 9 || mode == 10 || mode == 11) {
                        configs.add(SceneDevJson.buildConfig("wc_mode", mode));
                    } else if (mRgbWcInfo.mLightWc != null) {
                        configs.add(SceneDevJson.buildConfig("wc_l", new int[]{
                                mRgbWcInfo.mLightWc.getCold(),
                                mRgbWcInfo.mLightWc.getColdLight() == 0 ? 100 : (int) (mRgbWcInfo.mLightWc.getColdLight())}));
                    }
                }
            }
            target.setConfigs(SysUtils.Arrays.toArray(configs));
        } else {
            target.setConfigs(SceneDevJson.buildConfig("onoff", mapPowerToJson(false)));
        }
        return target;
    }

    private boolean isLampTypeInvalid() {
        return (mRgbWcInfo.getLampType() == 0 && !isUnBound());
    }

}
