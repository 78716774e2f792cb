/*
 * Shows why a code match failed and what to try, and lets the user retry. initDatas reads the
 * error code from the pairing object held by CmacMatchEventHook and the device name. initView then
 * maps the code to a reason text and one or two hint rows, each with a drawable below its text.
 * Retry opens the match page for the same handle and closes this one.
 */
package com.galmevo.commonaircon.ui.match;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.commonaircon.R;
import com.galmevo.commonaircon.data.ClibCmacPair;
import com.galmevo.commonaircon.event.CmacMatchEventHook;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchImpl;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchInterface;

public class CmacCodeMatchFailFragment extends BaseFragment {
    private TextView mTxtReason = null;
    private TextView mTxtSolveOne = null;
    private TextView mTxtSolveTwo = null;
    private View mTxtLine = null;
    private Button mBtnRetry = null;

    private String mErrorTips = null;
    private String mSolveOne = null;
    private String mSolveTwo = null;

    private Drawable mDrawableOne = null;
    private Drawable mDrawableTwo = null;

    private String mDevName = null;
    private int mErrCodeType = 0;

    private CmacCodeMatchInterface mCodeMatch;

    /**
     * Opens this page in a SimpleActivity host and passes the device handle along.
     */
    public static void showThisPage(Context context, int handle) {
        SimpleActivity.startFragment(context, CmacCodeMatchFailFragment.class, handle);
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        if (null == baseDev) {
            // Returning false reports failed setup when there is no device or no pairing object.
            return false;
        }

        // mCodeMatch stays null for other device types; only getAccGuideDrawable reads it, and
        // only case 4 calls that.
        if (baseDev instanceof CmacCodeMatchImpl) {
            mCodeMatch = ((CmacCodeMatchImpl) baseDev).getCodeMatchInterface();
        }

        // 获得配对对象
        ClibCmacPair pair = CmacMatchEventHook.getCmacPair();
        if (null == pair) {
            return false;
        }
        // 获取错误码
        mErrCodeType = pair.mError;
        // 获取设备名称
        mDevName = getStringSafely(baseDev.getNameRid());

        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmac_fragment_mactch_fail);
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        mTxtReason = (TextView) findViewById(R.id.txt_match_fail_reason);
        mTxtSolveOne = (TextView) findViewById(R.id.txt_match_fail_solve_one);
        mTxtSolveTwo = (TextView) findViewById(R.id.txt_match_fail_solve_two);
        mTxtLine = (View) findViewById(R.id.line_match_fail);
        mBtnRetry = (Button) findViewById(R.id.btn_match_fail_retry);
        mBtnRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Retry passes the same mHandle so the match page targets this device. finish()
                // closes this page so Back does not return to the failure screen.
                SimpleActivity.startFragment(getContext(), getMatchEncodeActivity(), mHandle);
                finish();
            }
        });

        // initPage writes to the views found above, so it must run after them.
        initPage();
    }

    /**
     * The hint fields are cleared first so the second row stays hidden unless a case fills it;
     * only case 4 does.
     */
    private void initPage() {
        mSolveOne = null;
        mSolveTwo = null;
        mDrawableOne = null;
        mDrawableTwo = null;

        // Codes 1, 3, 5, 9 and any unlisted code get the route hint, 2, 7 and 8 the retry-later
        // hint, 6 the phone signal hint, and 4 the alignment and power hints.
        switch (mErrCodeType) {
            case 1:
                mErrorTips = getStringSafely(R.string.cmac_dev_not_connect_server);
                mSolveOne = getStringSafely(R.string.cmac_solve_check_route);
                mDrawableOne = getDrawable(R.drawable.cmac_ic_match_fail_route);
                break;
            case 2:
                mErrorTips = getStringSafely(R.string.cmac_process_matching);
                mSolveOne = getStringSafely(R.string.cmac_solve_retry_later);
                mDrawableOne = getDrawable(R.drawable.cmac_ic_match_fail_retry);
                break;
            case 3:
                mErrorTips = getStringSafely(R.string.cmac_dev_err_waiting_dev_timeout);
                mSolveOne = getStringSafely(R.string.cmac_solve_check_route);
                mDrawableOne = getDrawable(R.drawable.cmac_ic_match_fail_route);
                break;
            case 4:
                mErrorTips = getStringSafely(R.string.cmac_ir_timeout);
                // The device name is formatted into the alignment hint string.
                mSolveOne = String.format(getStringSafely(R.string.cmac_solve_check_remoter_duizhun), mDevName);
                mDrawableOne = getDrawable(getAccGuideDrawable());
                mSolveTwo = getStringSafely(R.string.cmac_solve_check_remoter_power);
                mDrawableTwo = getDrawable(R.drawable.cmac_ic_match_fail_power);
                break;
            case 5:
                mErrorTips = getStringSafely(R.string.cmac_dev_err_trans_ir_fail);
                mSolveOne = getStringSafely(R.string.cmac_solve_check_route);
                mDrawableOne = getDrawable(R.drawable.cmac_ic_match_fail_route);
                break;
            case 6:
                mErrorTips = getStringSafely(R.string.cmac_dev_err_phone_net);
                mSolveOne = getStringSafely(R.string.cmac_solve_check_phone);
                mDrawableOne = getDrawable(R.drawable.cmac_ic_match_fail_signal);
                break;
            case 7:
                mErrorTips = getStringSafely(R.string.cmac_wait_server_code_timeout);
                mSolveOne = getStringSafely(R.string.cmac_solve_retry_later);
                mDrawableOne = getDrawable(R.drawable.cmac_ic_match_fail_retry);
                break;
            case 8:
                mErrorTips = getStringSafely(R.string.cmac_dev_err_ir_invalid);
                mSolveOne = getStringSafely(R.string.cmac_solve_retry_later);
                mDrawableOne = getDrawable(R.drawable.cmac_ic_match_fail_retry);
                break;
            case 9:
                mErrorTips = getStringSafely(R.string.cmac_dev_err_dowload_fail);
                mSolveOne = getStringSafely(R.string.cmac_solve_check_route);
                mDrawableOne = getDrawable(R.drawable.cmac_ic_match_fail_route);
                break;
            default:
                // Code 10 has its own message. Any other unlisted code has its number appended to
                // the unknown-error text; e.g. code 12 shows that text followed by "12".
                if (10 == mErrCodeType) {
                    mErrorTips = getStringSafely(R.string.cmac_dev_err_transform_to_device);
                } else {
                    mErrorTips = getStringSafely(R.string.cmac_dev_err_unknow) + mErrCodeType;
                }

                mSolveOne = getStringSafely(R.string.cmac_solve_check_route);
                mDrawableOne = getDrawable(R.drawable.cmac_ic_match_fail_route);
                break;
        }

        mTxtReason.setText(mErrorTips);
        mTxtSolveOne.setText(mSolveOne);
        // setCompoundDrawables needs the drawable's bounds set beforehand; here they use its
        // minimum size. The fourth slot places the drawable below the text.
        mDrawableOne.setBounds(0, 0, mDrawableOne.getMinimumWidth(), mDrawableOne.getMinimumHeight());
        mTxtSolveOne.setCompoundDrawables(null, null, null, mDrawableOne);

        // INVISIBLE rather than GONE hides the divider and second hint while keeping their space
        // in the layout.
        if (TextUtils.isEmpty(mSolveTwo) && null == mDrawableTwo) {
            mTxtLine.setVisibility(View.INVISIBLE);
            mTxtSolveTwo.setVisibility(View.INVISIBLE);
        } else {
            mTxtLine.setVisibility(View.VISIBLE);
            mTxtSolveTwo.setVisibility(View.VISIBLE);
            mTxtSolveTwo.setText(mSolveTwo);
            mDrawableTwo.setBounds(0, 0, mDrawableTwo.getMinimumWidth(), mDrawableTwo.getMinimumHeight());
            mTxtSolveTwo.setCompoundDrawables(null, null, null, mDrawableTwo);
        }
    }

    protected int getAccGuideDrawable() {
        // Supplies the guide image for the alignment hint shown for error code 4.
        return mCodeMatch.getAccGuideDrawable();
    }

    /**
     * 可由子类重写
     */
    protected Class<? extends BaseFragment> getMatchEncodeActivity() {
        // The retry button opens this fragment class; a subclass can return a different page.
        return CmacCodeMatchFragment.class;
    }
}
