/*
 * Adapts an IR slave device for the multi-sensor 6 product. For swipe action type 17 it opens a
 * custom edit dialog that offers only an unbind entry, and every other swipe type goes to the
 * parent handling. It also colors the icon by online state, builds the main status text and
 * reports that slave upgrade is not available.
 */
package com.galmevo.multisensor6.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.irrt.data.McbIrrtInfo;
import com.galmevo.irrt.dev.McbIrrtSlave;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.multisensor6.R;
import com.galmevo.view.recyview.swipe.OnDefaultSwipeEditListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;

import java.util.ArrayList;
import java.util.List;

public class McbMul6IrrtSlave extends McbIrrtSlave {

    public McbMul6IrrtSlave(McbIrrtInfo devInfo) {
        super(devInfo);
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int type) {
        // other swipe types keep the default handling
        if (type != 17) {
            return super.doSwipeAction(fragment, type);
        }

        // The dialog gets this device's handle and asks the listener for rows; getEditItems
        // receives the slave position and returns a list holding only the unbind row.
        SwipeItemHelper.getInstance().showCustomSwipeEditDialog(fragment, getHandle(),
                new OnDefaultSwipeEditListener() {

                    @Override
                    public List<SwipeEditItem> getEditItems(int slavePos) {
                        List<SwipeEditItem> items = new ArrayList<>();
                        items.add(buildUnBindSlave(slavePos).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                            @Override
                            public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev selectedSub) {
                                // The unbind dialog opens only when the selected sub-device is a
                                // MacbeeSlave; any other type is ignored without feedback.
                                if (selectedSub instanceof MacbeeSlave) {
                                    McbMul6IrrtSlave.this.showUnbindDialog(fragment, (MacbeeSlave) selectedSub);
                                }
                            }
                        }));
                        return items;
                    }
                });

        // Returns 0 as soon as the dialog is shown, whatever the user later picks in it.
        return 0;
    }

    @Override
    public int getIconColorRid() {
        return isOnline() ? R.color.comm_main : R.color.comm_offline_color;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        int statusResid = getCommDevStatusRes(false);
        // A zero status resource, or the not-authorized status, is shown as the plain online
        // string. For example, if getCommDevStatusRes returns bsvw_comm_not_auth, the text reads
        // "online".
        if (statusResid != 0 && statusResid != R.string.bsvw_comm_not_auth) {
            ssb.append(ThemeManager.getString(statusResid));
        } else {
            ssb.append(ThemeManager.getString(R.string.bsvw_comm_online));
        }
        return ssb;
    }

    @Override
    public boolean canMcbSlaveUpgrade() {
        return false;
    }
}
