package com.fr.chart.base;

/**
 * A drawn part (a series, a data point) that takes its look from the chart's conditions: the
 * condition collection hands it the attributes that hold for it.
 */
public interface StyleContactWithConditionCollection {

    /** @param attrColor the colour that holds */
    void changeStyleAttrColor(AttrColor attrColor);

    /** @param attrAlpha the transparency that holds */
    void changeStyleAttrAlpha(AttrAlpha attrAlpha);

    /** @param attrBorder the border that holds */
    void changeStyleAttrBorder(AttrBorder attrBorder);

    /** @param attrBackground the fill that holds */
    void changeStyleAttrBackground(AttrBackground attrBackground);

    /** @param attrContents the label contents that hold */
    void changeStyleAttrContents(AttrContents attrContents);

    /** @param attrLineStyle the line style that holds */
    void changeStyleAttrLineStyle(AttrLineStyle attrLineStyle);
}
