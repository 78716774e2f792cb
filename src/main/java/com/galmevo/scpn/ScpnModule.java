/*
 * Plugs the scene panel module into the host framework. init runs the native module setup and
 * gathers copy descriptors for the three data classes that cross JNI, and the host reads them back
 * through getJniClass. run then registers the following into shared registries: the two branch
 * factories, two device types, a speech item builder, a linkage data generator and a device
 * cleanup interceptor. The branch id branch.ScpnCpSlave matches what ScpnCpSlave.branchId returns
 * for a bound device. The speech builder and the cleanup interceptor act only on ScpnCpSlave
 * devices and read or clear panel rule bindings through LnkgRuleBindInfo.
 */
package com.galmevo.scpn;

import android.support.annotation.NonNull;

import com.galmevo.base.api.UiShareData;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.scpn.data.CLibScpnKey;
import com.galmevo.scpn.data.CLibScpnState;
import com.galmevo.scpn.data.ScpnInfo;
import com.galmevo.scpn.dev.cp.ScpnCpBranchSlave;
import com.galmevo.scpn.dev.cp.ScpnCpDevType;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.scpn.dev.t10.ScpnT10BranchSlave;
import com.galmevo.scpn.dev.t10.ScpnT10DevType;
import com.galmevo.scpn.lnkg.LnkgPanelKeyGenerator;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.dev.DevCleanInterceptor;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.speech.controller.SpeechControllerManager;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechItemBuilderInterface;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class ScpnModule implements ModuleInterface {
    private static final String NAME = "module_scene_panel";

    /**
     * Filled only inside init, so each init call appends the three descriptors again.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();
    @Override
    public int init() {
        // Native setup runs before the descriptors are gathered. Its int result is not checked,
        // and init always returns 0.
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(ScpnInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(CLibScpnState.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(CLibScpnKey.class));
        return 0;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        // Returns the live list rather than a copy, so it stays empty until init has run.
        return mClassCopyInfos;
    }

    @Override
    public void run() {
        // register branch factory
        UiShareData.sApiFactory.addBranchType("branch.ScpnCpSlave", new ScpnCpBranchSlave());
        UiShareData.sApiFactory.addBranchType("branch.ScpnT10Slave", new ScpnT10BranchSlave());
        // register device type
        ShareData.sDataManager.addSupportDev(new ScpnCpDevType(new int[]{30}, new int[][]{{99, 117}}));
        ShareData.sDataManager.addSupportDev(new ScpnT10DevType(new int[]{30}, new int[][]{{179, 154}}));
        // 语音控制模块添加场景面板语音业务
        registerSpeechCpSceneItem();
        // 注册联动双向厂商数据生成器
        LnkgUiMediator.getInstance().registerDataGenerator(31, new LnkgPanelKeyGenerator());
        // 注册清理设备拦截器
        registerCleanDevInterceptor();
    }

    @Override
    public void procCompatible(String oldVer) {
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void release() {
    }

    native private static int jniInitModule();

    /**
     * Registers a cleanup hook that clears panel rule bindings when a device is cleaned up.
     */
    private void registerCleanDevInterceptor() {
        ShareData.sExtDataManager.addCleanDevInterceptor(new DevCleanInterceptor() {
            @Override
            public boolean cleanupDev(@NonNull DevInterface dev) {
                // Any device that is not a CP panel is left alone and reports false.
                if (!(dev instanceof ScpnCpSlave)) {
                    return false;
                }

                long sesn = dev.getSn();
                // Bindings are cleared by serial number. A native result of 0 counts as success,
                // and any other value makes the cleanup report false.
                int ret = LnkgRuleBindInfo.clearBindPanelRules(sesn);
                Log.Tools.d("clear scene panel dev sn = %s, ret = %d", sesn, ret);
                return ret == 0;
            }

            @NonNull
            @Override
            public String type() {
                return "type.scene_panel";
            }
        });
    }

    /**
     * Registers a builder that turns each bound key of each CP panel into a voice-triggered scene.
     */
    private void registerSpeechCpSceneItem() {
        SpeechControllerManager.getInstance().addSpeechItemBuilderImpl(new WuSpeechItemBuilderInterface() {
            @NonNull
            @Override
            public List<SpeechItem> buildSpeechItems(@NonNull List<DevInterface> devs) {
                List<SpeechItem> items = new ArrayList<>();
                for (DevInterface dev: devs) {
                    if (!(dev instanceof ScpnCpSlave)) {
                        continue;
                    }

                    ScpnCpSlave scpnCpSlave = (ScpnCpSlave) dev;
                    // Only panels with the CP name resource, at least one key and a known master
                    // are voiced; the others are skipped.
                    if (scpnCpSlave.getNameRid() != R.string.scpn_cp_dev_name
                            || scpnCpSlave.getKeyCount() <= 0
                            || scpnCpSlave.getMaster() == null) {
                        continue;
                    }

                    List<LnkgRuleBindInfo> bindInfos = LnkgRuleBindInfo.getKeyBindInfos(
                            scpnCpSlave.getMaster().getSn(),
                            scpnCpSlave.getSn(),
                            scpnCpSlave.getKeyCount(),
                            false);
                    // A panel with no binding data yields no items.
                    if (bindInfos == null || bindInfos.size() == 0) {
                        continue;
                    }

                    // Keys are numbered from 1 up to the key count, and for each id the first
                    // binding with that key id is used. Example: 3 keys with bindings for keys 1
                    // and 3 give at most two items, since key 2 has no binding.
                    for (int i = 1; i <= scpnCpSlave.getKeyCount(); i++) {
                        LnkgRuleBindInfo ruleInfo = null;
                        for (LnkgRuleBindInfo bindInfo : bindInfos) {
                            if (bindInfo.getKeyId() == i) {
                                ruleInfo = bindInfo;
                                break;
                            }
                        }

                        // Keys with no binding entry, or whose entry is not bound to a rule,
                        // produce no item.
                        if (ruleInfo == null || !ruleInfo.isBindRule()) {
                            continue;
                        }
                        // The name is an empty string when neither the native state nor the
                        // dictionary holds one, and the item is still built with it.
                        String name = scpnCpSlave.getKeyName((byte) i);
                        ArrayList<Integer> ruleIds = ruleInfo.getBindRuleIds();

                        // Builds one scene item per bound key, carrying every rule id bound to
                        // that key.
                        SpeechItem keyItem = ExecutorItem.buildSceneItem(name,
                                ExecutorType.EXE_SCENE,
                                SysUtils.Arrays.toIntArray(ruleIds));

                        items.add(keyItem);
                    }
                }
                return items;
            }
        });
    }
}
