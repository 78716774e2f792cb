/*
 * Turns taps on a keypad of ten digit buttons plus back and volume buttons into an infrared key
 * id, then acts on it in one of three ways. initView looks up the buttons, wires their clicks and
 * keeps them for later restyling. Each click then passes through baseViewOnClickListerCallBack,
 * which picks a byte key id from the enum table that matches the current device category. In link
 * mode the key goes to the shared remoter fragment, in edit mode it opens key editing, and
 * otherwise it is sent through the native control call.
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
import com.galmevo.wukit.tools.Log;

/**
 * 遥控数字界面
 */
public class RemoterNumFragment extends RemoterLongClickBaseFragment {

    private ImageButton mBtnNum1;
    private ImageButton mBtnNum2;
    private ImageButton mBtnNum3;
    private ImageButton mBtnNum4;
    private ImageButton mBtnNum5;
    private ImageButton mBtnNum6;
    private ImageButton mBtnNum7;
    private ImageButton mBtnNum8;
    private ImageButton mBtnNum9;
    private ImageButton mBtnNum0;
    private ImageButton mBtnVoiceMinus;
    private ImageButton mBtnBack;
    private ImageButton mBtnVoicePlus;

    @Override
    protected void setContent() {
        setContentView(R.layout.bld_remoter_num);
    }

    @Override
    protected void initView() {

        // The lookups expect the layout set in setContent to hold all thirteen ids.
        mBtnNum1 = (ImageButton) findViewById(R.id.btn_1);
        mBtnNum2 = (ImageButton) findViewById(R.id.btn_2);
        mBtnNum3 = (ImageButton) findViewById(R.id.btn_3);
        mBtnNum4 = (ImageButton) findViewById(R.id.btn_4);
        mBtnNum5 = (ImageButton) findViewById(R.id.btn_5);
        mBtnNum6 = (ImageButton) findViewById(R.id.btn_6);
        mBtnNum7 = (ImageButton) findViewById(R.id.btn_7);
        mBtnNum8 = (ImageButton) findViewById(R.id.btn_8);
        mBtnNum9 = (ImageButton) findViewById(R.id.btn_9);
        mBtnNum0 = (ImageButton) findViewById(R.id.btn_0);
        mBtnVoiceMinus = (ImageButton) findViewById(R.id.btn_voice_minus);
        mBtnBack = (ImageButton) findViewById(R.id.btn_back);
        mBtnVoicePlus = (ImageButton) findViewById(R.id.btn_voice_plus);
        // All thirteen buttons share one click path, so a new button must also be added to the id
        // chain in baseViewOnClickListerCallBack, or a tap on it reuses whatever key id was left
        // from before.
        setOnClickListener(mBtnNum1, mBtnNum2, mBtnNum3, mBtnNum4, mBtnNum5,
                mBtnNum6, mBtnNum7, mBtnNum8, mBtnNum9, mBtnNum0, mBtnVoiceMinus, mBtnBack, mBtnVoicePlus);
        // The collected array is kept in mImgBtns so that a link-mode click can restyle every
        // button at once before highlighting the pressed one.
        mImgBtns = BldHelper.addImgButton(mBtnNum1, mBtnNum2, mBtnNum3, mBtnNum4, mBtnNum5,
                mBtnNum6, mBtnNum7, mBtnNum8, mBtnNum9, mBtnNum0, mBtnVoiceMinus, mBtnBack, mBtnVoicePlus);
        // In edit state every button gets the edit style once, when the view is built.
        if(mIsEditState ){
            BldHelper.setViewsStyle(getContext(), mBtnNum1, mBtnNum2, mBtnNum3, mBtnNum4, mBtnNum5,
                    mBtnNum6, mBtnNum7, mBtnNum8, mBtnNum9, mBtnNum0, mBtnVoiceMinus, mBtnBack, mBtnVoicePlus);
        }
        // The touch listener goes on the two volume buttons only, and only when not linked, so in
        // link mode they respond to clicks alone.
        if (!mIsLink) {
            setOnTouchListener(mBtnVoiceMinus,mBtnVoicePlus);
        }

    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // The base callback runs first and a click sound follows, for every button in every mode,
        // before any key id is chosen.
        super.baseViewOnClickListerCallBack(v);
        CommSoundHelper.getInstance().playSound(6);
        int id = v.getId();
        // category: 2 = TV, 3 = STB, 4 = BOX, 5 = IPTV
        if (id == R.id.btn_1 ) {
            if(mCategory == 2){
                mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_NUM_1.ordinal();

            }else if(mCategory == 3){
                mKeyId = (byte) ClibIrtvConst.StbKey.STB_KEY_NUM_1.ordinal();

            }else if(mCategory == 4){
                mKeyId = (byte) ClibIrtvConst.BoxKey.BOX_KEY_NUM_1.ordinal();

            }else if(mCategory == 5){
                mKeyId = (byte) ClibIrtvConst.IptvKey.IPTV_KEY_NUM_1.ordinal();

            }

        } else if (id == R.id.btn_2 ) {
            if(mCategory == 2){
                mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_NUM_2.ordinal();

            }else if(mCategory == 3){
                mKeyId = (byte) ClibIrtvConst.StbKey.STB_KEY_NUM_2.ordinal();

            }else if(mCategory == 4){
                mKeyId = (byte) ClibIrtvConst.BoxKey.BOX_KEY_NUM_2.ordinal();

            }else if(mCategory == 5){
                mKeyId = (byte) ClibIrtvConst.IptvKey.IPTV_KEY_NUM_2.ordinal();

            }

        } else if (id == R.id.btn_3 ) {
            if(mCategory == 2){
                mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_NUM_3.ordinal();

            }else if(mCategory == 3){
                mKeyId = (byte) ClibIrtvConst.StbKey.STB_KEY_NUM_3.ordinal();

            }else if(mCategory == 4){
                mKeyId = (byte) ClibIrtvConst.BoxKey.BOX_KEY_NUM_3.ordinal();

            }else if(mCategory == 5){
                mKeyId = (byte) ClibIrtvConst.IptvKey.IPTV_KEY_NUM_3.ordinal();

            }

        } else if (id == R.id.btn_4 ) {
            if(mCategory == 2){
                mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_NUM_4.ordinal();

            }else if(mCategory == 3){
                mKeyId = (byte) ClibIrtvConst.StbKey.STB_KEY_NUM_4.ordinal();

            }else if(mCategory == 4){
                mKeyId = (byte) ClibIrtvConst.BoxKey.BOX_KEY_NUM_4.ordinal();

            }else if(mCategory == 5){
                mKeyId = (byte) ClibIrtvConst.IptvKey.IPTV_KEY_NUM_4.ordinal();

            }

        } else if (id == R.id.btn_5 ) {
            if(mCategory == 2){
                mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_NUM_5.ordinal();

            }else if(mCategory == 3){
                mKeyId = (byte) ClibIrtvConst.StbKey.STB_KEY_NUM_5.ordinal();

            }else if(mCategory == 4){
                mKeyId = (byte) ClibIrtvConst.BoxKey.BOX_KEY_NUM_5.ordinal();

            }else if(mCategory == 5){
                mKeyId = (byte) ClibIrtvConst.IptvKey.IPTV_KEY_NUM_5.ordinal();

            }

        } else if (id == R.id.btn_6 ) {
            if(mCategory == 2){
                mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_NUM_6.ordinal();

            }else if(mCategory == 3){
                mKeyId = (byte) ClibIrtvConst.StbKey.STB_KEY_NUM_6.ordinal();

            }else if(mCategory == 4){
                mKeyId = (byte) ClibIrtvConst.BoxKey.BOX_KEY_NUM_6.ordinal();

            }else if(mCategory == 5){
                mKeyId = (byte) ClibIrtvConst.IptvKey.IPTV_KEY_NUM_6.ordinal();

            }

        } else if (id == R.id.btn_7 ) {
            if(mCategory == 2){
                mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_NUM_7.ordinal();

            }else if(mCategory == 3){
                mKeyId = (byte) ClibIrtvConst.StbKey.STB_KEY_NUM_7.ordinal();

            }else if(mCategory == 4){
                mKeyId = (byte) ClibIrtvConst.BoxKey.BOX_KEY_NUM_7.ordinal();

            }else if(mCategory == 5){
                mKeyId = (byte) ClibIrtvConst.IptvKey.IPTV_KEY_NUM_7.ordinal();

            }

        } else if (id == R.id.btn_8) {
            if(mCategory == 2){
                mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_NUM_8.ordinal();

            }else if(mCategory == 3){
                mKeyId = (byte) ClibIrtvConst.StbKey.STB_KEY_NUM_8.ordinal();

            }else if(mCategory == 4){
                mKeyId = (byte) ClibIrtvConst.BoxKey.BOX_KEY_NUM_8.ordinal();

            }else if(mCategory == 5){
                mKeyId = (byte) ClibIrtvConst.IptvKey.IPTV_KEY_NUM_8.ordinal();

            }

        } else if (id == R.id.btn_9 ) {
            if(mCategory == 2){
                mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_NUM_9.ordinal();

            }else if(mCategory == 3){
                mKeyId = (byte) ClibIrtvConst.StbKey.STB_KEY_NUM_9.ordinal();

            }else if(mCategory == 4){
                mKeyId = (byte) ClibIrtvConst.BoxKey.BOX_KEY_NUM_9.ordinal();

            }else if(mCategory == 5){
                mKeyId = (byte) ClibIrtvConst.IptvKey.IPTV_KEY_NUM_9.ordinal();

            }
        } else if (id == R.id.btn_0 ) {
            if(mCategory == 2){
                mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_NUM_0.ordinal();

            }else if(mCategory == 3){
                mKeyId = (byte) ClibIrtvConst.StbKey.STB_KEY_NUM_0.ordinal();

            }else if(mCategory == 4){
                mKeyId = (byte) ClibIrtvConst.BoxKey.BOX_KEY_NUM_0.ordinal();

            }else if(mCategory == 5){
                mKeyId = (byte) ClibIrtvConst.IptvKey.IPTV_KEY_NUM_0.ordinal();

            }

        } else if (id == R.id.btn_back ) {
            // Back and both volume buttons always take their id from the TV table, whatever the
            // category.
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_BACK.ordinal();
        } else if (id == R.id.btn_voice_minus ) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_VOL_DOWN.ordinal();
        }else if (id == R.id.btn_voice_plus ) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_VOL_UP.ordinal();
        }

        // Link mode acts only on ImageButton views. The colour filter goes on all buttons before
        // the blue style is applied, so the pressed button is styled last. The key id is then
        // handed to the remoter fragment through its static _instance, which must already be set.
        if (mIsLink) {
            if (v instanceof ImageButton) {
                BldHelper.setViewsColorFiter(getContext(), mImgBtns);
                BldHelper.setViewsBlueStyle(getContext(), (ImageButton) v);
                BldIrtRemoterFragment._instance.doSomeTask(mKeyId);
            }
        }else if(mIsEditState){
            // Looks up any stored key for this category and id so its name can be passed on; if
            // none is stored, an empty name is passed.
            RemoterKey remoterKey = BldHelper.getRemoterKey(getActivity(),mCategory,mKeyId);
            BldHelper.onClickEditRemoterKey(this,mHandle,mCategory,mDevId,mKeyId,remoterKey!=null ? remoterKey.name: "");

        }else {
            // A non-zero return from the native call counts as failure and shows the common
            // failure toast; the return is logged in every case.
            int ret = McbBldIrtInfo.jniCtrlIrtKey(mHandle, mDevId, mKeyId);
            Log.Activity.e("do duration test ctl ret=%d", ret);
            if (ret != 0) {
                AlertToast.showAlert(getString(R.string.bsvw_comm_fail));
            }
        }

    }
}
