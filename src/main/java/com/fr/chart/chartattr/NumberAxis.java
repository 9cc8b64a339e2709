package com.fr.chart.chartattr;

import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.text.DecimalFormat;

/**
 * An axis of numbers (value and radar axes): besides the common settings, the number pattern of
 * its labels; a percentage axis without a pattern shows its labels as percentages.
 */
public abstract class NumberAxis extends Axis {

    /**
     * The pattern an axis gets when it is a percentage axis and no pattern of its own is set.
     */
    private static final long serialVersionUID = 1L;
    private static final String PERCENT_PATTERN = "#0%";

    private String formatPattern;

    /**
     * The common settings, then the label format.
     */
    public void initAxisGlyph(AxisGlyph glyph) {
        super.initAxisGlyph(glyph);
        // An explicit pattern always wins over the percentage default; with neither, the glyph's
        // format is left as the common settings made it.
        if (formatPattern != null) {
            glyph.setFormat(new DecimalFormat(formatPattern));
        } else if (isPercentage()) {
            glyph.setFormat(new DecimalFormat(PERCENT_PATTERN));
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "NumberAxisAttr".equals(reader.getTagName())) {
            // A missing attribute leaves null, so the percentage fallback applies again.
            formatPattern = reader.getAttrAsString("format", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Written only when set, so reading it back leaves the pattern null.
        if (formatPattern != null) {
            writer.startTAG("NumberAxisAttr").attr("format", formatPattern).end();
        }
    }

    public boolean equals(Object o) {
        return o instanceof NumberAxis && super.equals(o)
                && ComparatorUtils.equals(((NumberAxis) o).formatPattern, formatPattern);
    }

    public int hashCode() {
        // Equal axes also have equal base hashes, so leaving the pattern out still agrees with
        // equals.
        return super.hashCode();
    }
}
