/*
 * Models a remote that is bound through a gateway, giving it cloud remote icons and a swipe edit
 * menu. The menu offers two entries, rename and delete, and the delete entry removes the remote
 * from each gateway handle the device holds. A confirmation toast appears only when at least one
 * gateway reports success.
 */
package com.galmevo.mcblight.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.data.ClibMcbRmtInfo;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.swipe.OnDefaultSwipeEditListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：绑定远程设备类。
 */
public class McbLightBindRmtDev extends McbLightRmtDev {

    public McbLightBindRmtDev(@NonNull ClibMcbRmtInfo info) {
        super(info);
    }

    @Override
    public int getIconRid() {
        return R.drawable.mlgt_rmt_cloud_icon;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.mlgt_colorful_rmt_cloud_ic;
    }

    @Override
    protected void doEditAction(@NonNull BaseFragment fragment) {
        // The listener builds the menu items lazily for the swiped row index; each item's click
        // handler calls back into this device.
        SwipeItemHelper.getInstance().showCustomSwipeEditDialog(fragment,
                getHandle(), new OnDefaultSwipeEditListener() {
                    @Override
                    public List<SwipeEditItem> getEditItems(int index) {
                        List<SwipeEditItem> itemList = new ArrayList<>();
                        itemList.add(buildModifyName(index).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                            @Override
                            public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev mDev) {
                                doModifyName(fragment);
                            }
                        }));
                        // The delete entry is built by hand with the alarm colour and tagged with
                        // the same row index as the rename entry.
                        itemList.add(new SwipeEditItem(ThemeManager
                                .getString(R.string.bsvw_swipe_menu_delete),
                                ThemeManager.getColor(R.color.comm_alarm_color))
                                .setHandle(index)
                                .setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(@NonNull BaseFragment fragment,
                                            @NonNull BaseDev mDev) {
                                        doDelRmt();
                                    }
                                })
                        );
                        return itemList;
                    }
                }
        );
    }

    private void doDelRmt() {
        // Starts at -1 so the toast is skipped unless some gateway succeeds, including when
        // getHandles is empty.
        int rst = -1;
        // The loop never breaks, so the delete is sent to every handle even after one has
        // succeeded.
        for(int mHandle : getHandles()) {
            // 任一网关删除成功即视为成功
            if (KitRs.clibRsMap(McbGwDev.jniMcbRmtDel(mHandle, getRemoteId())) == 0) {
                rst = 0;
            }
        }
        // Failure on every handle is silent; no error toast is shown.
        if (rst == 0) {
            AlertToast.showAlert(ShareData.sAppContext, ThemeManager.getString(R.string.bsvw_comm_apply_success_tips));
        }
    }
}
