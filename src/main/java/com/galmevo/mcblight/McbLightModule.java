/*
 * Plugs the light-controller module into the host framework. init() runs native setup, fills the
 * list of JNI copy descriptors for nine Clib data classes, and registers group, virtual-remote and
 * remote-info generators with the gateway classes. run() then registers the theme provider, two
 * branch types, supported device types, the speech builder and controller, and a gateway-tab "add"
 * button. getJniClass() returns only what init() has added, so init() must run before the list is
 * read.
 */
package com.galmevo.mcblight;

import android.support.annotation.NonNull;

import com.galmevo.base.api.Group;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.mcbgw.McbGwModule;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.ui.McbGwTabFragment;
import com.galmevo.mcbgw.ui.abs.GwTabTopData;
import com.galmevo.mcbgw.ui.abs.McbGwControlTopClickListener;
import com.galmevo.mcblight.data.ClibMcbLightBeltInfo;
import com.galmevo.mcblight.data.ClibMcbLightCOnlyInfo;
import com.galmevo.mcblight.data.ClibMcbLightLayerInfo;
import com.galmevo.mcblight.data.ClibMcbLightRemote;
import com.galmevo.mcblight.data.ClibMcbLightRgbCInfo;
import com.galmevo.mcblight.data.ClibMcbLightRgbInfo;
import com.galmevo.mcblight.data.ClibMcbLightRgbWcInfo;
import com.galmevo.mcblight.data.ClibMcbLightSwitchInfo;
import com.galmevo.mcblight.data.ClibMcbLightWcOnlyInfo;
import com.galmevo.mcblight.dev.McbLightBranch;
import com.galmevo.mcblight.dev.McbLightDevType;
import com.galmevo.mcblight.dev.McbLightGroup;
import com.galmevo.mcblight.dev.McbLightRmtBranch;
import com.galmevo.mcblight.dev.McbLightRmtDev;
import com.galmevo.mcblight.dev.McbLightRmtVirtualDev;
import com.galmevo.mcblight.dev.McbUnbindLightDevType;
import com.galmevo.mcblight.ui.rmt.McbRmtSearchFragment;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.speech.controller.SpeechControllerManager;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechItemBuilderInterface;
import com.galmevo.wukit.protocol.speech.data.ExecuteData;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;
import java.util.List;

public class McbLightModule implements ModuleInterface {
    private static final String NAME = "module_mcb_light";
    /**
     * Filled only by init(); getJniClass() hands out this same instance, and calling init() twice
     * would add every descriptor again.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();
    public static final boolean sSupportMergeRmt = true;

    @Override
    public int init() {
        // Native module setup runs before any copy descriptor is collected.
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbLightRemote.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbLightSwitchInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbLightBeltInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbLightCOnlyInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbLightLayerInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbLightRgbCInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbLightRgbInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbLightRgbWcInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbLightWcOnlyInfo.class));
        // 增加灯光的群组
        McbGwDev.addGroupDevGenerator(new McbLightGroup.LightGroupGenerator());
        McbGwDev.addIDevUiGenerator(new McbLightRmtVirtualDev.LightVirtualRmtGenerator());
        McbGwModule.addGroupDevGenerator(new McbLightRmtDev.LightRmtInfoGenerator());
        // Always reports success; no step above changes the return value.
        return 0;
    }

    @Override
    public void release() {

    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void procCompatible(String compatibleVersion) {

    }

    @Override
    public void run() {
        // 初始化主题提供者
        McbLightThemeProvider.getProvider();
        // 添加分支类型和工厂的映射
        UiShareData.sApiFactory.addBranchType("branch.McbLightSlave", new McbLightBranch());
        // 添加分支类型和工厂的映射
        UiShareData.sApiFactory.addBranchType("branch.mcb.light.rmt", new McbLightRmtBranch());
        // 添加设备的支持
        int[] cats = {
                0x22, 0x2A, 0x4D,
                0x50, 0x51, 0x52,
                0x53, 0x54, 0x55,
                0x56, 0x57, 0x58,
                0x59, 0x5A, 0x5B,
                0x5C, 0x5D, 0x5E,
                0x5F, 0xC0, 0xC1,
                0xC2, 0xC3, 0xC4,
                0xC5, 0xC6, 0xC7,
                0xC8, 0xC9, 0xCA,
                0xCB, 0xCC, 0xCD,
                0xCE, 0xCF, 0xD0,
                0xD1, 0xD2, 0xD3,
                0xD4, 0xD5, 0xD6,
                0xD7, 0xD8, 0xD9,
                0xDA, 0xDB, 0xDC,
                0xDD, 0xDE, 0xDF,
        };
        // Wraps the category list as the only sub-type row, matching the one main type 30 passed
        // below.
        int[][] subTypes = {cats};
        ShareData.sDataManager.addSupportDev(new McbLightDevType(new int[]{30}, subTypes));
        // 注册未绑定灯光设备的支持
        ShareData.sDataManager.addSupportDev(new McbUnbindLightDevType(new int[]{30}, subTypes));

        // 注册语音对象提供者
        registerSpeechCtrl();
        // 注册更多选项的数据提供者（添加调光遥控器）
        McbGwTabFragment.registerTopData(new GwTabTopData(R.drawable.bsvw_comm_add, null) {
            // Returns true only when the gateway info and its inner mGwInfo exist and mSupportGwRc
            // is set; a null device or missing info gives false.
            @Override
            public boolean invalid(McbGwDev dev) {
                if (dev != null) {
                    McbGwInfo mcbGwInfo = dev.getMcbGwInfo();
                    return mcbGwInfo != null && mcbGwInfo.mGwInfo != null && mcbGwInfo.mGwInfo.mSupportGwRc;
                }
                return false;
            }
        }.setListener(new McbGwControlTopClickListener() {
            @Override
            public void onClick(@NonNull BaseFragment fragment, McbGwDev dev) {
                // A null device is ignored; otherwise the search page opens for this gateway's
                // handle.
                if (dev != null) {
                    McbRmtSearchFragment.showThisPage(fragment.getContext(), dev.getHandle());
                }
            }
        }));
    }

    /**
     * The builder below and the controller are linked in two ways: both use
     * ExecutorType.EXE_LIGHT_GROUP, and each built item carries its McbLightGroup as custom data,
     * which speechControl reads back.
     */
    private void registerSpeechCtrl() {
        // 注册灯光群的语音指令对象的生成器
        SpeechControllerManager manager = SpeechControllerManager.getInstance();
        manager.addSpeechItemBuilderImpl(new WuSpeechItemBuilderInterface() {
            @NonNull
            @Override
            public List<SpeechItem> buildSpeechItems(@NonNull List<DevInterface> allDevs) {
                List<SpeechItem> items = new ArrayList<>();
                // Devices other than McbGwDev, and gateways whose getAllGroups() returns null, add
                // no items.
                for (DevInterface devInterface : allDevs) {
                    if (!(devInterface instanceof McbGwDev)) {
                        continue;
                    }
                    List<Group> groups = ((McbGwDev) devInterface).getAllGroups();
                    if (groups == null) {
                        continue;
                    }
                    items.addAll(buildItemByGroupList(groups));
                }
                return items;
            }

            private List<SpeechItem> buildItemByGroupList(@NonNull List<Group> lightGroups) {
                List<SpeechItem> items = new ArrayList<>();
                for (Group group : lightGroups) {
                    // Only McbLightGroup entries become speech items; other group kinds in the
                    // same list are skipped.
                    if (!(group instanceof McbLightGroup)) {
                        continue;
                    }
                    McbLightGroup lightGroup = (McbLightGroup) group;
                    ExecutorItem item = ExecutorItem.buildItem(lightGroup.getNickName(), ExecutorType.EXE_LIGHT_GROUP);
                    // The group id is wrapped as a one-element array, and the group object itself
                    // is stored as custom data so the controller can call it directly.
                    ExecuteData executeData = new ExecuteData(new int[]{lightGroup.getGroupId()});
                    executeData.setCustomData(lightGroup);
                    item.setExecuteData(executeData);
                    item.setSpecificDev(true);
                    items.add(item);
                }
                return items;
            }
        });

        // 注册语音指令控制器
        manager.registerController(new WuSpeechController() {
            @Override
            public void speechControl(@NonNull SpeechData speechData) {
                Object target = speechData.getExecutor().getExecuteData().getCustomData();
                // Targets that are not light groups are ignored silently, so items of this
                // executor type without a group object do nothing.
                if (!(target instanceof McbLightGroup)) {
                    return;
                }
                ((McbLightGroup) target).speechControl(speechData);
            }

            @NonNull
            @Override
            public ExecutorType getSpeechExecutorType() {
                // Must match the type given to the items in buildItemByGroupList so that those
                // items are routed to this controller.
                return ExecutorType.EXE_LIGHT_GROUP;
            }
        });
    }

    /**
     * JNI 初始化
     */
    private static native int jniInitModule();
}
