package com.fr.base.headerfooter;

import java.awt.Image;

/**
 * A header or footer element that shows an image (such as one that a formula gave).
 */
public class ImageHFElement implements HFElement {
    /**
     * The image is transient: Java serialization drops it and it comes back null. Only the XML
     * form keeps the picture.
     */
    private transient Image image;

    public ImageHFElement(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    /**
     * Reads the picture (an image element).
     */
    public void readXML(com.fr.stable.xml.XMLableReader reader) {
        if (reader.isChildNode() && com.fr.general.xml.GeneralXMLTools.IMAGE_TAG.equals(reader.getTagName())) {
            image = com.fr.general.xml.GeneralXMLTools.readImage(reader);
        }
    }

    /**
     * Writes the picture as an image element.
     */
    public void writeXML(com.fr.stable.xml.XMLPrintWriter writer) {
        // With no image nothing is written, so reading it back leaves the image null.
        if (image != null) {
            com.fr.general.xml.GeneralXMLTools.writeImage(writer, image);
        }
    }
}
