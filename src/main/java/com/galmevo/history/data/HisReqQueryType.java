package com.galmevo.history.data;

/**
 * How a history request names its start; the ordinal is passed to the device library.
 */
public enum HisReqQueryType {
    /** from a record index */
    INDEX,
    /** records newer than a time (seconds) */
    TIMESTAMP,
    /** protocol V2 sub-device, from an index */
    MACBEE_V2,
    /** scene runs of a home, from an index */
    LINKAGE,
    /** Wi-Fi device, from an index */
    COMM_WIFI,
}
