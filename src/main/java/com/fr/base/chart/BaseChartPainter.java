package com.fr.base.chart;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;

/**
 * The calculated charts of one cell, float element or chart block: laid-out charts under their
 * names, drawn as an image or given to the web page as JSON.
 */
public interface BaseChartPainter {

    /**
     * Adds a laid-out chart under a name.
     *
     * @param name  the chart name
     * @param glyph the laid-out chart
     */
    void addNamedGlyph(String name, Object glyph);

    /**
     * The number of laid-out charts.
     *
     * @return the count
     */
    int getGlyphCount();

    /**
     * The laid-out chart at an index.
     *
     * @param index the index
     * @return the chart
     */
    Object getGlyph(int index);

    /**
     * The name of the chart at an index.
     *
     * @param index the index
     * @return the name
     */
    String getGlyphName(int index);

    /**
     * @return the width in pixels
     */
    int getWidth();

    /**
     * @return the height in pixels
     */
    int getHeight();

    /**
     * Sets the width in pixels.
     *
     * @param width the width
     */
    void setWidth(int width);

    /**
     * Sets the height in pixels.
     *
     * @param height the height
     */
    void setHeight(int height);

    /**
     * Sets the id the web page finds this painter by.
     *
     * @param id the id
     */
    void setID(String id);

    /**
     * The id the web page finds this painter by.
     *
     * @return the id
     */
    String getID();

    /**
     * Sets the name of the form element case the painter belongs to.
     *
     * @param name the name
     */
    void setECName(String name);

    /**
     * Sets the names of the widgets the charts' formulas depend on.
     *
     * @param widgetDependenced the widget names
     */
    void setWidgetDependenced(String[] widgetDependenced);

    /**
     * The names of the widgets the charts' formulas depend on.
     *
     * @return the widget names
     */
    String[] getWidgetDependenced();

    /**
     * The configuration the web page draws the charts from.
     *
     * @param repo   the request being answered
     * @param width  the width in pixels
     * @param height the height in pixels
     * @return the configuration
     */
    JSONObject createJSONConfig(Repository repo, int width, int height);

    /**
     * The configuration the web page draws the charts from, shown to a visitor as it is built.
     *
     * @param visitor the visitor, or null
     * @param repo    the request being answered
     * @param width   the width in pixels
     * @param height  the height in pixels
     * @return the configuration
     */
    JSONObject createJSONConfig(NodeVisitor visitor, Repository repo, int width, int height);

    /**
     * The configuration used when the charts are exported.
     *
     * @return the configuration
     */
    JSONObject createExportJSONConfig();

    /**
     * The painter as JSON for the web page.
     *
     * @param visitor the visitor, or null
     * @param repo    the request being answered
     * @param width   the width in pixels
     * @param height  the height in pixels
     * @return the JSON
     * @throws JSONException if the JSON cannot be built
     */
    JSONObject toJSONObject(NodeVisitor visitor, Repository repo, int width, int height) throws JSONException;
}
