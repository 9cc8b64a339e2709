package com.fr.chart.chartdata;

/**
 * One titled value of a map area (a series name with its number or text), as the map chart
 * data collects them. The class behind it is registered under the mark "BaseMapTitleValue".
 */
public interface BaseMapTitleValue {

    /** Sets the title (the series name). */
    void setTitle(String title);

    /** @return the title */
    String getTitle();

    /** Sets the numeric value. */
    void setValue(double value);

    /** @return the numeric value */
    double getValue();

    /** Sets the value as text (for values that are not numbers). */
    void setStringValue(String value);

    /** @return the value as text */
    String getStringValue();
}
