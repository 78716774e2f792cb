/*
 * Describes a group row in an expandable list of sub-devices and renders it through
 * McbGwSlaveTypeHolder. A type row shows a title with online and offline counts. Depending on
 * isUpgrading and canUpgrade, it swaps the type icon for an upgrade panel, with a view that
 * rotates endlessly while upgrading. An unbind row instead shows the number of child entries, a
 * bind-all action and an arrow. The holder keeps one rotation animator across binds, starts it
 * when attached and cancels it when detached, and routes arrow, row and upgrade-panel taps to the
 * item and group click listeners held by the bound data.
 */
package com.galmevo.mcbgw.ui.data;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.theme.McbGwThemeProvider;
import com.galmevo.view.recyview.BaseGroupHolder;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbGwSlaveTypeData extends BaseGroupHolderData {

    @Override
    public int getLayoutId() {
        return R.layout.mbgw_slave_item;
    }

    /**
     * Values for itemType; TYPE_UPGRADE_FAIL is drawn exactly like TYPE_SLAVE_TYPE.
     */
    public static final byte TYPE_SLAVE_TYPE = 0;
    public static final byte TYPE_UNBIND = 1;
    public static final byte TYPE_UPGRADE_FAIL = 2;

    public String title;
    public int onlineNum;
    public int offlineNum;
    /**
     * Upgrade flags are read only for type rows; isUpgrading wins over canUpgrade.
     */
    public byte itemType = TYPE_SLAVE_TYPE;
    public int mUpgradeType;
    public boolean canUpgrade;
    public boolean isUpgrading;
    public int extType;
    @DrawableRes
    public int typeIconRid;
    public McbSlaveType mcbSlaveType;

    /**
     * Attached to the bind-all text of TYPE_UNBIND rows only, and only when it is non-null.
     */
    public View.OnClickListener bindAllListener = null;

    public static final class McbGwSlaveTypeHolder extends BaseGroupHolder<McbGwSlaveTypeData>
            implements View.OnClickListener {

        private ImageView mImgVIcon = null;
        private ImageView mImgVArrow = null;
        private TextView mTxtOnline = null;
        private TextView mTxtOfflineOrBind = null;
        private TextView mTxtSlaveType = null;

        private LinearLayout mLayoutUpgrade;
        private ImageView mImgUpgradeIcon;
        private TextView mTxtUpgrade;

        /**
         * One rotation animator per holder. It is built when an upgrading type row binds, and it
         * is cancelled and cleared when a type row binds that is not upgrading.
         */
        private ObjectAnimator mAnim;
        private View mViewAnim;
        private ImageView mImgUpgradeBg;

        public McbGwSlaveTypeHolder(View itemView) {
            super(itemView);

            mImgVIcon = (ImageView) findViewById(R.id.imgv_mcbgw_slave_icon);
            mImgVArrow = (ImageView) findViewById(R.id.imgv_mcbgw_slave_arrow);
            mTxtOnline = (TextView) findViewById(R.id.txt_mcbgw_slave_online);
            mTxtOfflineOrBind = (TextView) findViewById(R.id.txt_mcbgw_slave_bind_or_offline);
            mTxtSlaveType = (TextView) findViewById(R.id.txt_mcbgw_slave_type);
            mLayoutUpgrade = (LinearLayout) findViewById(R.id.ll_mcbgw_slave_upgrade);
            mImgUpgradeIcon = (ImageView) findViewById(R.id.imgv_mcbgw_slave_upgrade);
            mTxtUpgrade = (TextView) findViewById(R.id.txtv_mcbgw_slave_upgrade);
            mViewAnim = findViewById(R.id.view_mcbgw_slave_upgrade_anim);
            mImgUpgradeBg = (ImageView) findViewById(R.id.imgv_mbgw_slave_upgrade_bg);
            mImgVArrow.setOnClickListener(this);
            // Cancelling on detach stops the endless rotation while the row is off screen; on
            // reattach, isStarted prevents a second start of an animator that is already running.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (mAnim != null && !mAnim.isStarted()) {
                        mAnim.start();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (mAnim != null) {
                        mAnim.cancel();
                    }
                }
            });

            // The icon background comes from the theme provider once per holder, not on every
            // bind.
            mImgVIcon.setBackgroundResource(McbGwThemeProvider.getProvider().getGwSlaveItemBgRid());
        }

        @Override
        public void onBindView(McbGwSlaveTypeData data, int position) {
            super.onBindView(data, position);
            // The icon is reset to visible on every bind, because the upgrade states below hide it
            // and a recycled holder may still have it hidden.
            mImgVIcon.setVisibility(View.VISIBLE);
            // A zero typeIconRid falls back to the unbind drawable.
            if (data.typeIconRid != 0) {
                mImgVIcon.setImageResource(data.typeIconRid);
            } else {
                mImgVIcon.setImageResource(R.drawable.mbgw_ic_unbind);
            }

            // The upgrade panel forwards taps to the item click listener; the upgrading branch
            // below clears this again, so the panel ignores taps during an upgrade.
            if (data.mItemClickListener != null) {
                mLayoutUpgrade.setOnClickListener(upgradeListener);
            } else {
                mLayoutUpgrade.setOnClickListener(null);
            }

            switch (data.itemType) {
                case TYPE_SLAVE_TYPE:
                case TYPE_UPGRADE_FAIL:
                    mViewAnim.setVisibility(View.GONE);
                    mImgUpgradeBg.setVisibility(View.GONE);
                    mLayoutUpgrade.setVisibility(View.GONE);
                    mImgVIcon.setVisibility(View.VISIBLE);
                    mTxtSlaveType.setVisibility(View.VISIBLE);
                    mTxtSlaveType.setText(data.title);
                    mImgVArrow.setVisibility(View.GONE);

                    String online = ThemeManager.getString(R.string.mbgw_device_online);
                    String offline = ThemeManager.getString(R.string.mbgw_device_offline);
                    mTxtOnline.setText(SysUtils.Text.format(online, data.onlineNum));
                    mTxtOfflineOrBind.setTextColor(ThemeManager.getColor(R.color.comm_white));
                    mTxtOfflineOrBind.setText(SysUtils.Text.format(offline, data.offlineNum));
                    // Removes the bind-all background and click listener that an unbind row may
                    // have left on this recycled holder.
                    ThemeManager.setBackground(mTxtOfflineOrBind, null);
                    mTxtOfflineOrBind.setOnClickListener(null);

                    // The break leaves the switch before canUpgrade is read, so upgrading takes
                    // precedence.
                    if (data.isUpgrading) {
                        mImgVIcon.setVisibility(View.GONE);
                        mLayoutUpgrade.setOnClickListener(null);
                        mLayoutUpgrade.setVisibility(View.VISIBLE);
                        // Only one animator is built per holder; rebinding while it exists keeps
                        // the running one rather than starting another.
                        if (mAnim == null) {
                            mAnim = buildRotateAnim(mViewAnim);
                            mAnim.start();
                        }
                        mViewAnim.setVisibility(View.VISIBLE);
                        mImgUpgradeBg.setVisibility(View.VISIBLE);
                        mImgUpgradeIcon.setImageDrawable(ThemeManager.getDrawable(R.drawable.mbgw_slave_upgrade));
                        mTxtUpgrade.setText(ThemeManager.getString(R.string.mbgw_upgrading));
                        break;
                    }

                    // An upgradable row shows the panel with the type icon and no spinner.
                    // setAnimation(null) clears a view Animation, which is separate from the
                    // ObjectAnimator that is cancelled and dropped just after.
                    if (data.canUpgrade) {
                        mImgVIcon.setVisibility(View.GONE);
                        mLayoutUpgrade.setVisibility(View.VISIBLE);

                        mViewAnim.setAnimation(null);
                        mViewAnim.setVisibility(View.GONE);
                        mImgUpgradeBg.setVisibility(View.VISIBLE);
                        mImgUpgradeIcon.setImageResource(data.typeIconRid);
                        mTxtUpgrade.setText(ThemeManager.getString(R.string.mbgw_upgrade));

                        if (null != mAnim) {
                            mAnim.cancel();
                            mAnim = null;
                        }

                    } else {
                        // Neither upgrading nor upgradable: the panel stays hidden as set at the
                        // top of this case, and any animator left from an earlier bind is
                        // released.
                        if (null != mAnim) {
                            mAnim.cancel();
                            mAnim = null;
                        }
                    }

                    break;
                case TYPE_UNBIND:
                    mViewAnim.setVisibility(View.GONE);
                    mImgUpgradeBg.setVisibility(View.GONE);
                    mLayoutUpgrade.setVisibility(View.GONE);
                    mTxtSlaveType.setVisibility(View.GONE);
                    mImgVArrow.setVisibility(View.VISIBLE);
                    // The unbind count is the group's child count. For example, 3 children gives
                    // the unbind string formatted with 3 and white text on the bind-all
                    // background, while 0 gives comm_white_70 text with no background.
                    int num = data.getChildCount();
                    mTxtOfflineOrBind.setText(ThemeManager.getString(R.string.mbgw_all_bind));
                    mTxtOnline.setText(SysUtils.Text.format(ThemeManager.getString(R.string.mbgw_device_unbind), num));

                    int color;
                    if (num > 0) {
                        ThemeManager.setBackground(mTxtOfflineOrBind, R.drawable.mbgw_selector_all_bind);
                        color = ThemeManager.getColor(R.color.comm_white);
                    } else {
                        ThemeManager.setBackground(mTxtOfflineOrBind, null);
                        color = ThemeManager.getColor(R.color.comm_white_70);
                    }
                    mTxtOfflineOrBind.setTextColor(color);
                    if (data.bindAllListener != null) {
                        mTxtOfflineOrBind.setOnClickListener(data.bindAllListener);
                    }
                    // The arrow is tinted with the same colour as the text, so it follows the
                    // text's colour when there are no children.
                    mImgVArrow.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    break;

            }
        }

        @Override
        public void onItemClick(@NonNull View v, @NonNull McbGwSlaveTypeData data) {
            // For unbind rows an arrow tap skips the base item click; the arrow's own click
            // listener handles it instead.
            if (data.itemType == TYPE_UNBIND && v == mImgVArrow) {
                return;
            }
            super.onItemClick(v, data);
        }

        @Override
        public void onClick(View v) {
            // A null bound data makes the tap do nothing. In the shown constructor, only the arrow
            // is given this listener.
            McbGwSlaveTypeData data = getBindData();
            if (data != null) {
                if (v == mImgVArrow && data.isSupportExpand()) { // 点击展开/关闭二级条目
                    if (data.mItemClickListener != null) {
                        data.mItemClickListener.onItemClick(v, data);
                    }
                } else if (v == itemView && data.mGroupClickListener != null) { // 点击一级条目
                    data.mGroupClickListener.onGroupItemClick(v, data);
                }
            }
        }

        /**
         * Expanding or collapsing leaves this row's views unchanged.
         */
        @Override
        public void onGroupExpanded(McbGwSlaveTypeData mGroupData) {
        }

        @Override
        public void onGroupCollapsed(McbGwSlaveTypeData mGroupData) {
        }

        /**
         * 旋转动画
         * @param target 执行动画的view
         */
        private ObjectAnimator buildRotateAnim(View target){
            // One full turn every 3000 ms at constant speed, repeated until cancelled.
            ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", 0f, 360f);
            animator.setDuration(3000);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            return animator;
        }

        /**
         * Field initialisers run before the constructor body, so this listener exists before the
         * first bind assigns it; it reads the bound data when tapped, not when bound.
         */
        private View.OnClickListener upgradeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                McbGwSlaveTypeData data = getBindData();
                if (data != null && data.mItemClickListener != null) {
                    data.mItemClickListener.onItemClick(v, data);
                }
            }
        };

    }

}
