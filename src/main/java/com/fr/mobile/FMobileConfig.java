package com.fr.mobile;

import com.fr.file.EnvXMLFileHolder;
import com.fr.file.XMLFileManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The mobile settings of the server, kept as resources/mobile.xml of the current environment: the
 * QR code that the mobile app scans to add this server (the id of its image among the
 * attachments, and the server name and address it holds). {@link #getInstance()} reads the file
 * on first use; a change of environment drops the instance.
 */
public class FMobileConfig extends XMLFileManager {

    /** The settings file's name under the environment's resources folder. */
    public static final String FILE_NAME = "mobile.xml";

    private static final String ROOT_TAG = "FMobileConfig";
    private static final String QRCODE_TAG = "QRCode";

    /**
     * One instance per environment, made by the no-argument constructor and filled from
     * mobile.xml.
     */
    private static final EnvXMLFileHolder<FMobileConfig> HOLDER = new EnvXMLFileHolder<FMobileConfig>(FMobileConfig::new);

    /**
     * Each field is volatile on its own, so a reader between setter calls may see a new image id
     * with the old name and address.
     */
    private volatile String qrcodeImageID4FS;
    private volatile String qrcodeServerName;
    private volatile String qrcodeServerUrl;

    /**
     * The settings of the current environment, read from its mobile.xml on first use.
     *
     * @return the settings
     */
    public static FMobileConfig getInstance() {
        return HOLDER.get();
    }

    /**
     * @return "mobile.xml"
     */
    public String fileName() {
        return FILE_NAME;
    }

    /**
     * @return the attachment id of the server's QR code image, or null when none was made
     */
    public String getQrcodeImageID4FS() {
        return qrcodeImageID4FS;
    }

    /**
     * @param id the attachment id of the server's QR code image
     */
    public void setQrcodeImageID4FS(String id) {
        this.qrcodeImageID4FS = id;
    }

    /**
     * @return the server name the QR code holds
     */
    public String getQrcodeServerName() {
        return qrcodeServerName;
    }

    /**
     * @param serverName the server name the QR code holds
     */
    public void setQrcodeServerName(String serverName) {
        this.qrcodeServerName = serverName;
    }

    /**
     * @return the server address the QR code holds
     */
    public String getQrcodeServerUrl() {
        return qrcodeServerUrl;
    }

    /**
     * @param serverUrl the server address the QR code holds
     */
    public void setQrcodeServerUrl(String serverUrl) {
        this.qrcodeServerUrl = serverUrl;
    }

    /**
     * Reads the child QRCode (attributes imageID, serverName, serverUrl).
     *
     * @param reader the reader
     */
    public void readXML(XMLableReader reader) {
        // Every attribute of QRCode is read, so a missing one sets its field to null. Other
        // children are ignored.
        if (reader.isChildNode() && QRCODE_TAG.equals(reader.getTagName())) {
            qrcodeImageID4FS = reader.getAttrAsString("imageID", null);
            qrcodeServerName = reader.getAttrAsString("serverName", null);
            qrcodeServerUrl = reader.getAttrAsString("serverUrl", null);
        }
    }

    /**
     * Writes the root FMobileConfig with the child QRCode when a code was made.
     *
     * @param writer the writer
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(ROOT_TAG);
        // The code is written only when there is an image id. A name and address set without one
        // are not saved, and read back as null.
        if (qrcodeImageID4FS != null) {
            writer.startTAG(QRCODE_TAG)
                    .attr("imageID", qrcodeImageID4FS)
                    .attr("serverName", qrcodeServerName)
                    .attr("serverUrl", qrcodeServerUrl)
                    .end();
        }
        writer.end();
    }
}
