package com.fr.chart.chartattr;

import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.chartdata.TopDefinition;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.Marker;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.stable.xml.XMLableReader;

/**
 * Reading of chart XML written by older versions: data definitions found by their element name,
 * and the old "show line" / "show marker" switches.
 */
public final class ChartXMLCompatibleUtils {

    private static final String DEFINITION_PACKAGE = "com.fr.chart.chartdata.";
    /** The element name that the map GIS definition is written under. */
    private static final String GIS_TAG = "GisMapReportDefiniton";
    /** The line style of no line. */
    private static final int LINE_NONE = 0;

    private ChartXMLCompatibleUtils() {
    }

    /**
     * Reads the data definition whose element the reader is on. The element name is the simple
     * name of a definition class of the chart data package (GisMapReportDefiniton being the GIS
     * map's); other elements give null.
     *
     * @param reader the reader, on the definition's element
     * @return the definition read, or null
     */
    public static TopDefinition readDefinition(XMLableReader reader) {
        String tagName = reader.getTagName();
        // Only names ending in Definition, or the GIS tag, go on to a class lookup; any other
        // element gives null without loading a class.
        if (tagName == null || !(tagName.endsWith("Definition") || GIS_TAG.equals(tagName))) {
            return null;
        }
        // The GIS tag is spelt differently from its class name, so it is mapped to that name
        // before the lookup.
        String simpleName = GIS_TAG.equals(tagName) ? "GisMapReportDefinition" : tagName;
        // A dotted name would point into a subpackage of the chart data package, so it is refused.
        if (simpleName.indexOf('.') >= 0) {
            return null;
        }
        try {
            Class cls = GeneralUtils.classForName(DEFINITION_PACKAGE + simpleName);
            // A class of that name that is no TopDefinition gives null before any instance is
            // made.
            if (!TopDefinition.class.isAssignableFrom(cls)) {
                return null;
            }
            // Needs an accessible no-argument constructor; without one the exception goes to the
            // catch below and null is returned.
            TopDefinition definition = (TopDefinition) cls.getDeclaredConstructor().newInstance();
            return (TopDefinition) reader.readXMLObject(definition);
        } catch (Exception e) {
            FRLogger.getLogger().error("Unknown chart definition " + tagName + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Turns off the lines (line true) or the markers (line false) of every series, as the old
     * switches "showLine=false" / "showMarker=false" meant: the default attribute gets no line
     * style or the null marker.
     *
     * @param collection the plot's conditions
     * @param line       true for the lines, false for the markers
     */
    public static void changeAttrNone(ConditionCollection collection, boolean line) {
        if (collection == null) {
            return;
        }
        ConditionAttr attr = collection.getDefaultAttr();
        // Removing first keeps the default attribute from holding two line styles (or two marker
        // types) at once.
        if (line) {
            attr.remove(AttrLineStyle.class);
            attr.addDataSeriesCondition(new AttrLineStyle(LINE_NONE));
        } else {
            attr.remove(AttrMarkerType.class);
            attr.addDataSeriesCondition(new AttrMarkerType(Marker.NULL_M));
        }
    }
}
