package com.fr.report.cell.cellattr.highlight;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Gives the cell (or its row or column, by the scope) a background. XML: the scope as the base
 * writes it, and a {@code <Background name="..">} element.
 */
public class BackgroundHighlightAction extends AbstractStyleHighlightAction {

    private Background background;

    public BackgroundHighlightAction() {
    }

    /**
     * @param background the background to give
     * @param scope      0 the cell, 1 its row, 2 its column
     */
    public BackgroundHighlightAction(Background background, int scope) {
        super(scope);
        this.background = background;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    /** The style with this action's background. */
    protected Style modStyle(Style style) {
        // A null style is read as the default style, so the background is always laid over a real
        // style.
        return (style == null ? Style.DEFAULT_STYLE : style).deriveBackground(background);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The base reads the scope first. Only a Background child is read here, and any other
        // child is left alone.
        if (reader.isChildNode() && BaseXMLUtils.BACKGROUND_TAG.equals(reader.getTagName())) {
            background = BaseXMLUtils.readBackground(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        BaseXMLUtils.writeBackground(writer, background);
    }

    public boolean equals(Object obj) {
        // The cast is reached only after super.equals has held. Beyond that, two actions differ
        // only in their backgrounds.
        return super.equals(obj) && ComparatorUtils.equals(background, ((BackgroundHighlightAction) obj).background);
    }

    public int hashCode() {
        // Thirty-one times the base hash, plus the background's hash. A null background adds 0, so
        // the hash is then 31 times the base hash.
        return super.hashCode() * 31 + (background == null ? 0 : background.hashCode());
    }
}
