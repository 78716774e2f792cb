/*
 * Shows a picture from which the user picks a color, and sends each picked color to the light as
 * its new state. initDatas looks up the device from mHandle and derives a per-device picture file
 * under the inner store. setContent reads that file, so initDatas must have succeeded first, and
 * initDatas in turn needs the store that initField opens. While the page is resumed, an
 * ACTION_CHOSE_PHOTO broadcast opens a dialog to pick a new picture from the system or delete the
 * stored one. onActivityResult copies a chosen image over the stored file. Color picks are
 * throttled by mClickSpace unless the view marks them immediate.
 */
package com.galmevo.ledelight.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ledelight.R;
import com.galmevo.ledelight.data.ClibLedeLight;
import com.galmevo.ledelight.data.LedeLightStat;
import com.galmevo.ledelight.dev.LedeLightDev;
import com.galmevo.ledelight.helper.LightConfigHelper;
import com.galmevo.view.custom.CustomPictureScanView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;

public class LedeLightPictureFragment extends BaseFragment {
    private CustomPictureScanView mPictureScanView = null;
    private LedeLightDev mLedeLightDev = null;
    private File mPicFile = null;
    private IFileStore mIFileStore = null;
    /**
     * Interval passed to the click throttle for non-immediate picks: 1000 by default, lowered to
     * 100 in initDatas when the device is on LAN.
     */
    private long mClickSpace = 1000;
    /**
     * Tracks registration so the receiver is registered at most once, and unregistered only when
     * it is registered; Context throws IllegalArgumentException for an unknown receiver.
     */
    private boolean mRegisterReceiver = false;
    private static final String ACTION_CHOSE_PHOTO = "com.galmevo.ledelight.ui.ACTION_CHOSE_PHOTO";
    private static final String FILE_IMAGE_NAME = "light_image";
    private static final int REQUEST_CODE_PHOTO_RESULT = 11;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            // Broadcasts are ignored unless the receiver is registered and the page is active, so
            // the dialog only opens on a visible page.
            if (mRegisterReceiver && isPageActive()) {
                if (ACTION_CHOSE_PHOTO.equals(data.getAction())) {
                    showPickerPictureDialog();
                }
            }
        }
    };

    @Override
    protected void initField() {
        mIFileStore = StoreManager.getInstance()
                .getCustomFileInterface(StoreDir.INNER);
        // The directory set here is replaced per device by setAbsDir in initDatas.
        mIFileStore.changeDir(FILE_IMAGE_NAME);
        /* 默认开启沉浸式 */
        setImmerseTitle(true);
        setImmerseTab(true);
    }

    /**
     * Description : 显示选择图片的弹出框
     */
    public static void showChosePhotoDialog(@NonNull BaseFragment fragment) {
        // The broadcast only reaches a picture fragment whose receiver is registered, which is
        // between onCompatResume and onCompatPause.
        Intent intent = new Intent(ACTION_CHOSE_PHOTO);
        fragment.getContext().sendBroadcast(intent);
    }

    /**
     * Description : 注册广播
     */
    private void registerReceiver() {
        if (!mRegisterReceiver) {
            IntentFilter intentFilter = new IntentFilter(ACTION_CHOSE_PHOTO);
            intentFilter.setPriority(1000);
            getContext().registerReceiver(mBroadcastReceiver, intentFilter);
            mRegisterReceiver = true;
        }
    }

    /**
     * Description : 反注册广播
     */
    private void unRegisterReceiver() {
        if (mRegisterReceiver) {
            getContext().unregisterReceiver(mBroadcastReceiver);
            mRegisterReceiver = false;
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registering on resume and unregistering on pause keeps the receiver's lifetime tied to
        // the visible page.
        registerReceiver();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        unRegisterReceiver();
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        // Any other device type makes initDatas fail, so the page cannot work without a
        // LedeLightDev.
        if (!(baseDev instanceof LedeLightDev)) {
            return false;
        }
        mLedeLightDev = (LedeLightDev) baseDev;

        // A LAN connection allows faster repeated color commands, with 100 instead of 1000 as the
        // throttle interval.
        if (mLedeLightDev.isLanConnect()) {
            mClickSpace = 100;
        }

        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.wlgt_title_pick_color));
        }
        // Keys the picture directory on the device serial, e.g. serial 12345 gives a folder named
        // 12345 under FILE_IMAGE_NAME; the picture is the file com.jpeg there.
        mIFileStore.setAbsDir(FILE_IMAGE_NAME, String.valueOf(mLedeLightDev.getSn()));
        mPicFile = new File(mIFileStore.getCurrentFile(), "com.jpeg");
        return true;
    }

    /**
     * Description : 显示选择图片的弹出框
     */
    private void showPickerPictureDialog() {
        String[] items;
        int[] colors;

        // Delete is offered only when a stored picture exists; items and colors are parallel
        // arrays and must keep the same length.
        if (mPicFile.exists()) {
            items = new String[]{ThemeManager.getString(R.string.wlgt_pick_picture),
                    ThemeManager.getString(R.string.bsvw_comm_delete)};
            colors = new int[]{ThemeManager.getColor(R.color.bsvw_strip_text),
                    ThemeManager.getColor(R.color.comm_red)};
        } else {
            items = new String[]{ThemeManager.getString(R.string.wlgt_pick_picture)};
            colors = new int[]{ThemeManager.getColor(R.color.bsvw_strip_text)};
        }
        StripDialogFragment sdDialog = DialogFactory.buildStripDialog(null, items, colors);
        sdDialog.setShowCancel(true);
        sdDialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String title) {
                // Items are matched by comparing the clicked title with the localized strings, so
                // the two labels must differ.
                if (ThemeManager.getString(R.string.wlgt_pick_picture)
                        .equals(title)) {// 选择照片
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    // The result comes back in onActivityResult under REQUEST_CODE_PHOTO_RESULT.
                    startActivityForResult(intent, REQUEST_CODE_PHOTO_RESULT);
                } else if (ThemeManager.getString(R.string.bsvw_comm_delete)
                        .equals(title)) {
                    // 删除图片
                    FileHelper.deleteFile(mPicFile);
                    // After deleting, the view falls back to the stretched default drawable, as in
                    // setContent's no-file branch.
                    mPictureScanView.setScaleType(ImageView.ScaleType.FIT_XY);
                    mPictureScanView.setImageResource(R.drawable.wlgt_default_picture);
                }
            }
        });
        sdDialog.show(this);
    }

    @Override
    protected void setContent() {
        mPictureScanView = new CustomPictureScanView(getContext());
        mPictureScanView.setPickerTopPadding(ThemeManager.getDimens(R.dimen.fmwk_dimen_48));
        mPictureScanView.setBackgroundColor(
                ThemeManager.getColor(R.color.comm_black_10));
        mPictureScanView.setZoomable(false);
        // A stored picture is shown unstretched with CENTER_INSIDE; without one, the default image
        // is stretched with FIT_XY.
        if (mPicFile.exists()) {
            mPictureScanView.setImagePath(mPicFile.getAbsolutePath());
            mPictureScanView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            // The hint stays until the first color pick saves the tip flag in the listener below.
            if (!LightConfigHelper.getInstance().isShowPhotoPickerTip()) {
                mPictureScanView.setDescText(ThemeManager.getString(R.string.wlgt_title_pick_color));
            }
            mPictureScanView.setScaleType(ImageView.ScaleType.FIT_XY);
            mPictureScanView.setImageResource(R.drawable.wlgt_default_picture);
        }
        setContentView(mPictureScanView);
    }

    @Override
    protected void initView() {
        mPictureScanView.setOnColorPickedListener(
                new CustomPictureScanView.ColorPickedListener() {
                    @Override
                    public void onColorPickedListener(int color, boolean isImmediate) {
                        // 清除提示文字
                        mPictureScanView.setDescText("");
                        LightConfigHelper.getInstance().savePhotoPickerTip(true);
                        // Immediate picks bypass the throttle; other picks are sent only when
                        // clickInTime reports that the interval has passed.
                        if (isImmediate) {
                            sendColorCmd(color);
                        } else if (!BsLogicUtils.IntervalTime.clickInTime(mClickSpace)) {
                            sendColorCmd(color);
                        }
                    }
                });
        // ARGB 0xcc000000 is black at about 80% opacity (0xcc = 204 of 255).
        setBackgroundColor(0xcc000000);
    }

    /**
     * 向设备发送相关颜色命令
     *
     * @param color rgb颜色值
     */
    private void sendColorCmd(int color) {
        // 获取设备状态, 然后修改状态的相关命令
        ClibLedeLight clib = mLedeLightDev.getLedeLight();
        // Missing device data or state makes the pick a silent no-op.
        if (clib == null) {
            return;
        }
        LedeLightStat stat = clib.getStat();
        if (stat == null) {
            return;
        }

        // The device's own state object is modified and sent whole: color set, action and mode
        // reset to 0, power on.
        stat.setColor(color);
        stat.setAction(0);
        stat.setModeId(0);
        stat.setOnoff(true);
        // 但亮度为0的时候，需要设置一个非0的亮度，否则灯不会亮
        stat.setColorL(stat.getColorL() == 0 ? 50 : stat.getColorL());
        // The control result is only logged, and the user gets no feedback on failure.
        int re = mLedeLightDev.ctrlState(stat);
        Log.Tools.i("control light stat color ,result : " + re);
    }

    /**
     * Description : 判断是否是支持的图片格式
     */
    private boolean isSupportPicFormat(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        // Takes the lowercased text after the last dot, e.g. "/x/Photo.JPG" gives "jpg"; a path
        // with no dot is rejected.
        filePath = filePath.toLowerCase();
        int len = filePath.length();
        int i = filePath.lastIndexOf('.');
        if (i < 0) {
            return false;
        }
        filePath = filePath.substring(i + 1, len);
        return CustomPictureScanView.supportedFormat(filePath);
    }

    /**
     * 选择图片回调,获取图片以及处理图片
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 判断数据是否返回
        if (resultCode == Activity.RESULT_OK && null != data) {
            //判断操作
            if (requestCode == REQUEST_CODE_PHOTO_RESULT) {
                Uri imageCaptureUri = data.getData();
                if (imageCaptureUri != null) {
                    // The content Uri is resolved to a file path. An empty path gives the failure
                    // alert and an unsupported extension gives the format alert.
                    String filePath = SysUtils.Album.getImageFilePath(getContext(),
                            imageCaptureUri);
                    if(SysUtils.Text.isEmpty(filePath)){
                        showAlert(getStringSafely(R.string.wlgt_picture_fail));
                    }else if(isSupportPicFormat(filePath)){
                        File f = new File(filePath);
                        if (f.exists()){
                            //复制图片到制定路径下
                            FileHelper.deleteFile(mPicFile);
                            FileHelper.copyFile(f, mPicFile);
                            mPictureScanView.setImagePath(filePath);
                            mPictureScanView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }
                    }else{
                        showAlert(getStringSafely(R.string.wlgt_picture_err));
                    }

                } else {
                    System.out.println("mImageCaptureUri == null");
                }
            }
        }
    }
}
