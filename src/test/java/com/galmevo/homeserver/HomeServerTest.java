package com.galmevo.homeserver;

import android.view.View;

import com.galmevo.apps.AppsTest;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.homeserver.ui.HomeServerFragment;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.DevStateInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The home server, on the simulated NAS (two disks, port 0 connected, port 1 without a
 * cable): its status page, its details, and no NAS-app logo in this app.
 */
public class HomeServerTest extends AppsTest {
    private static final long NAS_SN = 146000000601L;

    /** Adds the server as the user does, once the app's list holds it. */
    private BaseDev addNas() throws Exception {
        return addDevice(NAS_SN);
    }

    private HomeServerFragment openNas(BaseDev nas) throws Exception {
        assertTrue(nas.gotoControlPage(mApp, true));
        return nextPage(HomeServerFragment.class);
    }

    @Test
    public void statusShowsDiskUseAndPorts() throws Exception {
        HomeServerFragment page = openNas(addNas());
        runFor(6000);
        waitFor(() -> texts(page.getView()).contains("70% free"));
        List<String> texts = texts(page.getView());
        // 858477 of 2861598 MB used
        assertTrue(texts.toString(), texts.contains("70% free"));
        assertTrue(texts.contains("eth0"));
        assertTrue(texts.contains("192.168.1.20"));
        assertTrue(texts.contains("Not connected"));
        assertTrue(texts.contains("Disk A"));
        assertTrue(texts.contains("WD20EFRX"));
        assertTrue(texts.contains("1863G"));

        // the transmit rate is read again every 5 s
        String rate = speedOfPort0(texts);
        runFor(5000);
        assertNotEquals(rate, speedOfPort0(texts(page.getView())));
        // the NAS app's logo belongs to another app only
        assertEquals(View.GONE, page.getView().findViewById(R.id.hsvr_imgv_logo).getVisibility());
    }

    private static String speedOfPort0(List<String> texts) {
        for (String text : texts) {
            if (text.endsWith("Kb/s") || text.endsWith("Mb/s")) {
                return text;
            }
        }
        throw new AssertionError("no rate in " + texts);
    }

    @Test
    public void detailsListDisksAndPorts() throws Exception {
        BaseDev nas = addNas();
        nas.queryStateInfo();
        runFor(1000);
        DevStateInfo state = nas.getStateInfo();
        List<DetailInfoGroupData> groups = new ArrayList<>();
        nas.getDetailInfoInterface().packDetailInfoToListData(state, groups);
        List<String> titles = new ArrayList<>();
        for (DetailInfoGroupData group : groups) {
            titles.add(group.mTitle);
        }
        assertTrue(titles.toString(), titles.contains("Disk 1"));
        assertTrue(titles.contains("Disk 2"));
    }

    @Test
    public void offlineServerShowsTheOfflineBar() throws Exception {
        BaseDev nas = addNas();
        com.galmevo.sim.SimModel.get().setNetUp(false);
        runFor(1000);
        HomeServerFragment page = openNas(nas);
        runFor(6000);
        // the last status read stays, under the bar telling the server is away
        List<String> texts = texts(page.getActivity().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("The device is offline"));
    }
}
