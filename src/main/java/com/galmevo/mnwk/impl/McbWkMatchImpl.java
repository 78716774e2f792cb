/*
 * Finishes a successful remote-code match for one McbWukongSlave. If the slave's adjust data
 * reports auto-check or one-way IR support, a task posted 60 seconds later shows the success
 * toast, resets the slave's stored check flag to 0 and closes the page. Otherwise it may open the
 * orientation page, then toasts and closes the page at once. The match start image and alignment
 * guide image are fixed drawables.
 */
package com.galmevo.mnwk.impl;

import android.os.Handler;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchInterface;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkAdjust;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.mnwk.ui.adjust.McbWkOrientationFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.storage.StoreManager;

public class McbWkMatchImpl implements CmacCodeMatchInterface {
    /**
     * This is the delay in milliseconds before the deferred success handling runs: 60 000 ms, one
     * minute.
     */
    private final static int SF_WAIT_TIME = 60000;
    private McbWukongSlave mMcbWkSlave;
    private Handler mDelayHandle;

    public McbWkMatchImpl(@NonNull McbWukongSlave devInfo) {
        this.mMcbWkSlave = devInfo;
        // A Handler created without a Looper argument binds to the constructing thread's Looper.
        // The constructor must therefore run on a thread that has one, and the delayed task runs
        // on that thread.
        mDelayHandle = new Handler();
    }

    @Override
    public void doSuccessEvent(@NonNull final BaseFragment fragment) {
        ClibMcbWkAdjust mbWkAdjust = mMcbWkSlave.getWkAdjust();
        // Missing adjust data counts as supporting neither feature, which selects the immediate
        // branch.
        boolean isSupportCheck = mbWkAdjust != null && mbWkAdjust.mIsSupportAutoCheck;
        boolean isSupportAutoOnOff = mbWkAdjust != null && mbWkAdjust.mIrOneWay;
        if (isSupportAutoOnOff || isSupportCheck) {
            // The weak reference lets the fragment be released during the minute-long wait. The
            // task then skips the toast and finish but still saves the flag.
            final WeakReference<BaseFragment> pageRef = new WeakReference<>(fragment);
            mDelayHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseFragment page = pageRef.get();
                    boolean attached = page != null && page.getContext() != null;
                    if (attached) {
                        AlertToast.showAlert(page.getContext(), ThemeManager.getString(R.string.cmac_match_success_title));
                    }
                    // This runs whether or not the page is still attached, so the check flag is
                    // reset in every case.
                    StoreManager.getInstance().getDefaultSharedPrfInterface()
                            .save(McbWukongSlave.buildKeyForCheckFlag(mMcbWkSlave), Integer.valueOf(0));
                    if (attached) {
                        page.finish();
                    }
                }
            }, SF_WAIT_TIME);
        } else {
            // The orientation page is opened before this fragment finishes, using this fragment's
            // context and device handle.
            if (mMcbWkSlave.isSupportOrientation()) {
                McbWkOrientationFragment.showThisPage(
                        fragment.getContext(), fragment.getHandle());
            }

            AlertToast.showAlert(fragment.getContext(),
                    ThemeManager.getString(R.string.cmac_match_success_title));
            fragment.finish();
        }
    }

    @Override
    public int getMatchStartGif() {
        return R.drawable.cmac_ic_match_start;
    }

    @Override
    public int getAccGuideDrawable() {
        return R.drawable.cmac_ic_match_fail_duizhun;
    }
}
