/*
 * Plugs a remote-panel device family into the shared framework. init runs the native module setup
 * and collects copy descriptors for the data classes, and getJniClass hands that list out. run
 * registers two branch types and two supported device types. It also registers linkage generators
 * for ids 14 to 17, plus a speech item builder and two speech controllers. release unregisters
 * those four generators. For speech, the builder turns each enhanced device that has a panel into
 * a TV item and a set-top-box item. The controllers later recover that panel from the item's
 * custom data and send key codes to it.
 */
package com.galmevo.wukong;

import android.support.annotation.NonNull;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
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
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukong.data.ClibPairRcFixedKey;
import com.galmevo.wukong.data.ClibPairRcItem;
import com.galmevo.wukong.data.ClibPairRcMatchStat;
import com.galmevo.wukong.data.ClibPairRcUserKey;
import com.galmevo.wukong.data.ClibWukongAdjust;
import com.galmevo.wukong.data.ClibWukongCodeMatchState;
import com.galmevo.wukong.data.ClibWukongHisRecdInfo;
import com.galmevo.wukong.data.ClibWukongHisRecdItem;
import com.galmevo.wukong.data.ClibWukongIr;
import com.galmevo.wukong.data.ClibWukongIrKey;
import com.galmevo.wukong.data.ClibWukongIrPanel;
import com.galmevo.wukong.data.ClibWukongLearntKey;
import com.galmevo.wukong.data.ClibWukongLed;
import com.galmevo.wukong.data.ClibWukongPairRc;
import com.galmevo.wukong.data.ClibWukongSmart;
import com.galmevo.wukong.data.ClibWukongTimer;
import com.galmevo.wukong.data.ClibWukongTimerInfo;
import com.galmevo.wukong.data.ClibWukongWorkState;
import com.galmevo.wukong.data.WukongEnhInfo;
import com.galmevo.wukong.data.WukongInfo;
import com.galmevo.wukong.dev.WukongBranch;
import com.galmevo.wukong.dev.WukongDevType;
import com.galmevo.wukong.dev.WukongENHDev;
import com.galmevo.wukong.dev.WukongEnhBranch;
import com.galmevo.wukong.dev.WukongEnhDevType;
import com.galmevo.wukong.dev.WukongRcPanelDev;
import com.galmevo.wukong.lnkg.LnkgKeyInfoGenerator;

import java.util.ArrayList;
import java.util.List;

public class WukongModule implements ModuleInterface {
    private static final String NAME = "module_wukong";
    /**
     * Filled only by init and returned as the same list object by getJniClass, so it is empty
     * until init has run, and each further init call appends the descriptors again.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public int init() {
        // Native setup runs before any descriptor is gathered. Its return value is ignored, and
        // init returns 0 in every case.
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(WukongInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongWorkState.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongIr.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongSmart.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongAdjust.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongLed.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongTimerInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongTimer.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongIrPanel.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongIrKey.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongCodeMatchState.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongLearntKey.class));

        // 增强
        mClassCopyInfos.add(JniUtil.getCopyInfo(WukongEnhInfo.class));
        // The enhanced-variant classes are appended after the base ones in the same list, so
        // callers see one combined list in insertion order.
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongPairRc.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibPairRcItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibPairRcFixedKey.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibPairRcUserKey.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibPairRcMatchStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongHisRecdInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongHisRecdItem.class));
        return 0;
    }

    @Override
    public void run() {
        // Branch types are looked up by these string keys in the shared API factory, one key for
        // the base device and one for the enhanced device.
        UiShareData.sApiFactory.addBranchType("branch.WukongDev", new WukongBranch());
        UiShareData.sApiFactory.addBranchType("branch.WukongENHDev", new WukongEnhBranch());

        // Both device types use the same first array value 16. The second array lists the values
        // each type accepts: eleven for the base type, and 7 and 11 for the enhanced type, with no
        // value shared between them.
        WukongDevType wukongDevType = new WukongDevType(new int[]{16}, new int[][]{{1, 2, 3, 4, 5, 6, 9, 12, 14, 49, 50}});
        ShareData.sDataManager.addSupportDev(wukongDevType);

        WukongEnhDevType wukongEnhDevType = new WukongEnhDevType(new int[]{16}, new int[][]{{7, 11}});
        ShareData.sDataManager.addSupportDev(wukongEnhDevType);

        // 注册到Ui联动代理
        registerLnkgKeyGenerator();
        // 五合一中枢节点
        registerSpeechRcPanel();
    }

    @Override
    public void release() {
        // 注销联动控制代理
        LnkgUiMediator.getInstance().unregisterDataGenerator(14);
        // These ids mirror the four registrations in registerLnkgKeyGenerator, and each call
        // undoes one of them.
        LnkgUiMediator.getInstance().unregisterDataGenerator(15);
        LnkgUiMediator.getInstance().unregisterDataGenerator(16);
        LnkgUiMediator.getInstance().unregisterDataGenerator(17);
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void procCompatible(String ver) {
        // No compatibility handling is done, and the version string is ignored.
        return;
    }

    /**
	 * 注册各联动控制代理
	 */
	private void registerLnkgKeyGenerator() {
        // Each generator is built with the same id it is registered under, so it knows which of
        // the four ids it serves.
        LnkgUiMediator.getInstance().registerDataGenerator(14, new LnkgKeyInfoGenerator(14));
        LnkgUiMediator.getInstance().registerDataGenerator(15, new LnkgKeyInfoGenerator(15));
        LnkgUiMediator.getInstance().registerDataGenerator(16, new LnkgKeyInfoGenerator(16));
        LnkgUiMediator.getInstance().registerDataGenerator(17, new LnkgKeyInfoGenerator(17));
	}

    private void registerSpeechRcPanel() {
        // One item builder and two controllers go onto the shared manager. They are linked only
        // through ExecutorType and the custom data that setSpeechRcItemToList puts on each item.
        final SpeechControllerManager manager = SpeechControllerManager.getInstance();
        // 设置项目构造器，用于区分不同的对象
        manager.addSpeechItemBuilderImpl(new WuSpeechItemBuilderInterface() {
            @NonNull
            @Override
            public List<SpeechItem> buildSpeechItems(@NonNull List<DevInterface> devs) {
                ArrayList<SpeechItem> items = new ArrayList<>();
                for (DevInterface dev : devs) {
                    // Devices other than WukongENHDev, and enhanced devices without a panel, are
                    // skipped. An empty or unrelated device list therefore yields an empty list,
                    // not null.
                    if (!(dev instanceof WukongENHDev)) {
                        continue;
                    }
                    WukongRcPanelDev panelDev = ((WukongENHDev) dev).getRcPanelDev();
                    if (panelDev == null) {
                        continue;
                    }
                    setSpeechRcItemToList(items, panelDev);
                }
                return items;
            }
        });
        // 机顶盒执行器
        manager.registerController(new WuSpeechController() {
            @Override
            public void speechControl(@NonNull SpeechData speechData) {
                // A null panel means the executor's custom data is not a WukongRcPanelDev; the
                // controller then returns without adding any result.
                WukongRcPanelDev dev = getRcPanelDev(speechData);
                if (dev == null) {
                    return;
                }
                // 没有匹配这个盒子，返回未匹配该盒子的提示
                if (!dev.isMatchedStb()) {
                    // The not-matched code is reported under ACTION_POWER whatever action was
                    // asked for, and no key is sent.
                    speechData.addResult(dev, ActionType.ACTION_POWER, -28);
                    return;
                }
                // 开关
                if (speechData.hasAction(ActionType.ACTION_POWER)) {
                    // The branches form an else-if chain, so only the first matching action runs,
                    // in the order power, volume, mute, channel. Volume and channel also need a
                    // trend; without one, nothing is sent and no result is added.
                    int err = dev.ctrlStbKey((byte) 12);
                    speechData.addResult(dev, ActionType.ACTION_POWER, err);
                }
                // 音量
                else if (speechData.hasAction(ActionType.ACTION_VOICE) &&
                        speechData.hasTrendTransfor()) {
                    // Trend up sends 15 and trend down sends 16. The int returned by ctrlStbKey is
                    // passed unchanged as the result code.
                    int err = dev.ctrlStbKey(speechData.getTrendTrandforUp() ?
                            (byte) 15 :
                            (byte) 16);
                    speechData.addResult(dev, ActionType.ACTION_VOICE, err);
                }
                // 静音
                else if (speechData.hasAction(ActionType.ACTION_VOICE_SILENCE)) {
                    int err = dev.ctrlStbKey((byte) 33);
                    speechData.addResult(dev, ActionType.ACTION_VOICE_SILENCE, err);
                }
                // 频道增减
                else if (speechData.hasAction(ActionType.ACTION_CHANNEL_CHANGE) &&
                        speechData.hasTrendTransfor()) {
                    int err = dev.ctrlStbKey(speechData.getTrendTrandforUp() ?
                            (byte) 13 :
                            (byte) 14);
                    speechData.addResult(dev, ActionType.ACTION_CHANNEL_CHANGE, err);
                }
            }

            @NonNull
            @Override
            public ExecutorType getSpeechExecutorType() {
                return ExecutorType.EXE_STB;
            }
        });
        // 电视执行器
        manager.registerController(new WuSpeechController() {
            @Override
            public void speechControl(@NonNull SpeechData speechData) {
                // Same flow as the set-top-box controller, but it checks the TV match flag and
                // sends TV key codes through ctrlTvKey.
                WukongRcPanelDev dev = getRcPanelDev(speechData);
                if (dev == null) {
                    return;
                }
                // 没有匹配电视，返回未匹配电视的提示
                if (!dev.isMatchedTv()) {
                    speechData.addResult(dev, ActionType.ACTION_POWER, -28);
                    return;
                }
                // 开关
                if (speechData.hasAction(ActionType.ACTION_POWER)) {
                    int err = dev.ctrlTvKey((byte) 0);
                    speechData.addResult(dev, ActionType.ACTION_POWER, err);
                }
                // 音量
                else if (speechData.hasAction(ActionType.ACTION_VOICE) &&
                        speechData.hasTrendTransfor()) {
                    int err = dev.ctrlTvKey(speechData.getTrendTrandforUp() ?
                            (byte) 33 :
                            (byte) 34);
                    speechData.addResult(dev, ActionType.ACTION_VOICE, err);
                }
                // 静音
                else if (speechData.hasAction(ActionType.ACTION_VOICE_SILENCE)) {
                    int err = dev.ctrlTvKey((byte) 37);
                    speechData.addResult(dev, ActionType.ACTION_VOICE_SILENCE, err);
                }
                // 频道增减
                else if (speechData.hasAction(ActionType.ACTION_CHANNEL_CHANGE) &&
                        speechData.hasTrendTransfor()) {
                    int err = dev.ctrlTvKey(speechData.getTrendTrandforUp() ?
                            (byte) 35 :
                            (byte) 36);
                    speechData.addResult(dev, ActionType.ACTION_CHANNEL_CHANGE, err);
                }
            }

            @NonNull
            @Override
            public ExecutorType getSpeechExecutorType() {
                return ExecutorType.EXE_TV;
            }
        });
    }

    /**
     * Reads the custom data that setSpeechRcItemToList placed on the shared ExecuteData. The
     * instanceof test also turns null custom data into a null return.
     */
    private WukongRcPanelDev getRcPanelDev(@NonNull SpeechData speechData) {
        // 获取执行器自定义数据
        Object customData = speechData.getExecutor()
                .getExecuteData()
                .getCustomData();
        // 如果没有自定义数据，则返回空
        if (!(customData instanceof WukongRcPanelDev)) {
            return null;
        }
        // 获取五合一中枢节点对象
        return (WukongRcPanelDev) customData;
    }

    /**
     * 添加智能语音识别设备类型到集合
     *
     * @param list 智能语音识别设备类型集合
     * @param dev 五合一中枢节点
     */
    private void setSpeechRcItemToList(@NonNull List<SpeechItem> list
            , @NonNull WukongRcPanelDev dev) {
        String tvName = ThemeManager.getString(R.string.wukg_panel_tv_name);
        String stbName = ThemeManager.getString(R.string.wukg_panel_device_name);
        String devName = dev.getNickName();
        String execNameTv;
        String execNameStb;
        // 不相同优先使用设备命名，否则使用面板命名
        boolean set = stbName.equals(devName);
        // Only the stbName comparison decides naming. If the nickname equals stbName, the TV item
        // gets tvName and the STB item gets stbName. For any other nickname, both items carry the
        // nickname.
        execNameTv = !set ? devName : tvName;
        execNameStb = !set ? devName : stbName;
        // 构建执行器数据
        ExecuteData data = new ExecuteData(new int[]{0});
        data.setCustomData(dev);

        // 构建设备本身作为执行项
        ExecutorItem exeItemTv = ExecutorItem.buildItem(execNameTv, ExecutorType.EXE_TV);
        exeItemTv.setExecuteData(data);
        // Each item is marked as tied to this one device, rather than to a device type.
        exeItemTv.setSpecificDev(true);
        list.add(exeItemTv);

        // 构建设备本身作为执行项
        ExecutorItem exeItemStb = ExecutorItem.buildItem(execNameStb, ExecutorType.EXE_STB);
        exeItemStb.setExecuteData(data);
        exeItemStb.setSpecificDev(true);
        list.add(exeItemStb);
    }

    /**
     * Native entry point, called by init.
     */
    private native static int jniInitModule();
}
