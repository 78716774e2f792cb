/*
 * Holds one scene's row in a notification-bar scene list and binds its on/off switch. The data
 * item carries the name, rule id and a CheckState. The nested holder shows the name and a
 * CheckBox, and when the user toggles the box it writes the new state into the bound item before
 * calling that item's mCheckListener. getLayoutId names the row layout this holder is inflated
 * from.
 */
package com.galmevo.lnkg.ui.scene.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;

/**
 * 通知栏场景设置数据项
 */
public class SceneNotiBarSetData extends BaseHolderData implements ICheckStateSet {
    public int mIndex;
    public String mName;
    public int mRuleId;
    /**
     * Starts unchecked; only ALL_CHECKED counts as on in isChecked, toString and the holder, so
     * any other CheckState shows as off.
     */
    public CheckState mChecked = CheckState.ALL_UNCHECKED;
    public ICheckListener mCheckListener;

    @Override
    public String toString() {
        return "SceneNotiBarSetData{" +
                "mName='" + mName + '\'' +
                ", mChecked=" + (mChecked == CheckState.ALL_CHECKED)  +
                '}';
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_scene_noti_bar_onoff;
    }

    @Override
    public void setChecked(@NonNull CheckState checked) {
        mChecked = checked;
    }
    @NonNull
    @Override
    public CheckState getChecked() {
        return mChecked;
    }
    public boolean isChecked() {
        return getChecked() == CheckState.ALL_CHECKED;
    }
    @Override
    public void setCheckListener(@NonNull ICheckListener listener) {
        mCheckListener = listener;
    }

    /**
     * <p>场景通知栏设置, 场景开关 Holder</p>
     */
    public final static class SceneNotiBarSetHolder extends BaseHolder<SceneNotiBarSetData> {
        private TextView mTvName;
        private CheckBox mCbOnoff;
        /**
         * True only while onBindView sets the CheckBox, letting the change listener tell a bind
         * apart from a user tap.
         */
        private boolean mBinding;

        public SceneNotiBarSetHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) findViewById(R.id.cmty_scene_tv_noti_set_item_name);
            mCbOnoff = (CheckBox) findViewById(R.id.cmty_scene_cb_noti_set_item_onoff);
            mCbOnoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SceneNotiBarSetData data = getBindData();
                    // With no bound item or no listener the tap changes only the CheckBox, and the
                    // item keeps its old state.
                    if (!mBinding && data != null && data.mCheckListener != null) {
                        // The state is stored first so the listener reads the new value from the
                        // item it is handed.
                        data.setChecked(isChecked ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
                        data.mCheckListener.onChecked(data);
                    }
                }
            });
        }

        @Override
        public void onBindView(SceneNotiBarSetData data, int position) {
            super.onBindView(data, position);
            // An empty or null name clears whatever text the view already shows.
            if (!TextUtils.isEmpty(data.mName)) {
                mTvName.setText(data.mName);
            } else {
                mTvName.setText("");
            }
            // CompoundButton.setChecked fires onCheckedChanged when the state actually changes, so
            // mBinding keeps binding from reaching mCheckListener as if the user had toggled.
            mBinding = true;
            // Only ALL_CHECKED ticks the box; any other state leaves it unticked.
            mCbOnoff.setChecked(data.mChecked == CheckState.ALL_CHECKED);
            mBinding = false;
        }
    }
}
