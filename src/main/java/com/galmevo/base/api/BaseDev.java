package com.galmevo.base.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;

import com.galmevo.base.R;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 设备基类, 对所有设备的数据和行为做了统一规范，提供默认的实现。
 * 进行设备基础数据的操作，需要在继承本类时配置好。
 * </p>
 * */
public abstract class BaseDev implements DevInterface, DevFastCtrlInterface, DevUiInterface, DevNewUiInterface, DevUpgradeInterface {

    /** 所有设备都应该实现的数据接口, 用于提供设备的基础数据 */
    protected DevInfoInterface mDevInfoInterface;

    /** 构造方法 */
    public BaseDev(DevInfoInterface infoInterface) {
        // May be null, as BranchDev passes. Only getDevAppliType checks for it; the other
        // accessors here dereference it directly and must be overridden by such a subclass.
        mDevInfoInterface = infoInterface;
    }

    /**
     * <p>
     * 是否可以从多个分支类中进行接口输出. 默认只有一个
     * 子类接口的话. 直接继承此方法即可
     * </p>
     * */
    public List<DevUiInterface> getDevUIInterface() {
        // A fresh list is built on each call, so callers may modify it.
        List<DevUiInterface> list = new ArrayList<>(1);
        list.add(this);
        return list;
    }

    /**
     * <p>
     * 获取设备的数据摘要
     * </p>
     *
     * @return 数据摘要
     */
    protected abstract ClibDevDigest getDigest();

    /**
     * 获取主子类型
     *
     * @return 主子类型, 如果没有读取到则返回错误码255
     */
    public int getSubType() {
        // Without a digest this returns 0xFF (255) rather than throwing, so callers must treat 255
        // as "not read".
        ClibDevDigest digest = getDigest();
        if(digest != null) {
            return digest.getSubtype();
        }
        return 0xFF;  //错误码
    }

    /**
     * 获取派生子类型
     *
     * @return 派生子类型, 如果没有读取到则返回错误码255
     */
    public int getExtType() {
        ClibDevDigest digest = getDigest();
        if(digest != null) {
            return digest.getExttype();
        }
        return 0xFF;  //错误码
    }

    /**
     * 获取设备的细分类别
     *
     * @return 设备的细分类别
     */
    public int getExtraType() {
        ClibDevDigest digest = getDigest();
        if(digest != null) {
            return digest.getExtratype();
        }
        // Unlike getSubType and getExtType, the no-digest value here is 0. It cannot be told apart
        // from a digest that reports 0.
        return 0;  //错误码
    }

    /* ***********************************************************************
     *
     * 以下为接口实现
     *
     * ***********************************************************************/

    /**
     * <p>
     * 直接获取设备的句柄，此句柄的稳定可用性交由下层进行保证。
     * </p>
     *
     */
    @Override
    public int getHandle() {
        return mDevInfoInterface.getHandle();
    }

    /**
     * 获取设备SN
     *
     * @return 设备SN
     */
    @Override
    public long getSn() {
        return mDevInfoInterface.getSn();
    }

    /**
     * 判断设备是否在线
     *
     * @return true 在线, false 不在线
     */
    @Override
    public boolean isOnline() {
        return mDevInfoInterface.isOnline();
    }

    /**
     * 是否支持关联
     *
     * @return true 支持关联
     */
    @Override
    public boolean isSupportLnkg() {
        return mDevInfoInterface.isSupportLnkg();
    }

    /**
     * 判断设备是否支持关联并且有效
     *
     * @return true is support lnkg and valid
     */
    public boolean isSupportLnkgValid() {
        return mDevInfoInterface.isSupportLnkgValid();
    }

    /**
     * <p>
     * 用户请求设备详细的状态信息,
     * 设备详细的状态接口触发
     * </p>
     */
    public void queryStateInfo() {
        // 手动模拟一次状态数据上报
        ShareData.sClibEventDispatcher.forceEvent(10001,
                getHandle(), 0);
    }

    /**
     * 获取设备的详细状态信息
     *
     * @return 返回状态信息
     */
    @Override
    public DevStateInfo getStateInfo() {
        return ShareData.sDataManager.getDevStatInfo(getHandle());
    }

    /**
     * 是否是关心的句柄
     *
     * @param handle 用户提交的关心的句柄
     * @return true is care, false is not care
     */
    public boolean isCareHandle(int handle) {
        return mDevInfoInterface.isCareHandle(handle);
    }

    /* ***********************************************************************
     *
     * 以下为默认实现的接口
     *
     * ***********************************************************************/

    /**
     * 设备是否可以升级
     *
     * @return true, can upgrade; false, can not upgrade.
     */
    @Override
    public boolean canUpgrade() {
        // checkDataValid() is evaluated first, so the upgrade manager is not queried for a device
        // whose data is invalid.
        return checkDataValid() && ShareData.sUpgradeManager.canUpgrade(getHandle());
    }

    /**
     * 升级设备
     *
     * @return 0 成功，错误码失败
     */
    @Override
    public int upgrade() {
        return ShareData.sUpgradeManager.upgrade(getHandle());
    }

    /**
     * 获取升级进度
     *
     * @return 升级进度
     */
    @Override
    public int getUpgradeProgress() {
        return ShareData.sUpgradeManager.getUpgradeProgress(getHandle());
    }

    /**
     * 获取小图标
     *
     * @return 小图标资源id
     */
    @Override
    public int getSmallIconRid() {
        return getIconRid();
    }

    /**
     * 获取用于显示的小图标颜色ID
     *
     * @return 图标颜色资源id
     */
    @Override
    public int getIconColorRid() {
        // Priority is alarm, then upgradable, then online, then the offline colour. An offline
        // device with an alarm still shows the alarm colour.
        if (this instanceof AlarmDev && ((AlarmDev) this).hasAlarm() != AlarmDev.ALARM_NONE) {
            return R.color.comm_alarm_color;
        } else if (canUpgrade()) {
            return R.color.comm_upgrade_color;
        } else if (isOnline()) {
            return R.color.comm_main;
        }
        // Reads the theme attribute, with comm_offline_color as the fallback.
        return UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_dev_offline,
                R.color.comm_offline_color);
    }

    /**
     * 获取模式图标, 可能含有多个模式图标
     *
     * @return 小图标资源id数组
     */
    @Nullable
    @Override
    public int[] getModeIconRids() {
        // Returns an empty array, never null, even though the annotation allows null.
        return new int[0];
    }

    /**
     * <p>
     * 获取用于显示的简短描述
     * </p>
     *
     * @return 显示的内容
     */
    @NonNull
    public CharSequence getShortDesc() {
        // There is no Context parameter, so the application context is used.
        return getMajorDesc(ShareData.sAppContext);
    }

    /**
     * <p>
     * 获取用于显示的标签数据，继承自主设备数据
     * </p>
     *
     * @param context
     * @return 显示的内容
     */
    @Override
    public SpannableStringBuilder getLabelDesc(Context context) {
        return getMajorDesc(context);
    }

    /**
     * <p>
     * 获取用于显示的次要数据，多属性情况备用
     * </p>
     *
     * @param context
     * @return 显示的内容
     */
    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        return null;
    }

    /**
     * <p>
     * 获取用于显示的附加数据，如状态值等其他参数。
     * </p>
     *
     * @return 显示的内容
     */
    @Nullable
    @Override
    public CharSequence getExtraDesc() {
        return null;
    }

    /**
     * 获取相应功能的帮助Url
     *
     * @return 帮助页面的链接
     */
    @Override
    public String getFaqUrl() {
        return UiShareData.sPrivProvider.getDevFaqUrl(this);
    }

    /**
     * 是否具有昵称
     *
     * @return 默认没有昵称
     */
    public boolean hasNickName() {
        return false;
    }

    /**
     * 修改设备的昵称，仅对部分设备有效
     *
     * @param newName  新名字
     * @return 0 成功，错误码失败
     */
    public int modifyDevName(String newName) {
        // Every device that does not override this gets -2.
        return -2;
    }

    /**
     * 获取设备所属的分类
     *
     * @return 设备所属的分类
     */
    @NonNull
    public abstract DevRanks getDevRank();

    /**
     * 是否为虚拟设备
     *
     * @return true 是虚拟设备，false 不是
     */
    public boolean isVirtualDev() {
        return false;
    }

    @Override
    public boolean onClickUpgrade() {
        // Without admin permission this returns false and upgrade() is never called. Otherwise it
        // returns true only when upgrade() returns 0.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return false;
        }
        return upgrade() == 0;
    }

    /**
     * 是否显示控制页面
     *
     * @param fragment 跳转发起的fragment
     * @param checkAuth 是否检查授权
     * @return true 进行了跳转
     */
    @Override
    public boolean showControlPage(BaseFragment fragment, boolean checkAuth) {
        return gotoControlPage(fragment, true);
    }

    /**
     * 获取设备的应用类型
     *
     * @return 没有数据接口时返回 {@link DevAppliType#NONE}
     */
    public DevAppliType getDevAppliType() {
        // The field is read once into a local before the null check.
        DevInfoInterface infoInterface = mDevInfoInterface;
        if (infoInterface != null) {
            return infoInterface.getDevAppliType();
        }
        return DevAppliType.NONE;
    }

    /**
     * 是否显示控制页面
     *
     * @param fragment 跳转发起的fragment
     * @param checkAuth 是否检查授权
     * @return true 进行了跳转
     */
    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean checkAuth) {
        if (fragment != null) {
            // An unauthorized device shows a toast and still returns true, as if navigation
            // happened.
            if (checkAuth && !isAuthorized()) {
                AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_not_auth_dev_tips));
                return true;
            }
            return gotoControlPage(fragment.getContext(), checkAuth);
        }
        // With no fragment nothing is shown and false is returned.
        return false;
    }

    /**
     * 检测用户绑定对设备是否有权限
     *
     * @return true 有, false 没有
     */
    @Override
    public boolean isAuthorized() {
        ClibDevDigest digest = getDigest();
        // A missing digest counts as not authorized.
        return digest != null && digest.isAuthorized();
    }

    /**
     * 详情页面相关接口
     *
     * @return 详细页面数据处理接口
     */
    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        return null;
    }

    /* ***********************************************************************
     *
     * 以下方法为升级接口专用
     *
     * ***********************************************************************/

    /**
     * 判断MCB的slave是否可以升级
     *
     * @return true is can upgrade.
     */
    public boolean canMcbSlaveUpgrade() {
        return false;
    }
}
