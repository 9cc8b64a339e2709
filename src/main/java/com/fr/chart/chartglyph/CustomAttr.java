package com.fr.chart.chartglyph;

import com.fr.base.FRContext;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.AttrBarSeries;
import com.fr.chart.base.ChartAxisPosition;
import com.fr.chart.base.ChartCustomRendererType;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.base.SimpleResult;
import com.fr.data.condition.AbstractCondition;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The condition attribute of a combined chart: besides the plain attributes of ConditionAttr it
 * says how the matching series are drawn (as bars, stacked bars, 3D bars, lines or areas). Its
 * "type" attributes (the value axis a series uses and the bars' spacing) belong with the
 * drawing type; the others are plain series attributes. XML:
 * &lt;CustomAttr renderer=""&gt;&lt;ConditionAttr .../&gt;&lt;/CustomAttr&gt;.
 */
public class CustomAttr extends ConditionAttr {

    public static final String CUSTOM_XML_TAG = "CustomAttr";

    /**
     * The default stays when the XML has no renderer or names an unknown one.
     */
    private ChartCustomRendererType renderer = ChartCustomRendererType.BAR_RENDERER;

    public CustomAttr() {
    }

    public ChartCustomRendererType getRenderer() {
        return renderer;
    }

    public void setRenderer(ChartCustomRendererType renderer) {
        this.renderer = renderer;
    }

    public String getConditionAttrType() {
        return CUSTOM_XML_TAG;
    }

    /**
     * These are the type attributes. Everything else counts as plain.
     */
    private static boolean isTypeAttribute(DataSeriesCondition dc) {
        return dc instanceof AttrAxisPosition || dc instanceof AttrBarSeries;
    }

    /**
     * A copy with the same name, condition and drawing type and only the plain attributes.
     *
     * @return the copy
     */
    public CustomAttr createSimpleCustomAttr() {
        return copyWith(false);
    }

    /**
     * A copy with the same name, condition and drawing type and only the type attributes.
     *
     * @return the copy
     */
    public CustomAttr createTypeConditionAttr() {
        return copyWith(true);
    }

    private CustomAttr copyWith(boolean typeAttributes) {
        CustomAttr copy = new CustomAttr();
        copy.renderer = renderer;
        // TRUE keeps only the type attributes and FALSE only the plain ones. fill takes null as
        // "all".
        fill(copy, typeAttributes ? Boolean.TRUE : Boolean.FALSE);
        return copy;
    }

    /**
     * Copies name, condition and the chosen attributes (all when which is null) into another
     * attribute.
     */
    private void fill(ConditionAttr target, Boolean which) {
        target.setName(getName());
        try {
            // The condition is cloned, so changing the copy's condition leaves this one untouched.
            if (getCondition() != null) {
                target.setCondition((AbstractCondition) getCondition().clone());
            }
            for (int i = 0; i < getDataSeriesConditionCount(); i++) {
                DataSeriesCondition dc = getDataSeriesCondition(i);
                // Null attributes are skipped. Each kept attribute is cloned, not shared.
                if (dc != null && (which == null || isTypeAttribute(dc) == which.booleanValue())) {
                    target.addDataSeriesCondition((DataSeriesCondition) dc.clone());
                }
            }
        } catch (CloneNotSupportedException e) {
            // A failed clone stops copying. The target keeps the name and whatever was copied
            // before the failure.
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * @return whether the attribute carries settings that the plot of its drawing type must
     *         take as a plain condition
     */
    public boolean needTransformToNormalCondition() {
        // True for any attribute at all, the type attributes included.
        return getDataSeriesConditionCount() > 0;
    }

    /**
     * The same condition and attributes as a plain ConditionAttr, for the plot of the drawing
     * type.
     *
     * @return the plain attribute
     */
    public ConditionAttr getNormalConditionAttr() {
        ConditionAttr normal = new ConditionAttr();
        fill(normal, null);
        return normal;
    }

    /**
     * @return whether the series are drawn as 3D bars
     */
    public boolean has3DShape() {
        return renderer == ChartCustomRendererType.BAR3D || renderer == ChartCustomRendererType.BAR3D_STACK;
    }

    /**
     * Turns flat bars into 3D bars (stacked stay stacked); other types stay.
     */
    public void changeTo3DRenderer() {
        // The 3D, line and area types are left as they are.
        if (renderer == ChartCustomRendererType.BAR_RENDERER) {
            renderer = ChartCustomRendererType.BAR3D;
        } else if (renderer == ChartCustomRendererType.BAR_STACK) {
            renderer = ChartCustomRendererType.BAR3D_STACK;
        }
    }

    /**
     * @return whether the series are drawn as flat bars, stacked or not
     */
    public boolean is2DBarShapeRender() {
        return renderer == ChartCustomRendererType.BAR_RENDERER || renderer == ChartCustomRendererType.BAR_STACK;
    }

    /**
     * @return whether the series are drawn as stacked bars, flat or 3D
     */
    public boolean isStackedBarShape() {
        return renderer == ChartCustomRendererType.BAR_STACK || renderer == ChartCustomRendererType.BAR3D_STACK;
    }

    /**
     * The series, among the first seriesCount, that this attribute's condition takes.
     *
     * @param seriesCount the number of series
     * @return their indexes, from 0
     */
    public Integer[] getStackedSeriesList(int seriesCount) {
        List<Integer> list = new ArrayList<Integer>();
        // One calculator serves all series. Each series is tested through its index wrapped in a
        // SimpleResult.
        Calculator c = Calculator.createCalculator();
        for (int i = 0; i < seriesCount; i++) {
            if (eval(new SimpleResult(i), c)) {
                list.add(Integer.valueOf(i));
            }
        }
        return list.toArray(new Integer[list.size()]);
    }

    /**
     * @return the value axis of the series, the left one unless an axis attribute says otherwise
     */
    public ChartAxisPosition getAxisPosition() {
        AttrAxisPosition position = (AttrAxisPosition) getExisted(AttrAxisPosition.class);
        // Left is the default when no axis attribute exists.
        return position == null ? ChartAxisPosition.AXIS_LEFT : position.getAxisPosition();
    }

    /**
     * Reads the drawing type on the CustomAttr element, the rest through ConditionAttr.
     */
    public void readXML(XMLableReader reader) {
        // Only the CustomAttr element carries the renderer. Every tag, this one included, still
        // goes on to ConditionAttr.
        if (CUSTOM_XML_TAG.equals(reader.getTagName())) {
            String name = reader.getAttrAsString("renderer", null);
            if (name != null) {
                try {
                    renderer = ChartCustomRendererType.valueOf(name);
                } catch (IllegalArgumentException e) {
                    // An unknown name is logged and the previous renderer kept.
                    FRContext.getLogger().error("Unknown renderer " + name);
                }
            }
        }
        super.readXML(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        // Written by enum constant name, which readXML parses back with valueOf. Renaming a
        // constant makes saved files fall back to the previous renderer.
        writer.startTAG(CUSTOM_XML_TAG).attr("renderer", renderer.name());
        super.writeXML(writer);
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof CustomAttr && ((CustomAttr) obj).renderer == renderer && super.equals(obj);
    }

    public int hashCode() {
        // Uses only the renderer, which equal attributes always share.
        return renderer.hashCode();
    }
}
