package com.galmevo.history;

import android.os.Bundle;

import com.galmevo.gassensor.SensorPartTest;
import com.galmevo.history.api.IHisRecdTmGCurveUI;
import com.galmevo.history.ui.CommFilterableHisRecdFragment;
import com.galmevo.multisensor6.dev.McbMul6Slave;
import com.galmevo.multisensor6.ui.McbMul6CurveFragment;
import com.galmevo.view.custom.CustomNoScrollChartView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * History filtered by type and history curves, on the 6-in-1 sensor
 * of the simulated gateway, whose typed history the app fetches type by type (V2).
 */
public class HistoryCurveTest extends SensorPartTest {
    private static final long MUL6 = 300000000296L;

    /**
     * The 6-in-1 records an event of this item type, kind and value now (the date of this machine:
     * the pages leave out records from before 2000, where the simulated clocks start).
     */
    private static SimHistory.Rec record(int itemType, int type, int value) {
        int now = (int) (System.currentTimeMillis() / 1000);
        SimHistory.Rec rec = SimHistory.add(sim(MUL6), type, value, 0, 0, now);
        rec.mItemType = itemType;
        return rec;
    }

    @Test
    public void theFilterListsOnlyTheRecordsOfThePickedType() throws Exception {
        McbMul6Slave mul6 = sensor(MUL6);
        // someone detected (type 1), water (type 3)
        record(1, 1, 1);
        record(3, 3, 1);
        // the page starts the fetch; it builds its list when shown (it takes no events while open)
        openPage(CommFilterableHisRecdFragment.class, handle(mul6));
        IHisRecdTmGCurveUI ui = mul6.getHisRecdUiInterface();
        waitFor(() -> !ui.getAllHisItems(1).isEmpty() && !ui.getAllHisItems(3).isEmpty());
        CommFilterableHisRecdFragment page = openPage(CommFilterableHisRecdFragment.class, handle(mul6));
        assertTrue(shows(page.getActivity(), str(R.string.hsry_desc_detect)));
        assertTrue(shows(page.getActivity(), str(R.string.hsry_desc_danger)));

        tap(page, R.id.rl_history_record_filter);
        tapText(page.getActivity(), str(R.string.mul6_history_filter_item_water));
        assertTrue(shows(page.getActivity(), str(R.string.mul6_history_filter_item_water)));
        assertTrue(shows(page.getActivity(), str(R.string.hsry_desc_danger)));
        assertFalse(shows(page.getActivity(), str(R.string.hsry_desc_detect)));
    }

    @Test
    public void clearedRecordsOfATypeAreFetchedAgain() throws Exception {
        McbMul6Slave mul6 = sensor(MUL6);
        record(3, 3, 1);
        openPage(CommFilterableHisRecdFragment.class, handle(mul6));
        IHisRecdTmGCurveUI ui = mul6.getHisRecdUiInterface();
        waitFor(() -> !ui.getAllHisItems(3).isEmpty());

        // the app clears the water records it kept; the next fetch brings them back from the gateway
        ui.stopQuery();
        assertTrue(ui.clearHisItems(3));
        assertTrue(ui.getAllHisItems(3).isEmpty());
        ui.startForceQuery();
        waitFor(() -> !ui.getAllHisItems(3).isEmpty());
    }

    @Test
    public void theTemperatureCurveShowsTheFetchedRecords() throws Exception {
        McbMul6Slave mul6 = sensor(MUL6);
        // 25.0 degrees: 12 bits of tenths, then the humidity's 12 bits
        record(2, 0, 0).mCurve = new byte[]{0x0F, (byte) 0xA0, 0, 0};
        Bundle args = handle(mul6);
        args.putInt("mcf.k.type", McbMul6CurveFragment.TYPE_TEMP);
        McbMul6CurveFragment page = openPage(McbMul6CurveFragment.class, args);
        CustomNoScrollChartView chart = page.getActivity().findViewById(R.id.csv_mul6_chart);
        // the newest hour is the last point
        waitFor(() -> {
            List<Float> points = points(chart);
            return !points.isEmpty() && points.get(points.size() - 1) == 25f;
        });
    }

    @Test
    public void theCurveTakesTheRoomOfThePage() throws Exception {
        Bundle args = handle(sensor(MUL6));
        args.putInt("mcf.k.type", McbMul6CurveFragment.TYPE_HUMIDITY);
        McbMul6CurveFragment page = openPage(McbMul6CurveFragment.class, args);
        CustomNoScrollChartView chart = page.getActivity().findViewById(R.id.csv_mul6_chart);
        assertTrue(chart.getWidth() > 0 && chart.getHeight() > 0);
    }

    @SuppressWarnings("unchecked")
    private static List<Float> points(CustomNoScrollChartView chart) throws Exception {
        Field f = CustomNoScrollChartView.class.getDeclaredField("mDataList");
        f.setAccessible(true);
        return (List<Float>) f.get(chart);
    }
}
