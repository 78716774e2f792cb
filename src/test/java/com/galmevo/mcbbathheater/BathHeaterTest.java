/*
 * Tests the bath heater's control page and its voice control against a simulated heater. Each test
 * drives a control through a page tile, a button, a direct ctrlSlaveHeat call or a phrase handed
 * to SpeechResultDispatcher. It then waits until the state read back through dev(HEATER) changes.
 * The voice tests call SemanticEngine.initEngine before building the dispatcher, which passes each
 * answer to the callback it was given.
 */
package com.galmevo.mcbbathheater;

import com.galmevo.mcbbathheater.dev.BathHeaterSlave;
import com.galmevo.mcbbathheater.ui.BthhControlFragment;
import com.galmevo.mcbbathheater.ui.BthhFuncHolderData;
import com.galmevo.speech.data.ResultData;
import com.galmevo.speech.dispatcher.SpeechResultDispatcher;
import com.galmevo.speech.semantic.SemanticEngine;
import com.galmevo.switchpanel.SwitchPartTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bath heater: its functions, its temperature, voice control. */
public class BathHeaterTest extends SwitchPartTest {
    private static final long HEATER = 300000000273L;

    /**
     * The light state is read before the tap so the wait accepts the toggle in either direction.
     * Once heating is switched on, a freshly opened page refuses to turn the fan off: it shows a
     * toast and the fan stays on.
     */
    @Test
    public void theLightTileSwitchesTheLightAndTheFanStaysOnWhileHeating() throws Exception {
        BathHeaterSlave heater = sub(HEATER);
        BthhControlFragment page = openPage(BthhControlFragment.class, handle(heater));
        boolean lightBefore = heater.getBathHeaterStat().isLight();
        tapRow(page, d -> d instanceof BthhFuncHolderData
                && str(R.string.bthh_bath_heater_light).equals(((BthhFuncHolderData) d).mItemName));
        waitFor(() -> ((BathHeaterSlave) dev(HEATER)).getBathHeaterStat().isLight() != lightBefore);

        assertEquals(0, ((BathHeaterSlave) dev(HEATER)).ctrlSlaveHeat(true, false));
        waitFor(() -> ((BathHeaterSlave) dev(HEATER)).getBathHeaterStat().isWind());
        BthhControlFragment again = openPage(BthhControlFragment.class, handle(dev(HEATER)));
        tapRow(again, d -> d instanceof BthhFuncHolderData
                && str(R.string.bthh_bath_heater_wind).equals(((BthhFuncHolderData) d).mItemName));
        assertEquals(str(R.string.bthh_bath_heater_hot_no_wind), toast());
        assertTrue(((BathHeaterSlave) dev(HEATER)).getBathHeaterStat().isWind());
    }

    @Test
    public void theTemperatureStopsAt35() throws Exception {
        BathHeaterSlave heater = sub(HEATER);
        BthhControlFragment page = openPage(BthhControlFragment.class, handle(heater));
        // past the page's guard against quick repeated taps
        for (int i = 0; i < 12; i++) {
            // Twelve taps go in, 600 ms apart, and the wait then requires the temperature to
            // settle at exactly 35, however many taps remained once the top was reached.
            page.getActivity().findViewById(R.id.icon_bath_heater_add).performClick();
            runFor(600);
        }
        waitFor(() -> ((BathHeaterSlave) dev(HEATER)).getBathHeaterStat().getTemp() == 35);
        // the heater itself takes no temperature out of 25-35
        assertTrue(((BathHeaterSlave) dev(HEATER)).ctrlSampleSlave((byte) 6, 36) != 0);
    }

    @Test
    public void theLightSwitchesByVoiceOnlyWithItsWord() throws Exception {
        BathHeaterSlave heater = sub(HEATER);
        boolean light = heater.getBathHeaterStat().isLight();
        boolean wind = heater.getBathHeaterStat().isWind();
        // what the voice page does: the engine learns the devices, the dispatcher takes the words
        SemanticEngine.initEngine();
        // Every answer the dispatcher produces lands in this list, so the wait knows the first
        // phrase was handled even though nothing reached the heater.
        List<ResultData> answers = new ArrayList<>();
        SpeechResultDispatcher speech = new SpeechResultDispatcher(answers::add);
        // mistake: no function named, nothing is sent
        speech.handleSpeechResult("打开浴霸");
        waitFor(() -> answers.size() == 1);
        assertEquals(light, ((BathHeaterSlave) dev(HEATER)).getBathHeaterStat().isLight());
        assertEquals(wind, ((BathHeaterSlave) dev(HEATER)).getBathHeaterStat().isWind());

        // The on or off word is chosen from the light's current state, so the command always flips
        // the light, and the wait checks for that change.
        speech.handleSpeechResult((light ? "关闭" : "打开") + "浴霸照明");
        waitFor(() -> ((BathHeaterSlave) dev(HEATER)).getBathHeaterStat().isLight() != light);
    }

    @Test
    public void heatingOneByVoiceLeavesTheOtherOn() throws Exception {
        BathHeaterSlave heater = sub(HEATER);
        // Heating 2 is switched on directly first, so the voice command for heating 1 can be
        // checked not to turn it off.
        assertEquals(0, heater.ctrlSlaveHeat(false, true));
        waitFor(() -> ((BathHeaterSlave) dev(HEATER)).getBathHeaterStat().isHeat2());
        SemanticEngine.initEngine();
        SpeechResultDispatcher speech = new SpeechResultDispatcher(answer -> { });
        speech.handleSpeechResult("打开浴霸取暖1");
        waitFor(() -> ((BathHeaterSlave) dev(HEATER)).getBathHeaterStat().isHeat1());
        assertTrue(((BathHeaterSlave) dev(HEATER)).getBathHeaterStat().isHeat2());
    }
}
