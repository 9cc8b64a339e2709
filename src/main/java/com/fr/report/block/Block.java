package com.fr.report.block;

import com.fr.stable.unit.UnitRectangle;

/**
 * A block of a poly (multi-block) sheet: an element case or a chart placed at a rectangle of
 * the sheet.
 */
public interface Block {

    /**
     * @return where the block lies on the sheet; callers may change the rectangle in place
     */
    UnitRectangle getBounds();

    /**
     * @param bounds where the block lies on the sheet
     */
    void setBounds(UnitRectangle bounds);

    /**
     * @return the block's name, unique in its sheet
     */
    String getBlockName();
}
