package com.galmevo.commonaircon.data;

/**
 * Fixed values of the air-conditioner code libraries.
 */
public final class CmacFinalParam {
    /** ids are 16 bits; 0xFFFF means the code library was lost */
    private static final int IRT_ID_MAX = 0xFFFF;

    private CmacFinalParam() {
    }

    /**
     * @return true when the id names no code library (0, negative or 0xFFFF and above)
     */
    public static boolean invalidIrtId(int irId) {
        return irId <= 0 || irId >= IRT_ID_MAX;
    }
}
