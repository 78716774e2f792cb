package com.galmevo.mcbgw.data;

import com.galmevo.wukit.data.DevInfoInterface;

import java.util.List;

/**
 * Builds extra device infos from a gateway's data (e.g. its lamp remotes), registered through
 * McbGwModule.addGroupDevGenerator.
 */
public interface McbIInfoGenerator {
    List<DevInfoInterface> getDevInfoInterfaces(McbGwInfo gwInfo);
}
