/*
 * Feedback form shown as a list page. refreshPageUi rebuilds every row from fields that hold the
 * user's input, so a rebuild keeps what was typed, chosen or picked: an optional problem list, an
 * optional happen-time row, the description and contact inputs, the image grid and the submit
 * button. Listeners, text watchers and the image, time and camera/album dialogs write into those
 * fields and refresh only the row they change. Submitting packs the fields into a FeedBackContent,
 * shows a spinning wait dialog and uploads it. Each result step runs through mHandler; if the page
 * is inactive, the step is kept in mPendingStep and replayed in onCompatResume.
 */
package com.galmevo.aprivate.ui.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.RotateAnimation;

import com.galmevo.aprivate.R;
import com.galmevo.aprivate.ui.data.FeedBackImageData;
import com.galmevo.aprivate.ui.data.FeedBackItemData;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.permission.Permission;
import com.galmevo.base.permission.WuPermission;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.fragment.WaitDialogFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleBtnData;
import com.galmevo.view.recyview.data.SimpleEditData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PrivFeedBackDetailFragment extends BaseListFragment {

    private static final String KEY_PAGE_TYPE = "fbf.k.page_type";
    private static final String KEY_SCENE_TYPE = "fbf.k.scene_type";

    private static final String DEF_PHOTO_FORMAT = "yyyy_MM_dd_HH_mm_ss";

    /**
     * These request codes tell camera results apart from album results in onActivityResult.
     */
    private static final int REQUEST_CODE_CAPTURE_PHOTO = 238;
    private static final int REQUEST_CODE_PICK_PHOTO = 239;

    /* 事件类型最多选择图片的数量 */
    private static final int MAX_IMAGE_SIZE = 3;

    /* 对话框显示的时延 */
    private static final int DEF_DELAY_DIALOG_RESULT = 2 * 1000;

    /**
     * Read from the extras in initField and used only by buildContent, which turns it into the
     * submitted type description.
     */
    private byte mPageType;

    /* 当前页面所需要显示的所有内容 */
    private List<BaseHolderData> mDataSource = new ArrayList<>();
    /* 按钮 */
    private SimpleBtnData mBtnData;
    /* 显示所有图片的data */
    private FeedBackImageData mImageData;
    /* 异步队列 */
    private Handler mHandler = new Handler();
    /* 页面不活动时到来的结果步骤, onCompatResume 时重新执行 */
    private Runnable mPendingStep;

    /* 拍摄图片的临时存储路径 */
    private IFileStore mFileStore;
    /* 当前拍摄图片的文件描述对象 */
    private File mPhotoFile;
    /* 等待对话框 */
    private WaitDialogFragment mWaitDialogFragment;

    /* 场景类型 */
    private byte mSceneType;
    /* 用户选择的问题类型 */
    private byte mSeltType;
    /* 用户选择的发生时间, 毫秒时间 */
    private long mHappenTime = 0;
    /* 输入的事件描述信息 */
    private String mInputText = "";
    /* 输入的联系方式 */
    private String mContactText= "";
    /* 用户选择的图片地址 */
    private List<String> mImagePaths = new ArrayList<>();

    /**
     * Set to true once refreshPageUi has shown a non-empty problem list, and never set back to
     * false here; while it is true, submitting needs a nonzero mSeltType.
     */
    private boolean mHasSeltType = false;

    /**
     * Starts a SimpleActivity that hosts this fragment. The title, page type and scene type go
     * into the bundle and are read back through mExtra in initField.
     */
    public static void showThisPage(@NonNull BaseFragment fragment, String title, byte pageType, byte sceneType) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putString("bf.k.title", title);
        bundle.putByte(KEY_PAGE_TYPE, pageType);
        bundle.putByte(KEY_SCENE_TYPE, sceneType);
        bundle.putInt("bf.k.soft.input", 0);
        SimpleActivity.startFragment(fragment.getContext(), PrivFeedBackDetailFragment.class, bundle);
    }

    @Override
    protected void initField() {
        // Bundle.getByte returns 0 for an absent key, and a scene type of 0 then fails
        // checkTypeValid.
        mPageType = mExtra.getByte(KEY_PAGE_TYPE);
        mSceneType = mExtra.getByte(KEY_SCENE_TYPE);
        // 控制布局头状态栏与标题相关信息
        if (mShowTitle) {
            String title = mExtra.getString("bf.k.title");
            mCtrlBarHelper.setTitle(
                    SysUtils.Text.stringNotNull(title));
        }

        // The happen time defaults to the moment the page is set up, so the time row and the
        // submission have a value before the user opens the time dialog.
        mHappenTime = System.currentTimeMillis();
        // 初始化按钮数据
        mBtnData = new SimpleBtnData();
        // The button starts disabled and only the description watcher enables it, so the form can
        // be submitted only with non-empty description text.
        mBtnData.enable = false;
        mBtnData.title = ThemeManager.getString(R.string.bsvw_comm_commit);
        mBtnData.onClickListener = getBaseOnClickListener();
        // 初始化图片选择数据
        mImageData = new FeedBackImageData();
        mImageData.maxSize = MAX_IMAGE_SIZE;
        mImageData.imagePaths = new ArrayList<>();
        mImageData.onItemClickListener = imageClickListener;

        // 文件存储接口
        mFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.OUTER);
        // capturePhoto creates its photo files in this directory.
        mFileStore.changeDir(FileHelper.DIR_FMWK_TMP);
    }

    @Override
    protected void initView() {
        super.initView();

        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(ThemeManager.getColor(R.color.comm_black_20));
        setItemDecoration(decoration);
    }

    @Override
    protected boolean initDatas() {
        // 检查场景类型是否有效
        return checkTypeValid();
    }

    /**
     * initDatas returns this result. It is true only when the scene type equals one of the ten
     * listed values.
     */
    private boolean checkTypeValid() {
        byte[] checkTypes = new byte[] { 112, 113, 114, 115, 116, 117, 96, 97, 98, 99 };
        for (byte check : checkTypes) {
            if (mSceneType == check) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unchecks every checkable row, so that onChecked can make the problem list a single choice.
     */
    private void clearSeltState() {
        for (BaseHolderData data : mDataSource) {
            if (data instanceof ICheckStateSet) {
                ((ICheckStateSet) data).setChecked(CheckState.ALL_UNCHECKED);
                data.notifyDataChanged();
            }
        }
    }

    /**
     * Single choice: clears all rows, checks the tapped one and stores its type in mSeltType.
     * Objects that are not FeedBackItemData are ignored.
     */
    private ICheckListener mCheckListener = new ICheckListener() {

        @Override
        public void onChecked(@NonNull ICheckStateSet object) {
            if (object instanceof FeedBackItemData) {
                clearSeltState();
                object.setChecked(CheckState.ALL_CHECKED);
                mSeltType = ((FeedBackItemData) object).getType();
                ((FeedBackItemData) object).notifyDataChanged();
            }
        }
    };

    private FeedBackImageData.OnItemClickListener imageClickListener
            = new FeedBackImageData.OnItemClickListener() {

        @Override
        public void onItemClick(View view, boolean isDelClick) {
            // An image cell carries its path as a String tag. A view with any other tag is treated
            // as the add cell and opens the source dialog. A tap on an image cell that is not a
            // delete does nothing.
            Object tag = view.getTag();
            if (tag instanceof String) {
                if (isDelClick) {// 点击了删除, 删除对应的图片即可
                    // The path is removed from both lists: mImagePaths feeds the submission and
                    // the next rebuild, and the image data holds the displayed copy.
                    mImagePaths.remove(tag);
                    mImageData.imagePaths.remove(tag);
                    mImageData.notifyDataChanged();
                }
            } else {// 没有路径信息, 弹出图片选择对话框即可
                showChoseImageDialog();
            }

        }
    };

    private TextWatcher mContentTextWatcher = new DefaultTextWatcher() {

        @Override
        public void afterTextChanged(Editable e) {
            // The text is kept so that refreshPageUi can put it back. The button is changed and
            // notified only when its enabled state actually flips, which avoids redundant row
            // refreshes on every keystroke.
            mInputText = e.toString();
            if (SysUtils.Text.isEmpty(mInputText)) {
                if (mBtnData.enable) {
                    mBtnData.enable = false;
                    mBtnData.notifyDataChanged();
                }
            } else {
                if (!mBtnData.enable) {
                    mBtnData.enable = true;
                    mBtnData.notifyDataChanged();
                }
            }
        }
    };

    private TextWatcher mContactTextWatcher = new DefaultTextWatcher() {

        @Override
        public void afterTextChanged(Editable e) {
            // Kept for rebuilds and for buildContent; the contact text is optional and never
            // affects the button.
            mContactText = e.toString();
        }
    };

    /**
     * The time header and row appear only for these five scene types. Other scenes still submit
     * mHappenTime, which stays at the page creation time.
     */
    private boolean supportShowTime() {
        return mSceneType == 116
                || mSceneType == 96
                || mSceneType == 97
                || mSceneType == 98
                || mSceneType == 99;
    }

    private IItemClickListener<BaseHolderData> mChoseTimeClickListener = new IItemClickListener<BaseHolderData>() {

        @Override
        public void onItemClick(View view, BaseHolderData object) {
            if (object instanceof FeedBackItemData) {
                showTimeSelectDialog((FeedBackItemData) object);
            }
        }
    };

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The list is rebuilt from scratch, and the order of the adds below is the display order.
        mDataSource.clear();
        // 问题选项列表不为空
        List<FeedBackItemData> itemDatas = FeedBackHelper
                .buildPageSeltItems(mSceneType, mSeltType, mCheckListener);
        if (!SysUtils.Arrays.isEmpty(itemDatas)) {
            // Flags the final choice row with lastItem, as the single time row below is also
            // flagged.
            itemDatas.get(itemDatas.size() - 1).lastItem = true;

            SimpleTextData title = new SimpleTextData();
            title.title = ThemeManager.getString(R.string.priv_feedback_selt_happen_problem);
            mDataSource.add(title);
            mDataSource.addAll(itemDatas);
            mHasSeltType = true;
        }

        if (supportShowTime()) {
            SimpleTextData timeTitle = new SimpleTextData();
            timeTitle.title = ThemeManager.getString(R.string.priv_feedback_time);
            mDataSource.add(timeTitle);

            FeedBackItemData data = new FeedBackItemData();
            data.title = ThemeManager.getString(R.string.priv_feedback_happen_time);
            data.lastItem = true;
            // Uses the same format resource as buildContent, so the row shows exactly the time
            // that gets submitted.
            data.rightDesc = SysUtils.Time.getFormatTime(
                    ThemeManager.getString(R.string.priv_feedback_time_format), mHappenTime);
            data.mItemClickListener = mChoseTimeClickListener;
            mDataSource.add(data);
        }

        SimpleTextData contentTitle = new SimpleTextData();
        contentTitle.title = ThemeManager.getString(R.string.priv_feedback_content);
        mDataSource.add(contentTitle);

        SimpleEditData contentData = new SimpleEditData();
        contentData.mHideSoftware = true;
        contentData.title = mInputText;
        // Scene type 113 gets its own hint; every other scene uses the general content hint.
        if (mSceneType == 113) {
            contentData.hint = ThemeManager.getString(R.string.priv_feedback_new_fun_hint);
        } else {
            contentData.hint = ThemeManager.getString(R.string.priv_feedback_content_hint);
        }
        // The description is capped at 200 characters.
        contentData.maxLen = 200;
        contentData.setHeight(R.dimen.fmwk_dimen_150);
        contentData.textWatcher = mContentTextWatcher;
        mDataSource.add(contentData);

        SimpleEditData contactData = new SimpleEditData();
        contactData.mHideSoftware = true;
        contactData.title = mContactText;
        contactData.hint = ThemeManager.getString(R.string.priv_feedback_contact_hint);
        contactData.setHeight(R.dimen.fmwk_dimen_48);
        contactData.textWatcher = mContactTextWatcher;
        contactData.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        mDataSource.add(contactData);

        SimpleTextData imageTitle = new SimpleTextData();
        imageTitle.title = ThemeManager.getString(R.string.priv_feedback_image);
        mDataSource.add(imageTitle);

        // 刷新图片data并显示
        mImageData.imagePaths.clear();
        // The row is filled from mImagePaths, so images picked before a rebuild stay visible.
        mImageData.imagePaths.addAll(mImagePaths);
        mDataSource.add(mImageData);
        // 按钮
        mDataSource.add(mBtnData);

        // 统一更新到页面
        updateListDatas(mDataSource);
    }

    /**
     * Copies the paths the same way refreshPageUi does, but notifies only the image row instead of
     * rebuilding the whole list.
     */
    private void updateImageData() {
        mImageData.imagePaths.clear();
        mImageData.imagePaths.addAll(mImagePaths);
        mImageData.notifyDataChanged();
    }

    private void showChoseImageDialog() {
        StripDialogFragment dialogFragment = DialogFactory.buildStripDialog("",
                new String[]{ThemeManager.getString(R.string.priv_feedback_capture),
                             ThemeManager.getString(R.string.priv_feedback_album)
        }, null);
        dialogFragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {

            @Override
            public void onItemClick(String text) {
                // The chosen option is identified by comparing its text with the same string
                // resources used to build the dialog.
                if (ThemeManager.getString(R.string.priv_feedback_capture).equals(text)) {
                    capturePhoto();
                } else if (ThemeManager.getString(R.string.priv_feedback_album).equals(text)) {
                    openAlbum();
                }
            }
        });
        dialogFragment.setShowCancel(true);
        dialogFragment.show(this);
    }

    /**
     * The first listener runs when CAMERA is granted. The second runs when it is refused and shows
     * the settings dialog with the camera message.
     */
    private void capturePhoto() {
        WuPermission.requestDynamicPermissions(this,
                R.string.bsvw_permission_request_camera_fail, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The file name is the current time in DEF_PHOTO_FORMAT plus ".jpg",
                        // placed in the temporary directory chosen in initField.
                        mPhotoFile = new File(mFileStore.getCurrentFile(),
                                SysUtils.Time.getCurrentTime(DEF_PHOTO_FORMAT) + ".jpg");
                        boolean result = SysUtils.Album.capturePhoto(getActivity(),
                                mPhotoFile, REQUEST_CODE_CAPTURE_PHOTO);
                        // If the camera could not be started, the prepared file is deleted and
                        // mPhotoFile is cleared, so no pending capture is left for
                        // onActivityResult.
                        if (!result) {
                            showAlert(ThemeManager.getString(R.string.priv_feedback_capture_fail));
                            FileHelper.deleteAllFile(mPhotoFile);
                            mPhotoFile = null;
                        } else {
                            // As in openAlbum, the jump to the camera is marked with
                            // ignoreThisJump, and onCompatResume later calls recover().
                            ActivityManager.getInstance().ignoreThisJump();
                        }
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        WuPermission.defaultSettingDialog(PrivFeedBackDetailFragment.this, 0).setMessage(
                                R.string.bsvw_permission_msg_camera_failed).show();
                    }
                }, null, Permission.CAMERA);
    }

    private void openAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
        // 图库其实也是App, 因此执行完Resume后, 还会走到此处, 故需要忽略掉这次跳转
        ActivityManager.getInstance().ignoreThisJump();
    }

    /**
     * The wheels start at mHappenTime: the day position comes from getDayDex, and the hour and
     * minute positions are the values themselves. The code treats an index into getHours and
     * getMinutes as the hour or minute value, both here and in the OK handler.
     */
    private void showTimeSelectDialog(final FeedBackItemData data) {
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(mHappenTime);
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.priv_feedback_selt_time), "");

        WheelDialogFragment.Item dayItem = WheelDialogFragment.buildItem(1);
        dayItem.setDataSource(getDateDescs()).currentIndex(getDayDex()).sizeText(R.dimen.bsvw_font_big);

        WheelDialogFragment.Item hourItem = WheelDialogFragment.buildItem(2);
        hourItem.label(ThemeManager.getString(R.string.fmwk_timeformat_hour))
                .setDataSource(UiUtils.TimeEnh.getHours(true));
        hourItem.currentIndex(current.get(Calendar.HOUR_OF_DAY)).sizeText(R.dimen.bsvw_font_big);

        WheelDialogFragment.Item minuteItem = WheelDialogFragment.buildItem(3);
        minuteItem.label(ThemeManager.getString(R.string.fmwk_timeformat_min))
                .setDataSource(UiUtils.TimeEnh.getMinutes(true));
        minuteItem.currentIndex(current.get(Calendar.MINUTE)).sizeText(R.dimen.bsvw_font_big);

        dialogFragment.addItems(dayItem, hourItem, minuteItem);

        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the wheel position back into days ago, since position 99 is today; for
                // example, position 97 moves the date two days back from now. The hour and minute
                // are then set, and seconds and milliseconds are zeroed.
                int dayIndex = 99 - dialogFragment.getSelectedIndex(1);
                int hour = dialogFragment.getSelectedIndex(2);
                int minute = dialogFragment.getSelectedIndex(3);

                Calendar selected = Calendar.getInstance();
                selected.add(Calendar.DAY_OF_YEAR, -dayIndex);
                selected.set(Calendar.HOUR_OF_DAY, hour);
                selected.set(Calendar.MINUTE, minute);
                selected.set(Calendar.SECOND, 0);
                selected.set(Calendar.MILLISECOND, 0);
                mHappenTime = selected.getTimeInMillis();
                data.rightDesc = SysUtils.Time.getFormatTime(
                        ThemeManager.getString(R.string.priv_feedback_time_format), mHappenTime);
                data.notifyDataChanged();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    private List<String> getDateDescs() {
        List<String> dateDescs = new LinkedList<>();
        Calendar calendar = Calendar.getInstance();
        // Collects 100 dates from today back 99 days, then reverses them, so index 0 is the oldest
        // and index 99 is today. This matches getDayDex and the 99 minus index in the OK handler.
        for (int i = 0; i < 100; i++) {
            dateDescs.add(getDateDesc(calendar));
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        Collections.reverse(dateDescs);
        return dateDescs;
    }

    private String getDateDesc(Calendar calendar) {
        return SysUtils.Time.getFormatTime(ThemeManager.getString(R.string.priv_feedback_date_format), calendar.getTime()) + " "
                + UiUtils.TimeEnh.getWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * Both calendars are cut to midnight, and their difference is divided by one day. Rounding
     * absorbs days of 23 or 25 hours across a daylight saving change. For example, a happen time
     * yesterday afternoon gives an offset of 1, so the index is 98.
     */
    private int getDayDex() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.MILLISECOND, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.HOUR_OF_DAY, 0);

        Calendar happen = Calendar.getInstance();
        happen.setTimeInMillis(mHappenTime);
        happen.set(Calendar.MILLISECOND, 0);
        happen.set(Calendar.SECOND, 0);
        happen.set(Calendar.MINUTE, 0);
        happen.set(Calendar.HOUR_OF_DAY, 0);

        long offset = today.getTimeInMillis() - happen.getTimeInMillis();
        long dayOffSet = Math.round(offset / 86400000d);
        return 99 - (int) dayOffSet;
    }

    private void showWaitingDialog(FeedBackContent content) {
        mWaitDialogFragment = DialogFactory.buildWaitDialog(
                ThemeManager.getString(R.string.priv_feedback_submitting));
        mWaitDialogFragment.setStyle((byte) 2);
        // The spinner makes one full turn around its own center every 1000 ms and repeats. The
        // center icon is set to 0 here, and showResultDialog later sets the finish or error icon.
        RotateAnimation animation = new RotateAnimation(0f, 359f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Integer.MAX_VALUE);
        animation.setFillAfter(true);
        mWaitDialogFragment.setAnimationRound(animation);
        mWaitDialogFragment.setCenterRid(0);
        mWaitDialogFragment.show(this);

        // 开始提交数据
        FeedBackUploadHelper.getHelper().upload(content, new FeedBackUploadHelper.FeedBackCallBack() {

            @Override
            public void onSuccess() {
                showResultDialog(true);
            }

            @Override
            public void onError() {
                showResultDialog(false);
            }
        });
    }

    private void showResultDialog(final boolean success) {
        // The upload result is posted to mHandler so the dialog changes run on the handler's
        // thread whatever thread the callback arrives on. The page may be gone by then, so each
        // step checks isPageActive first; a step that finds the page inactive runs again on resume.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (!isPageActive()) {
                    // Only the latest inactive step is kept. onCompatResume posts it again and
                    // clears the field.
                    mPendingStep = this;
                    return;
                }
                if (success) {
                    mWaitDialogFragment.setContentTips(
                            ThemeManager.getString(R.string.priv_feedback_success));
                    mWaitDialogFragment.setCenterRid(R.drawable.bsvw_comm_dialog_finish);
                } else {
                    mWaitDialogFragment.setContentTips(
                            ThemeManager.getString(R.string.priv_feedback_failed));
                    mWaitDialogFragment.setCenterRid(R.drawable.bsvw_comm_dialog_error);
                }
                mWaitDialogFragment.refreshDialog();
                // Shows the result for two seconds before dismissing. The page is finished only on
                // success, so after a failure the user keeps the input and can submit again.
                // Because onDestroy clears mHandler, a destroyed page never runs this.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!isPageActive()) {
                            mPendingStep = this;
                            return;
                        }
                        mWaitDialogFragment.dismiss();
                        if (success) {
                            finish();
                        }
                    }
                }, DEF_DELAY_DIALOG_RESULT);
            }
        });
    }

    /**
     * FeedBackHelper turns the byte types into text descriptions, and the time is formatted with
     * the same resource as the time row.
     */
    private FeedBackContent buildContent() {
        return new FeedBackContent.Builder()
                .content(mInputText)
                .contract(mContactText)
                .picPaths(mImagePaths)
                .problem(FeedBackHelper.parseProblemDesc(mSeltType))
                .scene(FeedBackHelper.parseSceneDesc(mSceneType))
                .type(FeedBackHelper.parseTypeDesc(mPageType))
                .time(SysUtils.Time.getFormatTime(ThemeManager.getString(R.string.priv_feedback_time_format), mHappenTime))
                .build();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // A mSeltType of 0 means no problem was chosen. This check applies only when a problem
        // list was actually shown.
        if (mHasSeltType && mSeltType == 0) {
            showAlert(getStringSafely(R.string.priv_feedback_selt_happen_problem_remind));

            return;
        }
        // 构建提交数据
        FeedBackContent content = buildContent();
        // Logs the whole content, including the description and contact text.
        Log.Tools.i("The FeedBack Content Msg : %s.", content.toString());
        // 显示提交对话框
        showWaitingDialog(content);
    }

    @Override
    public void onStart() {
        super.onStart();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 200);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 清空待处理的异步消息队列
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Pairs with the ignoreThisJump calls in openAlbum and capturePhoto.
        ActivityManager.getInstance().recover();
        if (mPendingStep != null) {
            // Replays, on mHandler, a result step that arrived while the page was inactive.
            mHandler.post(mPendingStep);
            mPendingStep = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that is not OK, for either request code, goes to the else branch, which drops
        // any pending capture file.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK_PHOTO) {
                // An album result without a content Uri shows an alert and adds nothing.
                if (data == null || data.getData() == null) {
                    showAlert(ThemeManager.getString(R.string.priv_feedback_photo_fail));
                    return;
                }
                // The content Uri is resolved to a file path; an empty path means it could not be
                // resolved.
                String filePath = SysUtils.Album.getImageFilePath(getContext(), data.getData());
                if (SysUtils.Text.isEmpty(filePath)) {
                    // 图库选择图片为空, 仅弹窗提示, 无需删除
                    showAlert(ThemeManager.getString(R.string.priv_feedback_photo_fail));
                    return;
                }
                mImagePaths.add(filePath);
                updateImageData();
            } else if (requestCode == REQUEST_CODE_CAPTURE_PHOTO) {
                // The camera writes straight into mPhotoFile, so the capture counts only if that
                // file now exists. Clearing mPhotoFile afterwards keeps a later non-OK result from
                // deleting the file that was added.
                if (mPhotoFile != null && mPhotoFile.exists()) {// 文件存在, 才刷新
                    mImagePaths.add(mPhotoFile.getAbsolutePath());
                    updateImageData();
                    mPhotoFile = null;
                }
            }
        } else {
            // 拍照没有获取成功, 文件需要被删除
            if (mPhotoFile != null) {
                FileHelper.deleteAllFile(mPhotoFile);
                mPhotoFile = null;
            }
        }
    }
}
