package com.galmevo.smartbox.dev;

/**
 * Line control of a smart box, or of a group of them.
 */
public interface ISmartBoxCtrl {
    /** Switches every line; true if the command was taken. */
    boolean ctrlSmartBoxAll(boolean on);

    /** Switches line (0-3); true if the command was taken. */
    boolean ctrlSmartBox(byte line, boolean on);

    /** Every line is on. */
    boolean isAllOpen();
}
