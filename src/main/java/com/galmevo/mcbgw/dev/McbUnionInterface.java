package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.data.ClibUnionCtrlDev;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * A slave that a linkage rule can drive: gives its row in the rule's device list.
 */
public interface McbUnionInterface {
    /**
     * @param unionCtrlDev the rule's entry for this slave, null when the rule has none yet
     */
    BaseHolderData getMcbUnionHolderData(ClibUnionCtrlDev unionCtrlDev);
}
