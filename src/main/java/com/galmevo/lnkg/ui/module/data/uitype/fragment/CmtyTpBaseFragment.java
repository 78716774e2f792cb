/*
 * Base page for editing a fixed-length int array passed in the arguments under KEY_TP_DATA.
 * Subclasses supply the required length and a save check. initDatas fails when the array length is
 * wrong. The save button runs checkData, puts the same array in the result under
 * "tp.item.result.key", and closes the page.
 */
package com.galmevo.lnkg.ui.module.data.uitype.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.R;

/**
 * 数据选择基类 fragment
 */
public abstract class CmtyTpBaseFragment extends BaseFragment {
    /** 数据集合 */
    public static final String KEY_TP_DATA = "key.tp.data";

    /**
     * Edits made through setDataById change this array in place, and it is the array that save
     * returns.
     */
    protected int[] mData;

    @Override
    protected void initField() {
        this.mData = this.mExtra.getIntArray(KEY_TP_DATA);
    }

    @Override
    protected boolean initDatas() {
        int minLen = getCorrectDataLength();
        // A required length of 0 turns the check off. Otherwise the length must match exactly:
        // with a required length of 2, a null array fails and so does an array of 3.
        if (minLen != 0 && (mData == null || mData.length != minLen)) {
            return false;
        }
        return true;
    }

    /**
     * 通过索引获取实际的值
     * @param idx index
     * @return 数据
     */
    protected int getDataById(int idx) {
        // When the index is out of range or the data is null, the index itself is returned.
        if (idx >= 0 && mData != null && mData.length > idx) {
            return mData[idx];
        }
        return idx;
    }

    /**
     * 通过索引设置实际的值
     * @param idx     index
     * @param newData 新数据
     */
    protected void setDataById(int idx, int newData) {
        if (idx >= 0 && mData != null && mData.length > idx) {
            mData[idx] = newData;
        }
    }

    @Override
    protected void initView() {
        getBarHelper().addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkData()) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("tp.item.result.key", mData);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    protected abstract int getCorrectDataLength();
    protected abstract boolean checkData();

}
