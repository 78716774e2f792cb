/*
 * Drives a two-step screen that teaches the device one remote key: step 0 asks the user to start,
 * step 1 waits while the device learns and offers to stop. showThisPage packs the handle, rc id
 * and key id into the extras that initField reads back, and initDatas fails the page when the
 * device has no rc panel. Learning begins on the step button, and the READY, SUCCESS and FAILED
 * events from WukongStbLearnHelper move the page forward, finish it or reset it. Leaving by back
 * or view destruction calls stopLearn for the same ids.
 */
package com.galmevo.wukong.ui.rcpanel;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukong.R;
import com.galmevo.wukong.dev.WukongENHDev;
import com.galmevo.wukong.dev.WukongRcPanelDev;
import com.galmevo.wukong.event.WukongStbLearnHelper;

import java.util.ArrayList;

public class StbKeyLearnFragment extends BaseFragment implements KitEventHandler {

	private RelativeLayout[] rl = new RelativeLayout[2];
	private TextView[] tv = new TextView[2];
	private ImageView[] iv = new ImageView[2];
	private TextView tvStepContent;
	private ImageView ivStepContent;
	private Button btStep;
	private String[] contents;
	private String[] titles;
	private String[] fixKeyNames;
	private ArrayList<String> btText = new ArrayList<>();
	private ArrayList<Integer> ivContentRid = new ArrayList<Integer>();
	private byte rcId = 0;
	private byte keyId = 0;
	private boolean fixKey = false;

	private int learnStep = 0;
	/**
	 * The step count comes from the two step rows, and enterStep indexes contents, ivContentRid
	 * and btText by step, so each of those needs at least two entries.
	 */
	private int stepNum = rl.length;
	private WukongRcPanelDev dev;
	private WukongStbLearnHelper mStbLearnHelper;

	public static void showThisPage(@NonNull Context context, int handle, byte rc_id, byte key_id, boolean fix_key) {
		Bundle extra = new Bundle();
		extra.putInt("bf.k.handle", handle);
		extra.putByte("rc_id", rc_id);
		extra.putByte("key_id", key_id);
		extra.putBoolean("fix_key", fix_key);
		SimpleActivity.startFragment(context, StbKeyLearnFragment.class, extra);
	}

	@Override
	protected void initField() {
		contents = getResources().getStringArray(R.array.wukg_eh_learn_steps_content);
		titles = getResources().getStringArray(R.array.wukg_eh_learn_steps_title);
		fixKeyNames = getResources().getStringArray(R.array.wukg_eh_fix_keys);
		btText.add(getString(R.string.wukg_keylearn_action_start));
		btText.add(getString(R.string.wukg_keylearn_action_stop));
		ivContentRid.add(R.drawable.wukg_eh_learn_step1);
		ivContentRid.add(R.drawable.wukg_eh_learn_step2);
		rcId = mExtra.getByte("rc_id");
		keyId = mExtra.getByte("key_id");
		fixKey = mExtra.getBoolean("fix_key");
	}
	
	@Override
	protected boolean initDatas() {
		WukongENHDev baseDev = (WukongENHDev) getBaseDev();
		WukongRcPanelDev rcPanelDev = baseDev != null ? baseDev.getRcPanelDev() : null;
		if (rcPanelDev != null) {
			dev = rcPanelDev;
			mStbLearnHelper = WukongStbLearnHelper.getInstance();
		}
		// A false result reports that the page cannot run; mStbLearnHelper then stays null, which
		// stopLearning checks.
		return rcPanelDev != null;
	}
	
	@Override
	protected void setContent() {
		setContentView(R.layout.wukg_fragment_key_learning);
	}
	
	@Override
	protected void initView() {
		setTitle(R.string.wukg_learn_dialog_title);
		rl[0] = (RelativeLayout) findViewById(R.id.rl_step1);
		rl[1] = (RelativeLayout) findViewById(R.id.rl_step2);
		iv[0] = (ImageView) findViewById(R.id.iv_step1);
		iv[1] = (ImageView) findViewById(R.id.iv_step2);
		tv[0] = (TextView) findViewById(R.id.tv_step1); 
		tv[1] = (TextView) findViewById(R.id.tv_step2);
		tvStepContent = (TextView) findViewById(R.id.tv_step_content);
		ivStepContent = (ImageView) findViewById(R.id.iv_step_content);
		btStep = (Button) findViewById(R.id.step_btn);

		for (int i = 0; i < tv.length; i++) {
			tv[i].setText(titles[i]);
		}

		setOnClickListener(btStep);
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, WukongStbLearnHelper.EVENT_LEARN_READY);
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, WukongStbLearnHelper.EVENT_LEARN_SUCCESS);
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, WukongStbLearnHelper.EVENT_LEARN_FAILED);
	}

	@Override
	protected void refreshPageUi(boolean forceRefresh) {
		super.refreshPageUi(forceRefresh);
		// A forced refresh returns the page to step 0 with the start button.
		if (forceRefresh) {
			enterStep(0);
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v.getId() == R.id.step_btn) {
			onClickStep();
		}
	}

	@Override
	public boolean onBackPressed() {
		stopLearning();
		return super.onBackPressed();
	}

	private void stopLearning() {
		if (null != mStbLearnHelper) {
			mStbLearnHelper.stopLearn(mHandle, rcId, keyId);
		}
	}

	/**
	 * Step n shows rows 0 to n and the images of the steps before n: step 0 shows row 0 only, step
	 * 1 shows both rows and the first image. Any step at or beyond stepNum finishes the page
	 * instead, which the timeout branch relies on.
	 */
	private void enterStep (int step) {
		learnStep = step;
		if (learnStep >= stepNum) {
			finish();
			return;
		}

		for (int i = 0; i < rl.length; i++) {
			if (i <= step) {
				rl[i].setVisibility(View.VISIBLE);
			} else {
				rl[i].setVisibility(View.GONE);
			}
		}

		for (int i = 0; i < iv.length; i++) {
			if (i < step) {
				iv[i].setVisibility(View.VISIBLE);
			} else {
				iv[i].setVisibility(View.GONE);
			}
		}

		tvStepContent.setText(contents[step]);
		ivStepContent.setImageResource(ivContentRid.get(step));
		btStep.setText(btText.get(step));
	}

	private void onClickStep() {
        // learnStep + 1 maps the current step to an action: 1 starts learning from step 0, 2 stops
        // from step 1 and resets; the page moves to step 1 only when EVENT_LEARN_READY arrives,
        // not here.
        switch (learnStep + 1) {
		case 1:
			mStbLearnHelper.startLearn(mHandle, rcId, keyId);
			break;
		case 2:
			mStbLearnHelper.stopLearn(mHandle, rcId, keyId);
			enterStep(0);
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// Unregistering first keeps late events from calling enterStep on a view that is being
		// torn down.
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
		stopLearning();
		super.onDestroyView();
	}

	@Override
	public void onKitEventReceived(int evtId, int handle, int err) {
		switch (evtId) {
		case WukongStbLearnHelper.EVENT_LEARN_READY:
			// The device is ready and listening, so the second step with the stop action is shown.
			enterStep(1);
			break;
		case WukongStbLearnHelper.EVENT_LEARN_SUCCESS:
			showAlert(getStringSafely(R.string.wukg_rc_learn_success));
			finish();
			break;
		case WukongStbLearnHelper.EVENT_LEARN_FAILED:
			// An err of 1 means the key is busy and the user may retry from step 0; any other
			// value is a timeout and closes the page.
			if (err == WukongStbLearnHelper.ERR_DEV_BUSY) {
				showAlert(getString(R.string.wukg_learn_key_busy));
				enterStep(0);
			} else {
				showAlert(getString(R.string.cmac_ir_timeout));
				// stepNum is past the last step, so enterStep finishes the page.
				enterStep(stepNum);
			}
			break;
		}
	}
}
