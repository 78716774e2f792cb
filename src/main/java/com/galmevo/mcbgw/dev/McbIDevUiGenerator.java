package com.galmevo.mcbgw.dev;

import com.galmevo.base.api.DevUiInterface;
import com.galmevo.mcbgw.data.McbGwInfo;

import java.util.List;

/**
 * Builds extra list entries (virtual devices) from a gateway's data, registered through
 * McbGwDev.addIDevUiGenerator.
 */
public interface McbIDevUiGenerator {
    List<DevUiInterface> getDevUiInterfaces(McbGwInfo info);
}
