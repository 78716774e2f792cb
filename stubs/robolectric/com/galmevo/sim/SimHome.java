package com.galmevo.sim;

/**
 * Stand-in for the native device library (tests only): the home the simulated user's devices are
 * added to. Its devices are the model's devices with mAdded set.
 */
public class SimHome {
    /** Community handle of the library (top byte 8). */
    public final int mHandle;
    public final int mId;
    public String mName;

    SimHome(int handle, int id, String name) {
        mHandle = handle;
        mId = id;
        mName = name;
    }
}
