/*
 * Lets the user crop a picked image into a lock user's icon, then saves it, sets it on the device
 * and uploads it. showThisPage passes the file path and user createId, and initField reads them
 * back and adds a Save button. initDatas needs an existing file, a HtlLockSlave for the handle and
 * a user matched by createId. initView loads the image at 600x600 and closes the page if loading
 * fails. Save crops, writes to the framework temp directory, sends pic id 49 to the device,
 * updates the local user record and posts the file, finishing only when the upload returns true.
 */
package com.galmevo.htllock.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibSetPicParam;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.htllock.helper.HtlLockIconManager;
import com.galmevo.htllock.ui.view.CustomCutImageView;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.OnDefStoreListener;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;

public class HtlLockCutIconFragment extends BaseFragment
{
    /** 头像宽高*/
    private static final int ICON_WIDTH_HEIGHT = 600;

    private static final String KEY_FILE_PATH = "hf.k.file.path";
    private static final String KEY_USER_CREATE_ID = "hf.k.user.createId";

    private CustomCutImageView mCivIcon = null;

    private String mImagePath = null;
    /**
     * Key used by HtlLockHelper.findUserMange to find the user whose icon is being replaced.
     */
    private short mCreateId = 0;

    private HtlLockSlave mHtlLockSlave = null;
    private ClibUserManage mUserManage = null;

    private FileHelper mFileHelper = null;

    /**
     * 启动当前Fragment
     * @param parent 当前拉起此Fragment的父类Fragment
     * @param devHandle 设备句柄
     * @param createId 用户ID
     * @param filePath 图片路径
     * @param requestCode 请求码，用于onActivityResult返回结果数据
     */
    public static void showThisPage(BaseFragment parent, int devHandle, short createId, String filePath, int requestCode) {
        Bundle bundle = new Bundle();
        // The handle and flag go under the shared base keys; only the path and createId use this
        // page's own keys.
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", devHandle);
        bundle.putShort(KEY_USER_CREATE_ID, createId);
        bundle.putString(KEY_FILE_PATH, filePath);
        // Started for a result, so the caller's request code comes back after this page finishes.
        SimpleActivity.startFragmentForResult(parent,
                HtlLockCutIconFragment.class, bundle, requestCode);
    }

    @Override
    protected void initField() {
        mImagePath = mExtra.getString(KEY_FILE_PATH);
        mCreateId = mExtra.getShort(KEY_USER_CREATE_ID);

        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickSave();
            }
        });

        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.hlck_icon_choose));

        mFileHelper = FileHelper.newInstance();
        // Switching to the temp directory here makes saveBitmap and getCurrentDir in onClickSave
        // point to the same folder.
        mFileHelper.changeDir(FileHelper.DIR_FMWK_TMP);
    }

    private void onClickSave() {
        // 剪切头像，保存到本地后上传
        Bitmap bitmap = mCivIcon.doImageClip();
        // The name comes from the device serial and user index, so each user on a lock saves to
        // the same file and a newer save replaces the older one.
        final String saveFileName = HtlLockIconManager.buildIconFileName(mHtlLockSlave.getSn(), mUserManage.getIndex());
        // Built with the same directory and name passed to saveBitmap, so it refers to the file
        // that saveBitmap writes.
        final File saveIconFile = new File(mFileHelper.getCurrentDir(), saveFileName);
        mFileHelper.saveBitmap(saveFileName, bitmap, new OnDefStoreListener<Boolean>() {

            @Override
            public void onSuccess(Boolean success) {
                ClibSetPicParam setPicParam = new ClibSetPicParam();
                // The user index is narrowed to short for the device request.
                setPicParam.setIndex((short)mUserManage.getIndex());
                setPicParam.setPicId((short) 49);
                int err = mHtlLockSlave.ctrlUserPic(setPicParam);

                Log.Tools.i("control huton user icon result : " + err);
                // The local record and upload change only after the device accepts the new picture
                // id; on failure the page stays open without any message.
                if (err == 0) {
                    // Updated before the UUID is built, so the UUID comes from the new picture id.
                    mUserManage.setPicId((short) 49);
                    final String icon_uuid = HtlLockIconManager.buildUserIconUUID(mHtlLockSlave.getSn(), mUserManage);
                    // A failed upload leaves the page open, so the user can press Save again.
                    if (HtlLockIconManager.postIconToServer(saveIconFile, 49, icon_uuid)) {
                        finish();
                    }
                }
            }
        });
    }


    @Override
    protected boolean initDatas() {
        // Fails early when the path is empty or the file no longer exists, before any device
        // lookup.
        if (SysUtils.Text.isEmpty(mImagePath) || !FileHelper.exitFile(mImagePath)) {
            return false;
        }
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof HtlLockSlave)) {
            return false;
        }

        mHtlLockSlave = (HtlLockSlave)dev;
        // Stores the matched user as a side effect; a missing user makes initDatas fail.
        return (mUserManage = HtlLockHelper.findUserMange(mHtlLockSlave, mCreateId)) != null ? true : false;

    }

    @Override
    protected void setContent() {
        setContentView(R.layout.hlck_fragment_cut_image);
    }

    @Override
    protected void initView() {
        mCivIcon = (CustomCutImageView) findViewById(R.id.civ_cut_icon);
        // Decoded to at most 600x600 before it is shown, matching ICON_WIDTH_HEIGHT.
        Bitmap bitmap = SysUtils.BitmapTrs.convertToBitmap(mImagePath, ICON_WIDTH_HEIGHT, ICON_WIDTH_HEIGHT);
        if (bitmap != null) {
            mCivIcon.setImageBitmap(bitmap);
        } else {
            // The alert is shown and then the page closes, since there is nothing to crop.
            showAlert(ThemeManager.getString(R.string.hlck_cut_photo_load_fail));
            finish();
        }
    }
}
