package com.galmevo.commonaircon.ui.match.impl;

/**
 * A device that can match its remote's code in the cloud.
 */
public interface CmacCodeMatchImpl {
    CmacCodeMatchInterface getCodeMatchInterface();
}
