package com.galmevo.timer;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.view.recyview.BaseHolderData;

import java.util.List;

/**
 * Device-specific rows added under the time and repeat rows of the timer edit page.
 */
public interface TimerExtraInterface {
    void setHandle(int handle);

    /**
     * Called when the edit page builds its rows.
     *
     * @return false when no extra rows are to be shown
     */
    boolean initData(@NonNull BaseFragment fragment);

    /**
     * @return the rows for this timer (they change the timer itself), null or empty if none
     */
    List<BaseHolderData> provideItemData(ClibTimer timer);

    boolean releaseAll();

    void onFragmentResult(int requestCode, int resultCode, Intent data);
}
