/*
 * Shows a bottom-anchored dialog that lists LED colors in a horizontal list and lets the user pick
 * one. The caller passes the starting index with setSelectedIdx, which stores it in the fragment
 * arguments. initArguments then copies it into mSelectedIdx, and getContentView reads it while
 * building the items. Clicks move the single selection among the item objects in mColorDatas, and
 * the caller reads the result back with getSelectedIdx.
 */
package com.galmevo.wukong.impl.ledcolor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.layoutmanager.PercentLinearLayoutManager;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;

import java.util.ArrayList;
import java.util.List;

public class WukgLedColorDialog extends BaseDialogFragment implements IItemClickListener {

    /**
     * Bundle key under which setSelectedIdx stores the index and initArguments reads it back.
     */
    private static final String KEY_IDX = "key.idx";
    /**
     * Holds the items given to the adapter; selection state lives on these objects, not in
     * mSelectedIdx.
     */
    private List<WukgLedColorItemData> mColorDatas = new ArrayList<>();
    /**
     * Only the initial selection; it is not updated on clicks, and it is 0 when the arguments lack
     * the key because Bundle.getInt defaults to 0.
     */
    private int mSelectedIdx;

    public WukgLedColorDialog() {
        setContentGravity(Gravity.BOTTOM);
        setAutoHandleLayout(true);
        setAutoPadding(false);
    }

    /**
     * Reuses any existing arguments bundle so other keys already set on the fragment are kept
     * alongside the index.
     */
    public void setSelectedIdx(int idx){
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putInt(KEY_IDX, idx);
        setArguments(arguments);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        Context context = getContext();
        if (context == null) {
            // Without an attached context no views can be built, so the dialog gets a null content
            // view.
            return null;
        }

        //根view
        FrameLayout rootView = new FrameLayout(context);
        RecyclerView recy = new RecyclerView(context);
        initRecycler(recy);
        // The list fills the width and has a fixed height of 132dp converted to pixels.
        rootView.addView(recy,ViewGroup.LayoutParams.MATCH_PARENT,SysUtils.Dimen.dp2px(132));
        return rootView;
    }

    private void initRecycler(@NonNull RecyclerView recyclerView) {
        BaseRecyclerAdapter adapter = SimpleAdapterHelper.recyclerAdapter();
        // The layout manager is built with a count of 4 and then switched to horizontal scrolling.
        PercentLinearLayoutManager layoutManager = new PercentLinearLayoutManager(recyclerView.getContext(),4);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        int[] ledColorDatas = ThemeManager.getIntArray(R.array.wukg_led_color_new_ui);
        // Colors and names are parallel arrays indexed by the same i, so the names array must be
        // at least as long as the colors array or the loop throws ArrayIndexOutOfBoundsException.
        String[] ledColorNames = ThemeManager.getStringArray(R.array.wukg_led_color_items);

        WukgLedColorItemData colorItemData;
        // Cleared first so rebuilding the view does not append a second copy of every color.
        mColorDatas.clear();
        for (int i = 0;i < ledColorDatas.length;i++){
            colorItemData = new WukgLedColorItemData();
            colorItemData.mColor = ledColorDatas[i];
            colorItemData.mColorName = ledColorNames[i];
            // Only the item at mSelectedIdx starts selected; an index outside the array leaves
            // every item unselected.
            colorItemData.mSelected = i == mSelectedIdx;
            // Every item routes its clicks back to this dialog's onItemClick.
            colorItemData.mItemClickListener = this;
            mColorDatas.add(colorItemData);
        }
        adapter.updateAndNotifyData(mColorDatas);
        // Scrolls so the initially selected color is on screen.
        recyclerView.scrollToPosition(mSelectedIdx);
    }

    /**
     * Returns the position of the first selected item, or 0 when none is selected, for example
     * before the list has been built.
     */
    public int getSelectedIdx(){
        for (WukgLedColorItemData data : mColorDatas) {
            if (data.mSelected) {
                return mColorDatas.indexOf(data);
            }
        }
        return 0;
    }

    @Override
    protected boolean initArguments(@NonNull Bundle arguments) {
        mSelectedIdx = arguments.getInt(KEY_IDX);
        return true;
    }

    @Override
    public void onItemClick(View view, BaseHolderData holderData) {
        WukgLedColorItemData curData = (WukgLedColorItemData) holderData;
        for (WukgLedColorItemData wukgLedColorItemData : mColorDatas) {
            // Sets the flag on the clicked item and clears it on all others, keeping exactly one
            // selection; every item is notified, including those whose flag did not change.
            wukgLedColorItemData.mSelected = wukgLedColorItemData == curData;
            wukgLedColorItemData.notifyDataChanged();
        }
    }

}
