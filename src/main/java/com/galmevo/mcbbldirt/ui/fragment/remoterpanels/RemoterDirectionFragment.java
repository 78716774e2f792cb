/*
 * Shows a direction pad (up, down, left, right, OK) with volume and back buttons, and turns each
 * tap into an infrared TV key id. initView finds the buttons, sizes the round pad, styles the
 * buttons for edit or normal mode and wires the listeners. The click callback stores the key in
 * mKeyId and then, by mode, hands it to BldIrtRemoterFragment._instance, opens the key editor, or
 * sends it through jniCtrlIrtKey. Outside link mode the volume buttons also get press-and-hold
 * handling from RemoterLongClickBaseFragment.
 */
package com.galmevo.mcbbldirt.ui.fragment.remoterpanels;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.ClibIrtvConst;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.helper.BldHelper;
import com.galmevo.mcbbldirt.ui.data.RemoterKey;
import com.galmevo.mcbbldirt.ui.fragment.BldIrtRemoterFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class RemoterDirectionFragment extends RemoterLongClickBaseFragment {
    private ImageButton mBtnOk;
    private ImageButton mBtnUp;
    private ImageButton mBtnDown;
    private ImageButton mBtnLeft;
    private ImageButton mBtnRight;
    private ImageButton mBtnVoiceMinus;
    private ImageButton mBtnVoicePlus;
    private ImageButton mBtnBack;

    private RelativeLayout mRelCircle;

    /**
     * Direction buttons are kept apart from mImgBtns (volume and back) because they are recoloured
     * with setViewsOnlyColorFiter instead of setViewsColorFiter, and in link mode a selected one
     * also gets a circle background.
     */
    private List<ImageButton> mImgCenterBtns = new ArrayList<>();

    @Override
    protected void setContent() {
        setContentView(R.layout.bld_remoter_direction);
    }

    /**
     * Resets every button to its unselected look, repaints OK as white on the blue/white circle,
     * and records keyId; the byte cast keeps only the low 8 bits, so values above 127 become
     * negative.
     */
    @Override
    public void doSomeTask(int keyId) {
        BldHelper.setViewsColorFiter(getContext(), mImgBtns);
        BldHelper.setViewsOnlyColorFiter(getContext(), mImgCenterBtns);
        mBtnOk.setBackgroundResource(R.drawable.selector_circle_blue_white);
        mBtnOk.setColorFilter(ThemeManager.getColor(R.color.comm_white));
        mKeyId = (byte) keyId;
    }


    @Override
    protected void initView() {
        mBtnOk = (ImageButton) findViewById(R.id.bld_dir_ok);
        mBtnUp = (ImageButton) findViewById(R.id.bld_dir_up);
        mBtnDown = (ImageButton) findViewById(R.id.bld_dir_down);
        mBtnLeft = (ImageButton) findViewById(R.id.bld_dir_left);
        mBtnRight = (ImageButton) findViewById(R.id.bld_dir_right);
        mBtnVoiceMinus = (ImageButton) findViewById(R.id.btn_voice_minus);
        mBtnBack = (ImageButton) findViewById(R.id.btn_back);
        mBtnVoicePlus = (ImageButton) findViewById(R.id.btn_voice_plus);

        mRelCircle = (RelativeLayout) findViewById(R.id.rel_remoter_dir_circle);

        // The pad is a square whose side is the smaller of 35% of screen height and 80% of screen
        // width; on a 1080 x 1920 portrait screen that is min(672, 864) = 672 pixels, so it fits
        // both ways.
        float height = SysUtils.Screen.getScreenHeight() * 0.35f;
        float width = SysUtils.Screen.getScreenWidth() * 0.8f;
        int size = (int) Math.min(height, width);
        ViewGroup.LayoutParams layoutParams = mRelCircle.getLayoutParams();
        layoutParams.height = size;
        layoutParams.width = size;
        mRelCircle.setLayoutParams(layoutParams);

        setOnClickListener(mBtnUp, mBtnDown, mBtnLeft, mBtnRight, mBtnOk, mBtnVoiceMinus, mBtnBack, mBtnVoicePlus);
        // Both lists are replaced here, and doSomeTask and link-mode clicks recolour exactly these
        // lists; OK is in neither, so it is always restyled separately.
        mImgCenterBtns = BldHelper.addImgButton(mBtnUp, mBtnDown, mBtnLeft, mBtnRight);
        mImgBtns = BldHelper.addImgButton(mBtnVoiceMinus, mBtnBack, mBtnVoicePlus);
        if (mIsEditState) {
            mRelCircle.setBackgroundResource(R.drawable.shape_circle_full_white_100);
            BldHelper.setViewsColor(getContext(), mBtnUp, mBtnDown, mBtnLeft, mBtnRight);
            BldHelper.setViewsStyle(getContext(), mBtnVoiceMinus, mBtnBack, mBtnVoicePlus);
            mBtnOk.setBackgroundResource(R.drawable.selector_circle_blue_white);
            // In edit mode OK shows the main colour while pressed or dragged and turns white again
            // on release or cancel; returning false leaves the event unconsumed, so normal click
            // handling still runs.
            mBtnOk.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mBtnOk.setColorFilter(getContext().getResources().getColor(R.color.comm_main));
                            break;
                        case MotionEvent.ACTION_MOVE:
                            mBtnOk.setColorFilter(getContext().getResources().getColor(R.color.comm_main));
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            mBtnOk.setColorFilter(getContext().getResources().getColor(R.color.comm_white));
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        } else {
            BldHelper.setViewsWhiteColor(getContext(), mBtnUp, mBtnDown, mBtnLeft, mBtnRight);
        }

        // Press-and-hold repeat on the volume buttons is enabled only outside link mode; in link
        // mode they take plain taps.
        if (!mIsLink) {
            setOnTouchListener(mBtnVoiceMinus, mBtnVoicePlus);
        }
    }


    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // 播放按键音
        CommSoundHelper.getInstance().playSound(6);

        // Each button id maps to the ordinal of a TvKey constant; an id not listed here leaves
        // mKeyId at its previous value.
        int i = v.getId();
        if (i == R.id.bld_dir_ok) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_OK.ordinal();

        } else if (i == R.id.bld_dir_up) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_UP.ordinal();

        } else if (i == R.id.bld_dir_down) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_DOWN.ordinal();

        } else if (i == R.id.bld_dir_left) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_LEFT.ordinal();

        } else if (i == R.id.bld_dir_right) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_RIGHT.ordinal();

        } else if (i == R.id.btn_back) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_BACK.ordinal();

        } else if (i == R.id.btn_voice_minus) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_VOL_DOWN.ordinal();

        } else if (i == R.id.btn_voice_plus) {
            mKeyId = (byte) ClibIrtvConst.TvKey.IV_KEY_VOL_UP.ordinal();

        }

        // The modes are checked in this order, so link wins over edit, and the key goes to the
        // device only when neither flag is set.
        if (mIsLink) {
            if (v instanceof ImageButton) {
                // 染色
                BldHelper.setViewsColorFiter(getContext(), mImgBtns);
                BldHelper.setViewsOnlyColorFiter(getContext(), mImgCenterBtns);
                mBtnOk.setBackgroundResource(R.drawable.selector_circle_blue_white);
                mBtnOk.setColorFilter(ThemeManager.getColor(R.color.comm_white));
                // After every button is reset, the tapped one is painted blue; OK and the
                // direction keys also get the white circle background.
                BldHelper.setViewsBlueStyle(getContext(), (ImageButton) v);
                if (mImgCenterBtns.contains(v) || v == mBtnOk) {
                    v.setBackgroundResource(R.drawable.selector_circle_white);
                }

                // In link mode the chosen key id is handed to the shared BldIrtRemoterFragment
                // instance instead of being sent.
                BldIrtRemoterFragment._instance.doSomeTask(mKeyId);
            }
        } else if (mIsEditState) {
            // The editor receives the name saved for this key in this category, or an empty string
            // when none is stored.
            RemoterKey remoterKey = BldHelper.getRemoterKey(getActivity(), mCategory, mKeyId);
            BldHelper.onClickEditRemoterKey(this, mHandle, mCategory, mDevId, mKeyId, remoterKey != null ? remoterKey.name : "");
        } else {
            // Normal mode sends the key once; any non-zero result shows the generic failure toast.
            int ret = McbBldIrtInfo.jniCtrlIrtKey(mHandle, mDevId, mKeyId);
            if (ret != 0L) {
                AlertToast.showAlert(getString(R.string.bsvw_comm_fail));
            }
        }
    }
}
