/*
 * Default delegate for a device settings page, plus builders that subclasses reuse to assemble
 * list rows. Call setHandle before initData or provideItemData, because both look up the device
 * through UiShareData.sApiFactory by mHandle. initData binds the page fragment and caches the
 * device and the current music-stream volume. provideItemData returns the device-info section:
 * title, FAQ, device info and check update. The row builders wrap plain View listeners so the
 * clicked row is stored in the view's tag. Command-driven rows go through mCmdHandler, which
 * setCmdHandler supplies and which invokedGetStateInfoMethod and refreshThisDataUi drive.
 */
package com.galmevo.base.api.impl;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DevSettingInterface;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.entity.RingItem;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SeekBarChoseData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleExpandData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备设置界面代理默认实现
 * <p>
 * 该类旨在提供设备设置界面代理绝大多数方法的默认实现
 * 方法除了做最通用的实现以外，还需要提供用于子类快速实现的方案及方法
 * 这样子类可很快实现设备设置界面代理的实现
 * 需要注意的是，该类不仅仅做实现作用，同时提供了很多实用方法，并将频繁使用有效的方法设置成了protected，
 * 以便于其他有需要的设备扩展实现设备设置功能界面
 *
 */
public class DefaultDevSettingImpl implements DevSettingInterface {
    /**
     * 统一定义无效信息
     */
    private static final int CMD_INVALID_STATE_INFO = Integer.MIN_VALUE;

    /**
     * Page fragment set by setPageFragment or initData and cleared by releaseAll. While it is
     * null, getContext falls back to the application context and the ring, reboot and shutdown
     * dialogs are not shown.
     */
    protected BaseFragment mBaseFragment = null;
    /**
     * Device handle used to look up the device and check for WiFi devices. Pages opened from the
     * device-info and timer rows receive it under "bf.k.handle".
     */
    protected int mHandle = 0;
    /**
     * Device cached by initData. The WiFi reboot, desktop shortcut and ring rows read it when they
     * are clicked, so it must be set before those rows are used.
     */
    protected BaseDev mBaseDev = null;
    /**
     * Music-stream volume captured in initData. The ring preview changes the music volume for
     * playback, and this value is put back when playback completes.
     */
    private int mVolumeMusic = 0;
    /**
     * 设置界面是否需要更新数据
     */
    private boolean mNeedUpdateData = true;
    /**
     * 设备状态尽量不放在共享数据中，而是由设置项自己分配，这样有利于每个设置项的状态自相控制。
     * <p>
     * 对于需要跟设备通讯的设置项，需要有回调关键字才能获知设备状态的话，
     * 关键字更新后也需要更新相关项的状态，而对于有设备通讯的设置项就需要有自己的cmdHandler去管理数据内容。
     * <p>
     * 这里统一定义这个cmdHandler
     */
    protected CommCmdHandler mCmdHandler = null;

    /**************************
     *                        *
     *        接口实现         *
     *                        *
     *************************/
    @Override
    public void setHandle(int handle) {
        this.mHandle = handle;
    }

    /**
     * Returns false for every id, so this default handles no commands.
     */
    @Override
    public boolean doCmdAction(int id, Object value) {
        return false;
    }

    /**
     * Stores the handler for refreshThisDataUi and invokedGetStateInfoMethod and always reports
     * success.
     */
    @Override
    public boolean setCmdHandler(CommCmdHandler cmdHandler) {
        this.mCmdHandler = cmdHandler;
        return true;
    }

    @Override
    public void setPageFragment(@NonNull BaseFragment fragment) {
        this.mBaseFragment = fragment;
    }

    /**
     * Only event 1403 is consumed: it shows the generic control-failure toast whatever the handle
     * or errId, and returns true. Every other event returns false so the caller can handle it.
     */
    @Override
    public boolean onKitEventReceived(int event, int handle, int errId) {
        // 设备控制失败事件
        if (event == 1403) {
            AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.bsvw_comm_ctrl_failure_tips));
            return true;
        }
        return false;
    }

    /**
     * Fetches the device and music volume only while mNeedUpdateData is true, then always sets it
     * back to true. As a result, only the first initData after refreshThisDataUi keeps the
     * previously cached device and volume. If that happens, the return value reflects the old
     * mBaseDev.
     */
    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        setPageFragment(fragment);

        // 打开页面获取设备实例等一次性初始化操作
        if (mNeedUpdateData) {
            mBaseDev = UiShareData.sApiFactory.getDev(mHandle);
            mVolumeMusic = CommRingHelper.getInstance().getVolume(AudioManager.STREAM_MUSIC);
        }

        // 初始化后，需要在页面获取焦点后都更新数据，以便于外部做跳转操作后，能在页面刷新时更新页面
        setNeedUpdateData(true);
        // Returns false when the factory has no device for mHandle; the page can use this to abort
        // setup.
        return mBaseDev != null;
    }

    /**
     * Looks the device up again instead of using mBaseDev, so it works even if initData has not
     * run. It returns an empty list when the handle has no device.
     */
    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        List<BaseHolderData> allData = new ArrayList<>(4);
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null) {
            return allData;
        }

        // 添加设备信息项
        allData.addAll(buildCommDevInfoItems(dev));

        return allData;
    }

    /**
     * Only logs the request and result codes; subclasses must override this to react to pages they
     * started.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        Log.Fragment.i("Receive Fragment Result,requestCode=" + requestCode + ",resultCode=" + resultCode);
    }

    /**
     * Only drops the fragment reference: mBaseDev and mCmdHandler stay set, and later getContext
     * calls return the application context.
     */
    @Override
    public boolean releaseAll() {
        mBaseFragment = null;
        return true;
    }

    /**
     * Returns false so no key press is consumed by default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**************************
     *                        *
     *      通用功能方法       *
     *                        *
     *************************/
    /**
     * 设置需要更新数据
     */
    void setNeedUpdateData(boolean state) {
        this.mNeedUpdateData = state;
    }

    /**
     * 刷新本页面的所有数据Ui
     */
    public void refreshThisDataUi() {
        // Clearing the flag first makes the next initData keep the cached device and volume
        // instead of reloading them. mCmdHandler is dereferenced without a check, so setCmdHandler
        // must have been called first.
        setNeedUpdateData(false);
        mCmdHandler.doRefreshNow();
    }

    /**
     * 直接调用cmdHandler发送消息的方式，模拟GetStateInfo方法
     */
    protected void invokedGetStateInfoMethod() {
        // Sends Integer.MIN_VALUE with a null value through the handler, as if a state-info event
        // had arrived, so rows listening on it refresh. Without a handler this does nothing.
        if (mCmdHandler != null) {
            mCmdHandler.onHappened(CMD_INVALID_STATE_INFO, null);
        }
    }

    /**
     * 新建显示提示信息用的一项数据。
     * @param title 标签项的左边显示的标题
     * @return 提示数据项
     */
    protected SimpleTextData buildTipsItems(@NonNull String title) {
        // Tips rows get a fixed font size, the 64 dimension as height and vertically centred text.
        // extraObj is false here, while buildTitleItem sets it to true, which lets the two row
        // kinds be told apart.
        SimpleTextData tipsData = new SimpleTextData();
        tipsData.title = title;
        tipsData.mTxtSizePx = ThemeManager.getDimens(R.dimen.bsvw_font_default);
        tipsData.itemHeightPx = ThemeManager.getDimens(R.dimen.fmwk_dimen_64);
        tipsData.mTextGravity = Gravity.CENTER_VERTICAL;
        tipsData.extraObj = false;
        return tipsData;
    }

    /**
     * 新建一个标题项
     * @param title 标题
     * @return 新建的标题项
     */
    protected SimpleTextData buildTitleItem(@NonNull String title, String rightDesc, View.OnClickListener rightListener) {
        // Section header: text sits at the bottom of the row and extraObj is true. rightDesc and
        // rightListener may both be null, as buildCommDevInfoItems passes.
        SimpleTextData titleData = new SimpleTextData();
        titleData.title = title;
        titleData.rightDesc = rightDesc;
        titleData.mRightClickListener = rightListener;
        titleData.mTextGravity = Gravity.BOTTOM;
        titleData.extraObj = true;
        return titleData;
    }

    /**
     * 得到Context，用于跳转页面或其他需要Context的场合
     * @return Context
     */
    protected Context getContext() {
        // Prefers the fragment's context while a fragment is bound; after releaseAll, toasts and
        // page launches fall back to ShareData.sAppContext.
        if (mBaseFragment != null)
            return mBaseFragment.getContext();
        else
            return ShareData.sAppContext;
    }

    /**
     * 构建FAQ显示项
     * <p>
     * 如果具体的设备需要构建浏览器样式，直接调用 buildNextItem()即可
     * @param dev 某个设备的通用实例，用来获取FAQ地址
     * @return FAQ数据项，如果FAQ地址无效，那么返回null
     */
    protected SimpleNextData buildCommDeviceFaqItem(@NonNull BaseDev dev) {
        // Read once when the row is built and captured by the click listener, so a later URL
        // change on the device does not reach this row.
        final String faqUrl = dev.getFaqUrl();
        // FAQ地址无效，直接返回null以示区分
        if (SysUtils.Text.isEmpty(faqUrl)) {
            // A null return tells buildCommDevInfoItems to leave the FAQ row out.
            return null;
        }

        // Arrow row with no right text. A click opens the web-view page, titled with the same FAQ
        // string, at the captured URL.
        return buildNextItem(ThemeManager.getString(R.string.bsvw_dev_setting_faq), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CmpgWebViewFragment.showThisPage(getContext(), ThemeManager.getString(R.string.bsvw_dev_setting_faq), faqUrl);
            }
        });
    }

    /**
     * 构建关于显示项
     * @param clickListener 点击监听器，调用前会通过View.setTag(item)保存数据项；为null时跳转到设备信息页面
     * @return 关于显示项
     */
    protected SimpleNextData buildCommDeviceInfoItem(@Nullable final View.OnClickListener clickListener) {
        // This row always shows an arrow and is never null. A null clickListener selects the
        // built-in navigation to the device info page.
        SimpleNextData infoData = new SimpleNextData();
        infoData.title = ThemeManager.getString(R.string.bsvw_dev_setting_dev_info);
        infoData.showArrow = true;
        infoData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View v, BaseHolderData item) {
                // A custom listener receives the view with the row set as its tag. Otherwise the
                // handle is bundled under "bf.k.handle" and the device info page is opened.
                if (clickListener != null) {
                    v.setTag(item);
                    clickListener.onClick(v);
                } else {
                    Bundle args = new Bundle();
                    args.putInt("bf.k.handle", mHandle);
                    UiShareData.sCmpgManager.gotoDevInfoPage(getContext(), args);
                }
            }
        };
        return infoData;
    }

    /**
     * 构建检查更新项
     * <p>
     * 仅针对WiFi设备，如果是非WiFi设备，会返回null
     * @param baseDev 设备实例，用于获取当前版本号等信息
     * @return 检测更新项，如果是非WiFi设备，那么无此选项
     */
    protected SimpleNextData buildCommCheckUpgradeItem(@NonNull final BaseDev baseDev) {
        // 非WiFi设备返回null，代表没有检查更新项
        if (!BsLogicUtils.Business.isWiFiDevHandle(mHandle)) {
            // The WiFi check uses mHandle, not the baseDev argument, so the two must refer to the
            // same device.
            return null;
        }

        // 当前界面新增获取设备状态的方式
        invokedGetStateInfoMethod();


        SimpleNextData checkData = new SimpleNextData();
        checkData.title = ThemeManager.getString(R.string.bsvw_dev_setting_check_update);

        // wifi设备使用wulink接口升级的版本号，stm设备使用stm接口的版本号。
        String upgradeVer = UiUtils.Dev.getDevUpgradeVersion(baseDev);
        // The WiFi upgrade version wins; the STM upgrade version is queried only when it is empty.
        // Each version is wrapped in its own "newest version" string. For example, an empty WiFi
        // version and STM version 1.2 gives the STM string formatted with 1.2.
        if (!SysUtils.Text.isEmpty(upgradeVer)) {
            // 最新版本号
            upgradeVer = ThemeManager.getString(R.string.bsvw_dev_setting_wifi_newest_version, upgradeVer);
        } else {
            // 如果通过stm接口获取到了stm的最新版本号
            upgradeVer = UiUtils.Dev.getStmUpgradeVersion(baseDev);
            if (!SysUtils.Text.isEmpty(upgradeVer)) {
                upgradeVer = ThemeManager.getString(R.string.bsvw_dev_setting_stm_newest_version, upgradeVer);
            }
        }

        /*
          如果ver不为空，表示可以进行升级操作了，
          点击时监听器通过数据项的extraObj区分是已经是最新版本，还是可以升级版本。
         */
        if (SysUtils.Text.isEmpty(upgradeVer)) {
            // 空版本信息，代表只能展示版本信息了
            checkData.rightDesc = UiUtils.Dev.getDevSoftVersion(baseDev);
            // No newer version: the row shows the current software version, hides the arrow and
            // leaves extraObj unset, so a click reports "already newest".
            checkData.showArrow = false;
        } else {
            // 存在更新版本信息，显示升级图标
            checkData.showArrow = true;
            // The upgrade icon in green replaces the default arrow to mark an available update.
            checkData.arrowIconRid = R.drawable.bsvw_comm_upgrade;
            checkData.arrowColorRid = R.color.comm_green;
            // extraObj为Boolean型，并等于true，代表处于可升级状态
            checkData.extraObj = true;
            checkData.rightDesc = upgradeVer;
        }

        checkData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View v, BaseHolderData item) {
                // 如果是无更新版本直接提示是最新版本，有则进行升级
                boolean hasNewVersion = item.extraObj instanceof Boolean && (Boolean) item.extraObj;
                if (!hasNewVersion) {
                    AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.bsvw_dev_setting_update_newest));
                    return;
                }

                // 管理员权限相关
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    // A failed admin check just returns; any feedback to the user comes from
                    // PermissionManager.
                    return;
                }

                // A return of 0 from upgrade() shows the "updating" toast. Any non-zero result is
                // reported with the device-offline toast.
                if (baseDev.upgrade() == 0) {
                    AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.bsvw_dev_setting_updating));
                } else {
                    AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.bsvw_comm_device_offline));
                }
            }
        };
        return checkData;
    }

    /**
     * 构建定时任务项
     * @param timerListFragmentName 定时列表的fragment完整名称
     * @return 定时任务项
     */
    protected SimpleNextData buildCommTimerItem(final String timerListFragmentName) {
        // The fragment class name is checked on each click; an empty or null name makes the click
        // do nothing.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SysUtils.Text.isEmpty(timerListFragmentName)) {
                    return;
                }
                // The started fragment gets the handle, style byte 1 and "bf.k.st" set to true.
                Bundle args = new Bundle();
                args.putInt("bf.k.handle", mHandle);
                args.putByte("bf.k.style", (byte) 1);
                args.putBoolean("bf.k.st", true);
                SimpleActivity.startFragment(getContext(), timerListFragmentName, args);
            }
        };

        return buildNextItem(ThemeManager.getString(R.string.bsvw_dev_setting_timer), null, clickListener);
    }

    /**
     * 构建远程关机
     * @param listener 弹窗确认按钮的回调
     * @return 远程关机项
     */
    protected SimpleNextData buildCommRemoteShutdown(final View.OnClickListener listener) {
        // Admin permission is checked before the confirm dialog opens. The caller's listener runs
        // only from the dialog's shutdown button.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 管理员权限相关
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                showShutDownDialog(listener);
            }
        };
        // Plain row without an arrow, since the action opens a dialog rather than a page.
        return buildNoneItem(ThemeManager.getString(R.string.bsvw_dev_setting_remote_shutdown), null, clickListener);
    }

    /**
     * 构建远程重启项
     * @param listener 弹窗点击的回调
     * @return 远程重启项
     */
    protected SimpleNextData buildCommRemoteReboot(final View.OnClickListener listener) {
        // Admin permission is checked before the reboot dialog is shown; the caller's listener is
        // its positive action.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 管理员权限相关
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                showRebootDialog(listener);
            }
        };

        return buildNoneItem(ThemeManager.getString(R.string.bsvw_dev_setting_remote_reboot), null, clickListener);
    }

    /**
     * 构建远程重启项（WiFi设备专用）
     * @return 远程重启项
     */
    protected SimpleNextData buildWiFiRemoteReboot() {
        // Admin permission is checked a second time when the dialog is confirmed. mBaseDev must
        // have been set by initData, because isOnline is called on it.
        return buildCommRemoteReboot(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 管理员权限相关
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                if (!mBaseDev.isOnline()) {
                    AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.bsvw_comm_device_offline));
                } else {
                    // The result is always logged, but only 0 shows the success toast; a non-zero
                    // result gives the user no message.
                    int result = Clib.jniRebootWiFiDevice(mHandle);
                    Log.Tools.i("remote reboot wifi device,result = " + result);
                    if (result == 0) {
                        AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.bsvw_comm_reboot_success_desc));
                    }
                }
            }
        });

    }

    /**
     * 构建桌面快捷方式项
     * @return 桌面快捷方式项
     */
    protected SimpleNextData buildCommDesktopShortcut() {
        // Only a cached device that implements LauncherInterface can create a shortcut, named with
        // its display name. Any other device, or none, shows the "invalid shortcut" toast.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBaseDev instanceof LauncherInterface) {
                    ((LauncherInterface) mBaseDev).createLauncher(UiUtils.Dev.getDevShowName(mBaseDev));
                } else {
                    AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_invalide_desktop_shortcut));
                }
            }
        };
        return buildNoneItem(ThemeManager.getString(R.string.bsvw_dev_setting_desktop_shortcut), null, listener);
    }

    /**
     * 新建铃声选择的构建项
     * @param ringName 铃声名称
     * @param volume 当前音量
     * @param maxVolume 最大音量
     * @param listener 图标的点击监听器，用来选择铃声用
     * @param seekbarListener 音量调整监听器
     * @return 铃声选择项
     */
    protected SeekBarChoseData buildCommRingItem(String ringName, int volume, int maxVolume, View.OnClickListener listener, SeekBarChoseData.OnSeekBarListener seekbarListener) {
        // Generic ring row: the slider runs from the given volume up to maxVolume, with ringName
        // as its description. A null listener leaves the row without item clicks.
        SeekBarChoseData choseItem = new SeekBarChoseData();
        choseItem.title = ThemeManager.getString(R.string.bsvw_dev_setting_alarm_ring);
        choseItem.valueDesc = ringName;
        choseItem.value = volume;
        choseItem.maxValue = maxVolume;
        if (listener != null) {
            choseItem.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View v, BaseHolderData item) {
                    // The row is stored as the view's tag so the shared View listener can find
                    // which item was clicked.
                    v.setTag(item);
                    listener.onClick(v);
                }
            };
        }
        choseItem.onSeekBarListener = seekbarListener;
        return choseItem;
    }

    /**
     * 构建铃声选择项
     * @return 铃声选择项
     */
    protected SeekBarChoseData buildCommRingItem() {
        // Falls back to the system-default label unless a ring saved for this device serial has a
        // non-empty uri. A saved ring without a uri counts as using the system ring.
        String ringName = ThemeManager.getString(R.string.bsvw_system_default);
        RingItem ringItem = CommRingHelper.getInstance().getRingItemBySn(mBaseDev.getSn());
        if (ringItem != null) {
            // 当设备单独使用铃声时，需要有uri，否者当做使用的是系统的铃声。
            if (!SysUtils.Text.isEmpty(ringItem.uri)) {
                ringName = ringItem.name;
            }
        }
        // Slider range and starting value come from the notification stream, so the slider value
        // is a notification volume.
        int maxVolume = CommRingHelper.getInstance().getMaxVolume(AudioManager.STREAM_NOTIFICATION);
        return buildCommRingItem(ringName, CommRingHelper.getInstance().getVolume(AudioManager.STREAM_NOTIFICATION), maxVolume,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRingChoseDialog();
                    }
                }, new SeekBarChoseData.OnSeekBarListener() {
                    @Override
                    public void onTracking(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStopTrack(SeekBar seekBar, int progress) {
                        // The notification volume takes the slider value. The preview plays on the
                        // music stream, so the value is scaled to that range with integer
                        // division. For example, progress 5 of max 7 with music max 15 gives
                        // 5*15/7 = 10.
                        CommRingHelper.getInstance().setVolume(AudioManager.STREAM_NOTIFICATION, progress);
                        int maxMusic = CommRingHelper.getInstance().getMaxVolume(AudioManager.STREAM_MUSIC);
                        int playVolume = seekBar.getProgress() * maxMusic / seekBar.getMax();
                        CommRingHelper.getInstance().setVolume(AudioManager.STREAM_MUSIC, playVolume);
                        RingItem ringItem = CommRingHelper.getInstance().getRingItemBySn(mBaseDev.getSn());
                        // 在滑动结束时，演示当前所使用的声音
                        if (ringItem != null && !SysUtils.Text.isEmpty(ringItem.uri)) {
                            CommRingHelper.getInstance().playNormalRings(ringItem.uri, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    CommRingHelper.getInstance().setVolume(AudioManager.STREAM_MUSIC, mVolumeMusic);
                                }
                            });
                        } else {
                            CommRingHelper.getInstance().playDefaultRings(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    CommRingHelper.getInstance().setVolume(AudioManager.STREAM_MUSIC, mVolumeMusic);
                                }
                            });
                        }
                    }
        });
    }

    /**
     * 展示铃声选择的Dialog
     */
    private void showRingChoseDialog() {
        // Nothing is shown without a bound fragment, because both the dialog and the ring page
        // need it.
        if (mBaseFragment != null) {
            List<RingItem> localRing = CommRingHelper.getInstance().getSystemRings();
            // Without system rings only the default option is offered; otherwise local comes
            // first, then default.
            StripDialogFragment dialog = DialogFactory.buildStripDialog(null, SysUtils.Arrays.isEmpty(localRing) ?
                            new String[]{ThemeManager.getString(R.string.bsvw_default_ring)} :
                            new String[]{ThemeManager.getString(R.string.bsvw_local_ring), ThemeManager.getString(R.string.bsvw_default_ring)},
                    null);
            dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
                @Override
                public void onItemClick(String item) {
                    // 1：默认铃声，2：本地铃声
                    if (ThemeManager.getString(R.string.bsvw_default_ring).equals(item)) {
                        CommRingHelper.getInstance().gotoRingChosePage(mBaseFragment, 1, mBaseDev.getSn());
                    } else {
                        CommRingHelper.getInstance().gotoRingChosePage(mBaseFragment, 2, mBaseDev.getSn());
                    }
                }
            });
            dialog.show(mBaseFragment);
        }
    }

    /**
     * 展示远程重启的Dialog
     * @param listener Positive Btn的监听器
     */
    private void showRebootDialog(View.OnClickListener listener) {
        if (mBaseFragment != null) {
            // The shared factory dialog is used; listener is attached to its confirm button.
            DialogFactory.showRebootDialog(mBaseFragment, listener);
        }
    }

    /**
     * 展示远程关机的Dialog
     * @param listener Positive Btn的监听器
     */
    private void showShutDownDialog(View.OnClickListener listener) {
        if (mBaseFragment != null) {
            // The shutdown dialog is built here rather than taken from the factory: it has its own
            // title and message, a shutdown button that runs listener, and a cancel button with no
            // action.
            MsgDialogFragment dialog = DialogFactory.buildMsgDialog(ThemeManager.getString(R.string.bsvw_dev_setting_shutdown_desc),
                    0);
            dialog.setTitle(ThemeManager.getString(R.string.bsvw_dev_setting_remote_shutdown));
            dialog.setPositiveMsg(R.string.bsvw_comm_shutdown, listener);
            dialog.setNegativeMsg(R.string.bsvw_comm_cancel, null);
            dialog.show(mBaseFragment);
        }
    }

    /**
     * 构建只有选择框的数据项
     * @param title 标题
     * @param rightDesc 右边的描述
     * @param checked 是否选中
     * @param checkListener 选中监听器
     * @return 只有选择框的数据项
     */
    protected SimpleCheckData buildCheckItem(@NonNull String title, String rightDesc, boolean checked, View.OnClickListener checkListener) {
        // Check rows take a plain listener for the checkbox, with no row wrapping, so the view tag
        // is not set for it.
        SimpleCheckData checkData = new SimpleCheckData();
        checkData.title = title;
        checkData.rightDesc = rightDesc;
        checkData.checked = checked;
        checkData.checkListener = checkListener;
        return checkData;
    }

    /**
     * 构建带箭头的数据项
     * @param title 标题
     * @param rightDesc 右边的描述
     * @param clickListener 点击监听器，调用时View的tag为该数据项
     * @return 带箭头的数据项
     */
    protected SimpleNextData buildNextItem(@NonNull String title, String rightDesc, final View.OnClickListener clickListener) {
        // Arrow row. The listener is wrapped so it sees the row through v.getTag(); a null
        // listener leaves the row without item clicks.
        SimpleNextData nextData = new SimpleNextData();
        nextData.title = title;
        nextData.rightDesc = rightDesc;
        nextData.showArrow = true;
        if (clickListener != null) {
            nextData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View v, BaseHolderData item) {
                    v.setTag(item);
                    clickListener.onClick(v);
                }
            };
        }
        return nextData;
    }

    /**
     * 构建带箭头且富文本右侧描述的数据项
     * @param title 标题
     * @param richDesc 富文本右侧描述
     * @param clickListener 点击监听器，调用时View的tag为该数据项
     * @return 带箭头的数据项
     */
    protected SimpleNextData buildRichNextItem(@NonNull String title, SpannableString richDesc, final View.OnClickListener clickListener) {
        // Same as buildNextItem, but it fills richDesc instead of rightDesc so the right side can
        // hold spans.
        SimpleNextData nextData = new SimpleNextData();
        nextData.title = title;
        nextData.richDesc = richDesc;
        nextData.showArrow = true;
        if (clickListener != null) {
            nextData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View v, BaseHolderData item) {
                    v.setTag(item);
                    clickListener.onClick(v);
                }
            };
        }
        return nextData;
    }

    /**
     * 构建不带箭头的普通数据项
     * @param title 标题
     * @param rightDesc 右边的描述
     * @param clickListener 点击监听器，调用时View的tag为该数据项
     * @return 不带箭头的普通数据项
     */
    protected SimpleNextData buildNoneItem(@NonNull String title, String rightDesc, final View.OnClickListener clickListener) {
        // Same as buildNextItem, but the arrow is hidden. It is used for rows whose click acts in
        // place or opens a dialog.
        SimpleNextData nextData = new SimpleNextData();
        nextData.title = title;
        nextData.rightDesc = rightDesc;
        nextData.showArrow = false;
        if (clickListener != null) {
            nextData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View v, BaseHolderData item) {
                    v.setTag(item);
                    clickListener.onClick(v);
                }
            };
        }
        return nextData;
    }

    /**
     * 构建可展开数据项
     * @param title 标题
     * @param initExpand 是否初始状态为展开
     * @param itemClickListener 数据项的点击监听器
     * @param childClickListener 子数据项的点击监听器
     * @param childData 子数据项数据
     * @return 可展开数据项
     */
    protected SimpleExpandData buildExpandItem(@NonNull String title, boolean initExpand,
                                               IItemClickListener<BaseHolderData> itemClickListener,
                                               IItemClickListener<SimpleExpChildData> childClickListener,
                                               SimpleExpChildData... childData) {
        // showChildItem is always true; initExpand only sets whether children start expanded. The
        // varargs children go straight to setChildItems.
        SimpleExpandData expandData = new SimpleExpandData();
        expandData.title = title;
        expandData.isExpand = initExpand;
        expandData.showChildItem = true;
        expandData.mItemClickListener = itemClickListener;
        expandData.childClickListener = childClickListener;
        expandData.setChildItems(childData);
        return expandData;
    }

    /**
     * 构建可展开数据项中的子数据项
     * @param title 标题
     * @param desc 描述
     * @param selected 是否选中
     * @return 子数据项
     */
    protected SimpleExpChildData buildExpChildItem(@NonNull String title, String desc, boolean selected) {
        // Child row for buildExpandItem; selected marks the current choice among siblings.
        SimpleExpChildData childData = new SimpleExpChildData();
        childData.title = title;
        childData.desc = desc;
        childData.selected = selected;
        return childData;
    }

    /**
     * 构建设备信息的项
     * @return 各项列表数据，标题，设备FAQ，设备关于，检测更新
     */
    @NonNull
    protected List<BaseHolderData> buildCommDevInfoItems(@NonNull BaseDev baseDev) {
        // Section order is title, FAQ (only with a URL), device info (default navigation) and
        // check update (only for WiFi handles). At most four rows, which matches the initial
        // capacity.
        List<BaseHolderData> allData = new ArrayList<>(4);

        // 标题栏
        allData.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_dev_info), null, null));

        // FAQ显示项
        SimpleNextData faqData = buildCommDeviceFaqItem(baseDev);
        if (faqData != null) {
            allData.add(faqData);
        }

        // 关于显示项
        SimpleNextData nextData = buildCommDeviceInfoItem(null);
        if (nextData != null) {
            allData.add(nextData);
        }

        // 检测更新项
        SimpleNextData checkData = buildCommCheckUpgradeItem(baseDev);
        if (checkData != null) {
            allData.add(checkData);
        }
        return allData;
    }

    /**
     * 为设备构建默认的设置页面选项卡
     *
     * @return 设置页面tab
     */
    @NonNull
    public static BaseTabFragment.TabItemData buildDevSetTabItem() {
        // Tab using the default settings fragment class with the shared settings icon and label.
        return new BaseTabFragment.TabItemData(CmpgDeviceSettingFragment.class,
                R.drawable.bsvw_comm_tab_setting, R.string.bsvw_tab_device_setting);
    }

    /**
     * 为设备构建默认的设置页面选项卡
     *
     * @param settingPage 自定义设置页面
     * @return 设置页面tab
     */
    @NonNull
    public static BaseTabFragment.TabItemData buildDevSetTabItem(Class<? extends BaseFragment> settingPage) {
        // Same icon and label as the default tab, but it opens the given page class.
        return new BaseTabFragment.TabItemData(settingPage,
                R.drawable.bsvw_comm_tab_setting, R.string.bsvw_tab_device_setting);
    }
}
