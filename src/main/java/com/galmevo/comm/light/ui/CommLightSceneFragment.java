/*
 * Shows a list of lighting scenes for one lamp and, when the scene implementation supports new
 * scenes, a brightness slider above it. initDatas gets a scene implementation from the
 * LightControlHelper passed in the page arguments. That is either a native LightSceneInterface or
 * an RGB implementation wrapped in LightSceneCompatImpl, and the scene list is built from it only
 * once. refreshPageUi then writes the stored brightness and the current mode into the views. Scene
 * clicks and kit event 4 both go through one CommCmdHandler, which rebuilds the lamp data before
 * redrawing. The event is registered on resume and unregistered on pause.
 */
package com.galmevo.comm.light.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.comm.light.impl.LightSceneInterface;
import com.galmevo.comm.light.ui.data.SceneData;
import com.galmevo.comm.light.ui.impl.LightSceneCompatImpl;
import com.galmevo.comm.light.ui.impl.SceneUiInterface;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;

import java.util.List;

public class CommLightSceneFragment extends BaseListFragment
        implements KitEventHandler, IItemClickListener<BaseHolderData> {

    private View mSeekBarContainer;
    private SeekBar mLightSeekBar;

    private LightControlHelper mCtrlHelper;
    private LightSceneInterface mSceneImpl;

    private List<SceneData> mDataSource;
    /**
     * Both paths, a scene click (doAction) and an external refresh (doRefresh), call initDatas
     * before touching mSceneImpl, so the page always acts on freshly created lamp data.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {

        @Override
        public void doAction(int id, boolean isFirst, Object extra) {
            // The extra must be a SceneData; onItemClick passes the clicked holder data as the
            // extra.
            SceneData sceneData = (SceneData) extra;
            // the lamp's data is taken anew: a gateway builds its lamps anew on each update, and the
            // data this page started with lacks the brightness and delay set since
            initDatas();
            int ret = mSceneImpl.setModeId(sceneData.mModeId);
            // Only a return of 0 redraws the page; any other value is only logged, and the old
            // selection stays on screen.
            if (ret == 0) {
                refreshPageUi();
            }
            Log.Tools.d("control scene ret=" + ret);
            // The click sound plays whether or not the mode was accepted.
            CommSoundHelper.getInstance().playSound(7);
        }

        @Override
        public void doRefresh() {
            // step1.初始化界面数据, 重新生成场景列表
            if (initDatas()) {
                // step2.重新刷新界面
                refreshPageUi();
            }
        }
    };

    @Override
    protected void initField() {
        // 该界面不使用沉浸式
        setImmerseTitle(false);
        setImmerseTab(false);
        // 控制逻辑类
        mCtrlHelper = (LightControlHelper)
                mExtra.getSerializable("key.light.ctrl.helper");
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmlt_layout_scene_fragment);
    }

    @Override
    protected boolean initDatas() {
        // Without a helper from the arguments nothing can be built, so the page reports its data
        // as invalid.
        if (mCtrlHelper == null) {
            return false;
        }
        // 构建数据实现类
        mCtrlHelper.createData();
        // 先尝试获取场景模式实现类
        LightSceneInterface sceneImpl = mCtrlHelper.getLightImpl(LightSceneInterface.class);
        if (sceneImpl != null) {
            // mSceneImpl is replaced only when a new implementation is found; if neither lookup
            // succeeds, it keeps its previous value, which is null on the first call.
            mSceneImpl = sceneImpl;
        } else {
            // 如果没有则尝试获取彩灯实现类(彩灯模式单独做了兼容处理)
            LightRgbInterface rgbImpl = mCtrlHelper.getLightImpl(LightRgbInterface.class);
            if (rgbImpl != null) {
                mSceneImpl = new LightSceneCompatImpl(rgbImpl);
            }
        }
        // 场景列表数据只获取一次
        if (mSceneImpl != null && mDataSource == null) {
            // The list is built once and then reused; later refreshes only update each item's
            // selection and listener.
            SceneUiInterface sceneUiImpl = mCtrlHelper.getLightImpl(SceneUiInterface.class);
            if (sceneUiImpl != null) {
                // 初始化场景列表
                mDataSource = sceneUiImpl.getSceneListData(mSceneImpl);
            }
        }
        // 判断场景列表实现类和子数据是否有效
        return mDataSource != null && mSceneImpl != null;
    }

    @Override
    protected void initView() {
        super.initView();
        // 设置界面背景色
        setBackgroundColor(Color.BLACK);
        // 设置recyclerview的动画效果-关闭动画
        setItemAnimator(null);
        // mSceneImpl is used below without a null check, so initView relies on initDatas having
        // found an implementation first.
        mSeekBarContainer = findViewById(R.id.cmlt_seek_bar);
        mLightSeekBar = (SeekBar) findViewById(R.id.cmlt_light_seek_bar);
        // 是否支持新情景模式(是否需要调光)
        mSeekBarContainer.setVisibility(mSceneImpl.isSupportNewScene() ? View.VISIBLE : View.GONE);
        // 初始化seekbar
        initLightSeekBar();
    }
    private void initLightSeekBar() {
        // Brightness is a percentage, 0 to 100, so the byte cast in onStopTrackingTouch cannot
        // overflow.
        mLightSeekBar.setMax(100);
        mLightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A release at 0 is raised to 1 so that brightness 0 is never sent; only the value
                // at release is sent, not each intermediate step.
                if (seekBar.getProgress() == 0) {
                    seekBar.setProgress(1);
                }
                if (null != mSceneImpl) {
                    mSceneImpl.setSceneLight((byte) seekBar.getProgress());
                }
            }
        });
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 注册事件
        if (mHandle != 0) {
            // Listens only for event 4, and only when the base class holds a nonzero handle.
            ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 取消事件注册
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 刷新调光seekbar
        refreshSeekBar();
        // 刷新列表数据
        refreshSceneList();
    }

    private void refreshSeekBar() {
        if (!mSceneImpl.isSupportNewScene()) return;
        byte light = mSceneImpl.getSceneLight();
        // A stored brightness of 0 is shown as 1, matching the slider's lower bound.
        mLightSeekBar.setProgress(light == 0 ? 1 : light);
    }

    private void refreshSceneList() {
        if (mDataSource == null) return;

        byte curModeId = mSceneImpl.getModeId();
        for (SceneData sceneData : mDataSource) {
            // The listener is set again on every refresh, so items stay clickable even if the list
            // objects were created without one.
            sceneData.mItemClickListener = this;
            // 判断是否需要选中
            sceneData.isSelect = sceneData.mModeId == curModeId;
        }
        // 刷新数据到界面
        updateListDatas(mDataSource);
    }

    @Override
    public void onKitEventReceived(int eventId, int clientHandle, int srcAction) {
        UiUtils.Dev.logKitEvent(this, eventId, clientHandle, srcAction);

        // Only event 4 is handled; every other event id is ignored.
        switch (eventId) {
            case 4:
                mCmdHandler.doCmdRefresh();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, BaseHolderData baseHolderData) {
        SceneData sceneData = (SceneData) baseHolderData;
        mCmdHandler.onHappened(sceneData.mModeId, baseHolderData);
    }
}
