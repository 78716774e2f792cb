/*
 * Runs one IR-key session on a Wukong host: creating a snapshot key, creating a learnt key,
 * renaming a key, or learning the IR code for a key. The caller builds the helper from a handle,
 * an Action and a key id (0 means a new key), then calls initData and registerEvent, then
 * setOrModifyKeyInfo with a name; that method picks the operation from the action and key.
 * startKeyLearn and stopKeyLearn then act on the given key id or on a newly received one. Progress
 * is tracked in mLastEvent, which starts at 900 and is set by each pumped kit event and by
 * WukongKeyLearnEventMapper; the hook and the setter act only when it holds the value they expect.
 * unregisterEvent removes the hook and the mapper.
 */
package com.galmevo.wukong.event;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.data.ClibWukongIrKey;
import com.galmevo.wukong.dev.WukongDev;

import java.io.Serializable;

/**
 * 红外按键代理类
 */
public class WukongKeyLearnHelper implements Serializable{
    public static final int MAX_LEARN_KEY_NAME_LENTH = 15;
    private static final String WK_KEY_LEARN_MAPPER = "wukong.key.learn.mapper";
    private static final String WK_KEY_LEARN_HOOK = "wukong.key.learn.hook";
    public enum Action {
        SNAPSHOT,   //快捷键
        LEARN_IR_OR_NAME,   //更改按键名字则从这里开始
        LEARN_IR
    }

    /**
     * Transient fields come back null after deserialization, so initData must run again before the
     * device is used.
     */
    private transient WukongDev mWukongDev;
    private transient ClibWukongIrKey[] mIrKeys;
    private transient ClibWukongIrKey mIrKey;
    private Action mAction;
    /**
     * State of the session: 900 before anything starts, then the value of the last kit event
     * pumped or mapped.
     */
    private int mLastEvent = 900;

    /**
     * 要修改的按键的id   当更换了遥控器  按键id需要进入keyLearn模式时才会产生  所以一开始时 mKeyId = 0
     * 使用mReceivedKeyId来进行按键的学习
     */
    private byte mKeyId;

    /**
     * 要修改的句柄
     */
    private int mHandle;

    /**
     * learn的按键
     */
    private byte mReceivedKeyId;

    /**
     * 按键名字
     */
    private String mKeyName;

    /**
     * 构建建实例
     * @param handle 悟空主机句柄
     * @param action 学习事件
     * @param keyId 按键的id
     * @return WukongKeyLearnHelper对象实例
     */
    public static @Nullable WukongKeyLearnHelper buildInstance(int handle, Action action, byte keyId) {
        // A handle of 0 or a null action is rejected. A key id of 0 is allowed and means a new
        // key.
        if (handle == 0 || action == null) {
            Log.KeyLearn.e("build instance failed, error param,handle=" + handle
                    + ",mAction=" + action);
            return null;
        }

        return new WukongKeyLearnHelper(handle, action, keyId);
    }

    private WukongKeyLearnHelper(int handle, Action action, byte keyId) {
        mHandle = handle;
        mAction = action;
        mKeyId = keyId;
    }

    /**
     * 初始化数据
     */
    public boolean initData() {
        WukongDev wukongDev = WukongDev.getWukongDev(mHandle);
        if (wukongDev == null) return false;
        mWukongDev = wukongDev;

        // With key id 0 there is no existing key to look up, so mIrKey and mKeyName stay unset.
        if (mKeyId != 0) {
            mIrKey = mWukongDev.getIrKeyById(mKeyId);
            mKeyName = mIrKey != null ? mIrKey.getName() : "";
        }

        // Fails when a nonzero key id is given but the device has no such key.
        return !(mAction == null || (mKeyId != 0 && mIrKey == null));

    }

    /**
     * 注册事件
     */
    public boolean registerEvent() {
        BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (proc == null) {
            Log.KeyLearn.e("Can not find BaseClibEventProc instance by name wukit_ue_proc_thread");
            return false;
        }

        // Hook and mapper are replaced by name, so at most one key-learn pair is registered under
        // these names at a time.
        proc.removeEventHook(WK_KEY_LEARN_HOOK);
        proc.addEventHook(new WukongKeyLearnEventHook(mHandle, WK_KEY_LEARN_HOOK));

        ShareData.sClibEventPump.removeEventMapper(WK_KEY_LEARN_MAPPER);
        WukongKeyLearnEventMapper mapper = new WukongKeyLearnEventMapper(this, WK_KEY_LEARN_MAPPER);
        ShareData.sClibEventPump.addEventMapper(mapper);

        return true;
    }

    /**
     * 设置 或者 修改按键信息
     */
    public void setOrModifyKeyInfo(@NonNull String keyName) {
        if (SysUtils.Text.isEmpty(keyName)) {
            Log.KeyLearn.e("key name is null or empty");
            return;
        }

        // Accepted only in the initial state 900; once STARTED (901) or a result has been
        // recorded, later calls are refused.
        if (!checkState(900)) {
            Log.KeyLearn.e("learn key invalid event ->" + mLastEvent);
            return;
        }

        mKeyName = keyName;
        //触发事件
        pumpEvent(WukongKeyLearnEventMapper.WK_KEY_LEARN_STARTED, 0);

        // Branches are tried in order: new snapshot key, then new learn key, then renaming an
        // existing key of either kind. A LEARN_IR action with key id 0 matches none of them, so
        // only STARTED is sent.
        if (isCreateSnapshotKey()) {  //创建快捷键
            createSnapKey(mKeyName);
        } else if (isCreateLearnKey()){
            createLearnIrKey();
        } else if (isModifySnapshotKeyName() || isModifyLearnKeyName()) {
            motifyKey(mKeyId, mKeyName);
        }

    }

    private void createSnapKey(String keyName) {
        // The result is pumped with error 0 either way; ret decides only between 904 and 905.
        int ret = mWukongDev.wukongCreateSnapKey(keyName);
        int event = ret == 0 ? WukongKeyLearnEventMapper.WK_KEY_LEARN_SUCCESS
                : WukongKeyLearnEventMapper.WK_KEY_LEARN_FAILED;
        pumpEvent(event, 0);
    }

    private void createLearnIrKey() {
        //创建新的学习主机
        mWukongDev.wukongCreateLearnIrKey(mKeyName);
        // The key list taken after creation is the baseline that receiveKeyId compares later lists
        // against to find the new key's id.
        mIrKeys = mWukongDev.getAllIrKeys();
    }

    private void motifyKey(byte mKeyId, String mKeyName) {
        int ret = mWukongDev.wukongModifyKeyInfo(mKeyId, mKeyName);
        int event = ret == 0 ? WukongKeyLearnEventMapper.WK_KEY_LEARN_SUCCESS
                : WukongKeyLearnEventMapper.WK_KEY_LEARN_FAILED;
        pumpEvent(event, 0);
    }

    /**
     * 启动学习
     */
    public int startKeyLearn() {
        // Returns -1 while there is no key id yet, meaning a new learn key whose id has not been
        // received.
        if (mKeyId == 0 && mReceivedKeyId == 0) return -1;

        int ret = mWukongDev.wukongStartLearnKey(getLearnKeyId());
        // Moving to the WAITING state (903) is what lets the hook accept the later success event
        // 1268.
        if (ret == 0) pumpEvent(WukongKeyLearnEventMapper.WK_KEY_LEARN_WATING_IR_CODE, 0);
        return ret;
    }

    /**
     * 停止学习
     */
    public int stopKeyLearn() {
        if (mKeyId == 0 && mReceivedKeyId == 0) return -1;
        return mWukongDev.wukongStopLearnKey(getLearnKeyId());
    }

    /**
     * 是否是创建快捷键
     * @return true创建快捷键
     */
    public boolean isCreateSnapshotKey() {
        return mKeyId == 0 && mAction == Action.SNAPSHOT;
    }

    /**
     * 是否是创建学习键
     * @return true创建学习键
     */
    public boolean isCreateLearnKey() {
        return mKeyId == 0 && mAction == Action.LEARN_IR_OR_NAME;
    }

    /**
     * 是否改变快捷键的名字
     * @return true 改变快捷键的名字
     */
    public boolean isModifySnapshotKeyName() {
        // Both this and isModifyLearnKeyName are false when no existing key was loaded; otherwise
        // exactly one of them is true.
        return mIrKey != null && mIrKey.isSnapShortcutKey();
    }

    /**
     * 是否修改学习键的名字
     * @return true 修改学习键的名字
     */
    public boolean isModifyLearnKeyName() {
        return mIrKey != null && !mIrKey.isSnapShortcutKey();
    }

    /**
     * 是否修改按键信息
     * @return true 修改按键信息
     */
    public boolean isModifyKey() {
        return mKeyId != 0;
    }

    public String getKeyName() {
        return mKeyName == null ? "" : mKeyName;
    }

    public int getHandle() {
        return mHandle;
    }

    /**
     * Package-private so the mapper can record results. It is synchronized together with
     * checkState because the mapper and hook threads write the state while caller threads read it.
     */
    synchronized void setLastEvent(int event) {
        mLastEvent = event;
    }

    private synchronized boolean checkState(int state) {
        return mLastEvent == state;
    }

    private byte getLearnKeyId() {
        // An existing key id takes precedence; the received id is used only for a newly created
        // learn key.
        return (mKeyId == 0 ? mReceivedKeyId : mKeyId);
    }

    private class WukongKeyLearnEventHook extends ClibEventHook {
        WukongKeyLearnEventHook(int handle, String hookName) {
            super(hookName);
            // Besides the 1200–1299 range, this hook also listens for event 4 on the same handle.
            registerCareEvent(handle, 4);
            registerCareEvent(handle, 1200, 1299);
        }

        @Override
        public boolean procEvent(int clibEvent, int handle, int err) {
            switch (clibEvent) {
                case 4:
                case 1265:
                    // Looks for the new key id only while a learn key is being created and the
                    // state is STARTED. REVEIVED (902) is pumped only when a new id is found.
                    if (isCreateLearnKey() && checkState(WukongKeyLearnEventMapper.WK_KEY_LEARN_STARTED)) {
                        //收到按键
                        if (receiveKeyId()) pumpEvent(WukongKeyLearnEventMapper.WK_KEY_LEARN_REVEIVED, 0);
                    }
                    return false;
                case 1266:
                case 1267:
                    return true;
                case 1268:
                    // Acts only after startKeyLearn has set WAITING. The learnt data is committed
                    // under the learn key id and name only if the device reports it as valid.
                    if (checkState(WukongKeyLearnEventMapper.WK_KEY_LEARN_WATING_IR_CODE)) {
                        WukongDev wukongDev = WukongDev.getWukongDev(mHandle);
                        if (wukongDev == null || !wukongDev.isLearntDataValid()) return false;

                        wukongDev.wukongLearnIrKeySuccess(getLearnKeyId(), mKeyName);
                        return true;
                    }
                    return false;
            }
            return false;
        }
    }

    private boolean receiveKeyId() {
        if (!checkState(WukongKeyLearnEventMapper.WK_KEY_LEARN_STARTED)) return false;

        WukongDev wukongDev = WukongDev.getWukongDev(mHandle);
        if (wukongDev ==null) return false;
        mWukongDev = wukongDev;

        ClibWukongIrKey[] newIrKeys = wukongDev.getAllIrKeys();
        if (newIrKeys == null) return false;

        // With no baseline list, the first key is taken; an empty array here would throw
        // ArrayIndexOutOfBoundsException.
        if (mIrKeys == null) {
            mReceivedKeyId = newIrKeys[0].mId;
            return true;
        }

        //遥控器换过  在所有的按键中寻找到新的id
        for (ClibWukongIrKey newKey : newIrKeys) {
            boolean exist = false;
            for (ClibWukongIrKey oldKey : mIrKeys) {
                if (newKey.mId == oldKey.mId) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                mReceivedKeyId = newKey.mId;
                return true;
            }
        }
        return false;
    }

    private void pumpEvent(int event, int errno) {
        // The state is updated before dispatching, so listeners that call back into this helper
        // see the new state.
        setLastEvent(event);
        ShareData.sKitEventDispatcher.dispatchEvent(event, mHandle, errno);
        Log.KeyLearn.d("pump event=" + event + ",errno=" + errno);
    }

    /**
     * 释放事件代理
     */
    public void unregisterEvent() {
        BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (proc != null) proc.removeEventHook(WK_KEY_LEARN_HOOK);

        // The mapper is removed by name, so this also removes a mapper registered under the same
        // name by another helper.
        ShareData.sClibEventPump.removeEventMapper(WK_KEY_LEARN_MAPPER);
    }
}
