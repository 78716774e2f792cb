/*
 * Lets the user pick a portrait from a grid of drawable resources and submit the chosen index
 * through the community user interface. The starting index comes from the fragment's extras,
 * initDatas loads the resource array and the interface, and refreshPageUi builds one grid item per
 * resource and shows the current choice in the circular header image. Tapping an item moves the
 * selection and updates the header, while the OK title button sends the index, shows a spinning
 * loading dialog and arms a sixty-second timeout. Kit events 548 and 549, received only between
 * resume and pause, end the wait with success or failure, and onStop clears the timer and dialog.
 */
package com.galmevo.community.ui.menu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.ui.menu.data.CmtyPortraitEditItemData;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.view.custom.CustomCircleImageView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CmtyModifyPortraitFragment extends BaseFragment implements KitEventHandler {

    /**
     * Milliseconds to wait for a result event before the failure toast is shown: 60000 ms is one
     * minute.
     */
    private final static int TIMEOUT_DELAY = 60000;
    /**
     * Message what-code used both to post and to remove the pending timeout, so the two calls must
     * use the same value.
     */
    private final static int TIMEOUT_TYPE_MODIFY_PORTRAIT = 1;
    public static final String KEY_PORTRAIT_ID = "portrait.id";

    /**
     * Drawable resource ids indexed by portrait id, so a portrait id is a position in this array.
     */
    protected int[] mAllPortraitRsIds;

    /**
     * Currently chosen portrait index, read from the extras and then changed by item clicks. It is
     * cast to a byte when submitted.
     */
    protected int mPortraitId;

    private RecyclerView mRecyclerView;
    private CmntyUserInterface mCmntyUserInterface;
    private MsgDialogFragment mLoadingDialog = null;
    private TimeOutHandler mTimeOutHandler;
    private ImageView mImgvHeader;
    private CustomCircleImageView mCustomCircleImageView;

    private BaseRecyclerAdapter mBaseRecyclerAdapter;
    private List<BaseHolderData> mHolderDataList;
    private IItemClickListener mIItemClickListener = null;
    /**
     * Item currently flagged as selected, kept so the next click can clear its flag without
     * scanning the list.
     */
    private CmtyPortraitEditItemData mLastSelectItem;

    /**
     * Opens this fragment inside a SimpleActivity, passing the initial portrait index under
     * KEY_PORTRAIT_ID.
     */
    public static void showThisPage(Context context, int id) {
        Bundle extra = new Bundle();
        extra.putInt(KEY_PORTRAIT_ID, id);
        SimpleActivity.startFragment(context, CmtyModifyPortraitFragment.class, extra);
    }

    @Override
    protected void initField() {
        setTitle(getStringSafely(R.string.cmty_edit_portrait));

        // Read once here. refreshCurrPortrait ignores the value if it falls outside the resource
        // array.
        mPortraitId = mExtra.getInt(KEY_PORTRAIT_ID);
    }

    @Override
    protected boolean initDatas() {
        mAllPortraitRsIds = CmtyMenuUtils.getAllPortraitResIds();

        // The interface is looked up only when the shared API factory is the community factory;
        // with any other factory the field stays null.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyApiFactory factory = (CmntyApiFactory) UiShareData.sApiFactory;
            CmntyUserInterface userInterface = factory.getLnkgInterface();
            if (userInterface != null) {
                mCmntyUserInterface = userInterface;
            }
        }

        // The result is true only when a user interface was obtained.
        return mCmntyUserInterface != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_layout_modify_portrait);
    }

    @Override
    protected void initView() {
        mImgvHeader = (ImageView) findViewById(R.id.cmty_edit_portrait_header_bg);
        // Tints the header background with the theme's wave color, using the given ARGB value as
        // the fallback. SRC_IN keeps the image's alpha shape and replaces its colors.
        mImgvHeader.setColorFilter(UiShareData.sThemeManager
                .getColor(R.styleable.CustomTheme_color_modify_portrait_wave_bg, 0xffeaf8fd), PorterDuff.Mode.SRC_IN);

        mCustomCircleImageView = (CustomCircleImageView) findViewById(R.id.cmty_edit_portrait_icon);
        // Circle background and border read the same theme attribute. Only their fallbacks differ,
        // in alpha: 0xff for the fill and 0x99 for the border.
        mCustomCircleImageView.setCircleBgColor(UiShareData.sThemeManager
                .getColor(R.styleable.CustomTheme_color_portrait_circle, 0xffeaf8fd));
        mCustomCircleImageView.setBorderColor(UiShareData.sThemeManager
                .getColor(R.styleable.CustomTheme_color_portrait_circle, 0x99eaf8fd));
        // Border width is 3 dp converted to pixels for the device density.
        mCustomCircleImageView.setBorderWidth(SysUtils.Dimen.dp2px(getContext(), 3));

        mRecyclerView = (RecyclerView) findViewById(R.id.cmty_edit_portrait_recycler_view);
        mBaseRecyclerAdapter = SimpleAdapterHelper.recyclerAdapter();
        mRecyclerView.setAdapter(mBaseRecyclerAdapter);

        final int defaultSpanCount = 3;
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), defaultSpanCount);
        // SimpleGridSpan gets the adapter and the same count of three, so each item's span is
        // worked out against the three-column grid.
        layoutManager.setSpanSizeLookup(new SimpleGridSpan(mBaseRecyclerAdapter, defaultSpanCount));
        mRecyclerView.setLayoutManager(layoutManager);

        addTitleBtn();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // community event range
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels a pending timeout and hides the dialog, so no failure toast fires for a page
        // that is no longer visible.
        removeTimeOut();
        dismissLoadingDialog();
    }

    @Override
    public void onKitEventReceived(int eventId, int error, int serial) {
        UiUtils.Dev.logKitEvent(this, eventId, error, serial);

        switch (eventId) {
            // role id modified
            case 548: {
                // Success is acted on only while the loading dialog is visible, that is, after a
                // save started from this page. Otherwise the event is ignored and the page stays
                // open.
                if (mLoadingDialog != null && mLoadingDialog.isVisible()) {
                    mLoadingDialog.dismiss();
                    AlertToast.showAlert(getStringSafely(R.string.cmty_edit_portrait_success));
                    finish();
                }
            }
            break;
            // role id modification failed
            case 549: {
                // The timer is cancelled first so the timeout does not show the failure toast
                // again later.
                removeTimeOut();
                dismissLoadingDialog();
                AlertToast.showAlert(getStringSafely(R.string.cmty_edit_portrait_failed));
            }
            break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // The header is refreshed first, then the grid. Both read mPortraitId and
        // mAllPortraitRsIds.
        refreshCurrPortrait();
        refreshAllPortrait();
    }

    private void refreshCurrPortrait() {
        if (mAllPortraitRsIds == null) {
            return;
        }

        // With 12 resources, ids 0 to 11 are shown. An id of -1 or 12 returns here and leaves the
        // header image unchanged instead of indexing past the array.
        if (mPortraitId < 0 || mAllPortraitRsIds.length <= mPortraitId) {
            return;
        }

        mCustomCircleImageView.setImageResource(mAllPortraitRsIds[mPortraitId]);
    }

    private void refreshAllPortrait() {
        if (mAllPortraitRsIds == null) {
            return;
        }

        // The list is reused and cleared, so repeated refreshes do not add duplicate items.
        if (mHolderDataList == null) {
            mHolderDataList = new ArrayList<>();
        } else {
            mHolderDataList.clear();
        }

        for (int i = 0; i < mAllPortraitRsIds.length; i++) {
            CmtyPortraitEditItemData data = new CmtyPortraitEditItemData();
            data.mId = i;
            data.mResId = mAllPortraitRsIds[i];
            // When mPortraitId is in range, exactly one item is flagged. When it is out of range,
            // none is flagged and mLastSelectItem keeps its previous value.
            data.mIsSelected = mPortraitId == i;
            // Every item receives the same listener instance.
            data.mItemClickListener = buildItemClickListener();
            mHolderDataList.add(data);

            if (data.mIsSelected) {
                mLastSelectItem = data;
            }
        }

        // The whole list was rebuilt, so the entire data set is reported as changed.
        mBaseRecyclerAdapter.updateData(mHolderDataList);
        mBaseRecyclerAdapter.notifyDataSetChanged();
    }

    private IItemClickListener buildItemClickListener() {
        // Created lazily once and shared by all rows. It acts on the data object passed to each
        // click, so one instance serves every item.
        if (mIItemClickListener == null) {
            mIItemClickListener = new IItemClickListener<CmtyPortraitEditItemData>() {
                @Override
                public void onItemClick(View widget, final CmtyPortraitEditItemData data) {
                    // Clears the old flag and redraws only that row. Clicking the already selected
                    // item clears it and then sets it again, so it stays selected.
                    if (mLastSelectItem != null) {
                        mLastSelectItem.mIsSelected = false;
                        mLastSelectItem.notifyDataChanged();
                    }

                    data.mIsSelected = true;
                    data.notifyDataChanged();
                    mLastSelectItem = data;

                    // Only local state and the header change here. Nothing is sent until OK is
                    // pressed.
                    mPortraitId = data.mId;
                    refreshCurrPortrait();
                }
            };
        }
        return mIItemClickListener;
    }

    /**
     * 添加保存按钮
     */
    protected void addTitleBtn() {
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_ok, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // -1 marks failure when there is no interface. Only a return code of 0 counts as
                // the request being accepted.
                int code = -1;
                if (mCmntyUserInterface != null) {
                    // The byte cast keeps 0 to 127 unchanged. An index of 200 would be sent as
                    // -56.
                    code = mCmntyUserInterface.modifyUserRoleId((byte) mPortraitId);
                }
                if (code == 0) {
                    // The timer is armed before the dialog is shown. Either a kit event or the
                    // timeout then dismisses the dialog.
                    startTimeOut();
                    showLoadingDialog();
                } else {
                    // A rejected request also clears any timer still pending from an earlier save.
                    removeTimeOut();
                    AlertToast.showAlert(getContext(), getStringSafely(R.string.cmty_edit_portrait_failed));
                }
            }
        });
    }

    /**
     * 显示加载的对话框
     */
    private void showLoadingDialog() {
        // The dialog is built once and reused on later saves.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.buildMsgDialog(
                    getString(R.string.cmty_edit_community_saving), R.drawable.comm_loading);
            mLoadingDialog.setViewHzMode(false);
            mLoadingDialog.setStyle((byte) 2);
            mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));
            // 动画
            final int time = 800;
            // One full turn from 0 to 359 degrees around the center, taking 800 ms per turn. It
            // repeats Integer.MAX_VALUE times, so it keeps spinning until the dialog is dismissed,
            // and fillAfter holds the last frame.
            RotateAnimation rotate = new RotateAnimation(0f, 359f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(time);
            rotate.setRepeatCount(Integer.MAX_VALUE);
            rotate.setFillAfter(true);
            mLoadingDialog.setAnimation(rotate);
        }

        mLoadingDialog.show(this);
    }

    /**
     * 关闭加载对话框
     */
    private void dismissLoadingDialog() {
        // Does nothing when the dialog was never built.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /***
     * 开启定时器
     */
    private void startTimeOut() {
        if (mTimeOutHandler == null) {
            mTimeOutHandler = new TimeOutHandler(this);
        }
        // Each save posts another delayed message. removeMessages clears every pending message of
        // this type at once.
        mTimeOutHandler.sendEmptyMessageDelayed(TIMEOUT_TYPE_MODIFY_PORTRAIT, TIMEOUT_DELAY);
    }

    /***
     * 移除定时器
     */
    private void removeTimeOut() {
        if (mTimeOutHandler != null) {
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_MODIFY_PORTRAIT);
        }
    }

    /***
     * 超时处理
     */
    static private class TimeOutHandler extends Handler {
        private WeakReference<Fragment> fragmentWeakReference;

        private TimeOutHandler(Fragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CmtyModifyPortraitFragment cmtyModifyPortraitFragment = (CmtyModifyPortraitFragment) fragmentWeakReference.get();
            // Once the fragment has been collected, the message is dropped without any effect.
            if (cmtyModifyPortraitFragment == null) {
                return;
            }
            // The dialog is dismissed for any message, but the failure toast is shown only for the
            // timeout type.
            cmtyModifyPortraitFragment.dismissLoadingDialog();
            switch (msg.what) {
                case TIMEOUT_TYPE_MODIFY_PORTRAIT:
                    AlertToast.showAlert(cmtyModifyPortraitFragment, getStringSafely(R.string.cmty_edit_portrait_failed));
                    break;
            }
        }
    }
}
