/*
 * Builds the account-management list for the current user and sends taps to the matching screens.
 * The fragment reads the community handle from its arguments and takes the user interface from the
 * shared Api factory. Each refreshPageUi rebuilds the whole list from that interface: login and
 * register rows for a weak user, account-editing rows otherwise. Simple rows share one lazily
 * created click listener, and onSimpleItemClick tells rows apart by comparing each row's main text
 * with the localized strings used to build it, so labels and handler must use the same string
 * resources.
 */
package com.galmevo.community.ui.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.ui.menu.data.CmtySimpleTextItemData;
import com.galmevo.community.ui.menu.data.CmtySimpleTitleItemData;
import com.galmevo.community.ui.menu.data.CmtyUserInfoItemData;
import com.galmevo.community.ui.menu.utils.CmtyInfoUtils;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心-账号管理
 */
public class CmtyAccountManageFragment extends BaseListFragment {

    /** 社区句柄key */
    public static final String KEY_CMTY_HANDLE = "cmty.handle";

    /** 用户操作接口 */
    private CmntyUserInterface mCmntyUserInterface;

    /** 列表显示数据 */
    private List<BaseHolderData> mHolderDataList = new ArrayList<>();

    /** 当前社区句柄 */
    private int mCmtyHandle = 0;

    /** item点击监听（简单 Item） */
    private IItemClickListener mSimpleIItemClickListener = null;

    /**
     * Opens this fragment in SimpleActivity, passing the community handle under KEY_CMTY_HANDLE so
     * initField can read it back.
     */
    public static void showThisPage(Context context, int cmtyHandle) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CMTY_HANDLE, cmtyHandle);
        SimpleActivity.startFragment(context, CmtyAccountManageFragment.class.getName(), bundle);
    }

    @Override
    protected void initField() {
        setTitle(getStringSafely(R.string.cmty_account_manage));
        mCmtyHandle = mExtra.getInt(KEY_CMTY_HANDLE);
    }

    /**
     * Returns true only when a user interface was obtained; refreshPageUi calls it without
     * checking for null.
     */
    @Override
    protected boolean initDatas() {
        // 从Api工厂中获取用户接口模块
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyUserInterface instance = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
            if(instance != null) {
                mCmntyUserInterface = instance;
            }
        }
        return mCmntyUserInterface != null;
    }

    @Override
    public void refreshPageUi() {
        // The list is cleared and rebuilt from scratch each time, so repeated refreshes never
        // duplicate rows.
        super.refreshPageUi();
        // 先清空数据，再重新加入
        mHolderDataList.clear();

        String userNickName = mCmntyUserInterface.getUserNickName();
        String userName = mCmntyUserInterface.getUserName();
        // A null account name becomes an empty string, so the name row and formatUserName never
        // receive null.
        userName = userName == null ? "" : userName;

        // 若无昵称，则显示账号
        if (SysUtils.Text.isEmpty(userNickName)) {
            // Without a nickname, the formatted account name is shown instead and is also passed
            // to the nickname row.
            userNickName = CmtyMenuUtils.formatUserName(userName);
        }

        // 个人信息
        mHolderDataList.add(buildTitle(getStringSafely(R.string.cmty_user_info)));
        // The role id picks the portrait shown in the user-info row.
        mHolderDataList.add(buildUserInfoItem(mCmntyUserInterface.getRoldId(), userNickName));

        // 账号信息
        mHolderDataList.add(buildTitle(getStringSafely(R.string.cmty_account_info)));
        // 如果是弱用户，则显示登录、注册、修改昵称
        if(mCmntyUserInterface.isWeakUser()) {
            // For a weak user only the login, register and modify-nickname rows are added; of
            // these, only the nickname row passes false for isBottomLineShort.
            mHolderDataList.add(buildSimpleItem(getStringSafely(R.string.cmty_login_account), "", true));
            mHolderDataList.add(buildSimpleItem(getStringSafely(R.string.cmty_register_account), "", true));
            // 弱用户也可以在这里面修改昵称
            mHolderDataList.add(buildSimpleItem(getStringSafely(R.string.cmty_modify_nickname), userNickName, false));
        }
        // 非弱用户 有如下操作
        else {
            mHolderDataList.add(buildSimpleItem(getStringSafely(R.string.cmty_switch_user), userName, true));
            mHolderDataList.add(buildSimpleItem(getStringSafely(R.string.cmty_modify_pwd), "", true));
            // The phone row is added only when the app config supports SMS.
            if(ShareData.sAppConfigHelper.isSupportSMS()) {
                String userPhoneNum = mCmntyUserInterface.getUserPhoneNum();
                // A value that fails isPhoneValid is shown as the cmty_emil_unbind text.
                if (!SysUtils.Text.isPhoneValid(userPhoneNum)) {
                    userPhoneNum = getStringSafely(R.string.cmty_emil_unbind);
                }
                mHolderDataList.add(buildSimpleItem(getStringSafely(R.string.cmty_modify_phone), userPhoneNum, true));
            }
            mHolderDataList.add(buildSimpleItem(getStringSafely(R.string.cmty_modify_nickname), userNickName, true));
            String email = mCmntyUserInterface.getEmail();
            // An empty email is replaced by the cmty_emil_unbind text, which onSimpleItemClick
            // later checks to detect an unbound email.
            if (SysUtils.Text.isEmpty(email)) {
                email = getStringSafely(R.string.cmty_emil_unbind);
            }
            mHolderDataList.add(buildSimpleItem(getStringSafely(R.string.cmty_email_bind), email, true));
        }

        // Hands the rebuilt list to the base list fragment for display.
        updateListDatas(mHolderDataList);
    }

    /**
     * 简单 Item 点击处理
     * @param itemData 数据
     */
    private void onSimpleItemClick(CmtySimpleTextItemData itemData) {
        // Rows carry no id, so the tap is matched by comparing mMainDesc with each localized label
        // in turn; the switch-user branch calls gotoLoginPage with 3 as the last argument, the
        // login branch with 0.
        if (getStringSafely(R.string.cmty_switch_user).equals(itemData.mMainDesc)) {
            // 切换账号
            UiShareData.sCmpgManager.gotoLoginPage(getContext(), null, 3);
        } else if (getStringSafely(R.string.cmty_modify_pwd).equals(itemData.mMainDesc)) {
            SimpleActivity.startFragment(getContext(), CmtyModifyPwdFragment.class.getName());
        } else if (getStringSafely(R.string.cmty_modify_phone).equals(itemData.mMainDesc)) {
            // 修改手机号码
            Bundle bundle = new Bundle();
            UiShareData.sPrivProvider.gotoModifyPhonePage(this, bundle);
        } else if (getStringSafely(R.string.cmty_email_bind).equals(itemData.mMainDesc)) {
            // 邮箱绑定
            Bundle bundle = new Bundle();
            // When the right text equals the unbound placeholder set in refreshPageUi, the email
            // page is told no email is bound and that this is not a change; otherwise only the
            // unbound flag is set, to false.
            if(getStringSafely(R.string.cmty_emil_unbind).equals(itemData.mRightDesc)) {
                bundle.putBoolean("k.is_unbound_email", true);
                bundle.putBoolean("k.is_change_email", false);
            } else {
                bundle.putBoolean("k.is_unbound_email", false);
            }
            UiShareData.sPrivProvider.gotoEmailManagePage(this, bundle);
        } else if (getStringSafely(R.string.cmty_login_account).equals(itemData.mMainDesc)) {
            // 登录账号
            UiShareData.sCmpgManager.gotoLoginPage(getContext(), null, 0);
        } else if (getStringSafely(R.string.cmty_register_account).equals(itemData.mMainDesc)) {
            // 注册账号
            UiShareData.sCmpgManager.gotoRegisterPage(getContext(), new Bundle());
        } else if (getStringSafely(R.string.cmty_modify_nickname).equals(itemData.mMainDesc)) {
            // 修改昵称
            CmtyModifyNickNameFragment.showThisPage(getContext(), itemData.mRightDesc);
        } else if (getStringSafely(R.string.cmty_export_dev_info).equals(itemData.mMainDesc)) {
            // 导出信息
            String info = CmtyInfoUtils.getUtils().collectionInfo();
            // An empty result from collectionInfo shows the failure toast; otherwise the info is
            // formatted into the success string and shown.
            if (SysUtils.Text.isEmpty(info)) {
                AlertToast.showAlert(getStringSafely(R.string.cmty_export_dev_failed));
            } else {
                info = getStringSafely(R.string.cmty_export_dev_success, info);
                AlertToast.showAlert(info);
            }
        }
    }

    /**
     * Item 构建 - title
     * @param title 标题
     * @return 具体 data
     */
    private CmtySimpleTitleItemData buildTitle(String title) {
        CmtySimpleTitleItemData data = new CmtySimpleTitleItemData();
        data.mTitleDesc = title;
        return data;
    }

    /**
     * Item 构建 - user info
     * @param userId 用户角色id
     * @param userName 用户名
     * @return 具体 data
     */
    private CmtyUserInfoItemData buildUserInfoItem(final int userId, String userName) {
        CmtyUserInfoItemData data = new CmtyUserInfoItemData();
        // 根据角色id获取用户头像
        data.mUserIcon = CmtyMenuUtils.getMemberPortraitResByRoleId(userId);
        data.mUserName = userName;
        // userId is final so the anonymous listener can capture it; tapping the row opens the
        // portrait page for that role id.
        data.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View itemView, BaseHolderData itemData) {
                CmtyModifyPortraitFragment.showThisPage(getContext(), userId);
            }
        };
        return data;
    }

    /**
     * Item 构建 - 简单Item
     * @param mainDesc 左边主要描述
     * @param rightDesc 右边辅助描述
     * @param isBottomLineShort 分割线是否短(true为短线)
     * @return 具体 data
     */
    private CmtySimpleTextItemData buildSimpleItem(String mainDesc, String rightDesc, boolean isBottomLineShort) {
        CmtySimpleTextItemData data = new CmtySimpleTextItemData();
        data.mMainDesc = mainDesc;
        data.mRightDesc = rightDesc;
        data.mIsBottomLineShort = isBottomLineShort;
        // All simple rows share the same listener instance from getSimpleIItemClickListener.
        data.mItemClickListener = getSimpleIItemClickListener();
        return data;
    }

    /**
     * 获取简单 item 通用的点击监听
     * @return 具体 接口
     */
    private IItemClickListener getSimpleIItemClickListener() {
        // Created on first use and then cached in the field, so every simple row built across
        // refreshes gets the same object.
        if(mSimpleIItemClickListener == null) {
            mSimpleIItemClickListener = new IItemClickListener<CmtySimpleTextItemData>() {
                @Override
                public void onItemClick(View itemView, CmtySimpleTextItemData itemData) {
                    // 处理非弱用户与弱用户的点击情况
                    onSimpleItemClick(itemData);
                }
            };
        }
        return mSimpleIItemClickListener;
    }
}
