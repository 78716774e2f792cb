/*
 * Shows the keys of the ScpnCpSlave device as a grid of up to three rows of three cells, lets the
 * user pick one key, and then opens the rule chooser for that key. initDatas resolves the slave
 * from the handle. initUiButton runs when refreshPageUi is called with refreshBarOnly true; it
 * shows, hides, disables and styles cells by the key count, tags each active cell with a 1-based
 * key id and builds mIvKeys in the same order. refreshUiButton then loads each key's icon into
 * mIvKeys. A tap stores the cell's tag in mSelectKeyId and highlights only that cell, and the Next
 * title button uses mSelectKeyId to look up the key's bound rules.
 */
package com.galmevo.scpn.ui.cp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.scpn.R;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.scpn.theme.ScenePanelThemeProvider;
import com.galmevo.view.dialog.toast.AlertToast;

import java.util.List;

public class ScpnCpSelectKeyFragment extends BaseFragment {
    private ScpnCpSlave mSlave;

    /**
     * Key id taken from the tapped cell's tag. -1 means no key has been chosen yet, and tags can
     * never be -1 because they start at 1.
     */
    private byte mSelectKeyId = -1;
    /**
     * Row containers: hiding one removes a whole row of cells, which counts 2, 4, 5 and 6 do for
     * the middle row.
     */
    private View mVKeyContainerRow1;
    private View mVKeyRow11, mVKeyRow12, mVKeyRow13;
    private View mVKeyContainerRow2;
    private View mVKeyRow21, mVKeyRow22, mVKeyRow23;
    private View mVKeyContainerRow3;
    private View mVKeyRow31, mVKeyRow32, mVKeyRow33;

    /**
     * These views are hidden or shown per key count along with the cells; initUiButton first makes
     * all of them visible again.
     */
    private View mVRow1Line12, mVRow1Line23;
    private View mVLine12;
    private View mVRow2Line12, mVRow2Line23;
    private View mVLine23;
    private View mVRow3Line12, mVRow3Line23;

    private ImageView mIvKeyRow11, mIvKeyRow12, mIvKeyRow13;
    private ImageView mIvKeyRow21, mIvKeyRow22, mIvKeyRow23;
    private ImageView mIvKeyRow31, mIvKeyRow32, mIvKeyRow33;

    private TextView mTvKeyRow11, mTvKeyRow12, mTvKeyRow13;
    private TextView mTvKeyRow21, mTvKeyRow22, mTvKeyRow23;
    private TextView mTvKeyRow31, mTvKeyRow32, mTvKeyRow33;

    /**
     * Icon views of the active keys in key id order, so mIvKeys[k - 1] belongs to key k. It stays
     * null until initUiButton handles a count from 2 to 9, and its length is the key count that
     * the Next button passes on.
     */
    private ImageView[] mIvKeys;

    /**
     * Starts the fragment inside SimpleActivity, with the device handle stored under
     * "bf.k.handle".
     */
    public static void showThisPage(Context context, int handle) {
        Bundle extra = new Bundle();
        extra.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(context, ScpnCpSelectKeyFragment.class, extra);
    }


    @Override
    protected void initField() {
        // The Next button is added here, before the views exist; its listener reads the fields
        // only when it is tapped.
        addTitleBtnNext();
    }

    @Override
    protected boolean initDatas() {
        // Looks the slave up on every call. When the lookup returns null, a slave found earlier is
        // kept, so the method still returns true if one was ever found.
        ScpnCpSlave slave = (ScpnCpSlave) UiShareData.sApiFactory.getDev(mHandle);
        if (slave != null) {
            mSlave = slave;
            return true;
        }

        return mSlave != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.scpn_cp_layout_fragment_select_key);
    }

    @Override
    protected void initView() {
        setTitle(getStringSafely(R.string.bsvw_comm_edit));

        // Each key cell holds child views with ids icon and text. They are looked up inside their
        // own cell, which lets the nine cells share those ids.
        mVKeyContainerRow1 = findViewById(R.id.scpn_cp_selkey_key_container_row1);
        mVKeyRow11 = findViewById(R.id.scpn_cp_selkey_key1_1);
        mVKeyRow12 = findViewById(R.id.scpn_cp_selkey_key1_2);
        mVKeyRow13 = findViewById(R.id.scpn_cp_selkey_key1_3);

        mVRow1Line12 = findViewById(R.id.scpn_cp_selkey_line1_center1_2);
        mVRow1Line23 = findViewById(R.id.scpn_cp_selkey_line1_center2_3);

        // icon
        mIvKeyRow11 = (ImageView) findViewById(mVKeyRow11, R.id.icon);
        mIvKeyRow12 = (ImageView) findViewById(mVKeyRow12, R.id.icon);
        mIvKeyRow13 = (ImageView) findViewById(mVKeyRow13, R.id.icon);

        // text
        mTvKeyRow11 = (TextView) findViewById(mVKeyRow11, R.id.text);
        mTvKeyRow12 = (TextView) findViewById(mVKeyRow12, R.id.text);
        mTvKeyRow13 = (TextView) findViewById(mVKeyRow13, R.id.text);

        mVLine12 = findViewById(R.id.scpn_cp_selkey_line_center1_2);

        mVKeyContainerRow2 = findViewById(R.id.scpn_cp_selkey_key_container_row2);
        mVKeyRow21 = findViewById(R.id.scpn_cp_selkey_key2_1);
        mVKeyRow22 = findViewById(R.id.scpn_cp_selkey_key2_2);
        mVKeyRow23 = findViewById(R.id.scpn_cp_selkey_key2_3);

        mVRow2Line12 = findViewById(R.id.scpn_cp_selkey_line2_center1_2);
        mVRow2Line23 = findViewById(R.id.scpn_cp_selkey_line2_center2_3);

        // icon
        mIvKeyRow21 = (ImageView) findViewById(mVKeyRow21, R.id.icon);
        mIvKeyRow22 = (ImageView) findViewById(mVKeyRow22, R.id.icon);
        mIvKeyRow23 = (ImageView) findViewById(mVKeyRow23, R.id.icon);

        // text
        mTvKeyRow21 = (TextView) findViewById(mVKeyRow21, R.id.text);
        mTvKeyRow22 = (TextView) findViewById(mVKeyRow22, R.id.text);
        mTvKeyRow23 = (TextView) findViewById(mVKeyRow23, R.id.text);

        mVLine23 = findViewById(R.id.scpn_cp_selkey_line_center2_3);

        mVKeyContainerRow3 = findViewById(R.id.scpn_cp_selkey_key_container_row3);
        mVKeyRow31 = findViewById(R.id.scpn_cp_selkey_key3_1);
        mVKeyRow32 = findViewById(R.id.scpn_cp_selkey_key3_2);
        mVKeyRow33 = findViewById(R.id.scpn_cp_selkey_key3_3);

        mVRow3Line12 = findViewById(R.id.scpn_cp_selkey_line3_center1_2);
        mVRow3Line23 = findViewById(R.id.scpn_cp_selkey_line3_center2_3);

        // icon
        mIvKeyRow31 = (ImageView) findViewById(mVKeyRow31, R.id.icon);
        mIvKeyRow32 = (ImageView) findViewById(mVKeyRow32, R.id.icon);
        mIvKeyRow33 = (ImageView) findViewById(mVKeyRow33, R.id.icon);

        // text
        mTvKeyRow31 = (TextView) findViewById(mVKeyRow31, R.id.text);
        mTvKeyRow32 = (TextView) findViewById(mVKeyRow32, R.id.text);
        mTvKeyRow33 = (TextView) findViewById(mVKeyRow33, R.id.text);

        // All nine cells get the click handler; whether a tap does anything depends on the cell's
        // tag in baseViewOnClickListerCallBack.
        setOnClickListener(new View[]{mVKeyRow11, mVKeyRow12, mVKeyRow13,
                                      mVKeyRow21, mVKeyRow22, mVKeyRow23,
                                      mVKeyRow31, mVKeyRow32, mVKeyRow33});
    }


    @Override
    protected void refreshPageUi(boolean refreshBarOnly) {
        // The key grid is rebuilt only on a bar-only refresh, before the base refresh runs; the
        // no-argument refreshPageUi below only reloads the icons.
        if (refreshBarOnly) {
            initUiButton();
        }
        super.refreshPageUi(refreshBarOnly);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Runs after the base refresh and does nothing until initUiButton has built mIvKeys.
        refreshUiButton();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        // The tag is the Byte key id from setTagAsKeyId. Gone cells and disabled placeholder cells
        // deliver no clicks. A count outside 2..9 leaves every cell without one, and a tap on
        // such a cell does nothing.
        Object tag = v.getTag();
        if (!(tag instanceof Byte)) {
            return;
        }
        mSelectKeyId = (Byte) tag;
        // Clearing all cells before selecting this one keeps at most one cell highlighted; tapping
        // the same cell again leaves it selected.
        clearSelect();
        v.setSelected(true);
    }

    /**
     * 刷新按钮的图标
     */
    private void refreshUiButton() {
        // These guards cover the time before initDatas has found a slave, or before initUiButton
        // has handled a count from 2 to 9.
        if (mSlave == null || mIvKeys == null) {
            return;
        }

        // Key ids are 1-based while the array is 0-based. With four keys, key 3 loads into
        // mIvKeys[2], which initUiButton's case 4 set to mIvKeyRow31.
        for (byte i = 1; i <= mIvKeys.length; i++) {
            int resId = mSlave.getKeyIconResId(i);
            // A resource id of 0 leaves that cell's current image in place.
            if (resId == 0) {
                continue;
            }
            mIvKeys[i - 1].setImageResource(resId);
        }
    }

    /**
     * 添加右上角下一步按钮
     */
    private void addTitleBtnNext() {
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_next, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no key selected, only a short alert is shown and no page opens.
                if (-1 == mSelectKeyId) {
                    AlertToast.showShortAlert(getContext(), getStringSafely(R.string.scpn_cp_selkey_none_btn_select_tips));
                    return;
                }

                if (null == mSlave || null == mIvKeys) {
                    return;
                }

                McbGwDev mcbGw = mSlave.getMaster();
                // A missing master sends 0 as its serial. mIvKeys.length is passed as the number
                // of keys, and the returned list is indexed by key id minus one.
                List<LnkgRuleBindInfo> keyBindInfos = LnkgRuleBindInfo.getKeyBindInfos(mcbGw == null ? 0L : mcbGw.getSn(), mSlave.getSn(), mIvKeys.length, false);
                // The rule chooser opens only when the list has an entry for the selected key. Key
                // 3 reads index 2, so it needs at least three entries with a non-null third one;
                // otherwise the tap does nothing. The key's bound rule ids and
                // ScpnCpNameFragment's class name are passed along.
                if (keyBindInfos != null &&
                        mSelectKeyId - 1 < keyBindInfos.size() &&
                        keyBindInfos.get(mSelectKeyId - 1) != null) {
                    LnkgRuleBindInfo.gotoRuleChosePage(ScpnCpSelectKeyFragment.this, mHandle, mSelectKeyId, keyBindInfos.get(mSelectKeyId - 1).getBindRuleIds(), ScpnCpNameFragment.class.getName());
                }
            }
        });
    }

    /**
     * 画面初始化，设置按钮状态
     */
    private void initUiButton() {
        // Each call first restores every cell, row and separator to visible and enabled. A count
        // then only has to hide or disable what it lacks, and no visibility or enabled state from
        // an earlier call remains.
        if (null == mSlave) {
            return;
        }

        // 先所有都显示
        setVisibleOrGone(true, mVKeyContainerRow1, mVKeyContainerRow2, mVKeyContainerRow3,
                mVKeyRow11, mVKeyRow12, mVKeyRow13,
                mVKeyRow21, mVKeyRow22, mVKeyRow23,
                mVKeyRow31, mVKeyRow32, mVKeyRow33,
                mVRow1Line12, mVRow1Line23, mVLine12, mVRow2Line12, mVRow2Line23,
                mVLine23, mVRow3Line12, mVRow3Line23);

        // 再设置使能
        setEnable(true, mVKeyRow11, mVKeyRow12, mVKeyRow13,
                mVKeyRow21, mVKeyRow22, mVKeyRow23,
                mVKeyRow31, mVKeyRow32, mVKeyRow33);

        // Each case hides what the count does not use and disables cells kept only to fill a row,
        // whose icon and text also disappear. Outer cells get corner backgrounds, inner cells the
        // center one, and active cells are tagged 1..n in reading order. With 8 keys, mVKeyRow22
        // is disabled, so mVKeyRow23 becomes key 5 and mVKeyRow31 key 6. Any other count changes
        // nothing beyond the reset and leaves mIvKeys and the tags as they were.
        int keyCount = mSlave.getKeyCount();
        ScenePanelThemeProvider themeProvider = ScenePanelThemeProvider.getProvider();
        switch (keyCount) {
            // Two keys use only the left cell of rows 1 and 3, styled as top and bottom; the
            // middle row is hidden as a whole.
            case 2:
                // 设置按钮显示
                setVisibleOrGone(false, mVKeyRow12, mVKeyRow13,
                        mVKeyContainerRow2,
                        mVKeyRow32, mVKeyRow33);
                setVisibleOrGone(false, mVRow1Line12, mVRow1Line23, mVLine12, mVRow3Line12, mVRow3Line23);
                // 设置按钮的背景
                setSelector(themeProvider.getDrawIdTopLeftRight(), mVKeyRow11);
                setSelector(themeProvider.getDrawIdBottomLeftRight(), mVKeyRow31);
                // 设置按钮的 tag
                setTagAsKeyId(mVKeyRow11, mVKeyRow31);

                mIvKeys = new ImageView[] {mIvKeyRow11, mIvKeyRow31};
                break;
            // Three keys form one column from the left cell of each row, with key 1 at the top.
            case 3:
                // 设置按钮显示
                setVisibleOrGone(false, mVKeyRow12, mVKeyRow13,
                        mVKeyRow22, mVKeyRow23,
                        mVKeyRow32, mVKeyRow33);
                setVisibleOrGone(false, mVRow1Line12, mVRow1Line23, mVRow2Line12, mVRow2Line23,
                        mVRow3Line12, mVRow3Line23);
                // 设置按钮的背景
                setSelector(themeProvider.getDrawIdTopLeftRight(), mVKeyRow11);
                setSelector(themeProvider.getDrawIdCenter(), mVKeyRow21);
                setSelector(themeProvider.getDrawIdBottomLeftRight(), mVKeyRow31);
                // 设置按钮的 tag
                setTagAsKeyId(mVKeyRow11, mVKeyRow21, mVKeyRow31);

                mIvKeys = new ImageView[] {mIvKeyRow11, mIvKeyRow21, mIvKeyRow31};
                break;
            // Four keys fill a 2x2 block from the first two cells of rows 1 and 3, each with its
            // own corner background; keys 3 and 4 are in row 3.
            case 4:
                // 设置按钮显示
                setVisibleOrGone(false, mVKeyRow13,
                        mVKeyContainerRow2,
                        mVKeyRow33);
                setVisibleOrGone(false, mVRow1Line23, mVLine12, mVRow3Line23);
                // 设置按钮的背景
                setSelector(themeProvider.getDrawIdTopLeft(), mVKeyRow11);
                setSelector(themeProvider.getDrawIdTopRight(), mVKeyRow12);
                setSelector(themeProvider.getDrawIdBottomLeft(), mVKeyRow31);
                setSelector(themeProvider.getDrawIdBottomRight(), mVKeyRow32);
                // 设置按钮的 tag
                setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow31, mVKeyRow32);

                mIvKeys = new ImageView[] {mIvKeyRow11, mIvKeyRow12, mIvKeyRow31, mIvKeyRow32};
                break;
            // Five keys: rows 1 and 3 stay full, but mVKeyRow32 is disabled, so key 4 is
            // mVKeyRow31 and key 5 is mVKeyRow33.
            case 5:
                // 设置按钮显示
                setVisibleOrGone(false, mVKeyContainerRow2);
                setEnable(false, mVKeyRow32);
                setVisibleOrGone(false, mVLine12);
                // 设置按钮的背景
                setSelector(themeProvider.getDrawIdTopLeft(), mVKeyRow11);
                setSelector(themeProvider.getDrawIdTopRight(), mVKeyRow13);
                setSelector(themeProvider.getDrawIdBottomLeft(), mVKeyRow31);
                setSelector(themeProvider.getDrawIdBottomRight(), mVKeyRow33);
                setSelector(themeProvider.getDrawIdCenter(), mVKeyRow12, mVKeyRow32);
                // 设置按钮的 tag
                setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow13, mVKeyRow31, mVKeyRow33);

                mIvKeys = new ImageView[] {mIvKeyRow11, mIvKeyRow12, mIvKeyRow13, mIvKeyRow31, mIvKeyRow33};
                break;
            // Six keys use rows 1 and 3 only, with keys 1..3 on top and 4..6 below.
            case 6:
                // 设置按钮显示
                setVisibleOrGone(false, mVKeyContainerRow2);
                setVisibleOrGone(false, mVLine12);
                // 设置按钮的背景
                setSelector(themeProvider.getDrawIdTopLeft(), mVKeyRow11);
                setSelector(themeProvider.getDrawIdTopRight(), mVKeyRow13);
                setSelector(themeProvider.getDrawIdBottomLeft(), mVKeyRow31);
                setSelector(themeProvider.getDrawIdBottomRight(), mVKeyRow33);
                setSelector(themeProvider.getDrawIdCenter(), mVKeyRow12, mVKeyRow32);

                // 设置按钮的 tag
                setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow13, mVKeyRow31, mVKeyRow32, mVKeyRow33);
                mIvKeys = new ImageView[] {mIvKeyRow11, mIvKeyRow12, mIvKeyRow13, mIvKeyRow31, mIvKeyRow32, mIvKeyRow33};
                break;
            // Seven keys use all rows with both bottom corners disabled, so mVKeyRow32 alone
            // carries key 7.
            case 7:
                // 设置按钮显示
                setEnable(false, mVKeyRow31, mVKeyRow33);
                // 设置按钮的背景
                setSelector(themeProvider.getDrawIdTopLeft(), mVKeyRow11);
                setSelector(themeProvider.getDrawIdTopRight(), mVKeyRow13);
                setSelector(themeProvider.getDrawIdBottomLeft(), mVKeyRow31);
                setSelector(themeProvider.getDrawIdBottomRight(), mVKeyRow33);
                setSelector(themeProvider.getDrawIdCenter(), mVKeyRow12, mVKeyRow21, mVKeyRow22, mVKeyRow23, mVKeyRow32);

                // 设置按钮的 tag
                setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow13, mVKeyRow21, mVKeyRow22, mVKeyRow23, mVKeyRow32);
                mIvKeys = new ImageView[] {mIvKeyRow11, mIvKeyRow12, mIvKeyRow13, mIvKeyRow21, mIvKeyRow22, mIvKeyRow23, mIvKeyRow32};
                break;
            case 8:
                // 设置按钮显示
                setEnable(false, mVKeyRow22);
                // 设置按钮的背景
                setSelector(themeProvider.getDrawIdTopLeft(), mVKeyRow11);
                setSelector(themeProvider.getDrawIdTopRight(), mVKeyRow13);
                setSelector(themeProvider.getDrawIdBottomLeft(), mVKeyRow31);
                setSelector(themeProvider.getDrawIdBottomRight(), mVKeyRow33);
                setSelector(themeProvider.getDrawIdCenter(), mVKeyRow12, mVKeyRow21, mVKeyRow22, mVKeyRow23, mVKeyRow32);

                // 设置按钮的 tag
                setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow13, mVKeyRow21, mVKeyRow23, mVKeyRow31, mVKeyRow32, mVKeyRow33);
                mIvKeys = new ImageView[] {mIvKeyRow11, mIvKeyRow12, mIvKeyRow13, mIvKeyRow21, mIvKeyRow23, mIvKeyRow31, mIvKeyRow32, mIvKeyRow33};
                break;
            // Nine keys: nothing is hidden or disabled, and keys 1..9 run in reading order.
            case 9:
                // 设置按钮的背景
                setSelector(themeProvider.getDrawIdTopLeft(), mVKeyRow11);
                setSelector(themeProvider.getDrawIdTopRight(), mVKeyRow13);
                setSelector(themeProvider.getDrawIdBottomLeft(), mVKeyRow31);
                setSelector(themeProvider.getDrawIdBottomRight(), mVKeyRow33);
                setSelector(themeProvider.getDrawIdCenter(), mVKeyRow12, mVKeyRow21, mVKeyRow22, mVKeyRow23, mVKeyRow32);

                // 设置按钮的 tag
                setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow13, mVKeyRow21, mVKeyRow22, mVKeyRow23, mVKeyRow31, mVKeyRow32, mVKeyRow33);
                mIvKeys = new ImageView[] {mIvKeyRow11, mIvKeyRow12, mIvKeyRow13, mIvKeyRow21, mIvKeyRow22, mIvKeyRow23, mIvKeyRow31, mIvKeyRow32, mIvKeyRow33};
                break;
            default:
                break;
        }

        // 隐藏所有文字的显示
        setVisibleOrGone(false, mTvKeyRow11, mTvKeyRow12, mTvKeyRow13, mTvKeyRow21, mTvKeyRow22, mTvKeyRow23, mTvKeyRow31, mTvKeyRow32, mTvKeyRow33);
    }

    /**
     * 设置 view 是否显示
     * @param visible true：显示，false：隐藏
     * @param viewArray view 数组
     */
    private void setVisibleOrGone(boolean visible, @NonNull View ...viewArray) {
        // true gives VISIBLE and false gives GONE, so hidden views take no space; INVISIBLE is
        // never used.
        for (View v : viewArray) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置 view 是否使能
     * @param enable true：使能，false：不使能
     * @param viewArray view 数组
     */
    private void setEnable(boolean enable, @NonNull View ...viewArray) {
        // Besides the enabled flag, a disabled cell's icon and text are set GONE, so it shows only
        // its background. Every view passed must contain children with ids icon and text.
        for (View v : viewArray) {
            v.setEnabled(enable);
            v.findViewById(R.id.icon).setVisibility(enable ? View.VISIBLE : View.GONE);
            v.findViewById(R.id.text).setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置 view 的背景
     * @param drawableId 图片背景 id
     * @param viewArray view 数组
     */
    private void setSelector(@DrawableRes int drawableId, @NonNull View ...viewArray) {
        // The reset in initUiButton does not restore backgrounds, so each count sets the
        // background of every cell it keeps visible.
        for (View v : viewArray) {
            v.setBackgroundResource(drawableId);
        }
    }

    /**
     * 设置 view 的 tag 为 keyId
     * @param viewArray view 数组
     */
    private void setTagAsKeyId(@NonNull View ...viewArray) {
        // Ids follow argument order starting at 1, so the third view passed gets Byte 3. A Byte is
        // used so the click callback can tell a key tag from any other tag by its type.
        for (byte i = 1; i <= viewArray.length; i++) {
            viewArray[i - 1].setTag(Byte.valueOf(i));
        }
    }

    /**
     * 清除所有按钮是否选择
     */
    private void clearSelect() {
        // Resets every cell, hidden or disabled ones included, so the newly tapped cell is the
        // only one selected.
        mVKeyRow11.setSelected(false);
        mVKeyRow12.setSelected(false);
        mVKeyRow13.setSelected(false);
        mVKeyRow21.setSelected(false);
        mVKeyRow22.setSelected(false);
        mVKeyRow23.setSelected(false);
        mVKeyRow31.setSelected(false);
        mVKeyRow32.setSelected(false);
        mVKeyRow33.setSelected(false);
    }

}
