package com.fr.report.poly;

import com.fr.report.block.ResultBlock;
import com.fr.report.stable.PolyBlockAttr;

/**
 * Helpers over the blocks of poly sheets.
 */
public class PolyCoreUtils {

    private PolyCoreUtils() {
    }

    /** Whether the block keeps its template width. */
    public static boolean isFreezeWidth(ResultBlock block) {
        PolyBlockAttr attr = attrOf(block);
        return attr != null && attr.isFreezeWidth();
    }

    /** Whether the block keeps its template height. */
    public static boolean isFreezeHeight(ResultBlock block) {
        PolyBlockAttr attr = attrOf(block);
        return attr != null && attr.isFreezeHeight();
    }

    private static PolyBlockAttr attrOf(ResultBlock block) {
        // Only result chart and cell blocks carry attributes. Any other block, or null, counts as
        // not frozen.
        if (block instanceof ResultChartBlock) {
            return ((ResultChartBlock) block).getBlockAttr();
        }
        if (block instanceof ResultECBlock) {
            return ((ResultECBlock) block).getBlockAttr();
        }
        return null;
    }
}
