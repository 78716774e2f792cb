/*
 * Offers six square tiles, each half the screen width, for choosing a remote type. The TV, set-top
 * box, IPTV and box tiles open the brand list with category bytes 2, 3, 5 and 4. The air tile only
 * shows a toast. The DIY tile opens the remoter-name page with fixed arguments, and each
 * navigation closes this page.
 */
package com.galmevo.mcbbldirt.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.helper.BldHelper;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.tools.system.SysUtils;

public class BldIrtChooseTypeFragment extends BaseFragment {
    private RelativeLayout mRelEditTv , mRelEditStb , mRelEditIptv,
            mRelEditBox , mRelEditAir , mRelEditDiy;
    public static void showThisPage(Context context, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle" , handle);
        SimpleActivity.startFragment(context , BldIrtChooseTypeFragment.class, bundle);
    }
    @Override
    protected void initField() {
        setTitle(getString(R.string.bldirt_choose_remoter_title));
    }

    @Override
    protected boolean initDatas() {

        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bld_type_edit);
    }

    @Override
    protected void initView() {
        mRelEditTv = (RelativeLayout) findViewById(R.id.rel_type_tv);
        mRelEditStb = (RelativeLayout) findViewById(R.id.rel_type_stb);
        mRelEditIptv = (RelativeLayout) findViewById(R.id.rel_type_iptv);
        mRelEditBox = (RelativeLayout) findViewById(R.id.rel_type_box);
        mRelEditAir = (RelativeLayout) findViewById(R.id.rel_type_air);
        mRelEditDiy = (RelativeLayout) findViewById(R.id.rel_type_diy);
        // Half the screen width, used as both width and height, so the tiles are square and two
        // fit in each row.
        int value = SysUtils.Screen.getScreenWidth() / 2; // 2等份
        BldHelper.setLayoutParams(value,value,mRelEditTv, mRelEditStb,  mRelEditIptv,  mRelEditBox,  mRelEditAir,  mRelEditDiy);
        setOnClickListener(mRelEditTv, mRelEditStb,  mRelEditIptv,  mRelEditBox,  mRelEditAir,  mRelEditDiy);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        int id = view.getId();
        if (id == R.id.rel_type_tv) {
            gotoBrandsPage((byte) 2);
        } else if (id == R.id.rel_type_stb) {
            gotoBrandsPage((byte) 3);
        } else if (id == R.id.rel_type_iptv) {
            gotoBrandsPage((byte) 5);
        } else if (id == R.id.rel_type_box) {
            gotoBrandsPage((byte) 4);
        } else if (id == R.id.rel_type_air) {
            AlertToast.showAlert("rel_type_air");
        } else if (id == R.id.rel_type_diy) {
            // Goes straight to naming a custom remote with category 2 and fixed defaults, without
            // picking a brand.
            BldIrtRemoterNameFragment
                    .showThisPage(getContext(),mHandle, (byte) 2, (byte) -1, (byte) 0, (short) 0, null);
            finish();
        }
    }

    /**
     * 跳转品牌列表页面
     * @param category  分类模式
     */
    private void gotoBrandsPage(byte category) {
        BldIrtBrandFragment.showThisPage(getContext(), mHandle, category);
        finish();
    }
}
