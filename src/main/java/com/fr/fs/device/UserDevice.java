package com.fr.fs.device;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The mobile devices bound to one user: the allowed one he signs in from, and the others he tried,
 * which wait for an administrator.
 */
public class UserDevice implements XMLReadable {

    private static final String DEVICE_TAG = "Device";

    /**
     * Guarded by this object's monitor. readXML is not synchronized itself but only changes the
     * list through addDevice.
     */
    private final List<DeviceInfo> devices = new ArrayList<DeviceInfo>();

    /**
     * Adds a device; a device of the same MAC address (letter case aside) is replaced.
     *
     * @param info the device
     */
    public synchronized void addDevice(DeviceInfo info) {
        // A matching device keeps its position in the list, so writeXML's order stays stable. At
        // most one entry holds any non-null MAC address.
        for (int i = 0; i < devices.size(); i++) {
            if (sameMac(devices.get(i).getMacAddress(), info.getMacAddress())) {
                devices.set(i, info);
                return;
            }
        }
        devices.add(info);
    }

    /**
     * @param macAddress a device's MAC address
     * @return true when the user may sign in from the device of that address (letter case aside)
     */
    public synchronized boolean matchMacAddress(String macAddress) {
        for (DeviceInfo info : devices) {
            // A device stored with allowed false is kept but never lets the user in.
            if (info.isAllowed() && sameMac(info.getMacAddress(), macAddress)) {
                return true;
            }
        }
        return false;
    }

    private static boolean sameMac(String a, String b) {
        // A null stored address never matches, not even a null argument. Devices read without a
        // mac attribute are therefore never replaced; each one is appended.
        return a != null && a.equalsIgnoreCase(b);
    }

    /**
     * Reads the children Device (attributes mac, name, allowed).
     *
     * @param reader the reader
     */
    public void readXML(XMLableReader reader) {
        // Children other than Device are ignored.
        if (reader.isChildNode() && DEVICE_TAG.equals(reader.getTagName())) {
            addDevice(new DeviceInfo(reader.getAttrAsString("mac", null),
                    reader.getAttrAsString("name", null),
                    reader.getAttrAsBoolean("allowed", false)));
        }
    }

    /**
     * Writes one child Device per device, inside the element the caller has opened.
     *
     * @param writer the writer
     */
    public synchronized void writeXML(XMLPrintWriter writer) {
        for (DeviceInfo info : devices) {
            writer.startTAG(DEVICE_TAG)
                    .attr("mac", info.getMacAddress())
                    .attr("name", info.getDeviceName())
                    .attr("allowed", info.isAllowed())
                    .end();
        }
    }
}
