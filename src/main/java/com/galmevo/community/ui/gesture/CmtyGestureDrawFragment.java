/*
 * Runs a two-pass gesture setup: the first drawn pattern is kept as a candidate, and the second
 * must match it before it is saved. GestureLockViewGroup reports each touched block through
 * onBlockSelected, which appends its id to mSelected. onGestureEvent then reads mSelected and
 * clears it. The isFrist flag switches between the capture pass and the confirm pass. On a match,
 * the pattern string, the enable flag and a zeroed attempt count are written through the
 * CmtyLogicUiUtil singleton, and the page returns RESULT_OK.
 */
package com.galmevo.community.ui.gesture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.gesture.GestureLockThumbView;
import com.galmevo.view.gesture.GestureLockViewGroup;

import java.util.ArrayList;

public class CmtyGestureDrawFragment extends BaseFragment {
    private GestureLockViewGroup mGestGroup;
    private ArrayList<Integer> mSelected;
    private GestureLockThumbView mThumbView;
    private TextView mNText;
    /**
     * True while waiting for the first pattern. A mismatch on the second pass sets it back to
     * true.
     */
    private boolean isFrist;
    /**
     * The first pattern as a comma-joined id string. It is compared by string equality with the
     * second pattern.
     */
    private String mFristAnswer;
    private String mFlag = "";

    /**
     * Opens this fragment inside SimpleActivity with an empty argument bundle. Both the settings
     * row and the reset dialog use this entry point.
     */
    public static void showThisPage(Context context) {
        Bundle datas = new Bundle();
        SimpleActivity.startFragment(context, CmtyGestureDrawFragment.class.getName(), datas);
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmty_app_sys_gesture_text));

        // Every fresh page starts on the capture pass.
        isFrist = true;
    }

    @Override
    protected void initView() {
        mThumbView = (GestureLockThumbView) findViewById(R.id.cmty_id_gestureLockThumbView);
        mNText = (TextView) findViewById(R.id.cmty_id_gestureLock_draw_status);
        mGestGroup = (GestureLockViewGroup) findViewById(R.id.cmty_id_gestureLockViewGroup);
        mSelected = new ArrayList<Integer>();

        // The group is given 500 ms, the same delay used for the thumbnail and prompt changes
        // below.
        mGestGroup.setShowTime(500);
        mThumbView.setVisibility(View.INVISIBLE);
        mThumbView.setmDotColor(mMainColor);

        mGestGroup.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
            @Override
            public void onUnmatchedExceedBoundary() {
                mGestGroup.setUnMatchExceedBoundary(5);
            }

            @Override
            public void onGestureEvent(boolean matched) {
                if (isFrist) {
                    // The candidate is recorded before the length check. A too-short pattern
                    // leaves isFrist true, so the next gesture overwrites it.
                    mFristAnswer = ListToString(mSelected);
                    mGestGroup.setToNormalStatus(500);
                    // 太短，重绘
                    if (mSelected != null && mSelected.size() < 3) {
                        mSelected.clear();
                        AlertToast.showAlert(getContext(), getString(R.string.cmty_gesture_set_too_short));
                        // This return skips the shared clear at the end, which is why the list is
                        // cleared just above.
                        return;
                    }
                    isFrist = false;
                    // After the same 500 ms the group uses to return to normal, the thumbnail and
                    // the draw-again prompt are shown.
                    mThumbView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mThumbView.setVisibility(View.VISIBLE);
                            mNText.setText(getString(R.string.cmty_gesture_draw_again));
                        }
                    }, 500);
                    // The ids are copied into an int array so the thumbnail can show the first
                    // pattern as a preview.
                    int[] answer = new int[mSelected.size()];
                    for (int i = 0; i < mSelected.size(); i++) {
                        answer[i] = mSelected.get(i).intValue();
                    }
                    mThumbView.setAnswer(answer);
                } else {

                    String second = ListToString(mSelected);
                    // The empty check stops a blank candidate from counting as a match. For
                    // example, "1,4,7" against "1,4,7" saves, while "1,4,7" against "1,4,8"
                    // resets.
                    if (!TextUtils.isEmpty(mFristAnswer) && mFristAnswer.equals(second)) {
                        //保存密码
                        CmtyLogicUiUtil.getInstance().setGesturePwd(second);
                        //开启手势密码开关
                        CmtyLogicUiUtil.getInstance().setGestureEnable(true);
                        // Zeroing the attempt count means a new password starts with a full set of
                        // tries.
                        CmtyLogicUiUtil.getInstance().setGestureAuthTime(0);

                        AlertToast.showAlertCenter(getContext(), getString(R.string.cmty_gesture_set_success));
                        // The 1 s delay leaves the success toast visible before the page closes
                        // with RESULT_OK.
                        mThumbView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                CmtyGestureDrawFragment.this.setResult(Activity.RESULT_OK, new Intent());
                                finish();
                            }
                        }, 1000);
                    } else {
                        // This falls back to the capture pass, so the user must draw both patterns
                        // again.
                        mFristAnswer = null;
                        isFrist = true;
                        mThumbView.setVisibility(View.INVISIBLE);
                        // 不匹配，set为错误状态
                        mGestGroup.setToMismatchStatus();
                        AlertToast.showAlertCenter(getContext(), getString(R.string.cmty_gesture_second_not_same));

                        // The original prompt is restored only after the mismatch toast has had 1
                        // s on screen.
                        mThumbView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mNText.setText(getString(R.string.cmty_gesture_draw));
                            }
                        }, 1000);
                    }
                }
                // Runs after both pass outcomes, so every gesture is collected into an empty list.
                mSelected.clear();
            }

            @Override
            public void onBlockSelected(int cId) {
                mSelected.add(cId);
            }
        });
    }

    /**
     * Joins the ids with commas and no trailing separator, so [1,4,7] becomes "1,4,7". A null list
     * gives null and an empty list gives "".
     */
    private String ListToString(ArrayList<Integer> list) {
        if (list == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            sb.append(list.get(i));
            if (i != size - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_gesture_draw_layout);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }
}
