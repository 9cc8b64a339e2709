package com.fr.fs;

import com.fr.file.EnvXMLFileHolder;
import com.fr.fs.device.DeviceInfo;
import com.fr.fs.device.UserDevice;
import com.fr.file.XMLFileManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The platform's settings kept by this server, as resources/fsconfig.xml of the current
 * environment: whether mobile users are bound to one device, and the devices of each user.
 * {@link #getInstance()} reads the file on first use; a change of environment drops the instance.
 */
public class FSConfig extends XMLFileManager {

    /** The settings file's name under the environment's resources folder. */
    public static final String FILE_NAME = "fsconfig.xml";

    /**
     * Tag names are written by writeXML and matched by readXML, so renaming one stops existing
     * files from being read back.
     */
    private static final String ROOT_TAG = "FSConfig";
    private static final String BINDING_TAG = "MobileDeviceBinding";
    private static final String USER_TAG = "UserDevice";

    /**
     * Builds one instance per environment through the no-argument constructor; getInstance always
     * goes through this holder.
     */
    private static final EnvXMLFileHolder<FSConfig> HOLDER = new EnvXMLFileHolder<FSConfig>(FSConfig::new);

    /**
     * Volatile so a change made by setMobileDeviceBinding is seen by other threads that read it
     * without a lock.
     */
    private volatile boolean mobileDeviceBinding = false;
    /**
     * Insertion order is kept, so writeXML writes users in the order they were read or first
     * added. Every access locks on this map.
     */
    private final Map<String, UserDevice> userDevices = new LinkedHashMap<String, UserDevice>();

    /**
     * The settings of the current environment, read from its fsconfig.xml on first use.
     *
     * @return the settings
     */
    public static FSConfig getInstance() {
        return HOLDER.get();
    }

    /**
     * @return "fsconfig.xml"
     */
    public String fileName() {
        return FILE_NAME;
    }

    /**
     * @return true when each mobile user may sign in from one allowed device only
     */
    public boolean isMobileDeviceBinding() {
        return mobileDeviceBinding;
    }

    /**
     * @param binding true to bind each mobile user to one allowed device
     */
    public void setMobileDeviceBinding(boolean binding) {
        this.mobileDeviceBinding = binding;
    }

    /**
     * @param username the user name
     * @return the devices bound to the user, or null when he has none
     */
    public UserDevice getUserDevice(String username) {
        synchronized (userDevices) {
            return userDevices.get(username);
        }
    }

    /**
     * Adds a device to a user's devices (replacing one of the same MAC address).
     *
     * @param username the user name
     * @param info     the device
     */
    public void addUserDevice(String username, DeviceInfo info) {
        // The lookup and the put of a new UserDevice share one lock, so two first devices of a
        // user cannot create two holders and lose one.
        UserDevice device;
        synchronized (userDevices) {
            device = userDevices.get(username);
            if (device == null) {
                device = new UserDevice();
                userDevices.put(username, device);
            }
        }
        // Called outside the map lock; UserDevice locks itself, so the map is held only for the
        // lookup.
        device.addDevice(info);
    }

    /**
     * Reads the children MobileDeviceBinding (attribute value) and UserDevice (attribute user,
     * children Device).
     *
     * @param reader the reader
     */
    public void readXML(XMLableReader reader) {
        // Only child elements carry settings; the root element itself is passed over.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if (BINDING_TAG.equals(tag)) {
            mobileDeviceBinding = reader.getAttrAsBoolean("value", false);
        } else if (USER_TAG.equals(tag)) {
            String user = reader.getAttrAsString("user", null);
            UserDevice device = new UserDevice();
            // The devices are read even when the user attribute is missing, so that element's
            // Device children are still consumed.
            reader.readXMLObject(device);
            // A UserDevice element without a user is dropped. A later element with the same user
            // replaces the earlier one.
            if (user != null) {
                synchronized (userDevices) {
                    userDevices.put(user, device);
                }
            }
        }
    }

    /**
     * Writes the root FSConfig with its children.
     *
     * @param writer the writer
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(ROOT_TAG);
        writer.startTAG(BINDING_TAG).attr("value", mobileDeviceBinding).end();
        // The lock is held for the whole loop, so no thread can change the map while it is being
        // written.
        synchronized (userDevices) {
            for (Map.Entry<String, UserDevice> entry : userDevices.entrySet()) {
                writer.startTAG(USER_TAG).attr("user", entry.getKey());
                entry.getValue().writeXML(writer);
                writer.end();
            }
        }
        writer.end();
    }
}
