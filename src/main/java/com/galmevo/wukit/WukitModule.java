/*
 * Plugs a module into the app that connects native-library events and data to shared app state.
 * init builds one event thread with id ranges and hooks and registers mappers on the shared event
 * pump. It then initializes the native module and records copy info for every data class that
 * crosses JNI. run puts data, record and notification managers into ShareData and starts the SDK
 * service as its last step. procCompatible moves old working files and preferences when the old
 * version is "0.0". Apart from the copy-info list, all state lives in ShareData static fields: the
 * dispatcher, pump, app context and user config helper are read there, and the managers are
 * written there.
 */
package com.galmevo.wukit;

import android.os.Environment;

import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibApAcStat;
import com.galmevo.wukit.data.ClibApConfig;
import com.galmevo.wukit.data.ClibAppInfo;
import com.galmevo.wukit.data.ClibCfgBackupItem;
import com.galmevo.wukit.data.ClibDHCPConfig;
import com.galmevo.wukit.data.ClibDevCfgBackup;
import com.galmevo.wukit.data.ClibDevCommState;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibDevDiskInfo;
import com.galmevo.wukit.data.ClibDevDiskItem;
import com.galmevo.wukit.data.ClibDevEthInfo;
import com.galmevo.wukit.data.ClibDevEthItem;
import com.galmevo.wukit.data.ClibDevStatNetwork;
import com.galmevo.wukit.data.ClibDevState;
import com.galmevo.wukit.data.ClibDevStateAdvance;
import com.galmevo.wukit.data.ClibDevStateImage;
import com.galmevo.wukit.data.ClibDevStateLanClient;
import com.galmevo.wukit.data.ClibDevStateNI;
import com.galmevo.wukit.data.ClibDevStateUpgrade;
import com.galmevo.wukit.data.ClibFlashBlock;
import com.galmevo.wukit.data.ClibInfo;
import com.galmevo.wukit.data.ClibInitParam;
import com.galmevo.wukit.data.ClibIrtChannelData;
import com.galmevo.wukit.data.ClibIrtChannelInfo;
import com.galmevo.wukit.data.ClibIrtChannelItem;
import com.galmevo.wukit.data.ClibLanUserManage;
import com.galmevo.wukit.data.ClibLanUserRecord;
import com.galmevo.wukit.data.ClibMsgConfig;
import com.galmevo.wukit.data.ClibNetworkAbility;
import com.galmevo.wukit.data.ClibProbeInfo;
import com.galmevo.wukit.data.ClibProvinceItem;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.ClibSmartConfigSsidInfo;
import com.galmevo.wukit.data.ClibSvrBackupData;
import com.galmevo.wukit.data.ClibSvrBackupItem;
import com.galmevo.wukit.data.ClibSvrCfgBackup;
import com.galmevo.wukit.data.ClibWanConfig;
import com.galmevo.wukit.data.ClibWanConfigItem;
import com.galmevo.wukit.data.ClibWanConfigReqItem;
import com.galmevo.wukit.data.ClibWanPhyItem;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.data.ProbeDevInfo;
import com.galmevo.wukit.dev.DevDataManager;
import com.galmevo.wukit.dev.DevExtDataManager;
import com.galmevo.wukit.dev.DevRecordManager;
import com.galmevo.wukit.event.ClibEventThread;
import com.galmevo.wukit.event.ClibProbeEventHook;
import com.galmevo.wukit.event.ClibStateEventHook;
import com.galmevo.wukit.event.ClibUserEventHook;
import com.galmevo.wukit.event.CommSaeEventMapper;
import com.galmevo.wukit.event.CommUeEventHook;
import com.galmevo.wukit.event.CommUeEventMapper;
import com.galmevo.wukit.event.ProbeEventMapper;
import com.galmevo.wukit.event.UserEventMapper;
import com.galmevo.wukit.protocol.notify.NotifyChannelManager;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.helper.CompatConfigHelper;
import com.galmevo.wukit.storage.helper.UserConfigHelper;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukit.upgrade.ClibUpgradeEventHook;
import com.galmevo.wukit.upgrade.UpgradeEventMapper;

import java.io.File;
import java.util.ArrayList;

public class WukitModule implements ModuleInterface {
    /**
     * Name of the single event-processing thread built in initEventProc; it is public so code
     * outside the module can refer to the same thread by name.
     */
    public final static String UE_PROC = "wukit_ue_proc_thread";

    private final static String NAME = "module_wukit";

    /**
     * Names given to the five hooks attached to that thread, one per hook.
     */
    private final static String UE_DATA_HOOK = "wukit_ue_data_hook";
    private final static String UE_PROBE_HOOK = "wukit_ue_probe_hook";
    private final static String UE_STAT_HOOK = "wukit_ue_stat_hook";
    private final static String UE_UPGRADE_HOOK = "wukit_ue_upgrade_hook";
    private final static String COMM_UE_HOOK = "wukit_comm_ue_hook";

    /**
     * Names given to the event mappers registered on ShareData.sClibEventPump in initEventMapper.
     */
    private final static String UE_DEV_EVENT_MAPPER = "wukit_user_event_mapper";
    private final static String PE_MAPPER = "wukit_probe_event_mapper";
    private final static String COMM_UE_MAPPER = "wukit_ue_event_mapper";
    private final static String COMM_SAE_MAPPER = "wukit_sae_event_mapper";
    private final static String UE_UPGRADE_MAPPER = "wukit_ue_upgrade_mapper";

    /**
     * Filled only by loadJniClass and handed out as the same list object by getJniClass, so
     * callers see entries added later and can change them. Nothing clears it, so each init call
     * appends another full set.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    /**
     * Does no work; event wiring and native setup wait for init, and shared managers wait for run.
     */
    public WukitModule() {
    }

    @Override
    public int init() {
        System.out.println("当前时间：" + SysUtils.Time.getCurrentTime());
        System.out.println("当前版本号：" + BsLogicUtils.Apk.getGitRevision());

        // Threads and hooks are built before mappers, and both before the native module is
        // initialized in loadJniClass. The method always returns 0, and failures inside these
        // steps are not turned into a nonzero result.
        initEventProc();
        initEventMapper();

        loadJniClass();
        return 0;
    }

    @Override
    public void run() {
        //数据管理类
        if (ShareData.sDataManager == null) {
            // Data and extended-data managers are created together and only when sDataManager is
            // still null, so an earlier instance and its contents survive a repeat run. The record
            // manager and notification channel manager below are replaced on every call.
            ShareData.sDataManager = new DevDataManager();
            ShareData.sExtDataManager = new DevExtDataManager();
        }
        //数据记录类
        ShareData.sDataRecordManager = new DevRecordManager();
        //通知通道管理器
        ShareData.sNotifyChannelManager = NotifyChannelManager.buildDefaultChannelManager();

        // Comes after every ShareData manager is assigned, so the managers already exist when the
        // service starts.
        ClibInitHelper.getHelper().startSdkService();
    }

    @Override
    public void release() {
    }

    @Override
    public String moduleName() {
        // Fixed identifier "module_wukit", the same for every instance.
        return NAME;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        // Returns the live field rather than a copy; it stays empty until init has run
        // loadJniClass.
        return mClassCopyInfos;
    }

    private void loadJniClass() {
        //模块初始化
        Clib.jniInitModule();

        //装载jni类的拷贝信息
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibInitParam.class));
        // Order follows the nested blocks only for readability; each call adds one entry produced
        // by JniUtil.getCopyInfo for that class.
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevDigest.class));

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWifiDevInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ProbeDevInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibProbeInfo.class));

        mClassCopyInfos.add(JniUtil.getCopyInfo(DevStateInfo.class));
        {
            // Braced groups gather the classes that appear to belong with the entry above them;
            // the braces add no scope or logic.
            mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevState.class));

            mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevStatNetwork.class));
            mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevStateNI.class));
            mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevStateLanClient.class));

            mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevStateAdvance.class));

            mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevStateUpgrade.class));
            mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevStateImage.class));
        }
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibShortcutPower.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMsgConfig.class));

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDHCPConfig.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWanConfig.class));
        {
            mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWanPhyItem.class));
            mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWanConfigItem.class));
            mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWanConfigReqItem.class));
        }
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibApConfig.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibApAcStat.class));

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLanUserRecord.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLanUserManage.class));

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevCfgBackup.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCfgBackupItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSvrCfgBackup.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSvrBackupItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSvrBackupData.class));

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibNetworkAbility.class));

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevDiskInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevDiskItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevEthInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevEthItem.class));

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevCommState.class));

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibFlashBlock.class));

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibProvinceItem.class));

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSmartConfigSsidInfo.class));

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAppInfo.class));

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibIrtChannelInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibIrtChannelData.class));
        {
            mClassCopyInfos.add(JniUtil.getCopyInfo(ClibIrtChannelItem.class));
        }
    }

    private void initEventProc() {
        // One thread serves every hook below. addEventRange is called with twelve pairs, some wide
        // and some covering only two or a few ids.
        ClibEventThread thread = new ClibEventThread(UE_PROC);
        thread.addEventRange(0, 99);
        thread.addEventRange(900, 999);
        thread.addEventRange(1200, 1299);
        thread.addEventRange(10000, 10099);
        thread.addEventRange(2000, 2099);
        thread.addEventRange(200, 299);
        // Ranges here leave gaps: for example 2416 falls between 2407–2415 and 2417–2419, so no
        // range added to this thread covers it.
        thread.addEventRange(2407, 2415);
        thread.addEventRange(2417, 2419);
        thread.addEventRange(2169, 2170);
        thread.addEventRange(2173, 2174);
        thread.addEventRange(2189, 2190);
        thread.addEventRange(1800, 1899);
        {
            ClibUserEventHook userHook = new ClibUserEventHook(UE_DATA_HOOK);
            // registerCareEvent takes a leading 0 and either one id or a pair bounding a range.
            // Several hooks register the same ids; for example id 3 is registered by this hook
            // (0–99), the upgrade hook (0–83) and the state hook (3 alone).
            userHook.registerCareEvent(0, 0, 99);
            // Single ids registered here also lie inside wider ranges owned by other hooks, such
            // as 2001 inside the comm hook's 2000–2099 and 10002 inside the state hook's
            // 10000–10099.
            userHook.registerCareEvent(0, 2001);
            userHook.registerCareEvent(0, 2084);
            userHook.registerCareEvent(0, 1284);
            userHook.registerCareEvent(0, 1275);
            userHook.registerCareEvent(0, 1289);
            userHook.registerCareEvent(0, 1214);
            userHook.registerCareEvent(0, 1260);
            userHook.registerCareEvent(0, 1261);
            userHook.registerCareEvent(0, 1292);
            userHook.registerCareEvent(0, 1293);
            userHook.registerCareEvent(0, 1297);
            userHook.registerCareEvent(0, 1298);
            userHook.registerCareEvent(0, 10002);
            userHook.registerCareEvent(0, 2189);
            userHook.registerCareEvent(0, 1800, 1899);
            // Each hook must be added to the thread before thread.start below; the thread starts
            // only after all five hooks are attached.
            thread.addEventHook(userHook);
        }
        {
            ClibProbeEventHook probeHook = new ClibProbeEventHook(UE_PROBE_HOOK);
            probeHook.registerCareEvent(0, 900, 999);
            thread.addEventHook(probeHook);
        }
        {
            ClibUpgradeEventHook upgradeHook = new ClibUpgradeEventHook(UE_UPGRADE_HOOK);
            upgradeHook.registerCareEvent(0, 0, 83);
            thread.addEventHook(upgradeHook);
        }
        {
            CommUeEventHook commUeHook = new CommUeEventHook(COMM_UE_HOOK);
            commUeHook.registerCareEvent(0, 2000, 2099);
            // Ids 2411–2415 are inside the thread range 2407–2415 and match commUeMapper's extra
            // range, so they reach this hook even though they lie outside 2000–2099.
            commUeHook.registerCareEvent(0, 2411, 2415);
            thread.addEventHook(commUeHook);
        }
        {
            ClibStateEventHook stateHook = new ClibStateEventHook(UE_STAT_HOOK);
            stateHook.registerCareEvent(0, 3);
            stateHook.registerCareEvent(0, 10000, 10099);
            thread.addEventHook(stateHook);
        }
        // Starts processing once ranges and hooks are in place; the thread is handed to the shared
        // dispatcher only after it is running.
        thread.start();

        //添加事件处理线程
        ShareData.sClibEventDispatcher.addProc(thread);
    }

    private void initEventMapper() {
        //升级事件映射
        ShareData.sClibEventPump.addEventMapper(new UpgradeEventMapper(UE_UPGRADE_MAPPER, 0, 83));

        //用户数据处理事件映射
        UserEventMapper userMapper = new UserEventMapper(UE_DEV_EVENT_MAPPER, 0, 99);
        // Beyond its base 0–99, the user mapper covers the same extra ids the user hook registers:
        // 10000–10099, 1800–1899, 1214–1215, 1260–1261 and 2189–2190.
        userMapper.addEventRange(10000, 10099);
        userMapper.addEventRange(1800, 1899);
        userMapper.addEventRange(1214, 1215);
        userMapper.addEventRange(1260, 1261);
        userMapper.addEventRange(2189, 2190);
        ShareData.sClibEventPump.addEventMapper(userMapper);
        //单独探测事件映射
        ShareData.sClibEventPump.addEventMapper(new ProbeEventMapper(PE_MAPPER, 900, 999));
        //Sae事件映射
        ShareData.sClibEventPump.addEventMapper(new CommSaeEventMapper(COMM_SAE_MAPPER, 1200, 1299));
        //公共UE事件映射
        CommUeEventMapper commUeMapper = new CommUeEventMapper(COMM_UE_MAPPER, 2000, 2099);
        // Extends the comm mapper to 2411–2415 and 2417–2419, matching the thread ranges 2407–2415
        // and 2417–2419 for those ids.
        commUeMapper.addEventRange(2411, 2415);
        commUeMapper.addEventRange(2417, 2419);
        ShareData.sClibEventPump.addEventMapper(commUeMapper);
    }


    @Override
    public void procCompatible(String oldVer) {
        // Comparing with "0.0".equals means a null oldVer simply skips migration. The directory
        // move runs first, and because it catches its own exceptions, the preference move runs
        // even if the directory move fails.
        if ("0.0".equals(oldVer)) {
            //C统工作文件夹位置转移
            checkTransferClibWorkDir();

            //共享参数转移
            transferSharedPrf();
        }
    }

    private void transferSharedPrf() {
        // Copies each stored flag and value from the old helper into ShareData.sUserConfigHelper
        // one by one. If the old helper holds defaults, those defaults overwrite the current
        // values.
        CompatConfigHelper v1 = CompatConfigHelper.getHelper();
        ShareData.sUserConfigHelper.setVibrateEnable(v1.isVibrateEnable());
        ShareData.sUserConfigHelper.setVoiceEnable(v1.isSoundEnable());

        ShareData.sUserConfigHelper.setNotifyDailyEnable(v1.isDailyTipEnable());
        ShareData.sUserConfigHelper.setDailyTipIdx(v1.getDailyTipIdx());
        ShareData.sUserConfigHelper.setDailyTipDay(v1.getDailyTipDay());

        ShareData.sUserConfigHelper.setNotifyOrgName(v1.isOrgNameNotifyEnable());
        ShareData.sUserConfigHelper.setOrgNameEnable(v1.isOrgNameEnable());

        ShareData.sUserConfigHelper.setDetectEnable(v1.isDetectEnable());

        // Stored code 1 maps to TEMP_UNIT_CEN and 2 to TEMP_UNIT_FAH; any other code, such as 0,
        // leaves the current unit unchanged.
        switch (v1.getTempUnit()) {
            case 1:
                ShareData.sUserConfigHelper.setTempUnit(UserConfigHelper.TempUnit.TEMP_UNIT_CEN);
                break;
            case 2:
                ShareData.sUserConfigHelper.setTempUnit(UserConfigHelper.TempUnit.TEMP_UNIT_FAH);
                break;
            default:
                break;
        }
    }

    /**
     * 转移C统工作文件夹
     */
    @SuppressWarnings("ConstantConditions")
    private void checkTransferClibWorkDir() {
        // With an SD card present, a folder named after the package name at the external storage
        // root is copied into the OUTER root. Without one, a folder named after the package inside
        // the OUTER root is copied into the INNER root. If either copy happened, a folder named
        // after the package inside the INNER root is then merged into the INNER root itself.
        try {
            String wdname = BsLogicUtils.Apk.getAppPackageName();
            Log.Tools.d("try to transfer clib work dir, package name = %s.", wdname);
            // Becomes true only when a first-stage folder existed and was copied and deleted, and
            // the INNER-folder merge below depends on it.
            boolean transfer = false;
            if (FileHelper.isSDAvailable()) { //sd卡存在时检查是否有sd卡私有数据
                File priv = new File(Environment.getExternalStorageDirectory(), wdname);
                Log.Tools.i("sd card exists, root file = %s.", priv.getAbsolutePath());
                if (priv.exists()) {
                    // Copy runs before delete, so if copying throws, the delete is skipped and the
                    // old folder remains on disk.
                    FileHelper.copyDirFile(priv, FileHelper.getRootDir(ShareData.sAppContext, StoreDir.OUTER));
                    FileHelper.deleteAllFile(priv);
                    Log.Tools.e("sd card transfer dir finish!");
                    transfer = true;
                }
            } else {  //sd卡不存在时检查是否有内置文件
                // In this branch the source is the package-named folder inside the OUTER root, not
                // at the external storage root.
                File priv = new File(FileHelper.getRootDir(ShareData.sAppContext, StoreDir.OUTER), wdname);
                Log.Tools.i("sd card not exists, root file = %s.", priv.getAbsolutePath());
                if (priv.exists()) {
                    FileHelper.copyDirFile(priv, FileHelper.getRootDir(ShareData.sAppContext, StoreDir.INNER));
                    FileHelper.deleteAllFile(priv);
                    Log.Tools.e("inner file transfer dir finish!");
                    transfer = true;
                }
            }

            //转移过后再转移内置私有目录
            if (transfer) {
                // Unlike the first stage, this step has no exists check on the package-named INNER
                // folder before copying and deleting it.
                File priv = new File(FileHelper.getRootDir(ShareData.sAppContext, StoreDir.INNER), wdname);
                Log.Tools.i("inner priv file = %s.", priv.getAbsolutePath());
                FileHelper.copyDirFile(priv, FileHelper.getRootDir(ShareData.sAppContext, StoreDir.INNER));
                FileHelper.deleteAllFile(priv);
            }
        } catch (Exception e) {
            // Any exception stops the remaining steps, is printed and then swallowed, so
            // procCompatible carries on to the preference transfer.
            e.printStackTrace();
        }
    }

}
