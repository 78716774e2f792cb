/*
 * Shows a small panel of volume, page and back buttons and turns each tap into a key id: volume
 * and back use TvKey ordinals, and the two page buttons use StbKey ordinals. It follows the same
 * three modes as the direction panel: it forwards the key to BldIrtRemoterFragment._instance in
 * link mode, opens the key editor in edit mode, and otherwise sends it with jniCtrlIrtKey. Outside
 * link mode its volume buttons repeat while held, through the base class.
 */
package com.galmevo.mcbbldirt.ui.fragment.remoterpanels;

import android.view.View;
import android.widget.ImageButton;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.ClibIrtvConst;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.helper.BldHelper;
import com.galmevo.mcbbldirt.ui.data.RemoterKey;
import com.galmevo.mcbbldirt.ui.fragment.BldIrtRemoterFragment;
import com.galmevo.view.dialog.toast.AlertToast;

public class RemoterMixFragment extends RemoterLongClickBaseFragment {
    private ImageButton mBtnVoiceMinus;
    private ImageButton mBtnVoicePlus;
    private ImageButton mBtnPageNext;
    private ImageButton mBtnPageLast;
    private ImageButton mBtnBack;

    @Override
    protected void setContent() {
        setContentView(R.layout.bld_remoter_mix);
    }

    @Override
    protected void initView() {

        mBtnVoiceMinus = (ImageButton) findViewById(R.id.btn_voice_minus);
        mBtnVoicePlus = (ImageButton) findViewById(R.id.btn_voice_plus);
        mBtnPageNext = (ImageButton) findViewById(R.id.btn_page_next);
        mBtnPageLast = (ImageButton) findViewById(R.id.btn_page_last);
        mBtnBack = (ImageButton) findViewById(R.id.btn_page_back);

        setOnClickListener(mBtnVoiceMinus, mBtnVoicePlus, mBtnPageNext, mBtnPageLast, mBtnBack);
        // All five buttons go into mImgBtns, so the inherited doSomeTask and the link-mode
        // recolouring reset this whole panel.
        mImgBtns = BldHelper.addImgButton(mBtnVoiceMinus, mBtnVoicePlus, mBtnPageNext, mBtnPageLast, mBtnBack);
        if (mIsEditState) {
            BldHelper.setViewsStyle(getContext(), mBtnVoiceMinus, mBtnVoicePlus, mBtnPageNext, mBtnPageLast, mBtnBack);
        }

        // Press-and-hold repeat is enabled only outside link mode.
        if (!mIsLink) {
            setOnTouchListener(mBtnVoiceMinus, mBtnVoicePlus);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // 播放按键音
        CommSoundHelper.getInstance().playSound(6);

        // btn_page_next maps to STB_KEY_UP_PAGE and btn_page_last maps to STB_KEY_DOWN_PAGE; an id
        // not listed keeps the previous mKeyId.
        int i = v.getId();
        if (i == R.id.btn_page_back) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_BACK.ordinal();

        } else if (i == R.id.btn_voice_minus) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_VOL_DOWN.ordinal();

        } else if (i == R.id.btn_voice_plus) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_VOL_UP.ordinal();

        } else if (i == R.id.btn_page_next) {
            mKeyId = (byte) ClibIrtvConst.StbKey.STB_KEY_UP_PAGE.ordinal();

        } else if (i == R.id.btn_page_last) {
            mKeyId = (byte) ClibIrtvConst.StbKey.STB_KEY_DOWN_PAGE.ordinal();

        }

        // Link mode resets all five buttons, paints the tapped one blue and forwards its key. Edit
        // mode opens the editor with any saved name. Otherwise the key is sent, and a non-zero
        // result shows the failure toast.
        if (mIsLink) {
            if (v instanceof ImageButton) {
                // 染色
                BldHelper.setViewsColorFiter(getContext(), mImgBtns);
                BldHelper.setViewsBlueStyle(getContext(), (ImageButton) v);
                BldIrtRemoterFragment._instance.doSomeTask(mKeyId);
            }
        } else if (mIsEditState) {
            RemoterKey remoterKey = BldHelper.getRemoterKey(getActivity(), mCategory, mKeyId);
            BldHelper.onClickEditRemoterKey(this, mHandle, mCategory, mDevId, mKeyId, remoterKey != null ? remoterKey.name : "");
        } else {
            int ret = McbBldIrtInfo.jniCtrlIrtKey(mHandle, mDevId, mKeyId);
            if (ret != 0L) {
                AlertToast.showAlert(getString(R.string.bsvw_comm_fail));
            }
        }
    }
}
