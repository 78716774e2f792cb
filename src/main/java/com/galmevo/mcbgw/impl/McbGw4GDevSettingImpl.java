/*
 * Settings builder for 4G gateways. It keeps the base builders for smart defence, hotspot, WAN,
 * WiFi mode and WiFi state, and returns null for the master-device and union-alarm items.
 */
package com.galmevo.mcbgw.impl;

import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;

public class McbGw4GDevSettingImpl extends McbGwDevSettingImpl {

    @Override
    protected SimpleCheckData buildSmartDefenceItem() {
        // Each pass-through override returns exactly what the base builder returns.
        return super.buildSmartDefenceItem();
    }

    @Override
    protected SimpleNextData buildWiFiHotpotItem() {
        return super.buildWiFiHotpotItem();
    }

    @Override
    protected SimpleNextData buildWanConfigItem() {
        return super.buildWanConfigItem();
    }

    @Override
    protected SimpleNextData buildWiFiModeItem() {
        return super.buildWiFiModeItem();
    }

    @Override
    protected SimpleNextData buildWiFiStateManageItem() {
        return super.buildWiFiStateManageItem();
    }

    @Override
    protected SimpleNextData buildMasterDevItem() {
        // A 4G gateway supplies no master-device item object.
        return null;
    }

    @Override
    protected SimpleCheckData buildUnionAlarmItem() {
        return null;
    }
}
