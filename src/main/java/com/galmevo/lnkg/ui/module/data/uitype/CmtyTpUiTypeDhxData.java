/*
 * Module for the circuit UI type. It keeps the serial numbers of the devices it applies to. When
 * clicked, it asks LnkgUiMediator for UI data for those devices, reads the mutex style and line
 * count if that data is a CircuitCount, and opens the circuit page with the current single value
 * and this module's request code. The page's result comes back through onResult as one int, and
 * the holder shows the mediator's text for that value and device list.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.decouple.lnkg.LnkgUiBunder;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.decouple.lnkg.data.CircuitCount;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.lnkg.ui.CmtyLnkgUiTypeDHXFragment;
import com.galmevo.lnkg.ui.module.data.impl.TpCareSnListInterface;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户值界面 - 电路
 *
 * @hide
 */
public class CmtyTpUiTypeDhxData extends CmtyTpBaseUiTypeData implements LnkgUiBunder, TpCareSnListInterface {
    /**
     * 电路或路灯唯一编码序号列表
     */
    private List<Long> mDevsn = new ArrayList<>();

    public CmtyTpUiTypeDhxData(BaseFragment fragment) {
        super(fragment);

        // Assigns the inherited click listener; the whole row acts as the button for the circuit
        // page.
        mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View view, BaseHolderData data) {
                // 根据设备列表和uiType获取UI绑定类型
                LnkgUiDataBase dataBase = LnkgUiMediator.getInstance().uiDataRequest(mDevsn, CmtyTpUiTypeDhxData.this);
                // Fallbacks (0 lines, style -1) are passed on when the mediator does not return a
                // CircuitCount.
                int maxLine = 0;
                int ctlStyle = -1;
                // 如果clazz类型是circuit
                if (dataBase instanceof CircuitCount) {
                    CircuitCount circuitData = (CircuitCount) dataBase;
                    // 获取最大回路/路灯数
                    ctlStyle = circuitData.getMutexStyle();
                    maxLine = circuitData.getMaxLine();
                }
                // 显示电路管理二级页面
                CmtyLnkgUiTypeDHXFragment.showThisPage(mBsFragment, "", -1, ctlStyle,
                        maxLine, getValue()[0], getRequestCode());
            }
        };
    }

    @Override
    public void updateDevSnList(List<Long> snlist) {
        // The list is cleared and the elements copied, so later changes to the caller's list do
        // not affect this one; a null list leaves it empty.
        this.mDevsn.clear();
        if (snlist != null) {
            this.mDevsn.addAll(snlist);
        }
        notifyDataChanged();
    }

    /**
     * 子类实现请求序号, 用于提供请求码, 所有请求码不能相同
     *
     * @return 请求序号
     */
    @Override
    public int getRequestCodeIdx() {
        // The request code is 4 plus the offset.
        return REQUEST_CODE_DHX;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_ui_type_dhx;
    }

    @Override
    public void onResult(Intent data) {
        if (data == null) {
            return;
        }

        // 没有返回结果，说明处理错误
        if (!data.hasExtra("k.ui_type.single")) {
            return;
        }

        // Varargs wraps the int into a one-element array, which is then written back to the
        // config.
        setValue(data.getIntExtra("k.ui_type.single", 0));

        notifyDataChanged();
    }

    @Override
    public int getUiType() {
        // The ordinal of the DHX UI type is what the mediator receives for parsing.
        return LnkgManifestCfgItemV2.UiType.DHX.ordinal();
    }

    public static class CmtyTpUiTypeDhxHolder extends CmtyTpBaseUiTypeHolder<CmtyTpUiTypeDhxData> {
        /** 描述 */
        private TextView mTvDesc;

        public CmtyTpUiTypeDhxHolder(View itemView) {
            super(itemView);
            mTvDesc = (TextView) findViewById(R.id.cmty_tp_item_ui_type_desc);
        }

        @Override
        public void onBindView(CmtyTpUiTypeDhxData data, int position) {
            // getValue()[0] below is always readable because getValue never returns an empty
            // array.
            super.onBindView(data, position);
            // 远端数据更新,显示本地数据映射值
            mTvDesc.setText(LnkgUiMediator.getInstance().uiDataParse(data.mDevsn, data.getUiType(),
                    data.getValue()[0]));
        }
    }

}
