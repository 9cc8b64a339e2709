package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CoreConstants;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The data sheet under a plot: a header row of categories and one row per series, titled by
 * the series' legend item. Its category columns line up with the plot's categories (each as
 * wide as the unit length the layout gives), and the row titles take the room left of the plot.
 */
public class DataSheetGlyph extends RectangleGlyph {

    /**
     * Space in pixels around the text of every cell, and on each side of the row titles.
     */
    private static final double PADDING = 4;

    private LegendItem[] items;
    private FRFont font;
    private List<String> categories = new ArrayList<String>();
    private List<String[]> values = new ArrayList<String[]>();
    private int unitLength = 0;
    private double columnStart = 0;

    /**
     * @param items the legend items that title the rows
     */
    public DataSheetGlyph(LegendItem[] items) {
        // A null array becomes an empty one, so the loops never need a null check.
        this.items = items == null ? new LegendItem[0] : items;
    }

    public void setFont(FRFont font) {
        this.font = font;
    }

    /**
     * Takes the categories and the series' values (as text) from a plot.
     *
     * @param plotGlyph the plot, or null for an empty sheet
     */
    public void setDataWithoutLegendItems(PlotGlyph plotGlyph) {
        // Fresh lists, so a clone's shared lists are never changed by a new call.
        categories = new ArrayList<String>();
        values = new ArrayList<String[]>();
        if (plotGlyph == null) {
            return;
        }
        // Every category starts as "", so the set() below always has a slot.
        int count = plotGlyph.getCategoryCount();
        for (int c = 0; c < count; c++) {
            categories.add("");
        }
        // A later series' category name overwrites an earlier one's at the same index.
        for (int s = 0; s < plotGlyph.getSeriesSize(); s++) {
            DataSeries ds = plotGlyph.getSeries(s);
            String[] row = new String[count];
            // A row is always `count` long. Cells past the series' last point stay null and draw
            // nothing.
            for (int c = 0; c < ds.getDataPointCount() && c < count; c++) {
                DataPoint dp = ds.getDataPoint(c);
                row[c] = dp.isValueIsNull() ? "" : ChartBaseUtils.generalFormat(dp.getValue());
                if (dp.getCategoryName() != null) {
                    categories.set(c, dp.getCategoryName());
                }
            }
            values.add(row);
        }
    }

    /**
     * @param unitLength the width of a category column
     */
    public void setUnitLength(int unitLength) {
        this.unitLength = unitLength;
    }

    private Font scaledFont(int resolution) {
        return (font == null ? FRFont.getInstance() : font).applyResolutionNP(resolution);
    }

    /**
     * "Ag" holds both a tall letter and a descender. Ascent 10 and descent 3 with 4 padding on
     * each side give 21.
     */
    private double rowHeight(Font f) {
        LineMetrics lm = f.getLineMetrics("Ag", CoreConstants.DEFAULT_FRC);
        return lm.getAscent() + lm.getDescent() + 2 * PADDING;
    }

    /**
     * The size the sheet needs: as wide as its row titles, as high as its rows and header.
     *
     * @param chartGlyph the chart it is in
     * @param resolution dots per inch
     * @return the size
     */
    public Dimension2D getPrefferedSize(ChartGlyph chartGlyph, int resolution) {
        Font f = scaledFont(resolution);
        double titleWidth = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                titleWidth = Math.max(titleWidth, items[i].prefferedSize(font, resolution).getWidth());
            }
        }
        return new DoubleDimension2D(titleWidth + 2 * PADDING, rowHeight(f) * (values.size() + 1));
    }

    /**
     * Lines the category columns up with the plot: they start at the plot's left edge.
     *
     * @param plotGlyph the plot laid out above
     */
    public void doLayout(PlotGlyph plotGlyph) {
        Rectangle2D b = getBounds();
        if (b == null || plotGlyph == null || plotGlyph.getBounds() == null) {
            return;
        }
        // Stored relative to the sheet, because draw translates to the sheet's origin.
        columnStart = plotGlyph.getBounds().getX() - b.getX();
        // Used only when no unit length was set. For example, a plot 500 wide with 3 categories
        // gives 166, truncated.
        if (unitLength <= 0 && !categories.isEmpty()) {
            unitLength = (int) (plotGlyph.getBounds().getWidth() / categories.size());
        }
    }

    /**
     * Draws the frame, the grid of the table, the header of categories, the row titles and the
     * values, each centred in its cell.
     */
    public void draw(Graphics g, int resolution) {
        Rectangle2D b = getBounds();
        if (b == null || !visible) {
            return;
        }
        super.draw(g, resolution);
        Graphics2D g2d = (Graphics2D) g;
        Font f = scaledFont(resolution);
        double rh = rowHeight(f);
        Color fg = font == null || font.getForeground() == null ? Color.black : font.getForeground();
        // Everything below is drawn relative to the sheet. The translate at the end undoes this,
        // and both must stay paired.
        g2d.translate(b.getX(), b.getY());
        g2d.setColor(getBorderColor() == null ? Color.gray : getBorderColor());
        double right = columnStart + unitLength * categories.size();
        // Lines from r = 1 separate the header and each row. They run from 0, under the titles as
        // well.
        for (int r = 1; r <= values.size(); r++) {
            g2d.draw(new Line2D.Double(0, r * rh, right, r * rh));
        }
        // Draws categories.size() + 1 lines, the first one at the left edge of the first column.
        for (int c = 0; c <= categories.size(); c++) {
            g2d.draw(new Line2D.Double(columnStart + c * unitLength, 0, columnStart + c * unitLength, b.getHeight()));
        }
        g2d.setFont(f);
        g2d.setColor(fg);
        for (int c = 0; c < categories.size(); c++) {
            drawCell(g2d, f, categories.get(c), columnStart + c * unitLength, 0, unitLength, rh);
        }
        for (int r = 0; r < values.size(); r++) {
            if (r < items.length && items[r] != null) {
                // A title fills the room left of the columns, minus padding. The width never goes
                // below 0.
                items[r].setBounds(new Rectangle2D.Double(PADDING, (r + 1) * rh, Math.max(columnStart - 2 * PADDING, 0), rh));
                items[r].setDrawInCut(true);
                items[r].draw(g2d, font, resolution);
                // The legend item may change the colour, so the text colour is set again for the
                // values.
                g2d.setColor(fg);
            }
            String[] row = values.get(r);
            for (int c = 0; c < row.length; c++) {
                drawCell(g2d, f, row[c], columnStart + c * unitLength, (r + 1) * rh, unitLength, rh);
            }
        }
        g2d.translate(-b.getX(), -b.getY());
    }

    /**
     * Draws nothing for null or empty text or a non-positive width. Text too wide is shortened to
     * the width less 2.
     */
    private static void drawCell(Graphics2D g2d, Font f, String text, double x, double y, double w, double h) {
        if (text == null || text.length() == 0 || w <= 0) {
            return;
        }
        String shown = LegendItem.getTextWhenNotEnoughWidth(text, f, w - 2);
        double tw = f.getStringBounds(shown, CoreConstants.DEFAULT_FRC).getWidth();
        LineMetrics lm = f.getLineMetrics(shown, CoreConstants.DEFAULT_FRC);
        // Baseline centring. With h 21, ascent 10 and descent 3, the baseline is y + 14.
        g2d.drawString(shown, (float) (x + (w - tw) / 2), (float) (y + (h - lm.getAscent() - lm.getDescent()) / 2 + lm.getAscent()));
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        JSONArray cats = new JSONArray();
        for (int i = 0; i < categories.size(); i++) {
            cats.put(categories.get(i));
        }
        jo.put("categories", cats);
        JSONArray rows = new JSONArray();
        for (int r = 0; r < values.size(); r++) {
            JSONArray row = new JSONArray();
            String[] v = values.get(r);
            for (int c = 0; c < v.length; c++) {
                // A null cell, that is a missing point, is written as "".
                row.put(v[c] == null ? "" : v[c]);
            }
            rows.put(row);
        }
        jo.put("values", rows);
        JSONArray titles = new JSONArray();
        // Null items are skipped, so "items" can be shorter than "values".
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                titles.put(items[i].toJSONObject(repo));
            }
        }
        jo.put("items", titles);
        if (font != null) {
            jo.put("font", font.toJSONObject());
        }
        jo.put("unitLength", unitLength);
        return jo;
    }

    public JSONObject changedAttrToJSONObject() throws JSONException {
        JSONObject jo = super.changedAttrToJSONObject();
        if (font != null) {
            jo.put("font", font.changedAttrToJSONObject());
        }
        return jo;
    }

    public Object clone() throws CloneNotSupportedException {
        DataSheetGlyph cloned = (DataSheetGlyph) super.clone();
        cloned.items = new LegendItem[items.length];
        for (int i = 0; i < items.length; i++) {
            cloned.items[i] = items[i] == null ? null : (LegendItem) items[i].clone();
        }
        cloned.categories = new ArrayList<String>(categories);
        cloned.values = new ArrayList<String[]>(values);
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof DataSheetGlyph && super.equals(obj)
                && ComparatorUtils.equals(((DataSheetGlyph) obj).font, font)
                && ((DataSheetGlyph) obj).categories.equals(categories);
    }

    public int hashCode() {
        return categories.hashCode();
    }
}
