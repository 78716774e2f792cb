/*
 * Shows the video recordings stored for one camera and lets the user play or delete them.
 * initField builds the title, the empty-list placeholder, the swipe bit set and the file store.
 * initDatas then resolves the camera from mHandle and points the store at that camera's record
 * folder, so it relies on initField having run first. refreshPageUi rebuilds mDataSource from the
 * files on disk each time, and both the item click and the swipe delete work on the rows it
 * produced.
 */
package com.galmevo.camera2.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.data.ListEmptyData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.camera2.R;
import com.galmevo.camera2.dev.CameraDev;
import com.galmevo.camera2.ui.data.VideoLocalHolderData;
import com.galmevo.camera2.ui.data.VideoLocalMp4Info;
import com.galmevo.camera2.ui.utils.VideoLocalHelper;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄像机本地录像列表界面
 */
public class CameraLocalRecordListFragment extends BaseListFragment
        implements IItemClickListener<BaseHolderData> {

    // 数据源
    private List<BaseHolderData> mDataSource = new ArrayList<>();
    // 显示的数据为空的提示数据
    private ListEmptyData mEmptyData = null;

    /**
     * Bit set passed unchanged to SwipeItemHelper for every row to build its swipe menu; initField
     * sets bit 20 only.
     */
    private EnhBitSet mBitsetDel; // 左滑的删除按钮
    /**
     * Storage handle whose current directory, set in initDatas, is the folder that
     * fetchLocalRecords scans.
     */
    private IFileStore mFileStore; // 文件存储的对象

    // 摄像机对象
    protected CameraDev mCameraDev = null;

    @Override
    protected void initField() {

        // 设置标题
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.camr2_local_record));

        // Placeholder row shown in place of recordings when the folder yields nothing.
        mEmptyData = new ListEmptyData();
        mEmptyData.desc = ThemeManager.getString(R.string.camr2_local_no_record);

        mBitsetDel = new EnhBitSet();
        mBitsetDel.set(20);

        mFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.OUTER);
    }

    @Override
    protected boolean initDatas() {
        // Any result that is not a CameraDev, including none, makes this return false before the
        // store directory is changed.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof CameraDev)) {
            return false;
        }

        mCameraDev = (CameraDev)dev;
        if (mCameraDev == null) {
            return false;
        }
        // 根目录设置为外部存储目录
        mFileStore.setRootDir(StoreDir.OUTER);
        //切换当前目录到摄像机sn下
        mFileStore.changeDir(FileHelper.DIR_FMWK_SN
                , String.valueOf(mCameraDev.getSn())
                , "camera/records");
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        // 设置RecyclerView的分割线
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        itemDecoration.setLineColor(UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_theme_divide_line,
                ThemeManager.getColor(R.color.comm_grayer)));
        setItemDecoration(itemDecoration);
        // 设置LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        setLayoutManager(layoutManager);
    }

    @Override
    public void onItemClick(View v, BaseHolderData data) {
        // Only recording rows react: the empty placeholder is a different type and is ignored, as
        // is a recording whose file is missing.
        if (data instanceof VideoLocalHolderData) {
            VideoLocalHolderData holderData = (VideoLocalHolderData)data;
            if (holderData == null || holderData.mFile == null) {
                return;
            }
            // Opens the landscape player with the camera serial and the recording's absolute path.
            CameraLandLocalVideoViewFragment.showThisPage(this, mCameraDev.getSn()
                    , holderData.mFile.getAbsolutePath());
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Clearing first makes each refresh a full rebuild from disk, so deleted files drop out
        // and no row is listed twice.
        mDataSource.clear();
        fetchLocalRecords();
        // 如果是空的数据源则添加提示数据, 否则不添加
        if (mDataSource.size() <= 0) {
            mDataSource.add(mEmptyData);
        }
        updateListDatas(mDataSource);
    }

    /**
     * 获取本地录像列表信息
     */
    private void fetchLocalRecords() {
        // Scans the store's current directory, which initDatas set to this camera's record folder.
        // Each result becomes a row with the shared delete swipe menu and this fragment as its
        // click listener.
        List<VideoLocalMp4Info> fetchDatas = VideoLocalHelper
                .getAllRecordInfoByFolderPath(mFileStore.getCurrentFile().getAbsolutePath());
        for (VideoLocalMp4Info data : fetchDatas) {
            VideoLocalHolderData holderData = new VideoLocalHolderData();
            holderData.setSwipeMenuItem(SwipeItemHelper.getInstance()
                    .createSwipeMenuByBitSet(mBitsetDel, mSwipeDelListener));
            holderData.mItemClickListener = this;
            holderData.mImgRecord = data.mBitmapAcr;
            holderData.mTxtRecordName = data.mName;
            holderData.mTxtRecordSize = data.mSize;
            holderData.mTxtRecordTime = data.mDuration;
            holderData.mFile = data.mFile;
            mDataSource.add(holderData);
        }
    }

    /**
     * Deletes the recording behind a swiped row, then rebuilds the whole list from disk instead of
     * removing a single item.
     */
    private OnSwipeMenuItemClickListener mSwipeDelListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder baseSwipeHolder, int position, int positionInHolder, String tag) {
            baseSwipeHolder.close(false);
            CommSoundHelper.getInstance().playSound(1);
            // position indexes mDataSource, the same list last passed to updateListDatas; if it
            // points at the placeholder, no file is touched.
            BaseHolderData data = mDataSource.get(position);
            if (data instanceof VideoLocalHolderData) {
                ((VideoLocalHolderData)data).mFile.delete();
                // The refresh rescans the folder, so a file whose delete fails shows up in the
                // list again.
                CameraLocalRecordListFragment.this.refreshPageUi();
            }
        }
    };
}
