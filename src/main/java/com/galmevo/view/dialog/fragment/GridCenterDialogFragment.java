/*
 * Shows a centred dialog whose body is a RecyclerView grid with a chosen number of columns, one
 * cell per icon labelled with the text at the same index. newInstance stores the column count and
 * the texts in the arguments bundle; initArguments reads them back, and getContentView builds the
 * grid and calls updateItems to fill it. Icons are set only through setDrawables, so they must be
 * set before the view is created, or updateItems called again afterwards. Cell clicks reach an
 * OnItemClickListener as the cell's text and index.
 */
package com.galmevo.view.dialog.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格居中弹窗.<br>
 * 可自定义每行方格的个数<br>
 * 
 */

public class GridCenterDialogFragment extends BaseDialogFragment{

    /**常量 默认划分的格数*/
    private static final int DEF_GRID_NUM = 3;

    /**常量 每行个数*/
    private static final String KEY_GRID_NUM = "key.gdf.grid_num";
    /**常量 文字内容*/
    private static final String KEY_TEXTS = "key_gdf.text";

    /**图标资源*/
    private Drawable[] mIcons = null;
    /**文字内容*/
    private String[] mTexts = null;
    /**每行个数*/
    private int mGridNum = DEF_GRID_NUM;

    /**条目点击回调*/
    private OnItemClickListener mOnItemClickListener;

    /**条目列表的adapter*/
    private BaseRecyclerAdapter mRecvAdapter;
    /**条目点击监听*/
    private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {
        // Clicks are forwarded only when a listener is set and the item is a GridItemData. The
        // position is the index stored when the item was built.
        @Override
        public void onItemClick(View v, BaseHolderData data) {
            if (mOnItemClickListener != null) {
                if (data instanceof GridItemData) {
                    GridItemData itemData = (GridItemData) data;
                    mOnItemClickListener.onItemClick(itemData.title, itemData.mBindPosition);
                }
            }
        }
    };

    public GridCenterDialogFragment() {
        super();
        // The constructor fixes centred placement and automatic layout and padding for every
        // instance.
        setContentGravity(Gravity.CENTER);
        setAutoHandleLayout(true);
        setAutoPadding(true);
    }

    /**
     * 创建九宫格居中弹窗.
     *
     * @param numOnLine     每一行条目的个数
     * @param texts         文字内容
     * @return 控制类 {@link GridCenterDialogFragment} 实例
     */
    static GridCenterDialogFragment newInstance(int numOnLine, String[] texts) {
        GridCenterDialogFragment gfdf = new GridCenterDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_GRID_NUM, numOnLine);
        // Texts are stored only when non-empty. If they are left out, initArguments gets null from
        // the bundle and every cell text falls back to "".
        if (texts != null && texts.length > 0)
            bundle.putStringArray(KEY_TEXTS, texts);
        gfdf.setArguments(bundle);
        return gfdf;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // 创建内容视图
        RecyclerView recvCont = new RecyclerView(getContext());
        // mGridNum is the column count read in initArguments. It must be positive for
        // GridLayoutManager to accept it.
        GridLayoutManager reman = new GridLayoutManager(getContext(), mGridNum);
        recvCont.setLayoutManager(reman);
        mRecvAdapter = SimpleAdapterHelper.recyclerAdapter();
        // 设置适配器, 并加载
        recvCont.setAdapter(mRecvAdapter);
        SimpleItemDecoration sid = new SimpleItemDecoration(getContext());
        // mColorLineRid and mColorBgRid are colour resource ids from the base class; initSelfStyle
        // below may replace the background id.
        sid.setLineColor(ThemeManager.getColor(mColorLineRid));
        recvCont.addItemDecoration(sid);

        // The adapter must exist before this call, because updateItems hands its list straight to
        // mRecvAdapter.
        updateItems();

        // 创建主布局
        LinearLayout llCont = new LinearLayout(getContext());
        llCont.setBackgroundColor(ThemeManager.getColor(mColorBgRid));
        llCont.setPadding(0, 0, 0, ThemeManager.getDimens(R.dimen.fmwk_dimen_5));
        // The grid fills the width and wraps its height. The LinearLayout adds a bottom padding of
        // fmwk_dimen_5 under it.
        llCont.addView(recvCont, new RecyclerView.LayoutParams(RecyclerView
                .LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return llCont;
    }

    @Override
    protected void initSelfStyle() {
        super.initSelfStyle();
        int style = getStyle();
        // Styles 0 and 1 give a white cell background and style 2 a black one. Any other style
        // keeps the value set by the base class.
        switch (style) {
            case 0:
            case 1:
                mColorBgRid = R.color.comm_item_white;
                break;
            case 2:
                mColorBgRid = R.color.comm_item_black;
                break;
        }
    }

    /**
     * 更新子项.
     */
    public void updateItems() {

        // The number of cells equals the number of icons, not texts. With no icons the grid is
        // emptied even if texts were given. Missing texts show as "".
        List<BaseHolderData> items = new ArrayList<BaseHolderData>();
        if (!SysUtils.Arrays.isEmpty(mIcons)) {
            for (int i = 0; i < mIcons.length; i++) {
                GridItemData item = new GridItemData();
                item.mIcon = mIcons[i];
                item.title = getItemText(i);
                item.mItemStyle = getStyle();
                item.mBindPosition = i;
                item.mItemClickListener = mItemClickListener;
                items.add(item);
            }
        }

        // 更新数据列表
        mRecvAdapter.updateAndNotifyData(items);

    }

    /**
     * 获取条目文字.
     *
     * @param position      条目位置
     * @return 条目文字, 若取不到则返回空字符串
     */
    private String getItemText(int position) {
        // For example, with three texts, position 3 or -1 gives "", so the icon array may be
        // longer than the text array.
        if (SysUtils.Arrays.isEmpty(mTexts)) {
            return "";
        }
        if (position >= 0 && position < mTexts.length) {
            return mTexts[position];
        }

        return "";
    }

    @Override
    protected boolean initArguments(@NonNull Bundle arg) {

        // The column count always comes from the bundle, overriding DEF_GRID_NUM. If the key is
        // missing, getInt returns 0.
        mGridNum = arg.getInt(KEY_GRID_NUM);
        // Texts set through setTexts before the arguments are read win over the bundle copy.
        if (mTexts == null || mTexts.length == 0) {
            mTexts = arg.getStringArray(KEY_TEXTS);
        }
        return true;
    }

    public void setDrawables(@NonNull Drawable[] mIcons) {
        this.mIcons = mIcons;
    }

    public void setDrawables(@NonNull List<Drawable> icons) {
        // The list is copied into an array, so later changes to the list do not reach the grid.
        this.mIcons = icons.toArray(new Drawable[icons.size()]);
    }


    /**
     * 设置一下一个条目的点击回调.
     *
     * @param itemClickListener     条目点击回调. 可为null
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        // The new listener also applies to items already shown, because the click handler reads
        // this field at click time.
        mOnItemClickListener = itemClickListener;
    }




    /**
     * 条目点击回调.
     *
     */
    public interface OnItemClickListener {
        /**
         * 条目点击回调.
         *
         * @param text                  条目文字内容
         * @param position              条目位置
         */
        void onItemClick(String text, int position);
    }

    public void setTexts(@NonNull List<String> texts) {
        // Like setDrawables, this takes effect only for items built afterwards, either when the
        // view is created or on the next updateItems.
        this.mTexts = texts.toArray(new String[texts.size()]);
    }
}
