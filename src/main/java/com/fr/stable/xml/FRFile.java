package com.fr.stable.xml;

import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;

/**
 * A file held as a value (e.g. an uploaded attachment in a cell): its type, its name and its
 * bytes. It writes itself as &lt;FRFile type name&gt;base64 content&lt;/FRFile&gt;.
 */
public class FRFile implements XMLable {

    /** The element name. */
    public static final String XML_TAG = "FRFile";

    private String type;
    private String fileName;
    private byte[] bytes;

    public FRFile() {
        this(null, null, new byte[0]);
    }

    /**
     * @param type     the file's type (e.g. "image")
     * @param fileName the file name
     * @param bytes    the content
     */
    public FRFile(String type, String fileName, byte[] bytes) {
        this.type = type;
        this.fileName = fileName;
        // bytes is never null. writeXML, clone, equals and hashCode all use it without a null
        // check, so the no-argument constructor passes an empty array.
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    /**
     * Reads the FRFile element, whether the reader was given that element itself or the element
     * around it (as {@link com.fr.general.xml.GeneralXMLTools} writes a value).
     */
    public void readXML(XMLableReader reader) {
        // On the element around an FRFile nothing happens here. The reader then hands on that
        // element's children, which brings this method back with the FRFile element itself.
        if (XML_TAG.equals(reader.getTagName())) {
            type = reader.getAttrAsString("type", type);
            fileName = reader.getAttrAsString("name", fileName);
            String content = reader.getElementValue();
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
            // so wrapped content decodes too. An element with no text gives empty bytes.
            bytes = content == null ? new byte[0] : Base64.getMimeDecoder().decode(content);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("type", type).attr("name", fileName);
        // Empty content writes an empty element, which reads back as no text and so as empty bytes
        // again.
        if (bytes.length > 0) {
            writer.textNode(Base64.getEncoder().encodeToString(bytes));
        }
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        FRFile f = (FRFile) super.clone();
        // Copies the array, so changing the clone's bytes leaves the original unchanged.
        f.bytes = bytes.clone();
        return f;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FRFile)) {
            return false;
        }
        FRFile f = (FRFile) o;
        return Objects.equals(type, f.type) && Objects.equals(fileName, f.fileName)
                && Arrays.equals(bytes, f.bytes);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: two files with the same type, name and byte content hash alike, even
        // when they hold different arrays.
        return Objects.hash(type, fileName) * 31 + Arrays.hashCode(bytes);
    }

    /** The file name, as a cell shows the value. */
    @Override
    public String toString() {
        return fileName == null ? "" : fileName;
    }
}
