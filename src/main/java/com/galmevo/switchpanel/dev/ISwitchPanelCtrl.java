package com.galmevo.switchpanel.dev;

import com.galmevo.switchpanel.data.ClibSwitchPanel;

/**
 * Line control of a switch panel, or of a group of them.
 */
public interface ISwitchPanelCtrl {
    /** A Yinsu panel (ext 156/180). */
    boolean isYsSlave();

    /** The panel's state, null without data. */
    ClibSwitchPanel getWitchPanel();

    /** Name of line index (from 0), null if none was given. */
    String getRoadName(int index);

    /** Switches line index (from 0), keeping the local state. */
    int controlSwitchPanel(byte index, boolean on);

    /** Sets every line at once, one bit per line. */
    int controlSwitchPanel(byte onOffStat);

    /** Switches line index (from 0) on the device only. */
    int controlSwitchPanelSingle(byte index, boolean on);

    /** Names line index (from 0). */
    int setName(int index, String name);

    /** Changes the local state of line index (from 0). */
    void setIndexEnable(int index, boolean enable);
}
