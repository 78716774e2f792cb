/*
 * Drives three device-edit pages of one simulated device and checks each result in the simulated
 * device's own state, not only on screen. Each test adds a device, opens a page with the arguments
 * built by devArgs, types or taps, then advances the clock with runFor or polls with waitFor. It
 * then checks the latest toast and the record that SimModel keeps for the serial number. The
 * rename and password tests also require the page's activity to be finishing afterwards.
 */
package com.galmevo.base;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.cmpg.CmpgChangePwdFragment;
import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.base.cmpg.CmpgModifyNameFragment;
import com.galmevo.sim.SimFirmware;
import com.galmevo.sim.SimModel;
import com.galmevo.view.edit.ClearableLinedEditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rename a device, change its password, upgrade its firmware. */
public class DevEditTest extends CoreJobTest {
    /** A generic Wi-Fi device of devices.txt offered newer firmware. */
    private static final long UPGRADE_SN = 250000000005L;

    /**
     * Builds the arguments each page here is opened with: the device's handle under "bf.k.handle"
     * and true under "bf.k.st". The same bundle shape serves all three tests.
     */
    private Bundle devArgs(BaseDev dev) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", dev.getHandle());
        args.putBoolean("bf.k.st", true);
        return args;
    }

    @Test
    public void renameDevice() throws Exception {
        BaseDev dev = addDevice(DEV_SN);
        CmpgModifyNameFragment page = openPage(CmpgModifyNameFragment.class, devArgs(dev));
        ClearableLinedEditText name = (ClearableLinedEditText) page.getView().findViewById(R.id.cle_name_input);
        Button ok = (Button) page.getView().findViewById(R.id.btn_name_sure);
        // An empty name leaves the confirm button disabled; any text enables it.
        name.setInputText("");
        assertFalse(ok.isEnabled());
        name.setInputText("Kitchen");
        assertTrue(ok.isEnabled());
        ok.performClick();
        // Gives the save and its toast a second of simulated time before anything is checked.
        runFor(1000);
        assertEquals(mApp.getString(R.string.bsvw_comm_apply_success_tips), toast());
        // Reads the name back from the simulated device, so the test fails if the page only
        // updated its own view.
        assertEquals("Kitchen", SimModel.get().bySn(DEV_SN).mName);
        assertTrue(page.getActivity().isFinishing());
    }

    @Test
    public void changePassword() throws Exception {
        BaseDev dev = addDevice(DEV_SN);
        CmpgChangePwdFragment page = openPage(CmpgChangePwdFragment.class, devArgs(dev));
        Button ok = (Button) page.getView().findViewById(R.id.btn_change_pwd_ok);
        ((EditText) page.getView().findViewById(R.id.edt_change_pwd_old)).setText("123456");
        ((EditText) page.getView().findViewById(R.id.edt_change_pwd_new)).setText("abc999");
        // Two of the three fields are filled here, and the button stays disabled until the repeat
        // field has text.
        assertFalse(ok.isEnabled());
        ((EditText) page.getView().findViewById(R.id.edt_change_pwd_new_again)).setText("abc998");
        ok.performClick();
        // A mismatched repeat produces only a toast, and the page stays open for the corrected
        // value.
        runFor(500);
        // mistake: the new password typed twice differs
        assertEquals(mApp.getString(R.string.bsvw_new_old_pwd_not_equals), toast());
        ((EditText) page.getView().findViewById(R.id.edt_change_pwd_new_again)).setText("abc999");
        ok.performClick();
        runFor(1000);
        assertEquals(mApp.getString(R.string.bsvw_change_pwd_succ), toast());
        // The new password must have reached the simulated device.
        assertEquals("abc999", SimModel.get().bySn(DEV_SN).mPassword);
        assertTrue(page.getActivity().isFinishing());
    }

    @Test
    public void upgradeFirmwareFromTheDeviceSettings() throws Exception {
        // UPGRADE_SN is used because DEV_SN-style devices already run the newest firmware; this
        // one's check starts an update instead.
        BaseDev dev = addDevice(UPGRADE_SN);
        Bundle args = devArgs(dev);
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, args);
        Ui.tap(page.getActivity(), mApp.getString(R.string.bsvw_dev_setting_check_update));
        // The toast only reports that the update began; completion is proven by polling the
        // device's version.
        assertEquals(mApp.getString(R.string.bsvw_dev_setting_updating), toast());
        // the image is downloaded and handed to the device, which restarts with it
        waitFor(() -> SimFirmware.NEW_VERSION.equals(SimModel.get().bySn(UPGRADE_SN).mVersion));
    }
}
