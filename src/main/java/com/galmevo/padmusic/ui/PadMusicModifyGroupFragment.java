/*
 * Lets the user type a group name and either renames an existing group or creates a new one on the
 * device found by the handle. showThisPage puts the handle and the group id into the extras.
 * initField picks the title from the id, initDatas looks up the device and the current name, and
 * initView prefills the edit box with that name. A rename finishes as soon as the call returns
 * zero. A create shows a wait dialog and waits for event 1725, whose result, when nonzero, is
 * passed on as the group id of the song-selection page.
 */
package com.galmevo.padmusic.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.padmusic.R;
import com.galmevo.padmusic.data.ClibPadGroupItem;
import com.galmevo.padmusic.dev.PadMusicDev;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 编辑创建专辑.
 *
 */
public class PadMusicModifyGroupFragment extends BaseFragment implements KitEventHandler {
    /** 最长专辑名字长度. */
    public static final int GROUP_NAME_LEN_MAX = 30;

    /** 专辑ID，0表示创建，非0表示修改专辑名字. */
    private static final String KEY_GROUP_ID = "k.group_id";
    private PadMusicDev mPadMusicDev;
    private ClearableLinedEditText mEditName;
    /**
     * Zero means create and anything else is the group to rename; it is read once from the extras
     * in initField.
     */
    private int mGroupId;
    /**
     * Current name of the group, left null when creating or when no group matches the id;
     * onClickOk uses its emptiness, not mGroupId, to choose between rename and create.
     */
    private String mGroupName;

    /**
     * 显示该页面.
     *
     * @param context the context
     * @param handle the handle
     * @param groupId 专辑ID，0表示创建，非0表示修改专辑名字
     */
    public static void showThisPage(Context context, int handle, int groupId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        bundle.putInt(KEY_GROUP_ID, groupId);
        // 软键盘弹出时调整布局大小
        bundle.putInt("bf.k.soft.input", WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        SimpleActivity.startFragment(context, PadMusicModifyGroupFragment.class, bundle);
    }

    @Override
    protected void initField() {
        mGroupId = mExtra.getInt(KEY_GROUP_ID);
        if (mGroupId == 0) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.pdmc_create_ablum_title));
        } else {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.pdmc_edit_ablum_title));
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        // Any other device type, and a null device, make initDatas return false because instanceof
        // is false for null.
        if (!(baseDev instanceof PadMusicDev)) {
            return false;
        }
        mPadMusicDev = (PadMusicDev) baseDev;

        // 修改名字
        if (mGroupId != 0) {
            // If no group matches, mGroupName stays null, so the page takes the create path even
            // though the id is nonzero.
            ClibPadGroupItem groupItem = mPadMusicDev.findGroupItem(mGroupId);
            if (groupItem != null) {
                mGroupName = groupItem.getName();
            }
        }
        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.pdmc_fragment_modify_group);
    }

    @Override
    protected void initView() {
        mEditName = (ClearableLinedEditText) findViewById(R.id.clear_edit_name);
        if (mEditName != null) {
            mEditName.setMaxLength(GROUP_NAME_LEN_MAX);
            mEditName.setShowLenLimit(true);
            // 本地名字不为空时，预先设置
            mEditName.setInputText(SysUtils.Text.stringNotNull(mGroupName));
        }

        setOnClickListener(findViewById(R.id.btn_group_complete));
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.btn_group_complete) {
            // click finish,
            onClickOk();
        }
    }

    private void onClickOk() {
        // 名字检查
        String inputName = mEditName.getInputText();
        // Empty input is rejected with a toast and nothing is sent to the device.
        if (SysUtils.Text.isEmpty(inputName)) {
            AlertToast.showAlert(getString(R.string.pdmc_group_name_none));
            return;
        }

        // create or modify名字
        if (!SysUtils.Text.isEmpty(mGroupName)) {
            // modify专辑名字
            int ret = mPadMusicDev.renameMusicGroup(mGroupId, inputName);
            // Rename is answered directly: zero closes the page, and any other value shows a
            // generic failure toast and keeps the page open for another try.
            if (ret == 0) {
                finish();
            } else {
                AlertToast.showAlert(getString(R.string.bsvw_comm_fail));
            }
        } else {
            // create专辑
            int ret = mPadMusicDev.createMusicGroup(inputName);
            // A nonzero return fails at once; zero only means the request was accepted, so the
            // page stays open behind a wait dialog until event 1725 arrives.
            if (ret != 0) {
                AlertToast.showAlert(getString(R.string.bsvw_comm_fail));
            } else {
                showWaitDialog(ThemeManager.getString(R.string.pdmc_create_album_msg));
            }
        }

    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // The 1725 listener is registered for this handle on each resume and removed again on
        // pause.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1725);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int event, int serial, int eventResult) {
        UiUtils.Dev.logKitEvent(this, event, serial, eventResult);
        switch (event) {
            case 1725:
                // 专辑创建成功，开始进入下一步，编辑歌曲
                dismissWaitDialog();
                // eventResult is passed on as the group id: nonzero opens
                // PadMusicModifySongsFragment for that group, and zero shows a creation failure.
                // In both cases this page then finishes.
                if (eventResult != 0) {
                    PadMusicModifySongsFragment.showThisPage(getContext(), mHandle, eventResult);
                } else {
                    showAlert(ThemeManager.getString(R.string.pdmc_group_create_fail));
                }
                finish();
                break;
            default:
                break;
        }

    }
}
