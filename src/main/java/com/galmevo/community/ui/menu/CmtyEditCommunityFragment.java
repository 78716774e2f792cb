/*
 * Shows and edits one community's settings and member list, picked by the handle passed to
 * showThisPage, and runs community deletion, member removal and exit requests. refreshPageUi
 * rebuilds mHolderDataList from CmtyMenuUtils and the two community interfaces. Each row gets a
 * shared, lazily built listener that routes row, checkbox, swipe and button clicks to navigation
 * or to a confirmation dialog. A confirmed request that is accepted records the community and
 * member counts, queues a 60-second timeout message and shows a loading dialog. Kit events 501 and
 * 502 are then judged by comparing the current counts with those snapshots, while event 504 or the
 * timeout reports failure. Events are registered between onCompatResume and onCompatPause, and
 * onStop cancels the timeout and the loading dialog.
 */
package com.galmevo.community.ui.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.GlobalEventHelper;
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
import com.galmevo.community.data.CmntyUserInfo;
import com.galmevo.community.event.CmntyDataManager;
import com.galmevo.community.ui.menu.data.CmtyMemberInfoItemData;
import com.galmevo.community.ui.menu.data.CmtySimpleButtonItemData;
import com.galmevo.community.ui.menu.data.CmtySimpleCheckItemData;
import com.galmevo.community.ui.menu.data.CmtySimpleTextItemData;
import com.galmevo.community.ui.menu.data.CmtySimpleTitleItemData;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements KitEventHandler so that onKitEventReceived receives the dispatcher's events once the
 * fragment registers in onCompatResume.
 */
public class CmtyEditCommunityFragment extends BaseListFragment implements KitEventHandler {
    /**
     * Delay in milliseconds, 60 seconds, before an accepted delete or exit request that no event
     * has cleared is reported as failed.
     */
    private static final int TIMEOUT_DELAY = 60000;
    /**
     * The dialog types also serve as the Message.what code of the timeout, so removeTimeOut can
     * cancel each one by value and TimeOutHandler picks its failure text from it.
     */
    protected static final int DIALOG_TYPE_DELETE_COMMUNITY = 1;
    protected static final int DIALOG_TYPE_DELETE_MEMBER = 2;
    protected static final int DIALOG_TYPE_EXIT_COMMUNITY = 3;

    /**
     * Bundle key under which showThisPage stores the community handle and initField reads it back.
     */
    public static final String KEY_CMTY_HANDLE = "cmty.handle";

    protected CmntyInterface mCmntyInterface;
    protected CmntyUserInterface mCmntyUserInterface;
    protected int mCmtyHandle;

    private MsgDialogFragment mLoadingDialog = null;
    private TimeOutHandler mTimeOutHandler;

    /**
     * Reused row list: refreshPageUi clears it and refills it in display order, with
     * refreshMemberList appending the member section in between, before handing it to
     * updateListDatas.
     */
    protected List<BaseHolderData> mHolderDataList = new ArrayList<>();
    /**
     * Decides which swipe-menu items member rows receive; initField sets its only bit.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    /**
     * Snapshot of CmtyMenuUtils.getCmtyCount taken when a delete or exit request is accepted; a
     * later 501/502 event that finds a smaller current count closes the page.
     */
    private int mCmtyCount = 0;
    /**
     * Member count snapshot taken when a removal or exit is accepted; it is reset to 0 after a
     * detected drop so later events don't repeat the success handling.
     */
    private int mMemberCount = 0;
    /**
     * Type of the request last passed to startTimeOut; read when the community count drops to
     * decide whether a deletion success toast is shown.
     */
    private int mDialogType = 0;

    /**
     * Each listener is built on first use and then shared by every row of its kind, so rebuilding
     * the list creates no new listeners.
     */
    private IItemClickListener mSimpleItemClickListener = null;
    private IItemClickListener<CmtySimpleCheckItemData> mCheckBoxClickListener = null;
    private IItemClickListener mMemberItemClickListener = null;
    private OnSwipeMenuItemClickListener mSwipeItemClickListener = null;
    private IItemClickListener<CmtySimpleButtonItemData> mButtonClickListener = null;

    /**
     * Opens this fragment inside a SimpleActivity with the community handle as its only argument.
     */
    public static void showThisPage(Context context, int cmtyHandle) {
        Bundle args = new Bundle();
        args.putInt(KEY_CMTY_HANDLE, cmtyHandle);
        SimpleActivity.startFragment(context, CmtyEditCommunityFragment.class.getName(), args);
    }

    @Override
    protected void initField() {
        setTitle(getStringSafely(R.string.cmty_edit_community_title));

        // Every lookup below uses this handle; Bundle.getInt yields 0 when the key is absent.
        mCmtyHandle = mExtra.getInt(KEY_CMTY_HANDLE);

        // swipe menu: delete item
        mSwipeBitSet.set(20);
    }

    @Override
    protected boolean initDatas() {
        // Both interfaces are fetched only when the shared API factory is a CmntyApiFactory;
        // otherwise they stay null and the method returns false.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyUserInterface lnkgInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
            if (lnkgInterface != null) {
                mCmntyUserInterface = lnkgInterface;
            }

            CmntyInterface cmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterfacebyHandle(mCmtyHandle);
            if (cmntyInterface != null) {
                mCmntyInterface = cmntyInterface;
            }
        }
        // True only when both the user interface and the community interface for this handle were
        // found.
        return mCmntyUserInterface != null && mCmntyInterface != null;
    }

    @Override
    protected void initView() {
        super.initView();
        // mCmntyInterface is dereferenced without a check, so initDatas must already have set it.
        CmntyUserInfo.jniCmtyHisLogQuery(mCmntyInterface.getId());
    }

    /**
     * Subscribes to kit events 500 through 699 while resumed; onCompatPause unsubscribes, so an
     * event that arrives while the page is paused is not handled here.
     */
    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 注册事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 500, 699);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 反注册事件
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    /**
     * Cancels any queued timeout and closes the loading dialog when the page stops, so no failure
     * toast fires after the user has left.
     */
    @Override
    public void onStop() {
        super.onStop();
        removeTimeOut();
        dismissLoadingDialog();
    }

    /**
     * Events 501 and 502 are checked against the count snapshots taken by the delete handlers, and
     * event 504 ends the request as a failure.
     */
    @Override
    public void onKitEventReceived(int eventId, int hid, int error) {
        UiUtils.Dev.logKitEvent(this, eventId, hid, error);

        switch (eventId) {
            // A community count below its snapshot takes priority over a member drop and closes
            // the page. The success toast appears only when mDialogType is a community deletion,
            // so an exit closes the page without one. Example: snapshot 3, now 2, mDialogType 3
            // finishes the page with no toast.
            case 501:
            case 502:
                // 刷新成员删除界面
                if (mCmtyCount > CmtyMenuUtils.getCmtyCount()) {
                    removeTimeOut();
                    dismissLoadingDialog();
                    if (mDialogType == DIALOG_TYPE_DELETE_COMMUNITY) {
                        AlertToast.showAlert(this, getStringSafely(R.string.cmty_edit_community_delete_success));
                    }
                    this.finish();
                } else if (mMemberCount > CmtyMenuUtils.getMemberCount()) {
                    mMemberCount = 0;
                    removeTimeOut();
                    dismissLoadingDialog();
                    refreshPageUi();
                    AlertToast.showAlert(this, getStringSafely(R.string.cmty_edit_community_delete_member_success));
                }

                // 刷新社区信息
                onRefreshDataAndUiEvent();
                break;
            // Reports failure with the generic deletion text whatever the pending request type
            // was, and ends its timeout and dialog.
            case 504:
                removeTimeOut();
                dismissLoadingDialog();
                AlertToast.showAlert(this, getStringSafely(R.string.cmty_edit_community_delete_failed));
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the list from scratch: name row, a validation section for the master, the member
     * section, then a delete or exit button. When mCmntyUserInterface is null only the base
     * refresh runs.
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        if (mCmntyUserInterface == null) {
            return;
        }

        mHolderDataList.clear();
        int localId = mCmntyUserInterface.getUserId();
        boolean isMaster = CmtyMenuUtils.isMaster(localId);
        // The name row's arrow and its clickability both follow isMaster.
        CmtySimpleTextItemData cmtyNameItem = buildSimpleItem(getStringSafely(R.string.cmty_edit_community_name),
                CmtyMenuUtils.getCmtyNameByHandle(mCmtyHandle), false,
                isMaster, isMaster);
        mHolderDataList.add(cmtyNameItem);

        // Only the master gets the approval checkbox and the join-record row.
        if (isMaster) {
            CmtySimpleTitleItemData validateTitleItem = buildTitle(getStringSafely(R.string.cmty_edit_community_validate_setting));
            mHolderDataList.add(validateTitleItem);

            boolean isValidateStateOpen = mCmntyUserInterface.getApprovalEnable(mCmtyHandle);
            CmtySimpleCheckItemData validateStateItem = buildCheckBoxItem(getStringSafely(R.string.cmty_edit_community_member_validate),
                    isValidateStateOpen, true);
            mHolderDataList.add(validateStateItem);

            boolean hasNewJoinInfo = CmtyMenuUtils.hasNewJoinInfo(mCmtyHandle);
            // The join-record row gets its right-side label only when CmtyMenuUtils reports new
            // join info; size 10 and colour -1 are passed through to the row.
            CmtySimpleTextItemData joinInfoItem = buildSimpleItem(getStringSafely(R.string.cmty_edit_community_validate_recode), hasNewJoinInfo,
                    10, -1,
                    false);
            mHolderDataList.add(joinInfoItem);
        }

        refreshMemberList(localId, isMaster);

        // This text is shown on the button and also chooses the action, because onButtonClick
        // compares the button text with these same two strings.
        String buttonDesc = isMaster ? getStringSafely(R.string.cmty_edit_community_delete_this)
                : getStringSafely(R.string.cmty_edit_community_exit_this);
        Drawable delBtnDrawable = getDrawable(R.drawable.bsvw_selector_swipe_menu_delete);
        CmtySimpleButtonItemData deleteItem = buildSimpleButtonItem(buttonDesc, delBtnDrawable);
        mHolderDataList.add(deleteItem);

        updateListDatas(mHolderDataList);
    }

    /**
     * Appends the member title and then the member rows in a fixed order: creator, then the local
     * user and the admins, then everyone else. Example: input levels me=1, A=3, B=2, C=1 give A,
     * B, me, C; with me at level 2 the order is A, me, B, C.
     */
    protected void refreshMemberList(int localId, boolean isMaster) {
        List<ClibCmntyMember> members = CmtyMenuUtils.getMembers();
        CmtyMemberInfoItemData meItem = null;
        CmtyMemberInfoItemData creatorItem = null;
        List<CmtyMemberInfoItemData> admins = new ArrayList<>();
        List<CmtyMemberInfoItemData> otherMembers = new ArrayList<>();

        // The title is added before the null check, so the header appears even when there is no
        // member data.
        CmtySimpleTitleItemData memberTitleItem = buildTitle(getStringSafely(R.string.cmty_edit_community_member));
        mHolderDataList.add(memberTitleItem);

        if (members == null) {
            return;
        }

        for (ClibCmntyMember member : members) {
            // Null entries and levels of 0 or below are skipped and get no row.
            if (member == null || member.mLevel <= 0) {
                continue;
            }

            CmtyMemberInfoItemData memberItem = new CmtyMemberInfoItemData();

            // level: 3 creator, 2 admin
            memberItem.mId = member.mId;
            memberItem.mIsMe = localId == memberItem.mId;
            memberItem.mIsCreator = 3 == member.mLevel;
            memberItem.mIsAdmin = 2 == member.mLevel;
            memberItem.mIconResId = CmtyMenuUtils.getMemberPortraitResByRoleId(member.mRoleId);
            memberItem.mName = member.mName;
            // Only the local user's row gets a styled name with the suffix from appendMineDesc.
            if (memberItem.mIsMe) {
                memberItem.mNameSpan = appendMineDesc(getContext(), memberItem.mName);
            }

            // The arrow, the click listener and the swipe menu go to the local user's own row, and
            // to every row when the local user is the master.
            memberItem.mIsShowArrow = memberItem.mIsMe || isMaster;
            memberItem.mIsClickAble = memberItem.mIsMe || isMaster;

            // The role icon shows only for levels above 1, which covers admins and the creator.
            memberItem.mIsShowRoleIcon = 1 < member.mLevel;
            memberItem.mRoleDesc = CmtyMenuUtils.getMemberRoleDesc(member.mLevel);
            memberItem.mRoleIconColor = CmtyMenuUtils.getMemberRoleIconColor(member.mLevel);
            // Login time is formatted as year-month-day hour:minute.
            memberItem.mDate = SysUtils.Time.getFormatTime("yyyy-MM-dd HH:mm", member.mLoginTime);

            memberItem.mItemClickListener = memberItem.mIsClickAble ? getMemberItemClickListener() : null;
            if (memberItem.mIsMe || isMaster) {
                memberItem.setSwipeMenuItem(SwipeItemHelper.getInstance()
                        .createSwipeMenuByBitSet(mSwipeBitSet, getSwipeItemClickListener()));
            }

            // The creator test runs first, so a creator who is also the local user is placed as
            // creator and meItem stays null.
            if (memberItem.mIsCreator) {
                creatorItem = memberItem;
            } else if (memberItem.mIsMe) {
                meItem = memberItem;
            } else if (2 == member.mLevel) {
                admins.add(memberItem);
            } else {
                otherMembers.add(memberItem);
            }
        }

        if (creatorItem != null) {
            mHolderDataList.add(creatorItem);
        }

        // An admin local user is placed before the other admins; a non-admin local user is placed
        // after them.
        if (meItem != null) {
            if (meItem.mIsAdmin) {
                mHolderDataList.add(meItem);
                mHolderDataList.addAll(admins);
            } else {
                mHolderDataList.addAll(admins);
                mHolderDataList.add(meItem);
            }
        } else {
            mHolderDataList.addAll(admins);
        }

        mHolderDataList.addAll(otherMembers);
    }

    /**
     * Tells rows apart by their main text, since all text rows share one listener. The name row
     * opens the rename page with the current name, the join-record row opens the verification
     * page, and any other row does nothing.
     */
    private void onSimpleItemClick(CmtySimpleTextItemData itemData) {
        if (itemData.mMainDesc.equals(getStringSafely(R.string.cmty_edit_community_name))) {
            CmtyModifyCommunityNameFragment.showThisPage(getContext(), mCmtyHandle, itemData.mRightDesc);
        } else if (itemData.mMainDesc.equals(getStringSafely(R.string.cmty_edit_community_validate_recode))) {
            CmtyMemberVerifyFragment.showThisPage(getContext(), mCmtyHandle, CmtyMenuUtils.getCmtyNameByHandle(mCmtyHandle));
        }
    }

    /**
     * Sends the approval setting for the community id looked up from the handle, using the row's
     * mIsChecked as it stands when the listener runs.
     */
    private void onCheckBoxClick(CmtySimpleCheckItemData itemData) {
        if (itemData.mMainDesc.equals(getStringSafely(R.string.cmty_edit_community_member_validate))) {
            mCmntyUserInterface.setApprovalEnable(
                    CmntyDataManager.getInstance().getCmntyId(mCmtyHandle),
                    itemData.mIsChecked);
        }
    }

    /**
     * The local user's row opens the remark editor; any other member row opens the member editor
     * for that id.
     */
    private void onMemberItemClick(CmtyMemberInfoItemData itemData) {
        if (itemData.mIsMe) {
            CmtyModifyMemberRemarkFragment.showThisPage(getContext(), mCmtyHandle, itemData.mId);
        } else {
            CmtyEditMemberFragment.showThisPage(getContext(), mCmtyHandle, itemData.mId);
        }
    }

    /**
     * On one's own row a swipe deletes the community if that row is the creator and otherwise
     * exits. On another member's row it removes that member, and only that case passes the name
     * into the dialog text.
     */
    private void onSwipeItemClick(CmtyMemberInfoItemData itemData) {
        if (itemData.mIsMe) {
            if (itemData.mIsCreator) {
                showDeleteDialog(DIALOG_TYPE_DELETE_COMMUNITY, itemData.mId, null);
            } else {
                showDeleteDialog(DIALOG_TYPE_EXIT_COMMUNITY, itemData.mId, null);
            }
        } else {
            showDeleteDialog(DIALOG_TYPE_DELETE_MEMBER, itemData.mId, itemData.mName);
        }
    }

    /**
     * Uses the same text-based dispatch as onSimpleItemClick; both actions target the local user's
     * id.
     */
    private void onButtonClick(CmtySimpleButtonItemData itemData) {
        if (itemData.mButtonDesc.equals(getStringSafely(R.string.cmty_edit_community_delete_this))) {
            showDeleteDialog(DIALOG_TYPE_DELETE_COMMUNITY, mCmntyUserInterface.getUserId(), null);
        } else if (itemData.mButtonDesc.equals(getStringSafely(R.string.cmty_edit_community_exit_this))) {
            showDeleteDialog(DIALOG_TYPE_EXIT_COMMUNITY, mCmntyUserInterface.getUserId(), null);
        }
    }

    /**
     * A non-zero return means the request was refused at once, so no timeout or loading dialog
     * starts; -26 gets its own message. With a null interface ret stays -1 and takes the generic
     * failure path. On 0 the community count is recorded before waiting so the confirming event
     * can detect the drop.
     */
    private void onClickDeleteCommunity() {
        int ret = -1;
        if (mCmntyUserInterface != null) {
            ret = mCmntyUserInterface.delCmnty(mCmtyHandle);
        }

        if (ret == -26) {
            removeTimeOut();
            AlertToast.showAlertCenter(getContext(), getStringSafely(R.string.cmty_edit_community_delete_default_failed));
        } else if (ret != 0) {
            removeTimeOut();
            Log.Activity.e("DEBUG delete community failed, ret = %d, mCmtyHandle = %d.", ret, mCmtyHandle);
            AlertToast.showAlertCenter(getContext(), getStringSafely(R.string.cmty_edit_community_delete_failed));
        } else {
            mCmtyCount = CmtyMenuUtils.getCmtyCount();
            startTimeOut(DIALOG_TYPE_DELETE_COMMUNITY);
            showLoadingDialog();
        }
    }

    /**
     * 删除成员, 退出社区只作为删除成员的一种表现形式
     */
    private void onClickDeleteMember(int memberId, boolean isExit) {
        // ret starts at -1 so a missing community interface counts as a failure. isExit changes
        // only the failure text, the timeout type and the extra action recorded on success.
        int ret = -1;
        if (mCmntyInterface != null) {
            ret = mCmntyInterface.delMember(memberId);
        }

        if (ret != 0) {
            Log.Activity.e("DEBUG delete member failed, ret = %d, userId =%d. ", ret, memberId);
            if (isExit) {
                AlertToast.showAlertCenter(getContext(),
                        String.format(Locale.US, getStringSafely(
                                R.string.cmty_edit_community_exit_community_failed),
                                CmtyMenuUtils.getCmtyNameByHandle(mCmtyHandle)));
            } else {
                AlertToast.showAlertCenter(getContext(), getStringSafely(R.string.cmty_edit_community_delete_member_failed));
            }
        } else {
            // Both counts are recorded so onKitEventReceived can react to either one dropping; a
            // community count drop takes priority and closes the page.
            mCmtyCount = CmtyMenuUtils.getCmtyCount();
            mMemberCount = CmtyMenuUtils.getMemberCount();
            startTimeOut(isExit ? DIALOG_TYPE_EXIT_COMMUNITY : DIALOG_TYPE_DELETE_MEMBER);
            showLoadingDialog();

            if (isExit) {
                // 退出社区的类型为回收站
                GlobalEventHelper.getInstance().setExtraImplAction("cmty.tag.family.recycle", 1);
            }
        }
    }

    protected CmtySimpleTitleItemData buildTitle(String title) {
        CmtySimpleTitleItemData titleItem = new CmtySimpleTitleItemData();
        titleItem.mTitleDesc = title;
        return titleItem;
    }

    protected CmtySimpleCheckItemData buildCheckBoxItem(String mainDesc, boolean isChecked, boolean isBottomLineShort) {
        CmtySimpleCheckItemData checkItem = new CmtySimpleCheckItemData();
        checkItem.mMainDesc = mainDesc;
        checkItem.mIsChecked = isChecked;
        checkItem.mIsBottomLineShort = isBottomLineShort;
        checkItem.mCheckBoxListener = getCheckBoxClickListener();
        return checkItem;
    }

    /**
     * Every row built here shares the single simple-item listener, so onSimpleItemClick must tell
     * rows apart by mMainDesc.
     */
    protected CmtySimpleTextItemData buildSimpleItem(String mainDesc, String rightDesc,
                                                     boolean isBottomLineShort, boolean isShowRightArrow, boolean isClickAble) {
        CmtySimpleTextItemData simpleItem = new CmtySimpleTextItemData();
        simpleItem.mMainDesc = mainDesc;
        simpleItem.mRightDesc = rightDesc;
        simpleItem.mIsBottomLineShort = isBottomLineShort;
        simpleItem.mIsShowRightArrow = isShowRightArrow;
        simpleItem.mIsClickAble = isClickAble;
        simpleItem.mItemClickListener = getSimpleItemClickListener();
        return simpleItem;
    }

    /**
     * With new join info the right text is "new" over the given drawable; otherwise the text is
     * empty and there is no background. This variant leaves the arrow and clickability flags
     * unset.
     */
    protected CmtySimpleTextItemData buildSimpleItem(String mainDesc, boolean hasNewJoinInfo, int rightDescSize, @ColorInt int rightDescColor, boolean isBottomLineShort) {
        CmtySimpleTextItemData simpleItem = new CmtySimpleTextItemData();
        simpleItem.mMainDesc = mainDesc;
        simpleItem.mRightDesc = hasNewJoinInfo ? "new" : "";
        simpleItem.mRightDescSize = rightDescSize;
        simpleItem.mRightDescColor = rightDescColor;
        simpleItem.mRightDescBackground = hasNewJoinInfo ? getDrawable(R.drawable.cmty_shape_rect_sol_red_cor10) : null;
        simpleItem.mIsBottomLineShort = isBottomLineShort;
        simpleItem.mItemClickListener = getSimpleItemClickListener();
        return simpleItem;
    }

    protected CmtySimpleButtonItemData buildSimpleButtonItem(String buttonDesc, Drawable drawable) {
        CmtySimpleButtonItemData buttonItem = new CmtySimpleButtonItemData();
        buttonItem.mButtonDesc = buttonDesc;
        buttonItem.mButtonBackGroundDrawable = drawable;
        buttonItem.mButtonClickListener = getButtonClickListener();
        return buttonItem;
    }

    /**
     * Built once and returned as a raw type; its onItemClick expects CmtySimpleTextItemData rows.
     */
    protected IItemClickListener getSimpleItemClickListener() {
        if (mSimpleItemClickListener == null) {
            mSimpleItemClickListener = new IItemClickListener<CmtySimpleTextItemData>() {
                @Override
                public void onItemClick(View v, CmtySimpleTextItemData data) {
                    onSimpleItemClick(data);
                }
            };
        }
        return mSimpleItemClickListener;
    }

    private IItemClickListener<CmtySimpleCheckItemData> getCheckBoxClickListener() {
        if (mCheckBoxClickListener == null) {
            mCheckBoxClickListener = new IItemClickListener<CmtySimpleCheckItemData>() {
                @Override
                public void onItemClick(View v, CmtySimpleCheckItemData data) {
                    onCheckBoxClick(data);
                }
            };
        }
        return mCheckBoxClickListener;
    }

    protected IItemClickListener getMemberItemClickListener() {
        if (mMemberItemClickListener == null) {
            mMemberItemClickListener = new IItemClickListener<CmtyMemberInfoItemData>() {
                @Override
                public void onItemClick(View v, CmtyMemberInfoItemData data) {
                    onMemberItemClick(data);
                }
            };
        }
        return mMemberItemClickListener;
    }

    /**
     * Closes the swiped row first, then reads its bound data as a member row; null data ends the
     * click with no action.
     */
    private OnSwipeMenuItemClickListener getSwipeItemClickListener() {
        if (mSwipeItemClickListener == null) {
            mSwipeItemClickListener = new OnSwipeMenuItemClickListener() {
                @Override
                public void onMenuItemClick(BaseSwipeHolder holder, int adapterPos, int menuPos, String menuTag) {
                    holder.close(true);
                    CmtyMemberInfoItemData data = (CmtyMemberInfoItemData) holder.getBindData();
                    if (data == null) {
                        return;
                    }
                    onSwipeItemClick(data);
                }
            };
        }
        return mSwipeItemClickListener;
    }

    private IItemClickListener<CmtySimpleButtonItemData> getButtonClickListener() {
        if (mButtonClickListener == null) {
            mButtonClickListener = new IItemClickListener<CmtySimpleButtonItemData>() {
                @Override
                public void onItemClick(View v, CmtySimpleButtonItemData data) {
                    onButtonClick(data);
                }
            };
        }
        return mButtonClickListener;
    }

    /**
     * Appends the localized "me" suffix to the name and styles only the suffix, with the theme
     * description colour (falling back to 0x66000000) at 0.7 of the text size. Example: name "Ann"
     * with a 4-character suffix gets both spans over indices 3 to 7.
     */
    private SpannableStringBuilder appendMineDesc(Context context, String name) {
        String desc = name + ThemeManager.getString(R.string.cmty_edit_community_member_me);
        SpannableStringBuilder sb = new SpannableStringBuilder(desc);
        ForegroundColorSpan descColor = new ForegroundColorSpan(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_item_desc, 0x66000000));
        RelativeSizeSpan descSize = new RelativeSizeSpan(0.7f);
        sb.setSpan(descColor, name.length(), desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(descSize, name.length(), desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Builds a confirmation dialog whose title and text depend on the type; confirming closes it
     * and starts the matching request for targetId. The member text format receives the name
     * twice. An unknown type gives an empty title and text, and confirming then only closes the
     * dialog.
     */
    protected void showDeleteDialog(final int dialogType, final int targetId, String memberName) {
        String desc = "";
        String title = "";
        if (DIALOG_TYPE_DELETE_COMMUNITY == dialogType) {
            title = getStringSafely(R.string.cmty_edit_community_delete_community);
            desc = String.format(Locale.US,
                    getStringSafely(R.string.cmty_edit_community_delete_community_tips),
                    CmtyMenuUtils.getCmtyNameByHandle(mCmtyHandle));
        } else if (DIALOG_TYPE_DELETE_MEMBER == dialogType) {
            title = getStringSafely(R.string.cmty_edit_community_delete_member);
            desc = String.format(Locale.US,
                    getStringSafely(R.string.cmty_edit_community_delete_member_tip),
                    memberName, memberName);
        } else if (DIALOG_TYPE_EXIT_COMMUNITY == dialogType) {
            title = getStringSafely(R.string.cmty_edit_community_exit_community);
            desc = String.format(Locale.US,
                    getStringSafely(R.string.cmty_edit_community_exit_community_tip),
                    CmtyMenuUtils.getCmtyNameByHandle(mCmtyHandle));
        }

        final MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(desc, 0);
        dialogFragment.setTitle(title);
        dialogFragment.setNegativeMsg(R.string.common_cancel);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogFragment.dismiss();
                if (DIALOG_TYPE_DELETE_COMMUNITY == dialogType) {
                    onClickDeleteCommunity();
                } else if (DIALOG_TYPE_DELETE_MEMBER == dialogType) {
                    onClickDeleteMember(targetId, false);
                } else if (DIALOG_TYPE_EXIT_COMMUNITY == dialogType) {
                    onClickDeleteMember(targetId, true);
                }
            }
        });
        dialogFragment.show(this);
    }

    /**
     * The loading dialog is built and configured once, then reused. Its icon turns about its
     * centre once every 800 ms, with the repeat count set to Integer.MAX_VALUE.
     */
    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.buildMsgDialog(ThemeManager.getString(R.string.bsvw_please_wait), R.drawable.comm_loading);
            mLoadingDialog.setViewHzMode(false);
            mLoadingDialog.setStyle((byte) 2);
            mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));

            Animation animation = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(800);
            animation.setRepeatCount(Integer.MAX_VALUE);
            animation.setFillAfter(true);
            mLoadingDialog.setAnimation(animation);
        }
        mLoadingDialog.show(this);
    }

    /**
     * Does nothing when the loading dialog was never built.
     */
    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Creates the handler on first use. The type becomes both mDialogType and the message code, so
     * the timeout knows which failure to report.
     */
    private void startTimeOut(int dialogType) {
        if (mTimeOutHandler == null) {
            mTimeOutHandler = new TimeOutHandler(this);
        }
        mDialogType = dialogType;
        mTimeOutHandler.sendEmptyMessageDelayed(dialogType, TIMEOUT_DELAY);
    }

    /**
     * Removes queued messages of all three types, so whichever type startTimeOut queued is
     * cancelled.
     */
    private void removeTimeOut() {
        if (mTimeOutHandler != null) {
            mTimeOutHandler.removeMessages(DIALOG_TYPE_DELETE_COMMUNITY);
            mTimeOutHandler.removeMessages(DIALOG_TYPE_DELETE_MEMBER);
            mTimeOutHandler.removeMessages(DIALOG_TYPE_EXIT_COMMUNITY);
        }
    }

    /**
     * Static Handler that holds the fragment only weakly, so a queued timeout does not keep a
     * discarded fragment reachable. The no-argument Handler constructor binds it to the looper of
     * the thread that runs startTimeOut.
     */
    private static class TimeOutHandler extends Handler {
        private WeakReference<Fragment> fragmentWeakReference;

        private TimeOutHandler(Fragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the timeout if the fragment has been collected; otherwise it closes the
            // loading dialog and shows the failure text that matches msg.what.
            CmtyEditCommunityFragment fragment = (CmtyEditCommunityFragment) fragmentWeakReference.get();
            if (fragment == null) {
                return;
            }

            fragment.dismissLoadingDialog();
            if (DIALOG_TYPE_DELETE_COMMUNITY == msg.what) {
                AlertToast.showAlert(fragment,
                        BaseFragment.getStringSafely(R.string.cmty_edit_community_delete_failed));
            } else if (DIALOG_TYPE_DELETE_MEMBER == msg.what) {
                AlertToast.showAlert(fragment,
                        BaseFragment.getStringSafely(R.string.cmty_edit_community_delete_member_failed));
            } else if (DIALOG_TYPE_EXIT_COMMUNITY == msg.what) {
                // The exit failure text is formatted with the community name, as on the immediate
                // failure path in onClickDeleteMember.
                AlertToast.showAlert(fragment,
                        ThemeManager.getString(R.string.cmty_edit_community_exit_community_failed,
                                CmtyMenuUtils.getCmtyNameByHandle(fragment.mCmtyHandle)));
            }
        }
    }
}
