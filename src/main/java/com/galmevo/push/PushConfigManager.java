/*
 * Tracks each device's push registration in a local database and drives the native calls that
 * register, query and unregister push for it. One PushConfig row per serial is created on demand
 * by getResStatus. A request moves the row to a pending status (querying, registering or
 * unregistering), and filterPushEvent moves it to a settled status when the result arrives.
 * Pending statuses are rolled back at start-up by initDBInvalidSn, or after a timeout by
 * modifyPushConfig. Every method relies on mDbStoreHelper, which the constructor must open.
 */
package com.galmevo.push;

import android.support.annotation.NonNull;

import com.ixnezo.xutils.sqlite.Selector;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.push.data.ClibApnsMultiConfig;
import com.galmevo.push.data.ClibApnsPushInfo;
import com.galmevo.push.impl.CommPushNotifyInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.storage.IDBStore;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class PushConfigManager {
    private static final String DB_NAME = "app_push.db";

    //语言 EN:英文 CN:中文
    public static final String SF_CH = "CN";
    public static final String SF_EN = "EN";

    //注册状态
    public static int STATUS_MAX = 6;
    public static int STATUS_NA = 0;
    public static int STATUS_QUERY = 1;
    public static int STATUS_QUERYING = 2;
    public static int STATUS_REGISTING = 3;
    public static int STATUS_UNREGISTING = 4;
    public static int STATUS_REGISTED = 5;

    //存储
    public IDBStore mDbStoreHelper = null;
    public String mLanguage = SF_CH;

    /**
     * The language is read before the store opens; if the store fails, an IllegalArgumentException
     * is thrown, so no instance exists without one.
     */
    public PushConfigManager() {
        initLanguage();
        try {
            mDbStoreHelper = StoreManager.getInstance().getCustomDataBaseInterface(DB_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("The DataBase create Fail,See Log Details!");
        }
    }

    /**
     * 初始化当前语言
     */
    public void initLanguage() {
        // Any language other than LANG_ZH is sent as English.
        if (ShareData.sLanguageManager.getCurLanguage().equals(LanguageManager.LanguageId.LANG_ZH)) {
            mLanguage = SF_CH;
        } else {
            mLanguage = SF_EN;
        }
    }

    /**
     * 重置服务器上的推送注册，成功后清空本地推送配置
     */
    public void delAllRegisterByToken(String regId) {
        // An empty regId does nothing; the local table is dropped only when the native reset maps
        // to 0, so a failed reset keeps local rows.
        if (!SysUtils.Text.isEmpty(regId)) {
            Log.Tools.d("Push      delAllRegisterByToken     dropTable  ");
            if (KitRs.clibRsMap(ClibApnsPushInfo.jniResetPushApns(regId)) == 0) {
                mDbStoreHelper.dropTable(PushConfig.class);
            }
        }
    }

    /**
     * 重置本地记录中未完成的查询、注册及取消注册状态
     */
    public void initDBInvalidSn() {
        Log.Tools.d("Push      initDBInvalidSn");
        List<PushConfig> list = mDbStoreHelper.findAll(PushConfig.class);
        if (list != null && list.size() > 0) {
            List<Long> unregSns = new ArrayList<>();
            for (PushConfig config : list) {
                // Pending statuses roll back to the state before the request: querying goes back
                // to query, registering to not-registered, and unregistering to registered.
                if (config.mStatus == STATUS_QUERYING) {
                    config.mStatus = STATUS_QUERY;
                } else if (config.mStatus == STATUS_REGISTING) {
                    config.mStatus = STATUS_NA;
                } else if (config.mStatus == STATUS_UNREGISTING) {
                    config.mStatus = STATUS_REGISTED;
                    unregSns.add(config.mSn);
                }
            }
            // Rows are saved before the loop because delRegisterMsgBySn reloads each row and only
            // acts on REGISTED or REGISTING. The rollback to REGISTED is what lets it reissue the
            // interrupted unregister.
            mDbStoreHelper.saveOrUpdateAll(list);
            for (Long sn : unregSns) {
                delRegisterMsgBySn(sn);
            }
        }
    }

    /**
     * 将所有推送记录设置成未注册状态
     */
    public void resetDBAllSn() {
        Log.Tools.d("Push      resetDBAllSn");
        List<PushConfig> list = mDbStoreHelper.findAll(PushConfig.class);
        if (list != null && list.size() > 0) {
            for (PushConfig config : list) {
                // Every row is reset whatever its current status, including rows still pending.
                config.mStatus = STATUS_NA;
            }
            mDbStoreHelper.saveOrUpdateAll(list);
        }
    }

    /**
     * Sends one batched unregister per run of consecutive rows sharing a server IP, so rows are
     * best ordered by server. For example, with IPs A, A, B: reaching B sends A with two serials,
     * clears the batch, and the final call after the loop sends B with one serial.
     */
    public void clearRegisters(List<PushConfig> list) {
        if (SysUtils.Arrays.isEmpty(list)) {
            return;
        }

        ClibApnsMultiConfig multiConfig = new ClibApnsMultiConfig(mLanguage,
                PushManager.getInstance().getmPhoneType(), PushManager.getInstance().getRegId());

        int serverIp = 0;
        List<Long> sns = new ArrayList<>();
        for (PushConfig config : list) {
            if (config.mServerIp == 0) {
                //服务器IP为空，则直接删除配置
                delResStatus(config.mSn);
            } else {
                // 同一台服务器的多个设备一起取消推送
                // 上一个 Ip 地址与本地 Ip 地址不同
                if (serverIp != config.mServerIp) {
                    // The first server switch starts at 0, so nothing is sent until a real group
                    // has been collected.
                    if(serverIp != 0 && multiConfig.deleteConfigPush(serverIp, sns)) {
                        //设置状态为 正在取消注册
                        for (Long sn : sns) {
                            setResStatus(sn, STATUS_UNREGISTING);
                        }
                    }
                    serverIp = config.mServerIp;
                    sns.clear();
                }

                // Rows already unregistering are left out of the batch but still set the current
                // server.
                if (config.mStatus != STATUS_UNREGISTING) {
                    sns.add(config.mSn);
                }
            }
        }

        // Sends the last group, which the loop itself never flushes.
        if(multiConfig.deleteConfigPush(serverIp, sns)) {
            //设置状态为 正在取消注册
            for (Long sn : sns) {
                setResStatus(sn, STATUS_UNREGISTING);
            }
        }
    }

    /**
     * @param handle   设备的句柄
     * @param serverIp 获取注册地址IP
     */
    public void addRegisterMsg(int handle, int serverIp) {
        Log.Tools.d("Push      addRegisterMsg       serverIp : " + serverIp + ",handle : "
                + handle);
        BaseDev baseDev = UiShareData.sApiFactory.getDev(handle);
        Log.Tools.d("Push      addRegisterMsg       dev : " + baseDev);
        // Only Wi-Fi devices that also implement CommPushNotifyInterface and report a non-zero
        // server IP are registered.
        if (serverIp == 0 || baseDev == null || !(baseDev instanceof WifiDev)
                || !(baseDev instanceof CommPushNotifyInterface)) {
            return;
        }

        PushConfig config = getResStatus(baseDev.getSn());
        // modifyPushConfig may first roll back a timed-out or moved record, so the status checked
        // below reflects that.
        config = modifyPushConfig(config, ((WifiDev) baseDev).getHomeId(), serverIp);

        int ret = 0;
        int mStatus = config.mStatus;

        // Not-registered or unregistering rows get a new registration, and query rows get a query;
        // registering, querying and registered rows are left alone.
        if (mStatus == STATUS_NA || mStatus == STATUS_UNREGISTING) {
            ClibApnsPushInfo info = new ClibApnsPushInfo(mLanguage,
                    PushManager.getInstance().getmPhoneType(), PushManager.getInstance().getRegId());
            ret = info.addConfigPush(handle);
            if (ret == 0) {
                // The pending status is stored only when the native call returns 0; otherwise the
                // row keeps its status and the next call retries.
                setResStatus(baseDev.getSn(), STATUS_REGISTING, info.mLanguage, serverIp);
            } else {
                Log.Tools.d("Push      addConfigPush       ret : " + ret);
            }
        } else if (mStatus == STATUS_QUERY) {
            ClibApnsPushInfo info = new ClibApnsPushInfo(mLanguage,
                    PushManager.getInstance().getmPhoneType(), PushManager.getInstance().getRegId());
            ret = info.queryConfigPush(handle);
            if (ret == 0) {
                setResStatus(baseDev.getSn(), STATUS_QUERYING, info.mLanguage, serverIp);
            } else {
                Log.Tools.d("Push      queryConfigPush       ret : " + ret);
            }
        }
    }

    /**
     * @param errorCode 错误码
     * @param sn        序列号
     */
    public void filterPushEvent(int errorCode, long sn) {
        Log.Tools.d("Push      filterPushEvent       errno : " + errorCode
                + ",sn : " + sn);
        // The lookup creates a default not-registered row if the serial is unknown.
        int status = getResStatus(sn).mStatus;

        if (errorCode != 0) {
            // On an error, a failed query falls back to a fresh registration, a failed unregister
            // leaves the device registered, and a failed registration returns it to
            // not-registered.
            if (status == STATUS_QUERYING) {
                // 查询失败, 尝试重新注册
                BaseDev baseDev = UiShareData.sApiFactory.getDev(sn);
                if (baseDev == null || !(baseDev instanceof CommPushNotifyInterface)) {
                    setResStatus(sn, STATUS_NA);
                } else {
                    DevStateInfo stateInfo = baseDev.getStateInfo();
                    // Registering again needs the server IP from the device's network state;
                    // without it the row is simply marked not-registered.
                    if (stateInfo == null || stateInfo.mNetworkState == null || stateInfo.mNetworkState.mDispatchIp == 0) {
                        // 设备状态信息为空, 或未获取到设备登陆的服务器ip地址, 无法继续进行注册工作
                        setResStatus(sn, STATUS_NA);
                    } else {
                        // 添加push消息
                        ClibApnsPushInfo info = new ClibApnsPushInfo(mLanguage,
                                PushManager.getInstance().getmPhoneType(), PushManager.getInstance().getRegId());
                        int regAdd = info.addConfigPush(baseDev.getHandle());
                        if(regAdd == 0) {
                            setResStatus(sn, STATUS_REGISTING, info.mLanguage, stateInfo.mNetworkState.mDispatchIp);
                        } else {
                            // A failed re-add is still recorded with the device's server IP and
                            // the language used.
                            setResStatus(sn, STATUS_NA, info.mLanguage, stateInfo.mNetworkState.mDispatchIp);
                        }
                    }
                }
            } else if (status == STATUS_UNREGISTING) {
                setResStatus(sn, STATUS_REGISTED);
            } else if (status == STATUS_REGISTING) {
                setResStatus(sn, STATUS_NA);
            }
        } else {
            // On success, a query or a registration both end as registered, and a finished
            // unregister removes the row entirely.
            if (status == STATUS_QUERYING) {
                setResStatus(sn, STATUS_REGISTED);
            } else if (status == STATUS_REGISTING) {
                setResStatus(sn, STATUS_REGISTED);
            } else if (status == STATUS_UNREGISTING) {
                delResStatus(sn);
            }
        }
    }

    /**
     * 修改推送配置信息；
     * 1.服务器地址发生改变；
     * 2.注册状态超时；
     */
    public PushConfig modifyPushConfig(@NonNull PushConfig config, int cmtyId, int serverIp) {
        // 保存上次修改时间, 用于判断状态是否超时
        int lastTime = config.mTime;
        // mTime is refreshed in memory on every call but is written only when another field
        // changed.
        config.mTime = SysUtils.Time.getUtcTime();
        boolean update = false;
        if (config.mCmtyId != cmtyId) {
            update = true;
            config.mCmtyId = cmtyId;
        }
        if (config.mServerIp != serverIp && config.mServerIp != 0) {
            config.mStatus = STATUS_NA;
            update = true;
            ClibApnsMultiConfig multiConfig = new ClibApnsMultiConfig(mLanguage,
                    PushManager.getInstance().getmPhoneType(), PushManager.getInstance().getRegId());
            multiConfig.deleteConfigPush(config.mServerIp, config.mSn);
        } else if (SysUtils.Time.getUtcTime() > lastTime + 120) {
            config.mTime = SysUtils.Time.getUtcTime();
            if (config.mStatus == STATUS_QUERYING) {
                config.mStatus = STATUS_QUERY;
                update = true;
            } else if (config.mStatus == STATUS_REGISTING) {
                config.mStatus = STATUS_NA;
                update = true;
            } else if (config.mStatus == STATUS_UNREGISTING) {
                config.mStatus = STATUS_REGISTED;
                update = true;
            }
            Log.Tools.d("Push      modifyPushConfig       sn : " + config.mSn + "，mStatus : " + config.mStatus);
        }

        if (update) {
            mDbStoreHelper.saveOrUpdate(config);
        }

        return config;
    }

    /**
     * @param sn 设备序列号
     */
    public void delRegisterMsgBySn(long sn) {
        Log.Tools.d("Push      delRegisterMsgBySn       sn : " + sn);
        PushConfig config = getResStatus(sn);
        int status = config.mStatus;
        // Only registering or registered devices are unregistered, and the unregistering status is
        // stored only when the native call returns 0.
        if (status == STATUS_REGISTING || status == STATUS_REGISTED) {
            ClibApnsPushInfo info = new ClibApnsPushInfo(mLanguage,
                    PushManager.getInstance().getmPhoneType(), PushManager.getInstance().getRegId());
            int ret = info.deleteConfigPush(sn);
            if (ret == 0) {
                setResStatus(sn, STATUS_UNREGISTING);
            }
        }
    }

    /**
     * Never returns null: a missing serial gets a default row, which is saved at once so later
     * updates change that same row.
     */
    public PushConfig getResStatus(long sn) {
        Selector selector = Selector.from(PushConfig.class).expr(
                PushConfig.COL_NAME_DEV_SN, "=", sn);
        PushConfig config = (PushConfig) mDbStoreHelper.findFirst(selector);
        if (config == null) {
            config = new PushConfig();
            config.mSn = sn;
            mDbStoreHelper.saveOrUpdate(config);
        }
        Log.Tools.d("Push      getResStatus       cmtyId : " + config.mCmtyId + ",sn : "
                + sn + "，mStatus : " + config.mStatus);
        return config;
    }

    /**
     * Unlike the two-argument form, this one also records the push language and server IP.
     */
    public void setResStatus(long sn, int status, String pushLanguage, int serverIp) {
        if (status >= STATUS_NA && status < STATUS_MAX) {
            PushConfig config = getResStatus(sn);
            config.mStatus = status;
            config.mPushLanguage = pushLanguage;
            config.mTime = SysUtils.Time.getUtcTime();
            config.mServerIp = serverIp;
            mDbStoreHelper.saveOrUpdate(config);
            Log.Tools.d("Push      setResStatus       sn : " + sn + ",status : " + status);
        }
    }

    public void setResStatus(long sn, int status) {
        if (status >= STATUS_NA && status < STATUS_MAX) {
            PushConfig config = getResStatus(sn);
            config.mStatus = status;
            config.mTime = SysUtils.Time.getUtcTime();
            mDbStoreHelper.saveOrUpdate(config);
            Log.Tools.d("Push      setResStatus       sn : " + sn + ",status : " + status);
        }
    }

    /**
     * Unlike getResStatus, this never creates a row; an unknown serial does nothing.
     */
    public void delResStatus(long sn) {
        Log.Tools.d("Push      delResStatus       sn : " + sn);
        Selector selector = Selector.from(PushConfig.class).expr(
                PushConfig.COL_NAME_DEV_SN, "=", sn);
        PushConfig config = (PushConfig) mDbStoreHelper.findFirst(selector);
        if (config != null) {
            mDbStoreHelper.delete(config);
        }
    }
}
