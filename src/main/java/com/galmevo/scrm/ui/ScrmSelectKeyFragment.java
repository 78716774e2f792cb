/*
 * Lets the user pick one of four key areas and then continue to rule binding for it. Each area
 * view's tag holds its key id as text, and a tap makes that area the single selected one. The Next
 * title button looks up bind info for all four keys and, when info exists for the selected key,
 * opens the rule chooser with its bound ids, with ScrmNameFragment as the following page.
 */
package com.galmevo.scrm.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.scrm.R;
import com.galmevo.scrm.dev.ScrmSlave;
import com.galmevo.scrm.ui.view.CircleFlowerBtnView;
import com.galmevo.view.dialog.toast.AlertToast;

import java.util.List;

/**
 * Desc : 无线双色按键-选择需要命名的按键
 */
public class ScrmSelectKeyFragment extends BaseFragment {

    /**
     * 控件
     */
    private CircleFlowerBtnView mCircleFlowerBtnView;
    private View mVBtnTop;
    private View mVBtnBottom;
    private View mVBtnLeft;
    private View mVBtnRight;

    /**
     * others
     */
    private ScrmSlave mSlave;
    /**
     * -1 means no key chosen; Next shows a tip until an area is tapped.
     */
    private byte mSelectKeyId = -1;

    public static void showThisPage(Context context, int handle) {
        Bundle extra = new Bundle();
        extra.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(context, ScrmSelectKeyFragment.class, extra);
    }

    @Override
    protected void initField() {
        // The Next button is added during initField, before the views exist.
        addTitleBtnNext();
    }

    @Override
    protected boolean initDatas() {
        ScrmSlave slave = (ScrmSlave) UiShareData.sApiFactory.getDev(mHandle);
        if (slave != null) {
            mSlave = slave;
        }

        return mSlave != null ? true : false;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.scrm_layout_fragment_select_key);
    }

    @Override
    protected void initView() {
        setTitle(getStringSafely(R.string.bsvw_comm_edit));
        mCircleFlowerBtnView = (CircleFlowerBtnView) findViewById(R.id.scrm_cfbv);
        mCircleFlowerBtnView.setButtonCount(4);
        // Only the flower buttons are drawn, without the circle background.
        mCircleFlowerBtnView.setCircleBackgroundShow(false);
        mVBtnTop = findViewById(R.id.scrm_btns_top_rel);
        mVBtnBottom = findViewById(R.id.scrm_btns_bottom_rel);
        mVBtnLeft = findViewById(R.id.scrm_btns_left_rel);
        mVBtnRight = findViewById(R.id.scrm_btns_right_rel);

        // The base class routes clicks on these views to baseViewOnClickListerCallBack.
        setOnClickListener(mVBtnTop, mVBtnRight, mVBtnBottom, mVBtnLeft);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Each tag must hold decimal text within byte range; the parsed value is a 1-based key id.
        mSelectKeyId = Byte.valueOf((String) v.getTag());
        // All areas are cleared before the tapped one is marked, keeping a single selection.
        mVBtnTop.setSelected(false);
        mVBtnBottom.setSelected(false);
        mVBtnLeft.setSelected(false);
        mVBtnRight.setSelected(false);
        v.setSelected(true);
    }

    private void addTitleBtnNext() {
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_next, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (-1 == mSelectKeyId) {
                    AlertToast.showShortAlert(getContext(), BaseFragment.getStringSafely(R.string.scrm_selkey_none_btn_select_tips));
                } else {
                    if (mSlave == null) {
                        return;
                    }
                    McbGwDev gateway = mSlave.getMaster();
                    // With no gateway the master serial falls back to 0.
                    long masterSn = gateway != null ? gateway.getSn() : 0;
                    List<LnkgRuleBindInfo> bindInfos = LnkgRuleBindInfo.getKeyBindInfos(masterSn, mSlave.getSn(), 4, false);
                    // Bind info is indexed by key id - 1; when no info exists for the selected
                    // key, Next does nothing.
                    if (bindInfos != null && mSelectKeyId-1 < bindInfos.size() && bindInfos.get(mSelectKeyId - 1) != null) {
                        //规则id
                        LnkgRuleBindInfo.gotoRuleChosePage(ScrmSelectKeyFragment.this, mHandle, mSelectKeyId,
                                bindInfos.get(mSelectKeyId - 1).getBindRuleIds(), ScrmNameFragment.class.getName());
                    }
                }
            }
        });
    }

}
