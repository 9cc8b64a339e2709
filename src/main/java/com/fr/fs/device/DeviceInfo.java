package com.fr.fs.device;

/**
 * A mobile device a user signed in from: its MAC address, its name and whether the user may sign
 * in from it.
 */
public class DeviceInfo {

    /**
     * All fields are final: a device's allowed flag changes only by adding a new DeviceInfo with
     * the same MAC address. Fields may be null when an XML attribute was missing.
     */
    private final String macAddress;
    private final String deviceName;
    private final boolean allowed;

    /**
     * @param macAddress the device's MAC address
     * @param deviceName the device's name
     * @param allowed    true when the user may sign in from it
     */
    public DeviceInfo(String macAddress, String deviceName, boolean allowed) {
        this.macAddress = macAddress;
        this.deviceName = deviceName;
        this.allowed = allowed;
    }

    /**
     * @return the device's MAC address
     */
    public String getMacAddress() {
        return macAddress;
    }

    /**
     * @return the device's name
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * @return true when the user may sign in from it
     */
    public boolean isAllowed() {
        return allowed;
    }
}
