/*
 * Shows an intro page whose create button opens the gesture drawing page for a result, and closes
 * itself once that page reports RESULT_OK; any other result leaves it open.
 */
package com.galmevo.community.ui.gesture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;

/**
 * 社区手势密码创建页面
 */
public class CmtyGestureCreateFragment extends BaseFragment {
    private TextView mCreate;
    /**
     * onActivityResult compares this code to tell its own drawing request apart from other
     * results.
     */
    private final static int REQUEST_CODE = 824;

    public static void showThisPage(BaseFragment destFragment) {
        Context context = destFragment.getContext();
        // Only the given fragment's context is used to start the page; no result is sent back to
        // that fragment.
        SimpleActivity.startFragment(context,
                CmtyGestureCreateFragment.class.getName());
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmty_app_sys_gesture_text));
    }

    @Override
    protected void initView() {
        mCreate = (TextView)findViewById(R.id.cmty_gesture_create_button);
        setOnClickListener(mCreate);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_gesture_create_layout);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // The base handler runs first, then the create button opens the drawing page.
        super.baseViewOnClickListerCallBack(v);

        if(v == mCreate){
            SimpleActivity.startFragmentForResult(this, CmtyGestureDrawFragment.class.getName(), null, REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match, so a cancelled or failed drawing keeps
        // this page open.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK){
            finish();
        }
    }
}
