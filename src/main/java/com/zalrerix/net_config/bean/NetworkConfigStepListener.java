/*
 * One callback per provisioning step, from messaging the robot to binding.
 */
package com.zalrerix.net_config.bean;

public interface NetworkConfigStepListener {
    void sendMsgToRobot();

    void appConnectToFamilyWifi();

    void robotConnectToFamilyWifi();

    void bindDevice();
}
