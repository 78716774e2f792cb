/*
 * Stand-in for the OPPO push SDK (not served by any public registry): a command result.
 */
package com.coloros.mcssdk.mode;

import java.io.Serializable;

public class CommandMessage implements Serializable {
    private int mCommand;

    public int getCommand() {
        return mCommand;
    }

    public void setCommand(int command) {
        mCommand = command;
    }

    @Override
    public String toString() {
        return "CommandMessage{command=" + mCommand + "}";
    }
}
