package com.fr.page;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.stable.xml.XMLable;

/**
 * The paper a report is cut into pages for: its size, margins and orientation.
 */
public interface PaperSettingProvider extends XMLable {

    /** Orientation value of a portrait page. */
    int PORTRAIT = 0;

    /** Orientation value of a landscape page: width and height of the paper size swap. */
    int LANDSCAPE = 1;

    /** The paper size, in portrait orientation. */
    PaperSize getPaperSize();

    /** The margins. */
    Margin getMargin();

    /** Sets the margins. */
    void setMargin(Margin margin);

    /** {@link #PORTRAIT} or {@link #LANDSCAPE}. */
    int getOrientation();

    /** A copy of this setting. */
    Object clone() throws CloneNotSupportedException;
}
