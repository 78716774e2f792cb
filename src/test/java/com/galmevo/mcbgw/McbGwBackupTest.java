/*
 * Checks the gateway's configuration backups from the app's pages. Each test adds the gateway,
 * opens a page with the extras from handle, and acts through click, which lets 500 ms of simulated
 * time pass. Results are read from the simulated gateway's backup slots, from the gateway's list
 * or from the latest toast.
 */
package com.galmevo.mcbgw;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.sim.SimGateway;
import com.galmevo.mcbgw.ui.McbGwBackupListFragment;
import com.galmevo.mcbgw.ui.McbGwBackupTypeFragment;
import com.galmevo.wukit.data.ClibCfgBackupItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Configuration backups of the gateway. */
public class McbGwBackupTest extends GwTestBase {

    /** A named backup is taken on the device and shows in the list. */
    @Test
    public void backUpConfigurationOnTheDevice() throws Exception {
        McbGwDev gw = addGateway();
        Bundle extras = handle(gw.getHandle());
        // The type page gets an id of -1 and the backup name along with the handle.
        extras.putInt("btf.k.id", -1);
        extras.putString("btf.k.name", "Before party");
        final Activity page = openPage(McbGwBackupTypeFragment.class, extras).getActivity();

        click(page, mApp.getString(R.string.mbgw_backup_type_device));
        waitFor(() -> texts(page).contains(mApp.getString(R.string.mbgw_backup_config_ok)));

        // The backup lands in the simulator's first slot; a slave count of 3 matches the one bound
        // and two unbound locks the base's gateway holds.
        ClibCfgBackupItem backup = simGateway().mBackups[0];
        assertNotNull(backup);
        assertEquals("Before party", backup.mConfigName);
        assertEquals(ClibCfgBackupItem.STATE_EXPORT, backup.mConfigState);
        assertEquals(3, backup.mSlaveCount);
        waitFor(() -> gateway().getConfigBackup().getItemCount() == 1);
    }

    /** Mistakes: an empty name, and a ninth backup. */
    @Test
    public void emptyNameAndFullListAreRefused() throws Exception {
        McbGwDev gw = addGateway();
        Activity page = openPage(McbGwBackupListFragment.class, handle(gw.getHandle())).getActivity();

        // Confirms the name dialog without typing a name, which must be refused with a toast.
        click(page, mApp.getString(R.string.mbgw_backup_empty_tips));
        click(page, mApp.getString(com.galmevo.base.R.string.bsvw_comm_ok));
        assertEquals(mApp.getString(R.string.mbgw_backup_name_empty), lastToast());

        // Fills the list to eight backups directly in the simulator, exporting each one by its
        // index 1 to 8, then waits for the add button before tapping it.
        for (int i = 1; i <= 8; i++) {
            SimGateway.backupAdd(gw.getHandle(), "Backup " + i);
            SimGateway.backupExport(gw.getHandle(), i);
        }
        final View add = page.findViewById(R.id.btn_add_backup);
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        runFor(500);
        assertEquals(mApp.getString(R.string.mbgw_backup_over_max), lastToast());
    }
}
