/*
 * Lets the user rename the device whose handle comes in the page arguments, filling in the field
 * first and offering earlier names cached by NickNameHelper. doModifyName checks for admin
 * permission and calls modifyDevName. Virtual devices, and devices that are neither WifiDev nor
 * Slave, finish at once; WifiDev and Slave devices register for kit events and wait behind a
 * dialog. onKitEventReceived then closes the page on success, or shows a failure alert, and drops
 * its event registrations once a result arrives.
 */
package com.galmevo.base.cmpg;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.helper.NickNameHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 通用修改名称页面
 **/
public class CmpgModifyNameFragment extends BaseFragment implements KitEventHandler {

    public static void showThisPage(BaseFragment fragment, int handle) {
        Bundle bundle = new Bundle();
        // Uses the same key as CmpgManager.BUNDLE_KEY_HANDLE; adjust-resize makes the window
        // resize when the soft keyboard appears.
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.soft.input", WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        SimpleActivity.startFragment(fragment.getContext(),
                CmpgModifyNameFragment.class, bundle);
    }


    private ClearableLinedEditText mCleName;
    private Button mBtnOK;
    private ImageView mImgVName;
    private View mViewLine;

    private List<NickNameHelper.NameItem> mCacheItems = new ArrayList<>();

    private BaseDev mBaseDev;
    /** 待修改名称的缓存 */
    private String mDevName = null;

    @Override
    protected void initField() {
        if (mShowTitle){
            setTitle(ThemeManager.getString(R.string.bsvw_edit_name));
        }
    }

    @Override
    protected boolean initDatas() {
        // Also called again on event 4 to reload the device; it returns false when the device is
        // missing or its data is not valid.
        mBaseDev = UiShareData.sApiFactory.getDev(mHandle);
        return mBaseDev != null && mBaseDev.checkDataValid();
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_cmpg_modify_name);
    }

    @Override
    protected void initView() {
        mCleName = (ClearableLinedEditText) findViewById(R.id.cle_name_input);
        mBtnOK = (Button) findViewById(R.id.btn_name_sure);
        mImgVName = (ImageView) findViewById(R.id.imgv_name_org);
        mViewLine = findViewById(R.id.view_name_divide);

        mCleName.setInputTextSize(16.0f);
        mCleName.setLimitInputLength(true);
        mCleName.setAlwaysShowCrossDel(false);
        int maxLen = Clib.jniGetMaxNameLen(mHandle, 0);
        // The limit from the native library is raised to at least 24: a reported 16 becomes 24,
        // while a reported 32 stays 32.
        maxLen = Math.max(maxLen, 24); // 最大长度至少为24
        mCleName.setMaxLength(maxLen);
        mCleName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onChanged(String oriText, String newText) {
                // OK stays disabled while the field is empty, so the button never submits an empty
                // name.
                if (SysUtils.Text.isEmpty(newText)) {
                    mBtnOK.setEnabled(false);
                } else {
                    mBtnOK.setEnabled(true);
                }
            }
        });

        setOnClickListener(mBtnOK, mImgVName);
    }


    @Override
    public void refreshPageUi(){
        super.refreshPageUi();

        NickNameHelper nameHelper = NickNameHelper.getHelper();
        boolean hasNickName = mBaseDev.hasNickName();
        // A device with a nickname fills the field with the most recent cached name for its
        // serial, or with its current nickname if none is cached; other devices get their display
        // name.
        if (hasNickName) {
            NickNameHelper.NameItem lastName = nameHelper.findLast(mBaseDev.getSn());
            if (lastName != null) {
                mCleName.setInputText(lastName.devName);
            } else {
                mCleName.setInputText(mBaseDev.getNickName());
            }

        }else {
            mCleName.setInputText(UiUtils.Dev.getDevShowName(mBaseDev));
        }

        // 缓存范围内没有名字可补齐，隐藏补齐图标
        mCacheItems.clear();
        mCacheItems.addAll(nameHelper.findAll(mBaseDev.getSn(), hasNickName));

        // The pick-name icon and divider show only when at least one cached name exists and either
        // the device has a nickname or there is more than one entry. A single cached entry on a
        // device without a nickname hides them.
        if (!mCacheItems.isEmpty() && (hasNickName || mCacheItems.size() != 1)){
            mImgVName.setVisibility(View.VISIBLE);
            mViewLine.setVisibility(View.VISIBLE);
            // Sorts newest first by comparing the timestamps directly instead of subtracting them.
            Collections.sort(mCacheItems, new Comparator<NickNameHelper.NameItem>() {
                @Override
                public int compare(NickNameHelper.NameItem left, NickNameHelper.NameItem right) {
                    // 按时间倒序
                    return right.timestamp > left.timestamp ? 1 : (right.timestamp < left.timestamp ? -1 : 0);
                }
            });
        }else {
            mImgVName.setVisibility(View.GONE);
            mViewLine.setVisibility(View.GONE);
        }

        UiUtils.View.tryShowSoftInput(getContext(), mCleName.getInputEditView(), 100);
    }


    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        if (mBtnOK == v) {
            // Both paths hide the keyboard first. A name picked from the dialog goes straight to
            // doModifyName without being put into the field.
            UiUtils.View.tryHideSoftInput(getContext(), mCleName.getInputEditView());
            doModifyName(mCleName.getInputText());
        }else if (mImgVName == v) {
            UiUtils.View.tryHideSoftInput(getContext(), mCleName.getInputEditView());
            NickNameHelper.getHelper().showSeltNameDialog(this, mCacheItems, new StripDialogFragment.OnItemClickListener() {
                @Override
                public void onItemClick(String name) {
                    doModifyName(name);
                }
            });
        }
    }

    private void doModifyName(String newName) {
        // Without admin permission the method returns without giving any feedback itself.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }
        mDevName = newName;
        // Any nonzero result counts as failure: the failure alert is shown and no events are
        // registered.
        int ret = mBaseDev.modifyDevName(mDevName);
        if (ret == 0) {
            if (mBaseDev.isVirtualDev()) {
                // 虚拟设备无需等待结果
                finish();
            } else if (mBaseDev instanceof WifiDev) {
                registerEvent();

                showWaitDialog("");
            }else if (mBaseDev instanceof Slave) {
                registerUeEvent();
                showWaitDialog("");
            } else {
                finish();
            }
        }else {
            showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
        }
    }

    private void registerUeEvent() {
        // For a Slave, the master's handle is registered as well, so event 4 from either the
        // master or the slave reaches this page.
        if (mBaseDev instanceof Slave) {
            ShareData.sKitEventDispatcher.registerEvent(this,
                    ((Slave) mBaseDev).getMasterHandle(), 4);
        }
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
    }

    private void registerEvent() {
        // Registers the two events that end the wait for Wi-Fi devices; below, 5 is handled as
        // success and 6 as failure.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 5);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 6);
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errId) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, errId);

        switch (eventId){
            case 4: {
                // Event 4 can arrive more than once. The page finishes only when the device
                // reloads and its nickname equals the requested name; otherwise it keeps waiting
                // with its registrations in place.
                if (initDatas()){
                    if (SysUtils.Text.equals(mDevName, mBaseDev.getNickName())){
                        showAlert(getStringSafely(R.string.bsvw_comm_apply_success_tips));
                        dismissWaitDialog();
                        ShareData.sKitEventDispatcher.unRegisterEvent(this);
                        finish();
                    }
                }
                break;
            }
            case 5: {
                dismissWaitDialog();
                showAlert(getStringSafely(R.string.bsvw_comm_apply_success_tips));
                ShareData.sKitEventDispatcher.unRegisterEvent(this);
                finish();
                break;
            }
            case 6: {
                // On failure the page stays open with the field unchanged, and all its event
                // registrations are dropped; a new attempt registers them again.
                dismissWaitDialog();
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                ShareData.sKitEventDispatcher.unRegisterEvent(this);
                break;
            }
        }
    }
}
