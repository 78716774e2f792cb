/*
 * Checks two CO detectors of the test gateway: the plain one's control page shows the guarded
 * title, and the self-testing one reports its battery level and turns self-test history records
 * into text.
 */
package com.galmevo.cosensor;

import android.widget.TextView;

import com.galmevo.cosensor.dev.CoSensorSlave;
import com.galmevo.cosensor.dev.CoWuanSensorSlave;
import com.galmevo.cosensor.ui.CoSensorControlFragment;
import com.galmevo.gassensor.SensorPartTest;
import com.galmevo.history.data.ClibMcbHisRecdItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The CO detectors: the guarded state, the self-test rows of the testing one. */
public class CoSensorTest extends SensorPartTest {
    /**
     * These are the serial numbers of the two detectors, and sensor() returns each as the type its
     * variable declares.
     */
    private static final long CO = 300000000283L;
    private static final long CO_SELF_TEST = 300000000284L;

    @Test
    public void showsGuardedAndTheSelfTestInTheHistory() throws Exception {
        CoSensorSlave co = sensor(CO);
        CoSensorControlFragment page = openPage(CoSensorControlFragment.class, handle(co));
        TextView title = page.getActivity().findViewById(R.id.hmsr_ctrl_alarm_title);
        assertEquals(str(R.string.hmsr_ctrl_guarded), title.getText().toString());

        CoWuanSensorSlave testing = sensor(CO_SELF_TEST);
        // The self-testing detector's battery reads 60.
        assertEquals(60, testing.getBatteryValue());
        // a self-test record (type 5): 0 passed, else the fault it found
        ClibMcbHisRecdItem item = new ClibMcbHisRecdItem();
        item.mType = 5;
        // With mValue left at 0, the record reads as passed, and the first format argument is an
        // empty string in both texts.
        assertEquals(str(R.string.cosr_history_inspect_normal, ""),
                testing.getHisRecdItemParser().parseHisItemDesc(item));
        item.mValue = 3;
        // A non-zero value, 3, is passed as the second argument of the alarm text.
        assertEquals(str(R.string.cosr_history_inspect_alarm, "", 3),
                testing.getHisRecdItemParser().parseHisItemDesc(item));
    }
}
