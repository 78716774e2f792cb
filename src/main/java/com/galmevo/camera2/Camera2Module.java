/*
 * Plugs the camera module into the shared framework in two phases. init runs native setup and
 * routes event ids 200 to 299 to Camera2EventMapper. It also adds a normal-event hook to the
 * "wukit_ue_proc_thread" processor when that processor exists, and collects JNI copy info for
 * eight data classes, which getJniClass returns. run registers the camera branch factory, two
 * supported device descriptors, their entries in the sc-time-uncheck list, and linkage data
 * generator 23. release unregisters only that generator.
 */
package com.galmevo.camera2;

import com.galmevo.base.api.UiShareData;
import com.galmevo.camera2.data.CameraInfo;
import com.galmevo.camera2.data.ClibCamera;
import com.galmevo.camera2.data.ClibSaturation;
import com.galmevo.camera2.data.ClibSoundData;
import com.galmevo.camera2.data.ClibVideoInfo;
import com.galmevo.camera2.data.ClibVideoStat;
import com.galmevo.camera2.data.ClibVideoTapeInfo;
import com.galmevo.camera2.data.ClibVtapPicture;
import com.galmevo.camera2.dev.CameraBranchDev;
import com.galmevo.camera2.dev.CameraDevType;
import com.galmevo.camera2.lnkg.CameraAngleGenerator;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class Camera2Module implements ModuleInterface {
    private static final String NAME = "module_camera2";//模块名
    /**
     * Each init call appends eight entries, and getJniClass hands out this same list.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public int init() {
        // init returns 0 whatever this native call returns.
        jniInitModule();

        // Hands the event range 200 to 299 to Camera2EventMapper.
        ShareData.sClibEventPump.addEventMapper(
                new Camera2EventMapper(200,
                        299));

        BaseClibEventProc eventProc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        // The hook is added only when a processor with that name is already registered; otherwise
        // init continues without it and reports no error.
        if (eventProc != null) {
            eventProc.addEventHook(new Camera2NormalEventHook());
        }

        //--------------copy info------------------
        //摄像头信息
        mClassCopyInfos.add(JniUtil.getCopyInfo(CameraInfo.class));
        //摄像头
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCamera.class));
        //视频信息
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibVideoInfo.class));
        //视频参数
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSaturation.class));
        //声音内容
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSoundData.class));
        //视频状态
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibVideoStat.class));
        //录像信息
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibVideoTapeInfo.class));
        //录像快照
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibVtapPicture.class));

        return 0;
    }

    @Override
    public void release() {
        // Undoes only the generator registration from run; the event mapper, the hook and the
        // device types remain.
        LnkgUiMediator.getInstance().unregisterDataGenerator(23);
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void procCompatible(String compatible) {
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType("branch.cameradev", new CameraBranchDev());

        // The first descriptor lists type 3 with no second table; the second lists 155 and 55 with
        // the arrays {0x01} and {0, 1, 2, 3, 0xff}.
        CameraDevType cameraDevType = new CameraDevType(new int[] {3}, (int[][]) null);
        CameraDevType cameraDevType2 = new CameraDevType(new int[] {155, 55},
                new int[][] {{0x01}, {0, 1, 2, 3, 0xff}});
        ShareData.sDataManager.addSupportDev(cameraDevType);
        ShareData.sDataManager.addSupportDev(cameraDevType2);
        // The same two descriptor objects are also added to the sc-time-uncheck list.
        ShareData.sDataManager.addScTimeUncheckDev(cameraDevType);
        ShareData.sDataManager.addScTimeUncheckDev(cameraDevType2);

        // Key 23 must match the one release unregisters.
        LnkgUiMediator.getInstance().registerDataGenerator(23, new CameraAngleGenerator());
    }

    private static native int jniInitModule();
}
