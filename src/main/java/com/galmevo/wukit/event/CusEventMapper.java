/*
 * Holds custom event IDs counted from a private base of 10000. This gives 10001–10003 for network
 * and authorization events and 10010–10011 for activation, plus two plain network-type values, 1
 * and 2.
 */
package com.galmevo.wukit.event;

public class CusEventMapper{
    private static final int CUS_EVENT_BEGIN 				= 10000;
    public static final int CUS_EVENT_NET_CONNECTED 		= CUS_EVENT_BEGIN + 1;
    public static final int CUS_EVENT_NET_DISCONNECTED 		= CUS_EVENT_BEGIN + 2;
    public static final int CUS_EVENT_APP_AUTH_FAIL 		= CUS_EVENT_BEGIN + 3;

    public static final int CUS_NET_WIFI = 1;
    public static final int CUS_NET_MOB = 2;
    
    public static final int CUS_APP_ACTIVATE_REGISTER = CUS_EVENT_BEGIN + 10;
	public static final int CUS_APP_ACTIVATE_ACT = CUS_EVENT_BEGIN + 11;
}
