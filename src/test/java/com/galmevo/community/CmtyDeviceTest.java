/*
 * Exercises a home's device pages against simulated devices, a simulated cloud and a local HTTP
 * server. Devices are added by serial number and password, by scanning a serial or a home's share
 * code, and a device's login is authorized through an encrypted QR text. Other tests browse,
 * delete and label devices, follow the low-power banner, prefix notifications with the home's name
 * and re-enter a Wi-Fi device's password. Several tests first take a device out of whichever cloud
 * home owns it, so it can join the fresh account's home. Device state is read through
 * UiShareData.sApiFactory and ownership through cloud(); asynchronous results are awaited with
 * settle, waitFor, runFor or waitForWork before asserting.
 */
package com.galmevo.community;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.base.Ui;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.notification.LocalNotificationManager;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.ui.CmtyAddDevFragment;
import com.galmevo.community.ui.CmtyAuthLoginFragment;
import com.galmevo.community.ui.CmtyDevListFragment;
import com.galmevo.community.ui.CmtyDevTypeFragment;
import com.galmevo.community.ui.CmtyLabelFragment;
import com.galmevo.community.ui.helper.DevListHelper;
import com.galmevo.community.ui.label.CmtyLabelDevControlFragment;
import com.galmevo.community.ui.label.CmtyLabelListFragment;
import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.mcbdoormagnet.ui.DoorMagnetTabFragment;
import com.galmevo.mcbgw.ui.McbGwTabFragment;
import com.galmevo.sim.SimHttpServer;
import com.galmevo.sim.SimModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Devices of a home: join, 4G gateway and authorization by QR, add a device; browse and delete
 * devices, labels of devices, the low-power banner, notifications and a device's password typed
 * again; the devices are gateways of the simulated network and a Wi-Fi device.
 */
public class CmtyDeviceTest extends CmtyTest {
    /**
     * Serial numbers of the simulated devices used below. CURTAIN is awaited only after GATEWAY is
     * added, and DOOR_MAGNET only after SENSOR_GATEWAY, since each is reached through that
     * gateway.
     */
    private static final long GATEWAY = 300000000201L;
    private static final long GATEWAY_4G = 300000000204L;
    private static final long CURTAIN = 300000000211L;
    private static final long SENSOR_GATEWAY = 300000000207L;
    private static final long DOOR_MAGNET = 300000000289L;
    /** A Wi-Fi device without linkage, password 123456. */
    private static final long WUKONG = 160000000101L;

    /** Adds the gateway to the current home through the app and returns it. */
    private BaseDev addGateway() {
        // a gateway an earlier test left in another account's home is taken out of it first
        if (cloud().owner(GATEWAY) != null) {
            cloud().owner(GATEWAY).mSns.remove(GATEWAY);
        }
        // The value addDevice returns is not used; the gateway is looked up in the factory again
        // after settle(), and the assertion stops the calling test early if it never appeared.
        BaseDev dev = addDevice(GATEWAY);
        settle();
        assertNotNull(UiShareData.sApiFactory.getDev(GATEWAY));
        return UiShareData.sApiFactory.getDev(GATEWAY);
    }

    /** Hands a scanned QR text to the home's device list, as the scan page does. */
    private void scan(CmtyDevListFragment list, String text) {
        // The scan page's result is the text under the "RESULT" extra. Passing it with the scan
        // request code and RESULT_OK makes the list handle it as it handles a returned scan.
        Intent result = new Intent().putExtra("RESULT", text);
        list.onActivityResult(CmtyDevListFragment.REQUEST_CODE_SCAN_QR, Activity.RESULT_OK, result);
        settle();
    }

    /**
     * Fills serial number and password on the add-device page, clicks add and settles; the text is
     * set straight on the EditText instead of going through type().
     */
    private void addDevOnPage(String sn, String pwd) throws Exception {
        CmtyAddDevFragment page = openPage(CmtyAddDevFragment.class, null);
        ((EditText) page.findViewById(R.id.edt_add_dev_sn_or_name)).setText(sn);
        ((EditText) page.findViewById(R.id.edt_add_dev_pwd)).setText(pwd);
        page.findViewById(R.id.btn_add_dev_add).performClick();
        settle();
    }

    @Test
    public void addAWifiDeviceBySerialNumberAndPassword() throws Exception {
        signInNewUser();
        // Three cases run in order. A five-digit serial is refused with the input toast, an
        // unknown twelve-digit serial gets the failure toast, and the gateway's serial with 123456
        // logs in and must end up owned by the current home in the cloud.
        addDevOnPage("12345", "123456");
        assertEquals(str(R.string.bsvw_add_dev_input_sn), toast());
        addDevOnPage("999999999999", "123456");
        assertEquals(str(R.string.cmty_add_dev_fail), toast());

        addDevOnPage(String.valueOf(GATEWAY), "123456");
        assertEquals(str(R.string.bsvw_add_dev_login_success), toast());
        assertNotNull(UiShareData.sApiFactory.getDev(GATEWAY));
        assertEquals(home().getId(), cloud().owner(GATEWAY).mId);
    }

    @Test
    public void add4gGatewayByScanningItsSerialNumber() throws Exception {
        signInNewUser();
        CmtyDevListFragment list = openPage(CmtyDevListFragment.class, null);
        // An unknown serial is refused with the scan error toast; the 4G gateway's serial is then
        // added to the current home with no password entered at all.
        scan(list, "999999999999");
        assertEquals(str(R.string.cmty_scan_add_err_sn), toast());

        scan(list, String.valueOf(GATEWAY_4G));
        settle();
        assertEquals(home().getId(), cloud().owner(GATEWAY_4G).mId);
        assertNotNull(UiShareData.sApiFactory.getDev(GATEWAY_4G));
    }

    @Test
    public void joinAHomeByScanningItsShareCode() throws Exception {
        String owner = signInNewUser();
        // The handle is kept so the owner's cloud home can be looked up after the second account
        // signs in. requestShareCode returns 0, and the code is read only after settle().
        int handle = home().getHandle();
        assertEquals(0, home().requestShareCode());
        settle();
        String code = home().getShareCode();
        signInNewUser();
        CmtyDevListFragment list = openPage(CmtyDevListFragment.class, null);
        // Text that is not a share code starts the scan-failed page, which shows up as the
        // fragment name in the next started activity's "ba.k.fn" extra.
        scan(list, "a code of another kind");
        assertEquals("com.galmevo.base.cmpg.CmpgScanQrFailedFragment",
                shadowOf(mApp).getNextStartedActivity().getStringExtra("ba.k.fn"));

        // The real code adds the owner's home to the second account, which then has two homes,
        // while the first member of that cloud home is still the owner.
        scan(list, code);
        assertEquals(str(R.string.cmty_share_add_success), toast());
        assertEquals(2, user().getCmntyList().size());
        assertEquals(owner, cloud().home(handle).mMembers.get(0).mAccount.mName);
    }

    /** The QR code a device shows to let this home authorize its login. */
    private static String authQr(String random, long sn, String url, String key) throws Exception {
        // The payload carries the server type, the device serial, the auth URL, the random text
        // and the key. It is built by hand as JSON with no escaping, so none of the values may
        // contain a quote.
        String data = "{\"serverType\":1,\"sn\":" + sn + ",\"url\":\"" + url + "\",\"random\":\""
                + random + "\",\"key\":\"" + key + "\"}";
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The AES key is the first 16 UTF-8 bytes of the random text followed by a fixed suffix.
        // With the 16-character random used below, the key is the random text alone; a shorter
        // random is filled up from the suffix.
        byte[] aesKey = Arrays.copyOf((random + "AES_KEY_PLACEHLD").getBytes(StandardCharsets.UTF_8), 16);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        // AES in ECB mode with PKCS5 padding, then Base64 without line breaks, so the cipher text
        // fits in one JSON string. The outer object carries the random in clear, which is what the
        // key is rebuilt from.
        String enc = Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        return "{\"type\":\"h5\",\"random\":\"" + random + "\",\"data\":\"" + enc + "\"}";
    }

    @Test
    public void authorizeALoginOfADeviceOfTheHome() throws Exception {
        signInNewUser();
        // The local server supplies the gateway's auth URL and a fresh key; the same QR text is
        // then shown twice.
        SimHttpServer server = SimHttpServer.start();
        String qr = authQr("9fb316b139aec32b", GATEWAY, server.authUrl(GATEWAY), server.newAuthKey());
        // The label page serves as the context from which the auth page is started.
        CmtyLabelFragment host = openPage(CmtyLabelFragment.class, null);
        CmtyAuthLoginFragment.showThisPage(host.getContext(), qr);
        CmtyAuthLoginFragment page = openStarted(CmtyAuthLoginFragment.class);
        page.findViewById(R.id.cmnty_btn_auth_login).performClick();
        settle();
        // Before the gateway belongs to the home, the auth page must show the not-in-home error
        // instead of authorizing.
        assertTrue(shows(page.getActivity(), str(R.string.cmty_auth_err_dev_not_in_com)));

        addGateway();
        CmtyAuthLoginFragment.showThisPage(host.getContext(), qr);
        page = openStarted(CmtyAuthLoginFragment.class);
        page.findViewById(R.id.cmnty_btn_auth_login).performClick();
        // Once the gateway is added, the same QR text must succeed; waitForWork runs here before
        // the success toast is read.
        waitForWork();
        assertEquals(str(R.string.cmty_auth_success), toast());
    }

    @Test
    public void browseTheGatewaysDevicesAndDeleteIt() throws Exception {
        signInNewUser();
        BaseDev gateway = addGateway();
        // The curtain appears in the factory some time after its gateway, so the test polls for it
        // before opening the list.
        waitFor(() -> UiShareData.sApiFactory.getDev(CURTAIN) != null);
        CmtyDevListFragment list = openPage(CmtyDevListFragment.class, null);
        // the gateway's two curtains are one row, which opens their list
        tapText(list.getActivity(), "Curtain");
        CmtyDevTypeFragment sub = openStarted(CmtyDevTypeFragment.class);
        assertTrue(shows(sub.getActivity(), UiUtils.Dev.getDevShowName(UiShareData.sApiFactory.getDev(CURTAIN))));
        tapText(list.getActivity(), UiUtils.Dev.getDevShowName(gateway));
        openStarted(McbGwTabFragment.class);

        // Fires the swipe action of the gateway's row directly with 20, runs for 500 and confirms
        // the dialog. The deletion is then checked both in the factory and in the cloud's
        // ownership.
        DevListHelper.getHelper().handleSwipeItem(list, gateway, 20);
        runFor(500);
        tapText(list.getActivity(), str(R.string.bsvw_comm_ok));
        waitFor(() -> UiShareData.sApiFactory.getDev(GATEWAY) == null);
        assertNull(cloud().owner(GATEWAY));
    }

    @Test
    public void lowPowerBannerLeadsToTheDevice() throws Exception {
        signInNewUser();
        if (cloud().owner(SENSOR_GATEWAY) != null) {
            cloud().owner(SENSOR_GATEWAY).mSns.remove(SENSOR_GATEWAY);
        }
        addDevice(SENSOR_GATEWAY);
        // A battery reading of 9 on the door magnet is expected to put exactly one device on the
        // emergency warning list. The banner is polled until visible, and its text must name that
        // device.
        SimSensors.measure(DOOR_MAGNET, "battery", 9);
        waitFor(() -> user().getEmergencyWarningDevs().size() == 1);
        CmtyDevListFragment list = openPage(CmtyDevListFragment.class, null);
        View banner = list.findViewById(R.id.ll_alarm_container);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        String name = UiUtils.Dev.getDevShowName(UiShareData.sApiFactory.getDev(DOOR_MAGNET));
        assertTrue(shows(list.getActivity(), str(R.string.cmty_low_power_tip_format, name)));

        // Clicking the banner must hide it and open the door magnet's tab page.
        banner.performClick();
        runFor(500);
        assertEquals(View.GONE, banner.getVisibility());
        openStarted(DoorMagnetTabFragment.class);
    }

    @Test
    public void tagAGatewaysDeviceWithLabels() throws Exception {
        signInNewUser();
        addGateway();
        waitFor(() -> UiShareData.sApiFactory.getDev(CURTAIN) != null);
        ClibCmntyLabel kitchen = new ClibCmntyLabel();
        kitchen.setName("Kitchen");
        // addLabel returns 0 on success. The label page must keep its sure button disabled until
        // "Kitchen" is tapped.
        assertEquals(0, home().addLabel(kitchen));
        settle();
        CmtyLabelFragment tab = openPage(CmtyLabelFragment.class, null);
        CmtyLabelListFragment.showThisPage(tab, CURTAIN);
        CmtyLabelListFragment page = openStarted(CmtyLabelListFragment.class);
        assertFalse(page.findViewById(R.id.btn_label_sure).isEnabled());
        tapText(page.getActivity(), "Kitchen");
        page.findViewById(R.id.btn_label_sure).performClick();
        settle();
        assertEquals(str(R.string.cmty_label_bind_success), toast());
        // The binding is checked on the home's first label, which is expected to be Kitchen.
        assertTrue(home().getLabels().get(0).containSn(CURTAIN));
    }

    @Test
    public void anUncheckedLabelStaysUncheckedWhenTheHomeChanges() throws Exception {
        signInNewUser();
        addGateway();
        ClibCmntyLabel hall = new ClibCmntyLabel();
        hall.setName("Hall");
        // Hall already holds the gateway and Porch does not, so tapping both flips them: Hall
        // becomes unchecked and Porch checked.
        hall.setSns(new long[] {GATEWAY});
        assertEquals(0, home().addLabel(hall));
        settle();
        ClibCmntyLabel porch = new ClibCmntyLabel();
        porch.setName("Porch");
        assertEquals(0, home().addLabel(porch));
        settle();
        CmtyLabelFragment tab = openPage(CmtyLabelFragment.class, null);
        CmtyLabelListFragment.showThisPage(tab, GATEWAY);
        CmtyLabelListFragment page = openStarted(CmtyLabelListFragment.class);
        tapText(page.getActivity(), "Hall");
        tapText(page.getActivity(), "Porch");
        // the home changes while the page is open, and the page reloads its labels
        ClibCmntyLabel study = new ClibCmntyLabel();
        study.setName("Study");
        assertEquals(0, home().addLabel(study));
        settle();
        // The page is confirmed only after Study was added and the labels reloaded, so the taps
        // made before the reload must survive it.
        page.findViewById(R.id.btn_label_sure).performClick();
        settle();
        assertEquals(str(R.string.cmty_label_bind_success), toast());
        // For each label, with its name as the assertion message, holding GATEWAY must equal being
        // Porch. This proves Hall's untick survived the reload and Study was not bound.
        for (ClibCmntyLabel label : home().getLabels()) {
            assertEquals(label.getName(), "Porch".equals(label.getName()), label.containSn(GATEWAY));
        }
    }

    @Test
    public void aDeviceWithAWrongPasswordLogsInWithTheOneTypedAgain() throws Exception {
        signInNewUser();
        if (cloud().owner(WUKONG) != null) {
            cloud().owner(WUKONG).mSns.remove(WUKONG);
        }
        // Adds the Wi-Fi device with a password other than its own, so its login fails. The test
        // waits until the factory holds a WifiDev whose last error is -18 before opening the list.
        assertEquals(0, UiShareData.sApiFactory.addDev(WUKONG, "000000"));
        waitFor(() -> UiShareData.sApiFactory.getDev(WUKONG) instanceof WifiDev
                && ((WifiDev) UiShareData.sApiFactory.getDev(WUKONG)).getLastError() == -18);
        CmtyDevListFragment list = openPage(CmtyDevListFragment.class, null);
        tapText(list.getActivity(), UiUtils.Dev.getDevShowName(UiShareData.sApiFactory.getDev(WUKONG)));
        // Tapping the row opens a dialog. Every EditText found by Ui.findAll in its decor view
        // gets the password the simulated model holds for the device.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (TextView edit : Ui.findAll(dialog, "", new ArrayList<>())) {
            if (edit instanceof EditText) {
                edit.setText(SimModel.get().bySn(WUKONG).mPassword);
            }
        }
        tapText(list.getActivity(), str(R.string.bsvw_comm_ok));
        // Success means the simulated device becomes ready after OK is tapped.
        waitFor(() -> SimModel.get().bySn(WUKONG).isReady());
    }

    @Test
    public void openALabelWithItsDevices() throws Exception {
        signInNewUser();
        BaseDev gateway = addGateway();
        ClibCmntyLabel hall = new ClibCmntyLabel();
        hall.setName("Hall");
        hall.setSns(new long[] {GATEWAY});
        assertEquals(0, home().addLabel(hall));
        settle();
        CmtyLabelFragment tab = openPage(CmtyLabelFragment.class, null);
        // Opens the control page for Hall by its label id with 0 as the second argument, and the
        // gateway's show name must appear there.
        CmtyLabelDevControlFragment.showThisPage(tab, home().getLabels().get(0).getId(), 0);
        CmtyLabelDevControlFragment page = openStarted(CmtyLabelDevControlFragment.class);
        assertTrue(shows(page.getActivity(), UiUtils.Dev.getDevShowName(gateway)));
    }

    @Test
    public void theLightingLabelOffersTheGatewayShortcutOfItsLamps() throws Exception {
        signInNewUser();
        addGateway();
        CmtyLabelFragment tab = openPage(CmtyLabelFragment.class, null);
        // Here the label id is 0 and the second argument 3, and the page must show the gateway
        // shortcut row.
        CmtyLabelDevControlFragment.showThisPage(tab, 0, 3);
        CmtyLabelDevControlFragment page = openStarted(CmtyLabelDevControlFragment.class);
        assertEquals(View.VISIBLE, page.getActivity().findViewById(R.id.ll_label_shortcut_macbee).getVisibility());
    }

    @Test
    public void notificationsOfADeviceNameItsHome() {
        signInNewUser();
        BaseDev gateway = addGateway();
        // pushNotify is expected to rewrite the message in place, prefixing the home's default
        // name in square brackets, so the same object is read back afterwards.
        NotificationMessage message = new NotificationMessage.Builder(gateway).setMsg("Door opened").create();
        LocalNotificationManager.getInstance().pushNotify(message);
        assertEquals("[" + str(R.string.cmty_def_community_name) + "] Door opened", message.mMsg);
    }
}
