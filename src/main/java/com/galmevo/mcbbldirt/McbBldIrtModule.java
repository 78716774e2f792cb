/*
 * Plugs a device module into the host framework in two phases. init runs the native module setup
 * and records copy info for five data classes, which getJniClass then hands out. run registers a
 * slave factory under a branch name and declares device type 30 with subtype 237 as supported. It
 * then registers a linkage key generator for type 30 and adds a speech builder that collects items
 * from slave devices.
 */
package com.galmevo.mcbbldirt;

import android.support.annotation.NonNull;

import com.galmevo.base.api.UiShareData;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.mcbbldirt.data.ClibBldIrtBrands;
import com.galmevo.mcbbldirt.data.ClibBldIrtDev;
import com.galmevo.mcbbldirt.data.ClibBldIrtMatchItem;
import com.galmevo.mcbbldirt.data.ClibBldIrtTryItem;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.dev.McbBldIrtBranchDev;
import com.galmevo.mcbbldirt.dev.McbBldIrtDevType;
import com.galmevo.mcbbldirt.dev.McbBldIrtSlave;
import com.galmevo.mcbbldirt.lnkg.LnkgBldIrtKeyGenerator;
import com.galmevo.mnwk.McbWukongModule;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.speech.controller.SpeechControllerManager;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechItemBuilderInterface;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;
import java.util.List;

public class McbBldIrtModule extends McbWukongModule {

    /**
     * Returned by moduleName.
     */
    private static final String NAME = "module_bld_irt";

    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    private static final String IRT_CHANNEL_HOOK = "bld_irt_channel_hook";

    @Override
    public int init() {
        super.init();
        // The native result is not checked; init reports 0 whatever it returns.
        jniInitModule();

        // Entries are appended on every call, so running init twice would record each class twice.
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbBldIrtInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBldIrtDev.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBldIrtMatchItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBldIrtTryItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBldIrtBrands.class));
        return 0;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void procCompatible(String oldVersion) {
        super.procCompatible(oldVersion);
    }

    @Override
    public void run() {
        // 注册 Slave 对象产生器
        UiShareData.sApiFactory.addBranchType("branch.McbBldIrtSlave", new McbBldIrtBranchDev());
        // 配置可见的设备列表
        McbBldIrtDevType bldIrtDevType = new McbBldIrtDevType(
                new int[]{30},
                new int[][]{
                        new int[]{237}
                }
        );
        // The type is built from device type 30 and a nested array holding the single value 237;
        // the 30 matches the type passed to the linkage generator below.
        ShareData.sDataManager.addSupportDev(bldIrtDevType);
        // 注册联动功能码
        registerLnkgKeyGenerator();
        //注册语音控制
        registerSpeechCtrl();
    }

    private void registerLnkgKeyGenerator() {
        // Uses the same 30 as the supported device list, so this generator is bound to that type.
        LnkgUiMediator.getInstance().registerDataGenerator(
                30, new LnkgBldIrtKeyGenerator());
    }

    /**
     * 注册语音控制指令
     */
    private void registerSpeechCtrl(){
        // The builder skips every device that is not a McbBldIrtSlave and returns an empty list
        // when none is.
        SpeechControllerManager.getInstance().addSpeechItemBuilderImpl(new WuSpeechItemBuilderInterface() {
            @NonNull
            @Override
            public List<SpeechItem> buildSpeechItems(@NonNull List<DevInterface> devs) {
                List<SpeechItem> speechItemList = new ArrayList<>();
                for (DevInterface dev : devs) {
                    if(dev instanceof McbBldIrtSlave){
                        speechItemList.addAll (((McbBldIrtSlave) dev).buildSpeechItem ());
                    }
                }
                return speechItemList;
            }
        });
    }
    @Override
    public String moduleName() {
        return NAME;
    }

    /**
     * Called once per init, before the copy-info list is filled.
     */
    private static native int jniInitModule();
}
