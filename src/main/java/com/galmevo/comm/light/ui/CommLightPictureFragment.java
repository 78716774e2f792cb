/*
 * Lets the user choose a picture and touch it to set an RGB lamp's colour. initField works out a
 * per-lamp file in inner storage: the app package, then light_image, then the helper's key name,
 * then picture.jpeg. A chosen picture is copied there, so setContent can show it again next time.
 * Other pages open the choose/delete dialog by sending a local message through
 * showChosePhotoDialog. Colours picked on the view go to the lamp's RGB interface: they are always
 * sent on release and gated by a time interval while the finger moves.
 */
package com.galmevo.comm.light.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.galmevo.base.msg.Message;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.helper.LightConfigHelper;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.view.custom.CustomPictureScanView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;

public class CommLightPictureFragment extends BaseFragment {
    /**
     * showChosePhotoDialog sends this action and handleLocalMessage compares against it, so both
     * must use the same string.
     */
    private final static String ACTION_CHOSE_PHOTO = "comm.picture.action.photo";
    private final static String FILE_IMAGE_PATH_NAME = "light_image";
    private final static String FILE_IMAGE_NAME = "picture.jpeg";
    /**
     * onActivityResult accepts the picker's result only under this request code.
     */
    private static final int REQUEST_CODE_PHOTO_RESULT = 11;

    private LightControlHelper mCtrlHelper;

    private CustomPictureScanView mPictureScanView = null;
    private LightRgbInterface mRgbImpl = null;
    private File mPicFile = null;
    /**
     * Interval passed to clickInTime while dragging. It is 1000 by default and initDatas lowers it
     * to 100 for LAN lamps; it is never raised back.
     */
    private long mClickSpace = 1000L;

    @Override
    protected void initField() {
        setImmerseTitle(true);
        setImmerseTab(true);

        mCtrlHelper = (LightControlHelper) mExtra.getSerializable(LightControlHelper.KEY_LIGHT_HELPER);
        IFileStore fileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.INNER);
        // Without a helper the key-name level is skipped, so such pages all share one file under
        // light_image.
        fileStore.changeDir(BsLogicUtils.Apk.getAppPackageName(), FILE_IMAGE_PATH_NAME);
        if (mCtrlHelper != null) {
            fileStore.changeDir(mCtrlHelper.getKeyName());
        }
        // Only a path. Whether a picture is saved is checked with exists() each time it matters.
        mPicFile = new File(fileStore.getCurrentFile(), FILE_IMAGE_NAME);
    }

    @Override
    protected boolean initDatas() {
        if (mCtrlHelper == null) {
            return false;
        }

        mCtrlHelper.createData();

        LightRgbInterface rgbImpl = mCtrlHelper.getLightImpl(LightRgbInterface.class);
        // A lamp without an RGB interface makes initDatas return false, and mRgbImpl is left as it
        // was.
        if (rgbImpl == null) {
            return false;
        }
        mRgbImpl = rgbImpl;

        if (mCtrlHelper.isLanDev()) {
            mClickSpace = 100L;
        }

        return true;
    }

    /**
     * Static so any fragment can trigger the dialog. The message is addressed by this class's
     * name, and its handleLocalMessage shows the dialog.
     */
    public static void showChosePhotoDialog(@NonNull BaseFragment fragment) {
        Message msg = fragment.buildSameLevelMessage();
        msg.mAction = ACTION_CHOSE_PHOTO;
        msg.mTo = CommLightPictureFragment.class.getName();
        fragment.sendLocalMessage(msg);
    }

    @Override
    public boolean handleLocalMessage(@NonNull Message msg) {
        // Other actions return false so they are left for other handlers.
        if (ACTION_CHOSE_PHOTO.equals(msg.mAction)) {
            showPickerPictureDialog();
            return true;
        }

        return false;
    }

    private void showPickerPictureDialog() {
        String[] items = null;
        int[] colors = null;
        // The delete item is offered only when a saved copy exists. items and colors are parallel
        // arrays, so the red colour goes with delete.
        boolean needDel = mPicFile.exists();
        if (needDel) {
            items = new String[]{ThemeManager.getString(R.string.cmlt_pick_picture),
                    ThemeManager.getString(R.string.bsvw_comm_delete)};
            colors = new int[]{ThemeManager.getColor(R.color.bsvw_strip_text),
                    ThemeManager.getColor(R.color.comm_red)};
        } else {
            items = new String[]{ThemeManager.getString(R.string.cmlt_pick_picture)};
            colors = new int[]{ThemeManager.getColor(R.color.bsvw_strip_text)};
        }

        StripDialogFragment dialogFragment = DialogFactory.buildStripDialog(
                null, items, colors);
        dialogFragment.setShowCancel(false);
        dialogFragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                // Clicks are told apart by their displayed text, so these comparisons must use the
                // same string resources that built the items.
                if (ThemeManager.getString(R.string.cmlt_pick_picture).equals(item)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    // The chosen image comes back in onActivityResult under
                    // REQUEST_CODE_PHOTO_RESULT.
                    startActivityForResult(intent, REQUEST_CODE_PHOTO_RESULT);

                } else if (ThemeManager.getString(R.string.bsvw_comm_delete).equals(item)) {
                    if (mPicFile.exists()) {
                        // Deleting also resets the view to the default image with FIT_XY scaling,
                        // the same state setContent shows when no file exists.
                        mPicFile.delete();
                    }
                    // 恢复初始状态
                    mPictureScanView.setScaleType(ImageView.ScaleType.FIT_XY);
                    mPictureScanView.setImageResource(R.drawable.cmlt_img_pic_def);
                }
            }
        });
        dialogFragment.show(this);
    }

    @Override
    protected void setContent() {
        mPictureScanView = new CustomPictureScanView(getContext());
        mPictureScanView.setPickerTopPadding(ThemeManager.getDimens(R.dimen.fmwk_dimen_48));
        mPictureScanView.setBackgroundColor(ThemeManager.getColor(R.color.comm_black_10));
        mPictureScanView.setZoomable(false);
        // 显示图片or默认图片
        if (mPicFile.exists()) {
            mPictureScanView.setImagePath(mPicFile.getAbsolutePath());
            mPictureScanView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            // The tip appears only when no picture is saved and the flag is still false. The first
            // colour pick sets the flag.
            boolean show = LightConfigHelper.getInstance().isShowPhotoPickerTip();
            if (!show) {
                mPictureScanView.setDescText(ThemeManager.getString(R.string.cmlt_title_pick_color));
            }
            mPictureScanView.setScaleType(ImageView.ScaleType.FIT_XY);
            mPictureScanView.setImageResource(R.drawable.cmlt_img_pic_def);
        }

        setContentView(mPictureScanView);
    }

    @Override
    protected void initView() {
        mPictureScanView.setOnColorPickedListener(new CustomPictureScanView.ColorPickedListener() {
            @Override
            public void onColorPickedListener(int color, boolean touchEnd) {
                // 第一次点击后设置，则不需要显示
                mPictureScanView.setDescText("");
                // The flag is written on every pick, not only the first.
                LightConfigHelper.getInstance().savePhotoPickerTip(true);
                // 抬起事件无时间要求
                if (touchEnd) {
                    // Release always sends, so the final colour is never dropped by the interval
                    // check.
                    sendColorCmd(color);

                } else if (!BsLogicUtils.IntervalTime.clickInTime(mClickSpace)) {
                    // During a move, a colour is sent only when clickInTime with mClickSpace
                    // returns false.
                    sendColorCmd(color);
                }
            }
        });
        setBackgroundColor(0xCC000000);
    }

    private void sendColorCmd(int color) {
        // the lamp's data is taken anew: a gateway builds its lamps anew on each update, and the
        // data this page started with lacks the brightness set since
        initDatas();
        // The result of initDatas is ignored here. If it fails, the RGB interface found earlier is
        // used.
        mRgbImpl.setRgb(color);
    }

    private boolean isSupportPicFormat(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        // Lower-cased so the extension test ignores case. For example, "/a/IMG.JPG" yields "jpg".
        // A path with no dot is rejected, and one ending in a dot yields an empty extension.
        path = path.toLowerCase();
        int end = path.length();
        int start = path.lastIndexOf('.');
        if (start < 0) {
            return false;
        }

        return CustomPictureScanView.supportedFormat(path.substring(start + 1, end));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result Intent is ignored without any message.
        if (resultCode == Activity.RESULT_OK && null != data) {
            if (requestCode == REQUEST_CODE_PHOTO_RESULT) {
                Uri imageUri = data.getData();
                if (imageUri != null) {
                    // An unresolvable path shows the fail alert, and an unsupported extension
                    // shows the error alert. A file that does not exist shows nothing.
                    String imagePath = SysUtils.Album.getImageFilePath(getContext(), imageUri);
                    if (SysUtils.Text.isEmpty(imagePath)) {
                        showAlert(getStringSafely(R.string.cmlt_picture_fail));

                    } else if (isSupportPicFormat(imagePath)) {
                        File imageFile = new File(imagePath);
                        if (imageFile.exists()) {
                            // The old copy is removed before copying the new picture over it. The
                            // view shows the source path, not the copy; the copy is what
                            // setContent loads next time.
                            if (mPicFile.exists()) {
                                mPicFile.delete();
                            }
                            FileHelper.copyFile(imageFile, mPicFile);
                            mPictureScanView.setImagePath(imagePath);
                            mPictureScanView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }
                    } else {
                        showAlert(getStringSafely(R.string.cmlt_picture_err));
                    }
                } else
                    System.out.println("mImageCaptureUri == null");
            }
        }
    }
}
