/*
 * Base page for lamp control screens. initField takes the serialized LightControlHelper from the
 * fragment arguments. initDatas rebuilds its data, sets the title and device handle, requires a
 * power interface, chooses the command spacing by LAN or not, and finally defers to the subclass's
 * initLightData. While resumed, the page listens for event 4 on the device handle and refreshes
 * through the command handler. When the helper supports status queries, a UI-thread refresh posts
 * a repeating query with a 5 second spacing.
 */
package com.galmevo.comm.light.ui;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.impl.LightQueryInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;

public abstract class CommLightBaseFragment extends BaseFragment implements KitEventHandler {
    /**
     * Command spacing is 300 by default and 100 for LAN lamps. initDatas picks the value and
     * subclasses read it through getCmdSpace.
     */
    private final static int SEND_CMD_SPACE = 300;
    private final static int SEND_WIFI_CMD_SPACE = 100;
    private final static int QUERY_SPACE = 5 * 1000;
    private int mCmdSpace = SEND_CMD_SPACE;

    private LightControlHelper mCtrlHelper;

    protected LightPowerInterface mPowerCtrlImpl;
    /**
     * doRefresh redraws only when initDatas succeeds, so a page whose helper yields no power
     * interface keeps its previous UI.
     */
    protected CommCmdHandler mCmdHandler = new CommCmdHandler() {
        
        @Override
        public void doRefresh() {
            if (initDatas()) {
                refreshPageUi();
            }
        }
        
        @Override
        public void doAction(int oper, boolean isFirst, Object params) {
            
        }
    };

    protected int getCmdSpace() {
        return mCmdSpace;
    }
    
    @Override
    protected void initField() {
        setImmerseTitle(true);
        setImmerseTab(!mShowTitle);

        // This is null when the argument is missing, which makes every later initDatas return
        // false.
        mCtrlHelper = (LightControlHelper) mExtra.getSerializable(LightControlHelper.KEY_LIGHT_HELPER);
    }
    
    @Override
    protected boolean initDatas() {
        if (mCtrlHelper == null) {
            return false;
        }
        
        // Runs on every initDatas, including each refresh from the command handler, so the page
        // always works on freshly built lamp data. The returned object is not used.
        mCtrlHelper.createData();

        setTitle(mCtrlHelper.getName());
        BaseDev primDev = mCtrlHelper.getPrimDev();
        // An existing non-zero handle is kept. Only a zero handle is filled from the primary
        // device.
        if (primDev != null && mHandle == 0) {
            mHandle = primDev.getHandle();
        }

        LightPowerInterface powerImpl = mCtrlHelper.getLightImpl(LightPowerInterface.class);
        if (powerImpl == null) {
            return false;
        }
        mPowerCtrlImpl = powerImpl;
        
        mCmdSpace = mCtrlHelper.isLanDev() ? SEND_WIFI_CMD_SPACE : SEND_CMD_SPACE;

        // mPowerCtrlImpl was just set to a non-null value, so the result depends on the subclass's
        // initLightData.
        return mPowerCtrlImpl != null && initLightData(mCtrlHelper);
    }

    @Override
    protected void refreshPageUi(boolean runOnUi) {
        super.refreshPageUi(runOnUi);

        // Only a UI-thread refresh starts the query loop. The loop body checks the helper type
        // again on every run.
        if (runOnUi && mCtrlHelper instanceof LightQueryInterface) {
            this.postLoop(new Runnable() {
                @Override
                public void run() {
                    if (mCtrlHelper instanceof LightQueryInterface) {
                        int ret = ((LightQueryInterface) mCtrlHelper).queryLightStatus();
                        Log.Fragment.d("do query light status, ret = %d", ret);
                    }
                }
            }, 0, QUERY_SPACE);
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        if (mHandle != 0) {
            // With a zero handle nothing is registered, so no event 4 refreshes arrive. Pausing
            // unregisters either way.
            ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
        }
    }
    
    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }
    
    @Override
    public void onKitEventReceived(int eventId, int handle, int code) {
        if (eventId == 4) {
            // Device events pass through the command handler instead of redrawing directly, just
            // as local commands do through onCmdHappened.
            mCmdHandler.doCmdRefresh();
        }
    }
    
    public void onCmdHappened() {
        mCmdHandler.onHappened(0, null);
    }
    
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The helper is null when the argument was missing, and the offline check is skipped then.
        BaseDev primDev = mCtrlHelper != null ? mCtrlHelper.getPrimDev() : null;
        if (primDev != null) {
            checkDevOffline(primDev);
        }
    }

    protected abstract boolean initLightData(@NonNull LightControlHelper ctrlHelper);
}
