/*
 * Shows a selected LED color index and returns it to the caller. The title and starting index come
 * from the extras, and the colors are loaded from a resource array. The picker's callback codes
 * and the reset button both change the index and update the preview image. On back, the index is
 * sent as the result under the same "select_color_index" key it was read from.
 */
package com.galmevo.wukong.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.custom.CustomColorPicker;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;

@Deprecated
public class WukongLedColorSelectFragment extends BaseFragment implements CustomColorPicker.ColorSelectorCallback {
    private String mTitle = null;
    private int[] mLedColorValues = null;
    /**
     * Index into mLedColorValues; read from and returned under the "select_color_index" extra.
     */
    private int mCurrentColorIndex = 0;

    private ImageView mImgvCurrentColor = null;
    private Button mBtnResetColor = null;
    private CustomColorPicker mCcpColorPicker = null;

    @Override
    protected void initField() {
        mTitle = mExtra.getString("bf.k.title");
        mCurrentColorIndex = mExtra.getInt("select_color_index", 0);
    }

    @Override
    protected boolean initDatas() {
        if (!SysUtils.Text.isEmpty(mTitle)) {
            mCtrlBarHelper.setTitle(mTitle);
        }

        // setSelectColor checks indices against this array's length, so it must be loaded before
        // refreshPageUi runs.
        mLedColorValues = ThemeManager.getIntArray(R.array.wukg_led_color_values);
        return true;
    }


    @Override
    protected void setContent() {
        setContentView(R.layout.wukg_fragment_led_color);
    }

    @Override
    protected void initView() {
        mImgvCurrentColor = (ImageView) findViewById(R.id.imgv_current_color);
        mBtnResetColor = (Button) findViewById(R.id.btn_reset_color);
        mCcpColorPicker = (CustomColorPicker) findViewById(R.id.ccp_color_picker);

        setOnClickListener(mBtnResetColor);
        mCcpColorPicker.setCallback(this);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        setSelectColor(mCurrentColorIndex);
    }

    private void setSelectColor(int index) {
        // Out-of-range indices are ignored and the previous index stays; an array shorter than
        // eight entries makes index 7 unreachable.
        if (index < 0 || index >= mLedColorValues.length) {
            return;
        }

        mCurrentColorIndex = index;
        // Index 7 shows a white swatch on black instead of its array color; every other index
        // draws its array color over the black-and-white picker drawable.
        if (mCurrentColorIndex == 7) {
            mImgvCurrentColor.setBackgroundColor(ThemeManager.getColor(R.color.comm_black));
            mImgvCurrentColor.setImageDrawable(new ColorDrawable(ThemeManager.getColor(R.color.comm_white)));
        } else {
            mImgvCurrentColor.setBackgroundResource(R.drawable.bsvw_color_picker_color_bw);
            mImgvCurrentColor.setImageDrawable(new ColorDrawable(mLedColorValues[index]));
        }
    }

    private void sendSetColorCmd() {
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        // Reset sets index 0 but shows the picker drawable on black, not array entry 0; the reset
        // button is the only view registered for this callback here.
        mCurrentColorIndex = 0;
        mImgvCurrentColor.setBackgroundColor(ThemeManager.getColor(R.color.comm_black));
        mImgvCurrentColor.setImageResource(R.drawable.bsvw_color_picker_color_bw);
        sendSetColorCmd();
    }

    @Override
    public boolean onBackPressed() {
        // The chosen index is set as the result before the page finishes; returning true marks
        // back as handled.
        super.onBackPressed();
        Intent intent = new Intent();
        intent.putExtra("select_color_index", mCurrentColorIndex);
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
        return true;
    }

    @Override
    public void colorSelectedListener(View view, int color) {
        // Picker codes are mapped to indices one by one, e.g. code 11 selects index 4 and 100
        // selects index 3; any unlisted code selects index 0.
        switch (color) {
            case 1:
                setSelectColor(1);
                break;
            case 10:
                setSelectColor(2);
                break;
            case 11:
                setSelectColor(4);
                break;
            case 100:
                setSelectColor(3);
                break;
            case 101:
                setSelectColor(5);
                break;
            case 110:
                setSelectColor(6);
                break;
            case 111:
                setSelectColor(7);
                break;
            default:
                setSelectColor(0);
                break;
        }
        sendSetColorCmd();
    }
}
