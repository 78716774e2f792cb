/*
 * Shows one community member's nickname and role and lets the user change them. Tapping the
 * nickname row opens the remark editor, and tapping the role row opens a two-option bottom dialog.
 * A chosen role is sent through setMemberLevel; if the call is accepted, a 60-second timer and a
 * spinner run until a kit event arrives. Events 501 and 502 rebuild the rows, event 508 reports
 * failure and closes the page, and the timer firing reports failure but keeps the page open.
 * Events are subscribed for this community's handle between resume and pause.
 */
package com.galmevo.community.ui.menu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.data.ClibCmntyMember;
import com.galmevo.community.ui.menu.data.CmtySimpleTextItemData;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.view.dialog.fragment.BottomDialogFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CmtyEditMemberFragment extends BaseListFragment implements KitEventHandler {

    /**
     * Bundle keys written by showThisPage and read in initField.
     */
    public static final String KEY_CMTY_HANDLE = "cmty.handle";
    public static final String KEY_MEMBER_ID = "member.id";
    /** 设置管理员对话框选项索引 */
    private static final int LEVEL_DIALOG_INDEX_ADMIN = 0;
    /** 设置普通成员对话框选项索引 */
    private static final int LEVEL_DIALOG_INDEX_NORMAL = 1;

    /** 超时时间*/
    private static final int TIMEOUT_DELAY = 60 * 1000;
    /** 操作的超时类型，这里是 修改角色超时 */
    private static final int TIMEOUT_TYPE_MODIFY_LEVEL = 1;

    private int mCmtyHandle;
    private int mMemberId;
    /* 保存该成员的对应信息 */
    private ClibCmntyMember mMember;

    private CmntyInterface mCmntyImpl;
    private CmntyUserInterface mLnkgImpl;

    /**
     * Rebuilt from scratch on every refreshPageUi.
     */
    private List<BaseHolderData> mHolderDataList = new ArrayList<>();
    /** 等待对话框 */
    private MsgDialogFragment mLoadingDialog = null;
    private IItemClickListener mSimpleItemClickListener = null;
    private TimeOutHandler mTimeOutHandler;


    public static void showThisPage(Context context, int cmtyHandle, int memberId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CMTY_HANDLE, cmtyHandle);
        bundle.putInt(KEY_MEMBER_ID, memberId);
        SimpleActivity.startFragment(context, CmtyEditMemberFragment.class.getName(), bundle);
    }

    @Override
    protected void initField() {
        setTitle(getStringSafely(R.string.cmty_edit_member_title));
        mCmtyHandle = mExtra.getInt(KEY_CMTY_HANDLE);
        mMemberId = mExtra.getInt(KEY_MEMBER_ID);
    }

    @Override
    protected boolean initDatas() {

        mLnkgImpl = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();

        mCmntyImpl = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterfacebyHandle(mCmtyHandle);
        mMember = CmtyMenuUtils.getMemberByMemberId(mMemberId);

        // The page goes ahead only when both the community interface for this handle and the
        // member record are found.
        return null != mCmntyImpl && mMember != null;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // Subscribes with this community's handle each time the page resumes; onCompatPause
        // unsubscribes, so events arriving while paused are not seen.
        ShareData.sKitEventDispatcher.registerEvent(this, mCmtyHandle, 500, 699);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the page cancels the timer and the spinner, so no failure toast appears later.
        removeTimeOut();
        dismissLoadingDialog();
    }

    @Override
    public void onKitEventReceived(int eid, int error, int param) {
        UiUtils.Dev.logKitEvent(this, eid, error, param);
        switch (eid) {
            case 501:
            case 502:
                // Events 501 and 502 end the wait and rebuild both rows from fresh lookups, which
                // shows the new role.
                removeTimeOut();
                dismissLoadingDialog();
                refreshPageUi();
                break;
            case 508:
                // Event 508 ends the wait with a failure toast and closes the page.
                removeTimeOut();
                dismissLoadingDialog();
                AlertToast.showAlert(this, getStringSafely(R.string.cmty_edit_member_level_failed));
                finish();
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // Two rows are built: the nickname first with a short bottom line, then the role; their
        // titles also serve as keys in onSimpleItemClick.
        mHolderDataList.clear();
        mHolderDataList.add(buildSimpleItem(getStringSafely(R.string.cmty_edit_member_nick_name)
                , CmtyMenuUtils.getMemberNameByMemberId(mMemberId)
                , true));
        mHolderDataList.add(buildSimpleItem(getStringSafely(R.string.cmty_edit_member_role)
                , CmtyMenuUtils.getMemberRoleDesc(
                        CmtyMenuUtils.getMemberLevelByMemberId(mMemberId))
                , false));
        updateListDatas(mHolderDataList);
    }

    /**
     * 修改成员角色
     */
    private void doModifyMemberLevel(int roleId) {
        int ret = -1;
        // ret stays -1 without a community interface, which leads to the failure path.
        if (mCmntyImpl != null) {
            ret = mLnkgImpl.setMemberLevel(mCmtyHandle
                    , mCmntyImpl.getId()
                    , mMember.mId
                    , (byte) mMember.mRoleId
                    , (byte) roleId
                    , mMember.mName == null ? "" : mMember.mName);
        }
        // A non-zero result fails at once with a toast; zero means the request was accepted, and
        // the outcome comes later by event or timeout.
        if(ret != 0) {
            removeTimeOut();
            AlertToast.showAlert(this, getStringSafely(R.string.cmty_edit_member_level_failed));
        } else {
            startTimeOut(TIMEOUT_TYPE_MODIFY_LEVEL);
            showLoadingDialog();
        }
    }

    @SuppressWarnings("unchecked")
    private void onSimpleItemClick(CmtySimpleTextItemData data) {
        // Rows are told apart by comparing their title with the same localized strings that
        // refreshPageUi uses, so the two must stay in step.
        if(data.mMainDesc.equals(getStringSafely(R.string.cmty_edit_member_nick_name))) {
            CmtyModifyMemberRemarkFragment.showThisPage(getContext(), mCmtyHandle, mMemberId);
        } else if(data.mMainDesc.equals(getStringSafely(R.string.cmty_edit_member_role))) {
            showMemberLevelSelectDialog();
        }
    }

    private void showMemberLevelSelectDialog() {
        // icon
        int[] icons = { R.drawable.cmty_ic_menu_member_role_admin
                , R.drawable.cmty_ic_menu_member_role_normal};
        // msg
        String[] msg = { getStringSafely(R.string.cmty_edit_community_member_role_admin)
                , getStringSafely(R.string.cmty_edit_community_member_role_normal)};

        // 根据当前成员角色，选择默认选项
        int select = 1;
        // Level 2 preselects the first option, and every other level, including 1, preselects the
        // second; for example, level 3 preselects index 1.
        int memberLevel = CmtyMenuUtils.getMemberLevelByMemberId(mMemberId);
        if(1 != memberLevel) {
            if(2 == memberLevel) {
                select = 0;
            }
        }
        // build
        final BottomDialogFragment dialogFragment = DialogFactory
                .buildBottomDialog(icons, msg, select);
        dialogFragment.setColorIcon(0xffffffff);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);
        dialogFragment.setNegativeTextColorRid(R.color.comm_read_gray);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 sends level 2 and index 1 sends level 1; any other index sends nothing.
                int selectIndex = dialogFragment.getSelectedIndex();
                if(LEVEL_DIALOG_INDEX_ADMIN == selectIndex) {
                    doModifyMemberLevel(2);
                } else if(LEVEL_DIALOG_INDEX_NORMAL == selectIndex) {
                    doModifyMemberLevel(1);
                }
            }
        });
        // show
        dialogFragment.show(this);
    }

    /** 通用的简单item */
    private CmtySimpleTextItemData buildSimpleItem(String title, String subTitle, boolean showLine) {
        // showLine decides whether the bottom divider is short.
        CmtySimpleTextItemData data = new CmtySimpleTextItemData();
        data.mMainDesc = title;
        data.mRightDesc = subTitle;
        data.mIsBottomLineShort = showLine;
        data.mItemClickListener = getSimpleItemClickListener();

        return data;
    }

    private IItemClickListener getSimpleItemClickListener() {
        // One listener is shared by all rows and built on first use.
        if(mSimpleItemClickListener == null) {
            mSimpleItemClickListener = new IItemClickListener<CmtySimpleTextItemData>() {
                @Override
                public void onItemClick(View v, CmtySimpleTextItemData data) {
                    onSimpleItemClick(data);
                }
            };
        }
        return mSimpleItemClickListener;
    }

    private void showLoadingDialog() {
        // Built once and reused; the icon spins about its own centre (pivot type 1), one turn
        // every 800 ms, repeating.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.buildMsgDialog(getString(R.string.cmty_edit_community_saving),
                    R.drawable.comm_loading);
            mLoadingDialog.setViewHzMode(false);
            mLoadingDialog.setStyle((byte) 2);
            mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));

            Animation anim = new RotateAnimation(0, 359, 1, 0.5f, 1, 0.5f);
            anim.setDuration(800);
            anim.setRepeatCount(Integer.MAX_VALUE);
            anim.setFillAfter(true);
            mLoadingDialog.setAnimation(anim);
        }
        mLoadingDialog.show(this);
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
    /** 角色修改超时设置 */
    private void startTimeOut(int type) {
        if (mTimeOutHandler == null) {
            mTimeOutHandler = new TimeOutHandler(this);
        }
        // Queues a message whose what is the given type; it is delivered after 60000 ms unless
        // removeTimeOut clears it.
        mTimeOutHandler.sendEmptyMessageDelayed(type, TIMEOUT_DELAY);
    }

    private void removeTimeOut() {
        if (mTimeOutHandler != null) {
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_MODIFY_LEVEL);
        }
    }

    /**
     * Static and holding the fragment weakly, so a pending timeout does not keep a closed page
     * alive.
     */
    private static class TimeOutHandler extends Handler {
        private WeakReference<Fragment> fragmentWeakReference;

        private TimeOutHandler(Fragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CmtyEditMemberFragment fragment = (CmtyEditMemberFragment) fragmentWeakReference.get();
            if (fragment == null) {
                return;
            }
            // On timeout the spinner is dismissed and the failure toast shown, but the page stays
            // open and the rows are not refreshed.
            fragment.dismissLoadingDialog();
            if (TIMEOUT_TYPE_MODIFY_LEVEL == msg.what) {
                AlertToast.showAlert(fragment, BaseFragment.getStringSafely(R.string.cmty_edit_member_level_failed));
            }
        }
    }
}
