package com.galmevo.ifunsac.dev;

import com.galmevo.ifunsac.data.ClibApTemplateItem;

/**
 * Control of the iFuns access controller: its AP strategies (templates), AP names and modes.
 * Every call returns 0 on success, else an error code.
 */
public interface IFunsAcCtrl {
    /** Adds or changes a strategy (its name and WLAN). */
    int ctrlApTemplateItem(ClibApTemplateItem proto);

    /** Renames the AP of this index. */
    int setApName(byte apIndex, String name);

    /** Working mode of the controller (1 routing, 2 bypass). */
    int setAcMode(byte acMode);

    /** Working mode of the APs. */
    int setApMode(byte apMode);

    /** Deletes a strategy; its APs fall back to strategy 0. */
    int delApTemplate(byte templateId);

    /** Links these APs to the strategy. */
    int relateApTemplate(byte templateId, byte[] relateApList);
}
