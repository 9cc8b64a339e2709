package com.fr.report.core;

import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.report.cell.CellElement;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.PT;
import com.fr.stable.unit.UNIT;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

/**
 * Measures the text of cells: the height the text needs in a given width (wrapping it), and the
 * width it needs in a given height. Measures are taken at 96 dpi.
 */
public class PaintUtils {

    private static final int DPI = 96;
    /** Room left around the text inside the cell, in pixels. */
    private static final int PADDING = 4;

    private PaintUtils() {
    }

    /**
     * @param ce    the cell
     * @param width the width the text has
     * @return the height its text needs in that width (wrapped unless its style keeps one line)
     */
    public static FU analyzeCellElementPreferredHeight(CellElement ce, UNIT width) {
        Style style = styleOf(ce);
        String text = textOf(ce, style);
        FontMetrics fm = GraphHelper.getFontMetrics(fontOf(style));
        // Padding is taken off, but the width never falls below 1 so wrap always gets a positive
        // width. A cell 3 px wide is measured as 1 px.
        int widthPix = Math.max(width.toPixI(DPI) - PADDING, 1);
        // The split keeps trailing empty parts, so "a\n" counts as two lines. Without wrapping,
        // empty text still counts as one line.
        int lines = style.getTextStyle() == Style.TEXTSTYLE_WRAPTEXT ? wrap(text, fm, widthPix).size()
                : Math.max(text.split("\n", -1).length, 1);
        int linePix = fm.getHeight();
        // For 3 lines at 16 px a line, this is 3 * 16 + 4 = 52 px.
        FU textHeight = FU.valueOfPix(lines * linePix + PADDING, DPI);
        // Spacing is given in points. Line spacing goes only between lines, hence lines - 1.
        long spacing = new PT(style.getSpacingBefore() + style.getSpacingAfter()
                + (lines - 1) * style.getLineSpacing()).toFU();
        return FU.getInstance(textHeight.toFU() + spacing);
    }

    /**
     * @param ce     the cell
     * @param height the height the text has
     * @return the width its text needs so that it fits in that height (its longest line, when the
     * height holds all its lines)
     */
    public static FU getPreferredWidth(CellElement ce, UNIT height) {
        Style style = styleOf(ce);
        String text = textOf(ce, style);
        FontMetrics fm = GraphHelper.getFontMetrics(fontOf(style));
        String[] paragraphs = text.split("\n", -1);
        // This is how many whole lines the height holds, at least 1. The inner max keeps a zero
        // font height from dividing by zero.
        int maxLines = Math.max((height.toPixI(DPI) - PADDING) / Math.max(fm.getHeight(), 1), 1);
        int longest = 0;
        for (String p : paragraphs) {
            longest = Math.max(longest, fm.stringWidth(p));
        }
        int widthPix = longest;
        // Widening is done only when wrapping is on and the height holds more lines than the text
        // has paragraphs.
        if (paragraphs.length < maxLines && style.getTextStyle() == Style.TEXTSTYLE_WRAPTEXT) {
            // more lines fit: the narrowest width whose wrapping still fits in the height
            int low = 1;
            int high = longest;
            // high starts where every paragraph fits on one line, so the result never exceeds
            // longest. Empty text skips the loop and gives 0 px.
            while (low < high) {
                int mid = (low + high) / 2;
                if (wrap(text, fm, mid).size() <= maxLines) {
                    high = mid;
                } else {
                    low = mid + 1;
                }
            }
            widthPix = high;
        }
        return FU.valueOfPix(widthPix + PADDING, DPI);
    }

    private static Style styleOf(CellElement ce) {
        return ce.getStyle() == null ? Style.DEFAULT_STYLE : ce.getStyle();
    }

    private static Font fontOf(Style style) {
        return style.getFRFont().applyResolutionNP(DPI);
    }

    private static String textOf(CellElement ce, Style style) {
        return Style.valueToText(ce.getValue(), style.getFormat());
    }

    /**
     * Cuts a text into lines no wider than a width: at line breaks, then between words, then
     * between characters for a word wider than the width.
     */
    static List<String> wrap(String text, FontMetrics fm, int width) {
        List<String> lines = new ArrayList<String>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < paragraph.length(); i++) {
                char c = paragraph.charAt(i);
                line.append(c);
                // A single character wider than the width stays alone on its line, so every line
                // keeps at least one character.
                if (fm.stringWidth(line.toString()) > width && line.length() > 1) {
                    // The search starts before the character just added. A space at index 0 is not
                    // used, since breaking there would give an empty line.
                    int space = line.lastIndexOf(" ", line.length() - 2);
                    if (space > 0) {
                        lines.add(line.substring(0, space));
                        // The space is dropped, and the text after it starts the next line.
                        line.delete(0, space + 1);
                    } else {
                        // With no usable space, the character just added moves to the next line.
                        lines.add(line.substring(0, line.length() - 1));
                        line.delete(0, line.length() - 1);
                    }
                }
            }
            // The last line is always added, so an empty paragraph still gives one empty line.
            lines.add(line.toString());
        }
        return lines;
    }
}
