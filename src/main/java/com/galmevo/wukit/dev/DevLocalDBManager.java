/*
 * Stores one local user row per device (DevLocalUser, looked up by the dev_sn column) in the
 * default database from StoreManager, through a lazily created singleton. The add and update
 * methods load the stored row, or create a new one through findUserBySn, change fields and then
 * call saveOrUpdate. deleteUser only marks a row as deleted and clears its nickname;
 * updateNickName skips marked rows, and the next add clears the mark. deleteNickName removes the
 * row entirely. restoreLocalUser reads every row and adds the WiFi-added devices back through
 * ShareData.sDataManager.
 */
package com.galmevo.wukit.dev;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixnezo.xutils.sqlite.Selector;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.storage.IDBStore;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * 私有设备本地数据管理类
 * 负责管理WiFi设备及WiFi设备登录的用户信息
 */
public final class DevLocalDBManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DevLocalDBManager sInstance;
    
    private IDBStore mDbStore;
    
    private DevLocalDBManager() {
        // The store is fetched once, when the singleton is created.
        mDbStore = StoreManager.getInstance().getDefaultDataBaseInterface();
    }
    
    public static DevLocalDBManager getInstance() {
        if (sInstance == null) {
            synchronized (DevLocalDBManager.class) {
                if (sInstance == null) {
                    sInstance = new DevLocalDBManager();
                }
            }
        }
        return sInstance;
    }
    
    /**
     * 添加简单用户信息, 只是保存过设备的sn与密码
     * @param sn 设备sn
     * @param pwd 用户密码
     */
    public void addSimpleUser(long sn, String pwd) {
        // An sn of 0 or an empty password is ignored and nothing is written.
        if (sn == 0 || SysUtils.Text.isEmpty(pwd)) {
            return;
        }
        
        DevLocalUser user = findUserBySn(sn);
        // 每次添加的时候移除删除标志
        user.password = SysUtils.Crypt.encryptPassword(sn, pwd);
        user.delete = false;
        Log.Tools.v("save simple local dev, sn = %d.", sn);
        mDbStore.saveOrUpdate(user);
    }

    /**
     * 根据设备信息添加完整用户信息
     * @param devInfo 设备信息
     */
    void addFullUser(@NonNull DevInfoInterface devInfo) {
        long sn = devInfo.getSn();
        ClibDevDigest digest = devInfo.getDigest();
        // Without a digest there are no type fields to store, so nothing is saved.
        if (sn == 0 || digest == null) {
            return;
        }
        DevLocalUser user = findUserBySn(sn);
        // 每次添加的时候移除删除标志
        user.devType = digest.getSubtype();
        user.extType = digest.getExttype();
        user.extraType = digest.getExtratype();
        user.delete = false;
        // The nickname is only overwritten with a non-empty value from WifiDevInfo; otherwise the
        // stored nickname is kept.
        if(devInfo instanceof WifiDevInfo){
            WifiDevInfo wDevInfo = (WifiDevInfo) devInfo;
            if(wDevInfo.mCommonInfo !=null){
                String nickName = wDevInfo.mCommonInfo.mNickName;
                if(!SysUtils.Text.isEmpty(nickName)){
                    user.nickName = nickName;
                }
            }
        }
        Log.Tools.d("save full local dev, sn = %d, nickName = %s.", sn, user.nickName);
        mDbStore.saveOrUpdate(user);
    }

    /**
     * 根据设备信息更新用户昵称信息
     * @param devInfo 设备信息
     */
    public void updateNickName(@NonNull DevInfoInterface devInfo) {
        // Only WifiDevInfo carries a nickname here; other device infos are ignored.
        if (devInfo instanceof WifiDevInfo) {
            ClibWifiDevInfo commonInfo = ((WifiDevInfo) devInfo).mCommonInfo;
            if (commonInfo != null) {
                updateNickName(devInfo.getSn(), commonInfo.getNickName());
            }
        }
    }

    /**
     * 删除一个用户信息
     * 仅设置标志位
     * @param sn 设备sn
     */
    void deleteUser(long sn) {
        // Only an existing row that is not yet marked is written. The row remains, so getNickName
        // returns "" for it afterwards.
        DevLocalUser user = findDbUserBySn(sn);
        if (user != null && !user.delete) {
            user.delete = true;
            user.nickName = "";
            mDbStore.saveOrUpdate(user);
            Log.Tools.d("delete local user, sn = %d.", sn);
        }
    }

    /**
     * 删除昵称, 完全将该用户从数据库删除
     * @param sn 设备sn
     */
    public void deleteNickName(long sn) {
        if (sn == 0) {
            return;
        }
        DevLocalUser user = findDbUserBySn(sn);
        if (user != null) {
            Log.Tools.d("delete local dev nickname, sn = %d.", sn);
            // Unlike deleteUser, this removes the row itself, so a later findUserBySn starts from
            // a new record.
            mDbStore.delete(user);
        }
    }

    /**
     * 根据设备sn更新nickName
     * @param sn 设备sn
     * @param nickName 用户昵称
     */
    public void updateNickName(long sn, String nickName) {
        if (sn == 0) {
            return;
        }
        DevLocalUser user = findUserBySn(sn);
        // A marked row keeps its cleared nickname until addSimpleUser or addFullUser clears the
        // mark.
        if (user.delete) {
            // 已经被标记为删除，不进行更新
            return;
        }
        // The write happens only when the name is non-empty and differs from the stored one. For
        // example, "A" to "A" writes nothing, and "A" to "" also writes nothing.
        if (!SysUtils.Text.isEmpty(nickName) && !SysUtils.Text.equals(user.nickName, nickName)) {
            Log.Tools.d("update local dev nickname, dev : %d form %s to %s."
                    , sn, user.nickName, nickName);
            user.nickName = nickName;
            mDbStore.saveOrUpdate(user);
        }
    }

    /**
     * 查找用户的nickName
     * @param sn  设备sn
     * @return 用户昵称; 查找失败返回null
     */
    @Nullable
    public String getNickName(long sn) {
        // Returns null when there is no row, and "" for a row cleared by deleteUser.
        DevLocalUser user = findDbUserBySn(sn);
        return user == null ? null : user.nickName;
    }

    public void restoreLocalUser() {
        // Runs only when the global data manager is a DevDataManager; otherwise restoring does
        // nothing.
        if (ShareData.sDataManager instanceof DevDataManager) {
            List<DevLocalUser> users = mDbStore.findAll(DevLocalUser.class);
            if (SysUtils.Arrays.isEmpty(users)) {
                // 没有本地用户
                return;
            }
            for (DevLocalUser user : users) {
                Log.Tools.d("restore local wifi dev : %s.", user);
                // Only rows where isWiFiAddDev() is true are added back. The result code is logged
                // and not acted on.
                if (user.isWiFiAddDev()) {
                    int ret = ShareData.sDataManager.addWifiDev(user.devSn, user.getSimplePwd());
                    Log.Tools.d("restore local wifi dev ret : %d.", ret);
                }
            }
        }
    }

    /**
     * 查找本地缓存中的用户
     * @param devSn 用户设备sn
     * @return 从本地缓存中查找到的用户信息, 找不到则返回一个空用户信息
     */
    @NonNull
    private DevLocalUser findUserBySn(long devSn) {
        // A new record built here is not saved; each caller decides whether to call saveOrUpdate.
        DevLocalUser user = findDbUserBySn(devSn);
        if (user == null) {
            user = new DevLocalUser();
            user.devSn = devSn;
        }
        return user;
    }

    /**
     * 直接从数据库中查找该用户
     * @param sn 用户设备sn
     * @return 用户数据库中的信息, 找不到则返回null
     */
    @Nullable
    private DevLocalUser findDbUserBySn(long sn) {
        return mDbStore.findFirst(Selector.from(DevLocalUser.class).expr("dev_sn", 
                "=", Long.valueOf(sn)));
    }
}
