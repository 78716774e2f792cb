/*
 * Holds one irrt unit's working state as five public fields with plain accessors. memberSequence
 * spells the field names in declaration order, and McbIrrtModule registers this class for native
 * copying, so a renamed or reordered field must be mirrored in that list. Every field is a
 * primitive, so the shallow clone yields a fully independent copy.
 */
package com.galmevo.irrt.data;

public class ClibIrrtWorkState implements Cloneable {
    public boolean  mOnoff;
    public byte     mMode;
    public byte     mTemp;
    public byte     mWind;
    public byte     mWindDirect;

    public ClibIrrtWorkState() {
    }

    public static String[] memberSequence() {
        return new String[] {
                "mOnoff",
                "mMode",
                "mTemp",
                "mWind",
                "mWindDirect"
        };
    }

    @Override
    protected ClibIrrtWorkState clone() throws CloneNotSupportedException {
        return (ClibIrrtWorkState) super.clone();
    }

    public void setOnoff(boolean onoff) {
        this.mOnoff = onoff;
    }

    public boolean getOnoff() {
        return mOnoff;
    }

    public byte getMode() {
        return mMode;
    }

    public void setMode(byte mode) {
        this.mMode = mode;
    }

    public byte getTemp() {
        return mTemp;
    }

    public void setTemp(byte temp) {
        this.mTemp = temp;
    }

    public byte getWind() {
        return mWind;
    }

    public void setWind(byte wind) {
        this.mWind = wind;
    }

    public byte getWindDirect() {
        return mWindDirect;
    }

    public void setWindDirect(byte windDirect) {
        this.mWindDirect = windDirect;
    }
}
