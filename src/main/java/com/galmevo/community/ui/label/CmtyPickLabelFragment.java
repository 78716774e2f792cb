/*
 * Lets the user pick one community label for the device behind this page's handle and bind the
 * device to it. initDatas loads the device and label list, refreshPageUi rebuilds flow-layout list
 * items and marks the one whose id equals the current choice, and tapping an item only changes
 * that choice and rebuilds. The title-bar complete button sends bindDevToLable with the device
 * serial and a one-element list, then waits under a loading dialog for kit event 519 or 520. The
 * add button opens CmtyLabelModifyFragment in create-only mode, and its RESULT_OK reloads the
 * labels and preselects the one it returns.
 */
package com.galmevo.community.ui.label;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.ui.helper.FlowLayoutManager;
import com.galmevo.community.ui.label.data.CmtyLabelSelectItemData;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.OnDefaultDialogListener;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CmtyPickLabelFragment extends BaseListFragment implements KitEventHandler {

    /**
     * Request code for the create-only label page, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_CREATE_LABEL = 0xf8;
    private BaseButton mAddLabel = null;
    private MsgDialogFragment mDialogFragment = null;
    private BaseDev mBaseDev;
    private CmntyInterface mCmntyInterface;
    private List<ClibCmntyLabel> mLabelList;
    /**
     * The single current choice; null until an item is tapped or a created label is returned, and
     * the complete button refuses to bind while it is null.
     */
    private ClibCmntyLabel mCurCmntyLabel;

    /**
     * The caller gets RESULT_OK after a successful bind and RESULT_CANCELED when the user leaves
     * by back.
     */
    public static void showThisPage(BaseFragment fragment, Bundle extra, int requestCode) {
        SimpleActivity.startFragmentForResult(fragment, CmtyPickLabelFragment.class,
                extra, requestCode);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Unregistering on every pause means events that arrive while another page, such as the
        // create-label page, is in front are not handled here, so a bind result arriving then does
        // not finish this page.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(getString(R.string.cmty_state_select_labal));
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_complete,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 绑定标签
                        if(mCurCmntyLabel != null) {
                            // The bind always sends a list holding just the selected label; a
                            // non-zero return means nothing was sent, so no dialog is shown.
                            List<ClibCmntyLabel> labelList = new ArrayList<>();
                            labelList.add(mCurCmntyLabel);
                            if (mCmntyInterface.bindDevToLable(mBaseDev.getSn(), labelList) == 0) {
                                showWaitDialog();
                            } else {
                                AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                            }
                        }else{
                            AlertToast.showAlert(getString(R.string.cmty_label_select_one));
                        }
                    }
                });
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (mAddLabel == v) {
            CmtyLabelModifyFragment.showThisPage(this, REQUEST_CODE_CREATE_LABEL);
        }
    }

    @Override
    protected boolean initDatas() {
        // Returns true only when the device exists and at least one label is loaded; it runs again
        // after a label is created so the new label is in mLabelList.
        mBaseDev = UiShareData.sApiFactory.getDev(getHandle());
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            mCmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
        }
        mLabelList = mCmntyInterface.getLabels();

        return mBaseDev != null && !SysUtils.Arrays.isEmpty(mLabelList);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // Rebuilt from scratch each time; selection is matched by id rather than by object, so a
        // choice kept across a reload of mLabelList still shows as selected.
        List dataList = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mLabelList)) {
            for (ClibCmntyLabel label : mLabelList) {
                CmtyLabelSelectItemData data = new CmtyLabelSelectItemData();
                data.mLabelName = label.getName();
                data.mLabelId = label.getId();
                data.isSelected = (mCurCmntyLabel != null && mCurCmntyLabel.getId() == label.getId());
                // The label object rides along in extraObj so the click listener can read it back.
                data.extraObj = label;
                data.mItemClickListener = mItemClickListener;
                dataList.add(data);
            }
        }
        updateListDatas(dataList);
    }

    @Override
    protected void initView() {
        super.initView();
        mAddLabel = (BaseButton) findViewById(R.id.btn_cmty_config_pick_label);
        if (mAddLabel != null) {
            mAddLabel.setStyle(2);
            mAddLabel.setShape(3);
            mAddLabel.setImageRid(R.drawable.bsvw_comm_add);
            mAddLabel.setColor(UiShareData.sThemeManager.getColor(
                    R.styleable.CustomTheme_color_ui_other_7, 0x66000000));
            mAddLabel.setImgFiltColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_bg_title, 0xFFFFFFFF));
            setOnClickListener(mAddLabel);
        }

        // Items wrap across rows; the adapter receives its data later through updateListDatas in
        // refreshPageUi.
        FlowLayoutManager layoutManager = new FlowLayoutManager(getContext());
        layoutManager.setGrivity(1);
        setLayoutManager(layoutManager);

        setAdapter(SimpleAdapterHelper.recyclerAdapter());
    }

    /**
     * 显示正在请求的等待dialog
     */
    private void showWaitDialog() {
        // Any earlier dialog is closed first, which also unregisters, before the 500–699 range is
        // registered again.
        if (mDialogFragment != null) {
            dismissDialog();
        }
        // 显示dialog
        mDialogFragment = DialogFactory.buildLoadingDialog(
                ThemeManager.getString(R.string.cmty_label_edit_loading_tip),
                new OnDefaultDialogListener() {
                    @Override
                    public void onDismiss(BaseDialogFragment dialog,
                                          boolean cancel) {
                        super.onDismiss(dialog, cancel);
                        // Touch-cancel is turned off below, and dismissal unregisters as well, so
                        // closing the dialog stops event handling.
                        ShareData.sKitEventDispatcher.unRegisterEvent(CmtyPickLabelFragment.this);
                    }
                });
        mDialogFragment.setViewHzMode(false);
        mDialogFragment.setTouchCancelEnable(false);
        // 注册500到699之间的事件
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
        mDialogFragment.show(this);
    }

    /**
     * 关闭等待dialog
     */
    public void dismissDialog() {
        if (mDialogFragment != null) {
            mDialogFragment.dismiss();
            ShareData.sKitEventDispatcher.unRegisterEvent(this);
            mDialogFragment = null;
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_pick_labal_layout);
    }

    @Override
    public boolean onBackPressed() {
        setResult(Activity.RESULT_CANCELED, null);
        return super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the create-label page's RESULT_OK counts: labels are reloaded, and if the returned
        // label_id matches a loaded label it becomes the choice. If initDatas returns false, the
        // list is not rebuilt.
        if (requestCode == REQUEST_CODE_CREATE_LABEL && resultCode == Activity.RESULT_OK) {
            boolean initDatas = initDatas();
            if(initDatas){
                if(data != null) {
                    if (data.hasExtra("label_id")) {
                        int extraInt = data.getIntExtra("label_id", 0);
                        for (ClibCmntyLabel labelTmp : mLabelList) {
                            if (labelTmp.getId() == extraInt) {
                                mCurCmntyLabel = labelTmp;
                                break;
                            }
                        }
                    }
                }
                refreshPageUi();
            }
        }
    }

    private IItemClickListener<CmtyLabelSelectItemData> mItemClickListener = new IItemClickListener<CmtyLabelSelectItemData>() {
        // Tapping only changes the choice; nothing is sent until the complete button is pressed.
        @Override
        public void onItemClick(View view, CmtyLabelSelectItemData dataBean) {
            if (dataBean.extraObj instanceof ClibCmntyLabel) {
                mCurCmntyLabel = (ClibCmntyLabel) dataBean.extraObj;
                refreshPageUi();
            }
        }
    };

    //------------------------------------------------------------------------------
    //--------------------------------------通用事件处理--------------------------------
    @Override
    public void onKitEventReceived(int eventId, int errCode, int what) {
        UiUtils.Dev.logKitEvent(this, eventId, errCode, what);
        switch (eventId) {
            // 519 means the bind succeeded: the page reports RESULT_OK and closes. The other
            // events in the registered range reach default and are ignored.
            case 519:
                showAlert(ThemeManager.getString(R.string.cmty_label_edit_success));
                dismissDialog();
                setResult(Activity.RESULT_OK, null);
                finish();
                break;
            case 520:
                //标签设置失败
                showAlert(ThemeManager.getString(R.string.cmty_label_edit_fail));
                dismissDialog();
                break;
            default:
                break;
        }
    }

}
