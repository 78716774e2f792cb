package com.galmevo.history.data;

/**
 * Kind of history info the device library fills; the ordinal is passed to it.
 */
public enum HisRecdDataType {
    UN_KNOW,
    /** common sub-device records */
    MCB_COMM,
    MCB_DOOR,
    MCB_LOCK,
    MCB_DETECT,
    MCB_BODY,
    /** sub-devices of protocol V2 */
    MACBEE_V2,
    /** sub-devices keeping typed records on the server */
    MACBEE_V4,
    /** scene (linkage) runs of a home */
    LINKAGE,
    /** Wi-Fi air-conditioner partner */
    WIFI_WK,
    /** Wi-Fi socket */
    WIFI_WN,
}
