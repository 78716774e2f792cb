/*
 * Converts this module's library event and error codes into module-level event constants and
 * negative error values. doMapEvent sorts email verification-code sending, verification, unbinding
 * and notify events into the PRIV_EMAIL constants, and mapError covers the same failure codes,
 * passing any other code to the base mapper.
 */
package com.galmevo.aprivate.event;

import com.galmevo.wukit.event.BaseClibEventMapper;

public class PrivEventMapper extends BaseClibEventMapper {
    public static final int PRIV_EMAIL_SEND_VCODE_OK                = 2001;
    public static final int PRIV_EMAIL_SEND_VCODE_FAIL              = 2002;
    public static final int PRIV_EMAIL_VERIFY_VCODE_OK              = 2003;
    public static final int PRIV_EMAIL_VERIFY_VCODE_FAIL            = 2004;
    public static final int PRIV_EMAIL_UNBIND_OK                    = 2005;
    public static final int PRIV_EMAIL_NOTIFY                       = 2006;

    public PrivEventMapper(String desc, int kitId, int cModId) {
        super(desc, kitId, cModId);
    }

    @Override
    public int mapError(int cErr, int subError) {
        // 0 stands for "no match", so unlisted codes fall back to super.mapError; for example 2177
        // gives -25, and 2190 goes to the base class.
        int err = 0;
        switch (cErr) {
            case 2176:
                err = -4;
                break;
            case 2177:
                err = -25;
                break;
            case 2178:
                err = -3;
                break;
            case 2180:
                err = -15;
                break;
            case 2181:
                err = -9;
                break;
        }
        return err == 0 ? super.mapError(cErr, subError) : err;
    }

    @Override
    public int doMapEvent(int cEvent, int cErr) {
        // Unlisted events yield -2; several library codes share one result, so 2176, 2177 and 2178
        // all become PRIV_EMAIL_SEND_VCODE_FAIL, and the error detail is carried by mapError.
        int event = -2;
        switch (cEvent) {
            case 2175:
                event = PRIV_EMAIL_SEND_VCODE_OK;
                break;
            case 2176:
            case 2177:
            case 2178:
                event = PRIV_EMAIL_SEND_VCODE_FAIL;
                break;
            case 2179:
                event = PRIV_EMAIL_VERIFY_VCODE_OK;
                break;
            case 2180:
            case 2181:
                event = PRIV_EMAIL_VERIFY_VCODE_FAIL;
                break;
            case 2186:
                event = PRIV_EMAIL_UNBIND_OK;
                break;
            case 2182:
            case 2183:
                event = PRIV_EMAIL_NOTIFY;
                break;
            default:
                break;
        }
        return event;
    }
}
