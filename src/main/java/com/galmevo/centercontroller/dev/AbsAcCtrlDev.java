package com.galmevo.centercontroller.dev;

import com.galmevo.base.api.BaseDev;
import com.galmevo.centercontroller.data.ClibAcCtrlDev;
import com.galmevo.centercontroller.data.ClibAcCtrlStat;

import java.util.List;

/**
 * AirCondition(air conditional) control dev interface.
 */
public interface AbsAcCtrlDev {
    /**
     * Returns the ArrayList of sub devices of those control devices.
     *
     * @return the ArrayList of sub devices of those control devices.
     */
    List<BaseDev> getSubCtrlDevs();

    /**
     * Get the sub-device according to the device ID.
     *
     * @param id the device ID
     * @return the sub air conditional device.
     */
    BaseDev getSubCtrlDevById(byte id);

    /**
     * Whether all the air conditional devices are at the expected power status.
     *
     * @param open The expected power status.
     * @return true means whether all the sub device are at the expected power status, otherwise false.
     */
    boolean isAllSubCtrlDevOpen(boolean open);

    /**
     * Returns the status of the air conditional.
     *
     * @return the status of the air conditional.
     */
    ClibAcCtrlStat getAcCtrlStat();

    /**
     * Returns the status of all sub devices.
     *
     * @return the status of all sub devices.
     */
    ClibAcCtrlDev[] getClibAcCtrlDevs();

    /**
     * Whether the brand code is set up.
     *
     * @return true means the brand code is set to up, otherwise false.
     */
    boolean isSetBrandCode();

    /**
     * Send control command to remotely control the air conditional path.
     *
     * @param targetId The control target, which is divided into two situations, targeting one
     *                 sub device or all devices.
     * @param action   The control action.
     * @return the mapped result code of the command.
     */
    int ctrlAcCode(byte targetId, byte action);

    /**
     * Send control command for on/off of all sub devices.
     *
     * @param power true means on, otherwise false.
     * @return the mapped result code of the command.
     */
    int ctrlAllDevOnOff(boolean power);

    /**
     * Send strategy control command to the whole device.
     *
     * @param policyId The policy to apply.
     * @return the mapped result code of the command.
     */
    int ctrlAllDevPolicy(byte policyId);

    /**
     * Send strategy parameter control command to the whole device.
     *
     * @param policyId    The policy to configure.
     * @param policyParam The parameter of the policy.
     * @return the mapped result code of the command.
     */
    int ctrlPolicyParam(byte policyId, byte policyParam);
}
