/*
 * Shows the remote controllers of one bolt slave device as a list and lets the user rename one,
 * mark it lost or not lost, or delete it. initDatas resolves the device from mHandle and caches
 * its controller array, and refreshPageUi turns that array into list items. Tapping an item opens
 * a strip menu, and each menu choice opens a dialog. Each dialog's OK handler changes a field on
 * the cached controller, sends it with ctrlController, and restores the old value if the result is
 * nonzero. Kit events registered in onCompatResume and dropped in onCompatPause trigger offline
 * checks or a full reload of the controller array.
 */
package com.galmevo.bolt.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultNumTextWatcher;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.bolt.R;
import com.galmevo.bolt.data.ClibBoltController;
import com.galmevo.bolt.dev.McbBoltSlave;
import com.galmevo.bolt.ui.data.McbBoltRemoterData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 遥控器管理界面.
 */
public class McbBoltRemoterMgrFragment extends BaseListFragment implements KitEventHandler,
        IItemClickListener<BaseHolderData> {
    /**
     * Set by initDatas; onCompatResume and refreshPageUi use it without a null check, so they rely
     * on initDatas having succeeded first.
     */
    private McbBoltSlave mBoltSlave = null;
    /**
     * Snapshot taken from the device in initDatas; the dialogs change these objects in place
     * before sending them back with ctrlController.
     */
    private ClibBoltController[] mControllers = null;
    /**
     * Palette for normal items, picked by visible position modulo its length, so a sixth shown
     * controller reuses the first colour.
     */
    private int[] mColors = null;
    private int[] mLossRid = null;
    private String mBeforeName = "";
    /**
     * Set by event 1401 and cleared by refreshPageUi when it animates the item matching
     * getLastControllerId; if no item matches, it stays set until a later refresh finds one.
     */
    private boolean mCtrlClicked;

    /**
     * Used as the character limit of the input dialog and its watcher, and again as a byte limit
     * in the OK handler; with the UTF-8 default on Android, a 3-byte character counts three times,
     * so only five such characters fit.
     */
    private static final int MAX_INPUT_LEN = 15;

    /**
     * Starts this page in a SimpleActivity, passing the device handle under "bf.k.handle" and true
     * under "bf.k.st".
     */
    public static void showThisPage(BaseFragment fragment, int hDev) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", hDev);
        args.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(fragment.getContext(), McbBoltRemoterMgrFragment.class, args);
    }

    @Override
    protected void initField() {
        // 图标颜色
        mColors = new int[] {
                ThemeManager.getColor(R.color.bolt_remote_ctrl_icon_color1),
                ThemeManager.getColor(R.color.bolt_remote_ctrl_icon_color2),
                ThemeManager.getColor(R.color.bolt_remote_ctrl_icon_color3),
                ThemeManager.getColor(R.color.bolt_remote_ctrl_icon_color4),
                ThemeManager.getColor(R.color.bolt_remote_ctrl_icon_color5),
        };
        // 失联图标
        mLossRid = new int[] {
                R.drawable.bolt_report_loss_1,
                R.drawable.bolt_report_loss_2,
                R.drawable.bolt_report_loss_3,
                R.drawable.bolt_report_loss_4,
                R.drawable.bolt_report_loss_5
        };
    }

    @Override
    protected boolean initDatas() {
        // Returns false when the handle does not resolve to a McbBoltSlave; refreshPageUi(true)
        // then skips the redraw and keeps the old list.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev == null || !(baseDev instanceof McbBoltSlave)) {
            return false;
        }
        mBoltSlave = (McbBoltSlave) baseDev;
        if(mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bolt_remote_controller_manage));
        }
        // Re-read on every call, so each reload picks up controllers added, renamed or removed on
        // the device.
        mControllers = mBoltSlave.getControllers();

        // An empty or missing controller array is treated as an empty list, so the list is
        // redrawn and the empty-list view can be shown.
        if (mControllers == null) {
            mControllers = new ClibBoltController[0];
        }
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        // Falls back to mMainColor when the theme does not define the main background colour.
        setBackgroundColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_main_theme_bg, mMainColor));
        // 设置item的分割线
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        itemDecoration.setLineColor(Color.WHITE);
        setItemDecoration(itemDecoration);

        // The fallback 0xCCFFFFFF is white at alpha 0xCC, about 80% opaque; the same colour tints
        // the empty-list image and text.
        int textColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_page_title, 0xCCFFFFFF);
        setEmptyListImageColor(textColor, PorterDuff.Mode.SRC_IN);
        setEmptyListTextColor(textColor);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 注册事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mBoltSlave.getMasterHandle(), 0, 99);
        // Controller events such as 1401 come from this range.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1400, 1499);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 取消注册事件
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void refreshPageUi(boolean check) {
        // With check true the device and controller array are reloaded first; if that fails the
        // page is not redrawn.
        if (check && !initDatas()) {
            return;
        }
        super.refreshPageUi(check);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        checkDevOffline(mBoltSlave);

        List<BaseHolderData> list = new ArrayList<>();
        // Counts only controllers actually shown, so colours cycle without gaps: for states [1, 3,
        // 2], the first gets mColors[0], the second is skipped, and the third is index 1, drawn
        // black with mLossRid[1].
        int index = 0;
        for (ClibBoltController controller : mControllers) {
            // 跳过空、已删除及无效id的控制器
            if (controller == null
                    || controller.getState() == 3
                    || controller.getId() == 0) {
                continue;
            }

            McbBoltRemoterData data = new McbBoltRemoterData();
            data.mId = controller.getId();
            data.mState = controller.getState();
            data.mName = controller.getShowName();
            // 失联状态则使用黑色图标
            if (controller.getState() == 2) {
                data.mColor = ThemeManager.getColor(R.color.comm_black_40);
                data.mLossRid = mLossRid[index % mLossRid.length];
            } else {
                data.mColor = mColors[index % mColors.length];
            }
            // 如果是最后一个被点击的控制器，显示动画
            if (mCtrlClicked && controller.getId() == mBoltSlave.getLastControllerId()) {
                mCtrlClicked = false;
                data.mShowAnim = true;
            }
            data.mItemClickListener = this;
            list.add(data);
            index++;
        }
        updateListDatas(list);
    }

    @Nullable
    private ClibBoltController findBoltController(int id) {
        // Linear search by id over the cached array; returns the first non-null match, or null
        // when nothing matches.
        if (!SysUtils.Arrays.isEmpty(mControllers)) {
            for (ClibBoltController controller : mControllers) {
                if (controller != null && controller.getId() == id) {
                    return controller;
                }
            }
        }
        return null;
    }

    private void showControllerMenuDialog(final int id) {
        final ClibBoltController controller = findBoltController(id);
        if (controller == null) {
            return;
        }

        // 列表项
        String[] menus = null;
        // Only states 1 and 2 get a menu; any other state returns before a dialog is built.
        if (controller.getState() == 1) {
            menus = new String[] {
                    ThemeManager.getString(R.string.bolt_modify_name),
                    ThemeManager.getString(R.string.bolt_loss),
                    ThemeManager.getString(R.string.bsvw_comm_delete),
            };
        } else if (controller.getState() == 2) {
            menus = new String[] {
                    ThemeManager.getString(R.string.bolt_modify_name),
                    ThemeManager.getString(R.string.bolt_unloss),
                    ThemeManager.getString(R.string.bsvw_comm_delete),
            };
        }
        if (menus == null) {
            return;
        }

        // 列表颜色
        int textColor = ThemeManager.getColor(R.color.bsvw_strip_text);
        int deleteColor = ThemeManager.getColor(R.color.comm_rose_red);
        // Parallel to the menu entries: the third entry, delete, is drawn in rose red.
        int[] colors = { textColor, textColor, deleteColor };

        // 显示
        StripDialogFragment fragment = DialogFactory.buildStripDialog(null, menus, colors);
        fragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String selectItem) {
                // The choice is found by comparing the selected text with the localized strings,
                // so the menu labels must stay distinct from one another.
                if (ThemeManager.getString(R.string.bolt_modify_name).equals(selectItem)) {
                    showModifyDialog(id);
                } else if (ThemeManager.getString(R.string.bolt_loss).equals(selectItem)) {
                    // 失联状态
                    showLossDialog(id, true);
                } else if (ThemeManager.getString(R.string.bolt_unloss).equals(selectItem)) {
                    // 取消失联状态
                    showLossDialog(id, false);
                } else if (ThemeManager.getString(R.string.bsvw_comm_delete).equals(selectItem)) {
                    showDeleteDialog(id);
                }
            }
        });
        fragment.show(this);
    }

    private void showModifyDialog(final int id) {
        final ClibBoltController controller = findBoltController(id);
        if (controller == null) {
            return;
        }
        // 修改操作
        mBeforeName = controller.getName();
        // Ensures the dialog gets a non-null initial text even when the controller has no name.
        mBeforeName = SysUtils.Text.stringNotNull(mBeforeName);
        final TextInputDialogFragment dialogFragment = DialogFactory.buildInputTextDialog(mBeforeName, null);
        dialogFragment.setTitle(ThemeManager.getString(R.string.bolt_remote_ctrl_name));
        dialogFragment.setTextMaxLength(MAX_INPUT_LEN);
        dialogFragment.setTextWatcher(new DefaultNumTextWatcher(MAX_INPUT_LEN));
        dialogFragment.setTouchCancelEnable(false);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without admin permission the click does nothing and the dialog is handled by its
                // own OK behaviour.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                String modifyName = dialogFragment.getCurrentValue();
                if (SysUtils.Text.isEmpty(modifyName)) {
                    showAlert(ThemeManager.getString(R.string.bolt_remote_ctrl_name_empty));
                    return;
                }
                // Byte length, not character count, is what is limited here, so text that passes
                // the dialog's character limit can still be rejected.
                if (modifyName.getBytes().length > MAX_INPUT_LEN) {
                    showAlert(ThemeManager.getString(R.string.bolt_remote_ctrl_name_too_long));
                    return;
                }
                // 修改控制器名称
                String oldName = controller.getName();
                // The name is set on the shared object before sending because ctrlController takes
                // the whole controller; on a nonzero result it is put back so the cached array
                // matches the device.
                controller.setName(modifyName);
                int res = mBoltSlave.ctrlController(controller);
                if (0 == res) {
                    // 修改成功显示
                    refreshPageUi();
                } else {
                    controller.setName(oldName);
                }
                Log.Tools.d( "control bolt controller modify name ret : " + res);
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    private void showLossDialog(final int id, final boolean loss) {
        final ClibBoltController controller = findBoltController(id);
        if (controller == null) {
            return;
        }
        String title;
        String content;
        if (loss) {
            // 失联状态
            title = ThemeManager.getString(R.string.bolt_loss);
            content = ThemeManager.getString(R.string.bolt_report_for_loss_tip);
        } else {
            // 取消失联状态
            title = ThemeManager.getString(R.string.bolt_unloss);
            content = ThemeManager.getString(R.string.bolt_cancel_report_for_loss_tip);
        }

        // Inserts the controller's display name into the localized tip text.
        String msg = SysUtils.Text.format(content, controller.getShowName());
        MsgDialogFragment fragment = DialogFactory.buildMsgDialog(msg, 0);
        fragment.setTitle(title);
        fragment.setTouchCancelEnable(false);
        fragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                // 失联或恢复状态控制
                byte oldState = controller.getState();
                if (loss) {
                    // Lost is state 2 and normal is state 1, the same values that choose the menu
                    // and icon colour.
                    controller.setState((byte) 2);
                } else {
                    controller.setState((byte) 1);
                }

                int res = mBoltSlave.ctrlController(controller);
                if (0 == res) {
                    // 控制成功刷新界面
                    refreshPageUi();
                } else {
                    controller.setState(oldState);
                }
                Log.Tools.d("control bolt controller loss : %s, ret : %d.", loss, res);
            }
        });
        fragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        fragment.show(this);
    }

    private void showDeleteDialog(final int id) {
        final ClibBoltController controller = findBoltController(id);
        if (controller == null) {
            return;
        }
        // 删除操作
        String msg = SysUtils.Text.format(ThemeManager.getString(R.string.bolt_del_ctrl_tip), controller.getShowName());
        MsgDialogFragment fragment = DialogFactory.buildMsgDialog(msg, 0);
        fragment.setTitle(R.string.common_delete);
        fragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                // 更新状态
                byte oldState = controller.getState();
                // State 3 marks deletion; refreshPageUi skips controllers in this state, so on
                // success the item disappears without reloading the array.
                controller.setState((byte) 3);
                int res = mBoltSlave.ctrlController(controller);
                if (0 == res) {
                    // 删除成功刷新界面
                    refreshPageUi();
                } else {
                    controller.setState(oldState);
                }
                // Logs the id and the result code whether or not the delete succeeded.
                Log.Tools.d("control bolt controller delete, id = %d,ret = %d.", controller.getId(), res);

            }
        });
        fragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        fragment.show(this);
    }

    @Override
    public void onKitEventReceived(int eventId, int handler, int error) {
        UiUtils.Dev.logKitEvent(this, eventId, handler, error);
        switch (eventId) {
            case 1:
            case 2:
            case 3:
                // Events 1–3 only re-check the offline state, without rebuilding the list.
                checkDevOffline();
                break;

            case 4:
                // Event 4 reloads the controller array from the device before redrawing.
                refreshPageUi(true);
                break;

            case 1401:
                // 控制器被操作后刷新，并显示动画
                mCtrlClicked = true;
                // The flag must be set before the refresh, because refreshPageUi is where it is
                // read and cleared.
                refreshPageUi(true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, BaseHolderData data) {
        // Other item types are ignored; only remote-controller items open the menu, keyed by
        // controller id.
        if (data instanceof McbBoltRemoterData) {
            showControllerMenuDialog(((McbBoltRemoterData) data).mId);
        }
    }
}
