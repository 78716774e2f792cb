/*
 * Plugs the irrt resources into the shared code-match interface. It supplies one drawable for the
 * waiting state and another for the guide state. On success it shows a toast and then closes the
 * calling fragment.
 */
package com.galmevo.irrt.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchInterface;
import com.galmevo.irrt.R;
import com.galmevo.view.dialog.toast.AlertToast;

public class McbIrrtMatchImpl implements CmacCodeMatchInterface {
    @Override
    public int getMatchStartGif() {
        return R.drawable.irrt_img_match_waiting;
    }

    @Override
    public int getAccGuideDrawable() {
        return R.drawable.irrt_img_match_time_over;
    }

    @Override
    public void doSuccessEvent(@NonNull BaseFragment fragment) {
        // The toast is raised before finish(), while the fragment still has its context.
        AlertToast.showAlert(fragment.getContext(), ThemeManager.getString(R.string.cmac_match_success_title));
        fragment.finish();
    }
}
