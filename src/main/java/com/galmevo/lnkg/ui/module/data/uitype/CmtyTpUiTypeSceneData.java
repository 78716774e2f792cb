/*
 * Scene row whose map values each carry a description and an image. The current image is found by
 * turning the first value into a map index. selectByDesc turns a chosen description back into a
 * value. The holder shows the current description and image. A tap opens a strip dialog that lists
 * every description, and a choice stores the matching value and asks for a rebind.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.R;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 用户值界面 - 图片列表(情景): 每个映射值有描述和一张图片, 从列表中选一个
 */
public class CmtyTpUiTypeSceneData extends CmtyTpBaseUiTypeImageArrayData {

    public CmtyTpUiTypeSceneData(BaseFragment fragment) {
        super(fragment);
    }

    String getCurrentImage() {
        // The image is looked up by the map index of the first value.
        return getImageByIdx(getMapIdxByValue(getValue()[0]));
    }

    /**
     * Picks the value whose description is text; an unknown text changes nothing.
     */
    void selectByDesc(String text) {
        if (mMapDesc == null) {
            return;
        }
        // This is a linear search, so when two descriptions are equal the first one wins.
        for (int idx = 0; idx < mMapDesc.length; idx++) {
            if (mMapDesc[idx].equals(text)) {
                setValue(getMapValueByIdx(idx));
                return;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_ui_type_scene;
    }

    public static class CmtyTpUiTypeSceneHolder extends CmtyTpBaseUiTypeHolder<CmtyTpUiTypeSceneData>
            implements View.OnClickListener {
        private ImageView mIvImage;
        private TextView mTvDesc;

        public CmtyTpUiTypeSceneHolder(View itemView) {
            super(itemView);
            mIvImage = (ImageView) findViewById(R.id.cmty_tp_item_ui_type_image);
            mTvDesc = (TextView) findViewById(R.id.cmty_tp_item_ui_type_desc);
        }

        @Override
        public void onBindView(CmtyTpUiTypeSceneData data, int position) {
            super.onBindView(data, position);
            itemView.setOnClickListener(this);
            mTvDesc.setText(data.getCurrentMapDesc()[0]);
            String image = data.getCurrentImage();
            // With no image for the current value, the default icon is shown, so a recycled row
            // does not keep an old picture.
            if (!SysUtils.Text.isEmpty(image)) {
                SysUtils.Bitmap.display(mIvImage, image);
            } else {
                mIvImage.setImageResource(R.drawable.lnkg_icon_default);
            }
        }

        @Override
        public void onClick(View v) {
            final CmtyTpUiTypeSceneData data = getBindData();
            // Without descriptions there is nothing to list, so no dialog opens.
            if (data == null || data.mMapDesc == null) {
                return;
            }
            StripDialogFragment dialog = DialogFactory.buildStripDialog(data.mTitle, data.mMapDesc, null);
            // data is captured at tap time. A choice therefore updates the row that was tapped,
            // even if this holder has been rebound to other data since.
            dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
                @Override
                public void onItemClick(String itemText) {
                    data.selectByDesc(itemText);
                    // Rebinding redraws the description and image from the newly stored value.
                    data.notifyDataChanged();
                }
            });
            dialog.show(data.mBsFragment);
        }
    }
}
