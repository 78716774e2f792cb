/*
 * Builds a community's member verification page and handles approving or refusing join requests.
 * refreshPageUi turns pending members (level 0) into rows with an agree button and a swipe refuse
 * item, then adds join-history records as read-only rows. Agreeing calls setMemberLevel with level
 * 1. Refusing calls delMember, starts a 60-second timeout and shows a spinning loading dialog.
 * Both paths post a history query 100 ms later; kit events 501 and 502 clear the timeout and
 * dialog and refresh the list, while 551 posts another query.
 */
package com.galmevo.community.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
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
import com.galmevo.community.data.ClibCmntyHomeHis;
import com.galmevo.community.data.ClibCmntyMember;
import com.galmevo.community.data.CmntyUserInfo;
import com.galmevo.community.ui.menu.data.CmtyMemberVerifyInfoItemData;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.view.recyview.swipe.SwipeMenuItem;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists pending member join requests of a community together with its join history.
 */
public class CmtyMemberVerifyFragment extends BaseListFragment implements KitEventHandler {
    /**
     * showThisPage writes the handle and name into the bundle under these keys, and initField
     * reads them back from mExtra.
     */
    public static final String KEY_CMTY_HANDLE = "cmty.handle";
    public static final String KEY_CMTY_NAME = "cmty.name";

    /**
     * 60 * 1000 = 60000, passed as the delay to sendEmptyMessageDelayed, which takes milliseconds,
     * so a timeout fires after 60 seconds.
     */
    private static final int TIMEOUT_DELAY = 60 * 1000;
    /** Timeout message for refusing a member */
    private static final int TIMEOUT_TYPE_REFUSE = 1;
    /** Timeout message for agreeing to a member */
    private static final int TIMEOUT_TYPE_AGREE = 2;

    /**
     * Created on the first showLoadingDialog call and reused afterwards; it is dismissed on events
     * 501 and 502, on timeout and in onStop.
     */
    private MsgDialogFragment mLoadingDialog = null;

    private int mCmtyHandle;
    private String mCmtyName;
    private CmntyInterface mCmntyInterface;
    /**
     * Cleared and rebuilt on each refreshPageUi: pending members come first, then history records
     * in the order getHomeHis returns them.
     */
    private List<BaseHolderData> mHolderDataList = new ArrayList<>();

    /**
     * Opens this page.
     * @param context context
     * @param cmtyHandle community handle
     * @param cmtyName community name
     */
    public static void showThisPage(Context context, int cmtyHandle, String cmtyName) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CMTY_HANDLE, cmtyHandle);
        bundle.putString(KEY_CMTY_NAME, cmtyName);
        // Starts SimpleActivity with this fragment's class name, so the fragment is created there
        // with the bundle as its arguments.
        SimpleActivity.startFragment(context, CmtyMemberVerifyFragment.class.getName(), bundle);
    }

    @Override
    protected void initField() {
        setTitle(getStringSafely(R.string.cmty_edit_community_validate_recode));
        // Bundle.getInt yields 0 when the key is absent, so a page opened without showThisPage
        // looks up handle 0.
        mCmtyHandle = mExtra.getInt(KEY_CMTY_HANDLE);
        mCmtyName = mExtra.getString(KEY_CMTY_NAME);
    }

    @Override
    protected boolean initDatas() {
        // Returning false when the factory is not a CmntyApiFactory or has no interface for the
        // handle is the only guard; getHistData and doPostQueryHis use mCmntyInterface without a
        // null check.
        Object apiFactory = UiShareData.sApiFactory;
        if (apiFactory instanceof CmntyApiFactory){
            CmntyInterface cmntyInterface = ((CmntyApiFactory) apiFactory).getCmntyInterfacebyHandle(mCmtyHandle);
            if (cmntyInterface != null) {
                mCmntyInterface = cmntyInterface;
            }
        }
        return mCmntyInterface != null;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers this fragment for mCmtyHandle, passing 500 and 699; together with the
        // unregister in onCompatPause, events are only handled while the page is resumed.
        ShareData.sKitEventDispatcher.registerEvent(this, mCmtyHandle,
                500, 699);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing queued timeout messages here keeps a delayed failure alert from appearing after
        // the page is no longer visible.
        removeTimeOut();
        dismissLoadingDialog();
    }

    @Override
    public void onKitEventReceived(int eventId, int errCode, int cookie) {
        UiUtils.Dev.logKitEvent(this, eventId, errCode, cookie);

        // Event IDs not listed here are logged above and otherwise ignored.
        switch (eventId) {
            case 551:
                doPostQueryHis();
                break;
            case 501:
                removeTimeOut();
                dismissLoadingDialog();
                onRefreshDataAndUiEvent();
                break;
            case 502:
                removeTimeOut();
                dismissLoadingDialog();
                onRefreshDataAndUiEvent();
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // When getMembers returns null the list is emptied and the method returns before
        // getHistData, so history rows are not shown either.
        mHolderDataList.clear();

        List<ClibCmntyMember> memberList = CmtyMenuUtils.getMembers();
        if (memberList == null) {
            updateListDatas(mHolderDataList);
            return;
        }

        for (ClibCmntyMember clibCmntyMember : memberList) {
            if (clibCmntyMember == null) {
                continue;
            }

            // only members still waiting for approval
            if (clibCmntyMember.mLevel != 0) {
                continue;
            }
            CmtyMemberVerifyInfoItemData itemData = new CmtyMemberVerifyInfoItemData();
            itemData.mId = clibCmntyMember.mId;
            // mMemberName is sent back to setMemberLevel when agreeing, so a null name is replaced
            // with an empty string here.
            itemData.mMemberName = clibCmntyMember.mName == null ? "" : clibCmntyMember.mName;
            itemData.mMemberRoleId = clibCmntyMember.mRoleId;
            itemData.mIconResId = CmtyMenuUtils.getMemberPortraitResByRoleId(clibCmntyMember.mRoleId);
            itemData.mName = String.format(Locale.US,
                    getStringSafely(R.string.cmty_edit_member_validate_log_xx_join_xx),
                    clibCmntyMember.mName, mCmtyName);
            itemData.mRole = String.format(Locale.US,
                    getStringSafely(R.string.cmty_edit_member_validate_log_xx_invite),
                    CmtyMenuUtils.getMemberNameByMemberId(clibCmntyMember.mInviterId));

            // Chinese uses a year-month-day then hour:minute pattern; other languages put
            // hour:minute first, then abbreviated month, day and year.
            if (ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                itemData.mDate = String.format(Locale.US,
                        getStringSafely(R.string.cmty_edit_member_validate_log_apply_xx),
                        SysUtils.Time.getFormatTime("yyyy-MM-dd HH:mm", clibCmntyMember.mJoinTime));
            } else {
                itemData.mDate = String.format(Locale.US,
                        getStringSafely(R.string.cmty_edit_member_validate_log_apply_xx),
                        SysUtils.Time.getFormatTime("HH:mm, MMM dd, yyyy", clibCmntyMember.mJoinTime));
            }
            // Only pending rows get a white agree label over a pressable drawable and the status
            // listener, which is what routes a tap to onItemStatusClick.
            itemData.mStatus = getStringSafely(R.string.cmty_edit_member_validate_log_agree);
            itemData.mStatusColor = Color.WHITE;
            itemData.mStatusBackground = getDrawable(R.drawable.cmty_selector_nor_main_pre_main_light_cor12);
            itemData.mStatusClickListener = getItemStatusClickListener();
            // If the helper returns null for type 20, the row is added without any refuse action.
            SwipeMenuItem refuseMenu = SwipeItemHelper.getInstance()
                    .createSwipeMenuItemByType(20,
                            getSwipeItemClickListener());
            if (refuseMenu != null) {
                refuseMenu.setText(getStringSafely(R.string.cmty_edit_member_validate_log_refuse));
                refuseMenu.setImage(R.drawable.cmty_ic_refuse);
                itemData.addSwipeMenuItem(refuseMenu);
            }

            mHolderDataList.add(itemData);
        }

        // join history
        getHistData();

        updateListDatas(mHolderDataList);
    }

    /**
     * Appends the community's join history records to the list.
     */
    private void getHistData() {
        // The returned list is iterated without a null check.
        List<ClibCmntyHomeHis> homeHisList = mCmntyInterface.getHomeHis();
        for (ClibCmntyHomeHis clibCmntyHomeHis : homeHisList) {
            if (clibCmntyHomeHis == null) {
                continue;
            }
            // Records of types 0 and 2 are not shown; all remaining types other than 4 are labeled
            // as joined.
            if (clibCmntyHomeHis.mType == 0 ||
                    clibCmntyHomeHis.mType == 2) {
                continue;
            }
            // History rows get no status listener and no swipe items, so they cannot trigger agree
            // or refuse.
            CmtyMemberVerifyInfoItemData itemData = new CmtyMemberVerifyInfoItemData();
            itemData.mIconResId = CmtyMenuUtils.getMemberPortraitResByRoleId(clibCmntyHomeHis.mUserRoleId);
            itemData.mName = String.format(Locale.US,
                    getStringSafely(R.string.cmty_edit_member_validate_log_xx_join_xx),
                    CmtyMenuUtils.formatUserName(clibCmntyHomeHis.mUserName), mCmtyName);
            itemData.mRole = String.format(Locale.US,
                    getStringSafely(R.string.cmty_edit_member_validate_log_xx_invite),
                    CmtyMenuUtils.formatUserName(clibCmntyHomeHis.mInviteUserName));

            String format;
            // History rows use a gray status color to set them apart from the actionable white
            // agree label.
            itemData.mStatusColor = ThemeManager.getColor(R.color.comm_read_gray);
            // type 4 is a refused request
            if (4 == clibCmntyHomeHis.mType) {
                format = getStringSafely(R.string.cmty_edit_member_validate_log_refuse_xx);
                itemData.mStatus = getStringSafely(R.string.cmty_edit_member_validate_log_refuse);
            } else {
                format = getStringSafely(R.string.cmty_edit_member_validate_log_add_xx);
                itemData.mStatus = getStringSafely(R.string.cmty_edit_member_validate_log_joined);
            }

            if (ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                itemData.mDate = String.format(Locale.US, format,
                        SysUtils.Time.getFormatTime("yyyy-MM-dd HH:mm", clibCmntyHomeHis.mTime));
            } else {
                itemData.mDate = String.format(Locale.US, format,
                        SysUtils.Time.getFormatTime("HH:mm, MMM dd, yyyy", clibCmntyHomeHis.mTime));
            }
            mHolderDataList.add(itemData);
        }
    }

    private IItemClickListener<CmtyMemberVerifyInfoItemData> mItemStatusClickListener;

    /**
     * Created once and shared by every pending row, so repeated refreshes reuse the same instance.
     */
    private IItemClickListener<CmtyMemberVerifyInfoItemData> getItemStatusClickListener() {
        if (mItemStatusClickListener == null) {
            mItemStatusClickListener = new IItemClickListener<CmtyMemberVerifyInfoItemData>() {
                @Override
                public void onItemClick(View v,CmtyMemberVerifyInfoItemData data) {
                    // Closes any open swipe menu before agreeing, so a half-open refuse button
                    // does not stay visible.
                    SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
                    onItemStatusClick(data);
                }
            };
        }
        return mItemStatusClickListener;
    }

    private OnSwipeMenuItemClickListener mSwipeItemClickListener;

    private OnSwipeMenuItemClickListener getSwipeItemClickListener() {
        if (mSwipeItemClickListener == null) {
            mSwipeItemClickListener = new OnSwipeMenuItemClickListener() {
                @Override
                public void onMenuItemClick(BaseSwipeHolder holder, int position, int menuType, String data) {
                    // Closes the swiped row with animation, then reads the data bound to it; a
                    // null binding is ignored.
                    holder.close(true);
                    CmtyMemberVerifyInfoItemData holderData = (CmtyMemberVerifyInfoItemData)holder.getBindData();
                    if (holderData != null) {
                        onSwipeItemClick(holderData);
                    }
                }
            };
        }
        return mSwipeItemClickListener;
    }

    /**
     * Agrees to a member's join request.
     * @param refuseData item data
     */
    private void onItemStatusClick(CmtyMemberVerifyInfoItemData refuseData) {
        // The unchecked cast relies on initDatas having found a CmntyApiFactory; the level byte 1
        // moves the member out of the pending (level 0) set.
        int ret = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface()
                .setMemberLevel(mCmtyHandle, mCmntyInterface.getId(), refuseData.mId,
                (byte) refuseData.mMemberRoleId, (byte) 1, refuseData.mMemberName);
        // Unlike refusing, success here starts no timeout and shows no loading dialog; it only
        // queues a history query.
        if (ret != 0)
            showAlert(getStringSafely(R.string.bsvw_comm_fail));
        else
            doPostQueryHis();

        Log.Fragment.d("set member level ret=%d", ret);
    }

    /**
     * Refuses a member's join request.
     * @param refuseData item data
     */
    private void onSwipeItemClick(CmtyMemberVerifyInfoItemData refuseData) {
        int userId = refuseData.mId;
        // Starting at -1 makes a missing interface count as a failure and show the failure toast.
        int ret = -1;
        if (mCmntyInterface != null) {
            ret = mCmntyInterface.delMember(userId);
        }
        if (ret != 0) {
            Log.Activity.e("DEBUG refuse member failed, ret = " + ret + ", userId = " + userId);
            AlertToast.showAlertCenter(getContext(), getStringSafely(R.string.bsvw_comm_fail));
        } else {
            // Timeout and dialog both stay up until event 501 or 502 clears them, or the 60-second
            // message dismisses the dialog with a failure alert.
            startTimeOut(TIMEOUT_TYPE_REFUSE);
            showLoadingDialog();
            doPostQueryHis();
        }

    }

    private void doPostQueryHis() {
        // The query runs 100 ms later through postDelay and reads mCmntyInterface.getId() when it
        // runs, not when it is posted.
        postDelay(new Runnable() {
            @Override
            public void run() {
                CmntyUserInfo.jniCmtyHisLogQuery(mCmntyInterface.getId());
            }
        }, 100);
    }

    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            // Configured only when first built; later calls skip straight to show.
            mLoadingDialog = DialogFactory.buildMsgDialog(getString(R.string.bsvw_please_wait), R.drawable.comm_loading);
            mLoadingDialog.setViewHzMode(false);
            mLoadingDialog.setStyle((byte) 2);
            mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));
            // Spins the icon from 0 to 359 degrees around its center every 800 ms, repeating
            // Integer.MAX_VALUE times, in effect for as long as the dialog is shown.
            RotateAnimation ra = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF,
                    0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
            ra.setDuration(800);
            ra.setRepeatCount(Integer.MAX_VALUE);
            ra.setFillAfter(true);
            mLoadingDialog.setAnimation(ra);
        }
        mLoadingDialog.show(this);
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    private TimeOutHandler mTimeOutHandler;

    /**
     * The handler is created on first use; each call queues another delayed message, and
     * removeTimeOut clears all of them at once.
     */
    private void startTimeOut(int timeOutType) {
        if (mTimeOutHandler == null) {
            mTimeOutHandler = new TimeOutHandler(this);
        }

        mTimeOutHandler.sendEmptyMessageDelayed(timeOutType, TIMEOUT_DELAY);
    }

    private void removeTimeOut() {
        if (mTimeOutHandler != null) {
            // Both types are removed, so a single cleanup covers whichever timeout was started.
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_REFUSE);
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_AGREE);
        }
    }

    /**
     * Hides the loading dialog and shows a failure alert when an operation times out.
     */
    private static class TimeOutHandler extends Handler {
        /**
         * The weak reference keeps a queued 60-second message from holding the fragment in memory;
         * if the fragment has been collected, the message does nothing.
         */
        private WeakReference<Fragment> fragmentWeakReference;

        private TimeOutHandler(Fragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CmtyMemberVerifyFragment fragment = (CmtyMemberVerifyFragment) fragmentWeakReference.get();
            if (fragment != null) {
                fragment.dismissLoadingDialog();
                // Any message dismisses the dialog, but only the two timeout types also show the
                // failure alert.
                if (TIMEOUT_TYPE_REFUSE == msg.what ||
                        TIMEOUT_TYPE_AGREE == msg.what) {
                    AlertToast.showAlert(fragment, BaseFragment.getStringSafely(R.string.bsvw_comm_fail));
                }
            }
        }
    }
}
