/*
 * Shows one lock user's details and lets an admin rename the user, change the user's icon, toggle
 * the unlock reminder, and open pages to add or edit the user's passwords, fingerprints and cards.
 * The page is opened with a device handle and the user's create id. initDatas resolves the lock
 * device and finds the user by that id, and refreshPageUi rebinds the checkbox, name, icon and
 * three key lists from it. Edits go to the lock through HtlLockSlave calls whose return codes are
 * only logged, and device events received between resume and pause show alerts and trigger
 * refreshes.
 */
package com.galmevo.htllock.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.HtlLockEventMapper;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibSetNameParam;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.htllock.helper.HtlLockIconManager;
import com.galmevo.htllock.ui.data.HtlLockAddEditData;
import com.galmevo.htllock.ui.data.HtlLockTypeData;
import com.galmevo.view.custom.CustomCircleImageView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>用户详情界面</p>
 */

public class HtlLockUserDetailFragment extends BaseFragment implements KitEventHandler {
    /** 系统选择头像请求码 */
    public static final int REQUEST_CODE_CHOOSE_ICON = 9527;
    /** 相册选取头像请求码 **/
    public static final int REQUEST_CODE_PHOTO_ZOOM = 9526;

    /** 最大输入的名字长度 */
    private static final int MAX_INPUT_NAME_LENGTH = 12;
    /** 从用户列表传过来,用于在本地锁中查找用户的id */
    private static final String KEY_USER_CREATE_ID = "hf.k.user.create.id";
    /** 裁剪头像界面的请求码 */
    public static final int REQUEST_CODE_CHOOSE_PHOTO = 9528;

    /** 子设备(即锁设备) */
    private HtlLockSlave mHtlLockSlave = null;
    /** 用户的做成id,从用户管理界面传过来,用于在锁设备中查找当前项对应的用户 */
    private short mUserCreateId = 0;
    /** 当前项对应的用户 */
    private ClibUserManage mUserManage = null;
    /** 用于控制刷新,默认需要刷新,某些情况下需要刷新,某些情况下不需要刷新 */
    private boolean mNeedRefresh = true;

    /** 开锁通知的CheckBox */
    private CheckBox mChbNotify = null;
    /** 用户头像 */
    private CustomCircleImageView mCivIcon = null;
    /** 用户名字 */
    private TextView mTxtName = null;

    /** 密码的rcv */
    private RecyclerView mRcvPwd = null;
    /** 密码的适配器 */
    private BaseRecyclerAdapter mPwdAdapter = null;

    /** 指纹的rcv */
    private RecyclerView mRcvFinger = null;
    /** 指纹的适配器 */
    private BaseRecyclerAdapter mFingerAdapter = null;

    /** 卡的rcv */
    private RecyclerView mRcvCard = null;
    /** 卡的适配器 */
    private BaseRecyclerAdapter mCardAdapter = null;

    /** 进入指定项的用户详情界面 */
    public static void showThisPage(BaseFragment fragment, int handle, ClibUserManage manage) {
        // Only the user's create id goes into the bundle, not the ClibUserManage itself, so
        // initDatas must find the user again in the lock's current list. The handle and the
        // boolean under "bf.k.st" travel in the same bundle.
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        bundle.putShort(KEY_USER_CREATE_ID, manage.getCreateId());
        SimpleActivity.startFragment(fragment.getContext(), HtlLockUserDetailFragment.class, bundle);
    }

    /**
     * The title is set only when the base class shows a title bar. If the create-id key is absent,
     * Bundle.getShort returns 0, and initDatas then looks for an entry whose create id is 0.
     */
    @Override
    protected void initField() {
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.hlck_user_details));
        }
        mUserCreateId = mExtra.getShort(KEY_USER_CREATE_ID);
    }

    @Override
    protected boolean initDatas() {
        // Returns false when the handle resolves to no device or to a device that is not a lock
        // slave, so refreshPageUi leaves the views untouched.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof HtlLockSlave)) {
            return false;
        }
        mHtlLockSlave = (HtlLockSlave) dev;

        // 查找用户
        ClibUserManage[] userManages = mHtlLockSlave.getUserManages();
        // This is a linear search on create id in which the first match wins. The method returns
        // true only when a match exists, and refreshPageUi calls it before every full rebind, so
        // the user is re-read from the device's array each time.
        if (userManages != null && userManages.length > 0) {
            for (ClibUserManage userManage : userManages) {
                if (mUserCreateId == userManage.getCreateId()) {
                    mUserManage = userManage;
                    break;
                }
            }
        }
        return mUserManage != null;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers for event ids 1100–1199 and 0–99 on both this device's handle and its master's
        // handle, so events from either source reach onKitEventReceived. mHtlLockSlave must
        // already be set by initDatas, because its master handle is read here.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1100, 1199);
        ShareData.sKitEventDispatcher.registerEvent(this, mHtlLockSlave.getMasterHandle(), 1100, 1199);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHtlLockSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Unregistering on pause means events are handled only while the page is resumed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.hlck_fragment_user_detail);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // A full rebind needs both mNeedRefresh and a successful user lookup. When either fails,
        // the views keep their last contents, and the flag is still reset to true afterwards, so
        // at most one refresh is skipped. An empty name is shown as the localized "unnamed" text
        // instead of a blank label.
        if (mNeedRefresh && initDatas()) {
            // 1.钥匙提醒
            mChbNotify.setChecked(mUserManage.isStatReminder());
            // 2.昵称
            if (SysUtils.Text.isEmpty(mUserManage.getName())) {
                mTxtName.setText(ThemeManager.getString(R.string.hlck_unnamed));
            } else {
                mTxtName.setText(mUserManage.getName());
            }
            // 3.用户头像
            HtlLockIconManager.showUserIcon(mHtlLockSlave.getSn(), mUserManage, mCivIcon);
            // 4.过滤钥匙
            filterLockType();
        }

        // 恢复刷新标志,下次刷新时正常刷新
        mNeedRefresh = true;
    }

    /** 过滤对应用户属下的钥匙 */
    private void filterLockType() {
        // 按钥匙类型分类的列表
        List<BaseHolderData> pwdList = new ArrayList<>();
        List<BaseHolderData> fingerList = new ArrayList<>();
        List<BaseHolderData> cardList = new ArrayList<>();

        ClibUserManage[] userManages = mHtlLockSlave.getUserManages();
        // With no entries at all, the method returns before touching the adapters, so the three
        // lists keep what they showed last and no add item is added.
        if (userManages == null || userManages.length <= 0) {
            return;
        }

        // The device array mixes user entries and key entries. A key belongs to the shown user
        // when its parent index equals that user's index, and invalid entries are skipped first.
        for (ClibUserManage userManage : userManages) {
            // 过滤非法数据
            if (!userManage.isDataValid()) {
                continue;
            }
            // 过滤不是当前用户名下的钥匙
            if (userManage.getParentIndex() != mUserManage.getIndex()) {
                continue;
            }

            HtlLockTypeData typeData = new HtlLockTypeData();
            typeData.iconRid = HtlLockHelper.getIdTypeIcon(userManage.getIdType());

            // The category comes from the create id: 2 goes to the password list, 1 to
            // fingerprints and 3 to cards, and any other value is dropped. The row title is
            // derived from the same create id, and the icon from the entry's id type.
            switch (HtlLockHelper.getLockType(userManage.getCreateId())) {
                case 2:
                    typeData.title = HtlLockHelper.parseLockTypeID(userManage.getCreateId());
                    pwdList.add(typeData);
                    break;
                case 1:
                    typeData.title = HtlLockHelper.parseLockTypeID(userManage.getCreateId());
                    fingerList.add(typeData);
                    break;
                case 3:
                    typeData.title = HtlLockHelper.parseLockTypeID(userManage.getCreateId());
                    cardList.add(typeData);
                    break;
            }
        }

        // 密码列表的"添加/编辑"
        HtlLockAddEditData pwdItemData = new HtlLockAddEditData();
        // Every list ends with one add/edit row, titled Add when the user has no key of that type
        // and Edit otherwise. gotoAddOrEditPage later tells the two apart by this title. For
        // example, two fingerprints give [fp, fp, Edit], and no cards give [Add].
        if (pwdList.isEmpty()) {
            pwdItemData.title = ThemeManager.getString(R.string.bsvw_comm_add);
        } else {
            pwdItemData.title = ThemeManager.getString(R.string.bsvw_comm_edit);
        }
        pwdItemData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View view, BaseHolderData holderData) {
                if (holderData instanceof HtlLockAddEditData) {
                    // The byte passed is the same type code used in the switch above (2 for
                    // passwords, 1 for fingerprints, 3 for cards).
                    gotoAddOrEditPage((HtlLockAddEditData) holderData, (byte) 2);
                }
            }
        };
        pwdList.add(pwdItemData);

        // 指纹列表的"添加/编辑"
        HtlLockAddEditData fingerItemData = new HtlLockAddEditData();
        if (fingerList.isEmpty()) {
            fingerItemData.title = ThemeManager.getString(R.string.bsvw_comm_add);
        } else {
            fingerItemData.title = ThemeManager.getString(R.string.bsvw_comm_edit);
        }
        fingerItemData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View view, BaseHolderData holderData) {
                if (holderData instanceof HtlLockAddEditData) {
                    gotoAddOrEditPage((HtlLockAddEditData) holderData, (byte) 1);
                }
            }
        };
        fingerList.add(fingerItemData);

        // 卡列表的"添加/编辑"
        HtlLockAddEditData cardItemData = new HtlLockAddEditData();
        if (cardList.isEmpty()) {
            cardItemData.title = ThemeManager.getString(R.string.bsvw_comm_add);
        } else {
            cardItemData.title = ThemeManager.getString(R.string.bsvw_comm_edit);
        }
        cardItemData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View view, BaseHolderData holderData) {
                if (holderData instanceof HtlLockAddEditData) {
                    gotoAddOrEditPage((HtlLockAddEditData) holderData, (byte) 3);
                }
            }
        };
        cardList.add(cardItemData);

        // 给Recy填充数据
        mPwdAdapter.updateAndNotifyData(pwdList);
        mFingerAdapter.updateAndNotifyData(fingerList);
        mCardAdapter.updateAndNotifyData(cardList);
    }

    // 跳转到用户关联创建/编辑界面
    private void gotoAddOrEditPage(HtlLockAddEditData itemData, byte lockType) {
        // 如果用户没有昵称,提示需要设置用户昵称
        if (SysUtils.Text.isEmpty(mUserManage.getName())) {
            // An unnamed user gets only an alert, and no relation page opens until a name has been
            // set.
            showAlert(ThemeManager.getString(R.string.hlck_user_edit_no_name));
            return;
        }

        // 进入创建界面
        short userIndex = (short) mUserManage.getIndex();
        // Mode 1 opens the create page and mode 2 the edit page. The choice rests on the row title
        // equalling the localized Add string set in filterLockType. userIndex is the user's index,
        // the same value that key entries carry as their parent index.
        if (ThemeManager.getString(R.string.bsvw_comm_add).equals(itemData.title)) {
            HtlLockUserRelationFragment.showThisPage(this, mHandle, userIndex, lockType, 1);
        } else {
            // 进入编辑界面
            HtlLockUserRelationFragment.showThisPage(this, mHandle, userIndex, lockType, 2);
        }
    }

    @Override
    protected void initView() {
        mChbNotify = (CheckBox) findViewById(R.id.chb_door_notify);
        mCivIcon = (CustomCircleImageView) findViewById(R.id.civ_user_icon);
        mTxtName = (TextView) findViewById(R.id.txt_user_name);
        mRcvPwd = (RecyclerView) findViewById(R.id.rcv_lock_pwd);
        mRcvFinger = (RecyclerView) findViewById(R.id.rcv_lock_finger);
        mRcvCard = (RecyclerView) findViewById(R.id.rcv_lock_card);

        // 点击事件
        setOnClickListener(mTxtName, mChbNotify, mCivIcon);
        // 权限控制
        mTxtName.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
        // All three clickable views are tagged with PermissionLevel.ADMIN under
        // bsvw_id_intercept_permission, and their clicks arrive in baseViewOnClickListerCallBack.
        // initRecyclerView must run here, before any refresh, because filterLockType writes into
        // the adapters it creates.
        mChbNotify.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
        mCivIcon.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);

        // 初始化Recycler
        initRecyclerView();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        // The three views are told apart by id.
        if (id == R.id.txt_user_name) {
            showModifyNameDialog();
        } else if (id == R.id.chb_door_notify) {
            // A CheckBox has already toggled itself when its click listener runs, so isChecked
            // gives the new state, and that state is sent as this user's reminder setting. A view
            // that is not a CheckBox sends false.
            boolean bChecked = false;
            if (v instanceof CheckBox) {
                CheckBox chb = (CheckBox)v;
                bChecked = chb.isChecked();
            }
            // The return code is only logged. The checkbox stays as the user left it until a
            // refresh rebinds it from isStatReminder, and onKitEventReceived alerts on the notice
            // success or failure events.
            int retOpen = mHtlLockSlave.ctrlSetUserRemind((short)mUserManage.getIndex(), bChecked);
            Log.Tools.i("control user notice : checked : %s,ret = %d.", bChecked, retOpen);
        } else if (id == R.id.civ_user_icon) {
            showModifyIconDialog();
        }
    }

    // 修改头像风格
    private void showModifyIconDialog() {
        // The strip dialog lists two options with no cancel item. The click handler tells them
        // apart by comparing the clicked text with the same localized strings.
        String title = ThemeManager.getString(R.string.hlck_system_icon);
        String msg = ThemeManager.getString(R.string.hlck_album_icon);
        StripDialogFragment build = DialogFactory.buildStripDialog("", new String[]{title, msg}, null);
        build.setShowCancel(false);
        build.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String word) {
                if (ThemeManager.getString(R.string.hlck_system_icon).equals(word)) {
                    // 使用系统自带头像
                    HtlLockChoseIconFragment.showThisPage(HtlLockUserDetailFragment.this, mHandle,
                            mUserManage.getIndex(), REQUEST_CODE_CHOOSE_ICON);
                } else if (ThemeManager.getString(R.string.hlck_album_icon).equals(word)) {
                    // 使用相册头像
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    SimpleActivity.startActivityForResult(HtlLockUserDetailFragment.this, intent, null, REQUEST_CODE_PHOTO_ZOOM);
                }
            }
        });
        build.show(this);
    }

    /**
     * Holds the last text that fit in 12 bytes. The watcher falls back to it when an edit makes
     * the name too long.
     */
    private String mBeforeName = null;
    /** 修改用户昵称弹出框 */
    private void showModifyNameDialog() {
        mBeforeName = mUserManage.getName();
        mBeforeName = SysUtils.Text.stringNotNull(mBeforeName);

        final TextInputDialogFragment dialogFragment = DialogFactory.buildInputTextDialog(mBeforeName, null);
        dialogFragment.setTitle(ThemeManager.getString(R.string.hlck_alter_user_nickname));
        // This limits characters. The byte check in the watcher below is stricter for multi-byte
        // text.
        dialogFragment.setTextMaxLength(MAX_INPUT_NAME_LENGTH);
        // 输入框修改监听,用于控制输入的最大长度
        dialogFragment.setTextWatcher(new DefaultTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
                String nowString = s.toString();
                byte[] nowBytes = nowString.getBytes();
                // Records the text before each change only while it fits in 12 bytes.
                // String.getBytes uses the platform default charset, which is UTF-8 on Android.
                // This keeps mBeforeName holding a fitting value to restore.
                if (nowBytes.length <= 12) {
                    // 如果修改前的长度小于等于12字节, 直接赋值
                    mBeforeName = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String nowString = s.toString();
                if (mBeforeName.equals(nowString)) {
                    // 内容没变化 不关心
                    return;
                }
                byte[] bytes = nowString.getBytes();
                // For example, four 3-byte UTF-8 characters make 12 bytes and pass, while a fifth
                // makes 15, so the field is reset to mBeforeName and an alert shown. The clear and
                // append calls re-enter this watcher, but the restored text fits, so no second
                // alert appears.
                if (bytes.length > 12) {
                    s.clear();
                    s.append(mBeforeName);
                    showAlert(ThemeManager.getString(R.string.hlck_user_name_too_long));
                }
            }
        });
        // 确认按钮
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name is rejected with an alert. Otherwise the label shows the new name
                // at once, before the device answers, and ctrlUserName receives the user's index
                // and the name. Its return code is only logged, while onKitEventReceived alerts on
                // the set-name success or failure events.
                String userName = dialogFragment.getCurrentValue();
                if (!SysUtils.Text.isEmpty(userName)) {
                    mTxtName.setText(userName);
                    ClibSetNameParam param = new ClibSetNameParam();
                    param.setIndex((short) mUserManage.getIndex());
                    param.setUserName(userName);
                    int ret = mHtlLockSlave.ctrlUserName(param);
                    Log.Tools.i("control modify name : " + ret);
                } else {
                    showAlert(ThemeManager.getString(R.string.hlck_user_name_empty));
                }
            }
        });
        // 取消按钮
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    /** 初始化三个Recycler */
    private void initRecyclerView() {
        // 密码的Recycler
        mPwdAdapter = SimpleAdapterHelper.recyclerAdapter();
        // All three lists get the same setup: an adapter from SimpleAdapterHelper, a
        // LinearLayoutManager (vertical by default) and their own item animator.
        mRcvPwd.setAdapter(mPwdAdapter);
        // 默认线性布局
        LinearLayoutManager pwdLayoutManager = new LinearLayoutManager(getContext());
        mRcvPwd.setLayoutManager(pwdLayoutManager);
        DefaultItemAnimator pwdItemAnimator = new DefaultItemAnimator();
        // Turning off change animations stops DefaultItemAnimator from cross-fading rows each time
        // refreshPageUi rebinds the lists.
        pwdItemAnimator.setSupportsChangeAnimations(false);
        mRcvPwd.setItemAnimator(pwdItemAnimator);

        // 指纹的Recycler
        mFingerAdapter = SimpleAdapterHelper.recyclerAdapter();
        mRcvFinger.setAdapter(mFingerAdapter);
        // 默认线性布局
        LinearLayoutManager fingerLayoutManager = new LinearLayoutManager(getContext());
        mRcvFinger.setLayoutManager(fingerLayoutManager);
        DefaultItemAnimator fingerItemAnimator = new DefaultItemAnimator();
        fingerItemAnimator.setSupportsChangeAnimations(false);
        mRcvFinger.setItemAnimator(fingerItemAnimator);

        // 卡的Recycler
        mCardAdapter = SimpleAdapterHelper.recyclerAdapter();
        mRcvCard.setAdapter(mCardAdapter);
        // 默认线性布局
        LinearLayoutManager cardLayoutManager = new LinearLayoutManager(getContext());
        mRcvCard.setLayoutManager(cardLayoutManager);
        DefaultItemAnimator cardItemAnimator = new DefaultItemAnimator();
        cardItemAnimator.setSupportsChangeAnimations(false);
        mRcvCard.setItemAnimator(cardItemAnimator);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three request codes chain the icon flow. CHOOSE_ICON returns from
        // HtlLockChoseIconFragment, PHOTO_ZOOM from the image chooser, and CHOOSE_PHOTO from
        // HtlLockCutIconFragment. For CHOOSE_ICON, resultCode carries the chosen picture id rather
        // than a status, so 0, which is also Activity.RESULT_CANCELED, changes nothing.
        if (requestCode == REQUEST_CODE_CHOOSE_ICON) {
            // 使用系统提供的图片作为头像
            if (resultCode != 0) {
                // resultCode作为头像id赋值给mUserManage,只刷新头像控件,
                // 并设置刷新标志为false,跳过下一次整页刷新
                mNeedRefresh = false;
                mUserManage.setPicId((short) resultCode);
                HtlLockIconManager.showUserIcon(mHtlLockSlave.getSn(), mUserManage, mCivIcon);
            }
        } else if (requestCode == REQUEST_CODE_CHOOSE_PHOTO) {

        } else if (requestCode == REQUEST_CODE_PHOTO_ZOOM) {
            // A cancelled chooser can return no Intent. Otherwise the picked Uri is resolved to a
            // file path, and only a non-empty path opens the crop page. That page gets the user's
            // create id, whereas the system-icon page gets the user's index.
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            String imageFilePath = SysUtils.Album.getImageFilePath(getContext(), uri);
            if (!SysUtils.Text.isEmpty(imageFilePath)) {
                HtlLockCutIconFragment.showThisPage(this, mHandle, mUserCreateId, imageFilePath, REQUEST_CODE_CHOOSE_PHOTO);
            }
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errCode) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, errCode);
        // Name, picture, bind, unbind and notice events each show a success or failure alert, and
        // only the success events refresh the page. Ids 1–3 run the offline check, 4 runs a
        // refresh, and any other id is only logged.
        switch(eventId) {
            case HtlLockEventMapper.HTL_SET_NAME_OK:
                showAlert(ThemeManager.getString(R.string.hlck_name_change_ok));
                refreshPageUi();
                break;
            case HtlLockEventMapper.HTL_SET_NAME_FAIL:
                showAlert(ThemeManager.getString(R.string.hlck_name_change_fail));
                break;
            case HtlLockEventMapper.HTL_SET_PIC_OK:
                showAlert(ThemeManager.getString(R.string.hlck_icon_change_ok));
                refreshPageUi();
                break;
            case HtlLockEventMapper.HTL_SET_PIC_FAIL:
                showAlert(ThemeManager.getString(R.string.hlck_icon_change_fail));
                break;
            case HtlLockEventMapper.HTL_BIND_OK:
                showAlert(ThemeManager.getString(R.string.hlck_tip_bind_success));
                refreshPageUi();
                break;
            case HtlLockEventMapper.HTL_BIND_FAIL:
                showAlert(ThemeManager.getString(R.string.hlck_tip_bind_fail));
                break;
            case HtlLockEventMapper.HTL_UNBIND_OK:
                showAlert(ThemeManager.getString(R.string.hlck_tip_unbind_success));
                refreshPageUi();
                break;
            case HtlLockEventMapper.HTL_UNBIND_FAIL:
                showAlert(ThemeManager.getString(R.string.hlck_tip_unbind_fail));
                break;
            case HtlLockEventMapper.HTL_SET_NOTICE_OK:
                showAlert(ThemeManager.getString(R.string.hlck_door_remind_change_ok));
                refreshPageUi();
                break;
            case HtlLockEventMapper.HTL_SET_NOTICE_FAIL:
                showAlert(ThemeManager.getString(R.string.hlck_door_remind_change_fail));
                break;
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                break;
            case 4:
                refreshPageUi();
                break;
        }
    }
}
