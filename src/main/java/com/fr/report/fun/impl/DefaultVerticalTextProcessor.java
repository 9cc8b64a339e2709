package com.fr.report.fun.impl;

import com.fr.report.fun.VerticalTextProcessor;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

/**
 * The vertical text layout used when no plug-in gives one: every character takes one line height
 * of the font, a line break ("\n", "\r\n" or "\r") starts a new column, and a column that is full
 * goes on in the next one. A column always holds at least one character, however low the cell.
 */
public class DefaultVerticalTextProcessor implements VerticalTextProcessor {

    public List<String> lineBreak(String text, FontMetrics fm, int height) {
        List<String> columns = new ArrayList<String>();
        if (text == null || text.length() == 0) {
            return columns;
        }
        int charHeight = Math.max(1, fm.getHeight());
        int perColumn = Math.max(1, height / charHeight);
        StringBuilder column = new StringBuilder();
        int count = 0;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (cp == '\r' || cp == '\n') {
                if (cp == '\r' && i < text.length() && text.charAt(i) == '\n') {
                    i++;
                }
                // An empty column stays, as an empty line does in horizontal text.
                columns.add(column.toString());
                column.setLength(0);
                count = 0;
                continue;
            }
            if (count == perColumn) {
                columns.add(column.toString());
                column.setLength(0);
                count = 0;
            }
            column.appendCodePoint(cp);
            count++;
        }
        columns.add(column.toString());
        return columns;
    }
}
