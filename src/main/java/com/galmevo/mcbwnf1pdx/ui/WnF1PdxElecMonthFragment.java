/*
 * Monthly electricity page that keeps a history-curve query running while visible. On resume it
 * listens for events 400 to 499, gets or creates the shared history UI for this handle, and starts
 * a single query. On pause it stops that query. Event 402 triggers a full data refresh.
 */
package com.galmevo.mcbwnf1pdx.ui;

import com.galmevo.electric.ui.CommElecMonthFragment;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.api.IHisRecdTmGCurveUI;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.TmGMacbeeV2UIImpl;
import com.galmevo.wukit.ShareData;

public class WnF1PdxElecMonthFragment extends CommElecMonthFragment {
    private IHisRecdTmGCurveUI mHisRecdTmGUI;

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400,
                499);

        // The history UI must be obtained here before starting the query. onCompatPause relies on
        // it being set by the time it calls stopQuery.
        mHisRecdTmGUI = getHisRecdUiInterface();
        // mHisRecdTmGUI init
        mHisRecdTmGUI.startSingleQuery();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        mHisRecdTmGUI.stopQuery();
    }

    /**
     * Returns the cached instance when present. Otherwise it takes the agent's history UI for this
     * handle if it is a curve UI. If not, it creates one, keeps up to 366 records, and stores it
     * with the agent so later lookups for the same handle reuse it.
     */
    public IHisRecdTmGCurveUI getHisRecdUiInterface() {
        if (null == mHisRecdTmGUI) {
            IHisRecdUI hisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            if (hisRecdUI instanceof IHisRecdTmGCurveUI) {
                mHisRecdTmGUI = (IHisRecdTmGCurveUI) hisRecdUI;
            }

            if (null == mHisRecdTmGUI) {
                mHisRecdTmGUI = new TmGMacbeeV2UIImpl(getHandle());
                mHisRecdTmGUI.setSaveCount(366);
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdTmGUI);
            }
        }

        return mHisRecdTmGUI;
    }

    @Override
    public void onKitEventReceived(int eventID, int handle, int error) {
        // The base class handles each event first, and only 402 adds a refresh with reloaded data.
        super.onKitEventReceived(eventID, handle, error);

        switch (eventID) {
            case 402:
                refreshPageUi(true);
                break;
            default:
                break;
        }
    }
}
