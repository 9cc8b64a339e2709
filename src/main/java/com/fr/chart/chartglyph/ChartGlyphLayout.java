/*
 * Sizes and places the parts of a chart by shrinking one rectangle in place, step by step.
 * doLayout takes the rectangle from the chart's getBounds and trims a switch-chart strip, the
 * border and a padding gap from it. The title, the legend and the data sheet then each carve their
 * area off it, and what remains goes to the plot; some SVG maps get a control bar laid out
 * together with the legend. Each step sees only what earlier steps left, so the call order in
 * doLayout decides who gets space first. The padding gaps live in static fields that
 * preGap4ChartInPadding recomputes on each layout and that the title and legend steps read
 * afterwards.
 */
package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.base.GraphHelper;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ChartEnumDefinitions;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.StringUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

public class ChartGlyphLayout {
    // 标准大小
    private static final double DEFAULT_WIDTH = 507;

    /**
     * Together with DEFAULT_WIDTH, this is the size at which both padding gaps come out exactly at
     * DEFAULT_GAP.
     */
    private static final double DEFAULT_HEIGHT = 340;

    /**
     * Padding for a chart of standard size; it changes by one pixel per INCRE_ONE_PIX pixels of
     * difference and is clamped to the range MIN_GAP to MAX_GAP.
     */
    private static final double DEFAULT_GAP = 8;

    private static final double MIN_GAP = 4;

    private static final double MAX_GAP = 16;

    private static final double INCRE_ONE_PIX = 100;

    /**
     * Shared by every call and overwritten by preGap4ChartInPadding on each layout, so it is only
     * meaningful after that step has run; the title and legend steps pass it on.
     */
    private static double WIDTH_GAP = DEFAULT_GAP;

    private static double HEIGHT_GAP = DEFAULT_GAP;
    /**
     * Height of the strip kept free at the top when the chart uses the switch-chart control.
     */
    private static double CHART_CHANGE_HEIGHT = 20;

    /**
     * Room kept at the plot's right edge when the x axis shows an arrow; ARROW_HEIGHT is kept at
     * the top for a y-axis arrow.
     */
    private static double ARROW_WIDTH = 10;
    private static double ARROW_HEIGHT = 5;

    // 在自适应长度中,自适应的长度为bounds需小于图例外框放入的bounds长度30
    private static int TEST_GAP = 30;

    // 控制条与图例之间的间隔
    private static int COMBINE_GAP = 22;

    // 地图图例字体 最小高度
    private static int FONT_HEIGHT = 12;

    // 地图用来区分条形色块与文字的grap
    private static int SHORT_WIDTH_GAP = 5;

    // 地图,上下分布,区分文字与条形的height
    private static int SHORT_HEIGHT_GAP = 10;

    /**
     * 布局
     *
     * @param glyph 图表元素
     */
    public static void doLayout(ChartGlyph glyph, int mode) {
        // Without a chart or its bounds there is nothing to measure, so the glyph is left as it
        // is.
        if (glyph == null || glyph.getBounds() == null) {
            return;
        }

        // Every step below narrows this same rectangle in place, so a later step only sees the
        // space that earlier steps left.
        Rectangle2D bounds = glyph.getBounds();

        preMoreChangeChart(glyph, bounds);
        preGap4ChartBorder(glyph, bounds);
        // The gaps must be computed here, before the title and legend steps read WIDTH_GAP and
        // HEIGHT_GAP.
        preGap4ChartInPadding(bounds);
        titleGlyphDoLayout(bounds, glyph.getTitleGlyph(), mode);
        // This works on a copy of the bounds to measure the sheet's category width, so it runs
        // before the real legend and sheet cuts.
        _calculatorDataSheetCateUnitLength(bounds, glyph, mode);
        legendDoLayoutWithLeftBounds(bounds, glyph, mode);//包含对Map的特殊布局设置
        // The sheet is cut from the bottom after the legend, so it fits inside the legend-reduced
        // area, and before the plot, so the plot only gets what is left.
        makeSureDataSheetBounds(bounds, glyph, mode);
        plotDoLayout(bounds, glyph, mode);
        // Comes last so the sheet is laid out against the plot's final layout.
        dataSheetDoLayoutWithPlotGlyph(glyph);
    }

    private static void makeSureDataSheetBounds(Rectangle2D bounds, ChartGlyph glyph, int mode) {
        DataSheetGlyph dataSheetGlyph = glyph.getDataSheetGlyph();
        if (dataSheetGlyph == null) {
            return;
        }
        // Example: bounds at y 10 with height 300 and a preferred sheet height of 60 give a sheet
        // at y 250 with height 60, and leave bounds of height 240.
        double height = dataSheetGlyph.getPrefferedSize(glyph, mode).getHeight();
        Rectangle2D.Double dataSheetBounds = new Rectangle2D.Double(
                bounds.getX(),
                bounds.getY() + bounds.getHeight() - height,
                bounds.getWidth(),
                height);
        bounds.setRect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight() - height);
        dataSheetGlyph.setBounds(dataSheetBounds);
    }


    private static void preMoreChangeChart(ChartGlyph glyph, Rectangle2D bounds) {
        if (!glyph.isUseChangeChart()) {
            return;
        }
        // The top edge moves down by CHART_CHANGE_HEIGHT and the height shrinks by the same
        // amount, so the bottom edge stays where it was.
        bounds.setFrame(bounds.getX(), bounds.getY() + CHART_CHANGE_HEIGHT,
                bounds.getWidth(), bounds.getHeight() - CHART_CHANGE_HEIGHT);
    }


    private static void preGap4ChartBorder(ChartGlyph glyph, Rectangle2D bounds) {
        // The border width is removed on all four sides, which is why it is taken twice from the
        // width and from the height.
        double borderSize = GraphHelper.getLineStyleSize(glyph.getBorderStyle());

        bounds.setFrame(
                bounds.getX() + borderSize, bounds.getY() + borderSize,
                bounds.getWidth() - 2 * borderSize, bounds.getHeight() - 2 * borderSize);
    }

    /**
     * Example: a width of 607 gives 8 + 100 / 100 = 9; 307 gives 6; 2000 gives about 22.9, clamped
     * to 16; 100 gives about 3.93, raised to 4.
     */
    private static void preGap4ChartInPadding(Rectangle2D bounds) {
        // 计算WIDTH_GAP
        WIDTH_GAP = Math.min(MAX_GAP, Math.max(MIN_GAP, DEFAULT_GAP
                + (bounds.getWidth() - DEFAULT_WIDTH) / INCRE_ONE_PIX));
        // 计算HEIGHT_GAP
        HEIGHT_GAP = Math.min(MAX_GAP, Math.max(MIN_GAP, DEFAULT_GAP
                + (bounds.getHeight() - DEFAULT_HEIGHT) / INCRE_ONE_PIX));

        // Padding is removed from both sides, so the width drops by 2 * WIDTH_GAP and the height
        // by 2 * HEIGHT_GAP.
        bounds.setFrame(
                bounds.getX() + WIDTH_GAP, bounds.getY() + HEIGHT_GAP,
                bounds.getWidth() - 2 * WIDTH_GAP, bounds.getHeight() - 2 * HEIGHT_GAP);

    }

    private static void titleGlyphDoLayout(Rectangle2D bounds, TitleGlyph glyph, int mode) {
        // A title that is absent, has empty text or is hidden takes no space.
        if (glyph == null || StringUtils.isEmpty(glyph.getText()) || !glyph.isVisible()) {
            return;
        }

        // The title glyph places itself and shrinks bounds to the space left below or beside it.
        glyph.layoutTitleAndRefreshChartBounds(bounds, WIDTH_GAP, HEIGHT_GAP, mode);
    }

    /**
     * 图例布局
     *
     * @param bounds bounds
     * @param glyph  glyph
     */
    private static void legendDoLayoutWithLeftBounds(Rectangle2D bounds, ChartGlyph glyph, int mode) {
        LegendGlyph legendGlyph = glyph.getLegendGlyph();
        if (legendGlyph == null || !legendGlyph.isVisible()) {
            return;
        }

        // Map plots are recognised by their type string; any other plot, or none, uses the
        // ordinary legend layout, which also shrinks bounds.
        if (glyph.getPlotGlyph() == null || !ComparatorUtils.equals(glyph.getPlotGlyph().getPlotGlyphType(),
                "MapPlotGlyph")) {
            legendGlyph.layoutLegendAndRefreshChartBounds(bounds, WIDTH_GAP, HEIGHT_GAP, mode);
        } else {
            mapLegendDoLayoutWithLeftBounds(bounds, glyph, mode, legendGlyph);
        }
    }

    /**
     * 对图例来说, 在地图中会有一些非常特殊的处理:
     * SVG地图中, 空间足够时, 控制条与图例一起布局.
     */
    private static void mapLegendDoLayoutWithLeftBounds(Rectangle2D bounds, ChartGlyph glyph, int mode,
                                                        LegendGlyph legendGlyph) {
        // 在非普通地图且不是热力地图下, 使用正常图例的布局.
        MapPlotGlyph plotGlyph = (MapPlotGlyph) glyph.getPlotGlyph();
        boolean isNormal = plotGlyph.getMapType() == ChartEnumDefinitions.MapType.Map_Normal;
        boolean isHeatMap = plotGlyph.isHeatMap();
        // Only SVG maps that are of the normal type or are heat maps get the combined control bar;
        // every other map falls back to the ordinary legend layout.
        if (!plotGlyph.isSvgMap() || (!isNormal && !isHeatMap)) {
            legendGlyph.layoutLegendAndRefreshChartBounds(bounds, WIDTH_GAP, HEIGHT_GAP, mode);
            return;
        }
        int position = legendGlyph.getPosition();
        MapHotAreaColor areaColors = plotGlyph.getAreaColors();
        TextAttr attr = new TextAttr();
        // Bar labels are measured in this fixed font at FONT_HEIGHT, not in the legend's own text
        // settings.
        attr.setFRFont(FRFont.getInstance("Microsoft YaHei", Font.PLAIN, FONT_HEIGHT, Color.black));
        // 控制条大小
        Dimension2D controlBarDimension = getControlBarDimension(position, areaColors, bounds, attr, mode);

        // 判断空间放得下控制条与图例
        boolean isSpaceEnough;
        Rectangle2D.Double legendArea;
        // Positions 1 and 3 set the bar and legend side by side in a row, so width is tested;
        // every other position stacks them in a column and tests height. Example: a bar 300 wide
        // with WIDTH_GAP 8 and TEST_GAP 30 needs 346, so bounds 500 wide have room and leave a
        // 154-wide area for the legend.
        if (position == 1 || position == 3) {
            double totalWidth = controlBarDimension.getWidth() + 2 * WIDTH_GAP + TEST_GAP;
            isSpaceEnough = totalWidth < bounds.getWidth();
            legendArea = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth() - totalWidth,
                    bounds.getHeight());
        } else {
            double totalHeight = controlBarDimension.getHeight() + 2 * HEIGHT_GAP + TEST_GAP;
            isSpaceEnough = totalHeight < bounds.getHeight();
            legendArea = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(),
                    bounds.getHeight() - totalHeight);
        }
        if (isSpaceEnough) {
            // The legend measures its preferred size inside the area the bar does not need.
            Dimension2D legendSize = legendGlyph.prefferedLegendSizeWithChartBounds(legendArea, mode);
            // 控制条的bounds
            double x = getLegendStartX(position, controlBarDimension, legendSize, bounds);
            double y = getLegendStartY(position, controlBarDimension, legendSize, bounds);
            // The start point is the bar's top-left corner; the legend follows COMBINE_GAP after
            // it, to its right in a row or below it in a column.
            Rectangle2D controlBarBounds = new Rectangle2D.Double(
                    x, y,
                    controlBarDimension.getWidth(),
                    controlBarDimension.getHeight());

            // 图例Bounds
            Rectangle2D.Double legendBounds;
            if (position == 1 || position == 3) {
                legendBounds = new Rectangle2D.Double(
                        controlBarBounds.getX() + controlBarDimension.getWidth() + COMBINE_GAP,
                        controlBarBounds.getY(), legendSize.getWidth(), legendSize.getHeight());
            } else {
                legendBounds = new Rectangle2D.Double(
                        controlBarBounds.getX(),
                        controlBarBounds.getY() + controlBarDimension.getHeight()
                                + COMBINE_GAP, legendSize.getWidth(), legendSize.getHeight());
            }

            // The legend gets its bounds before centring; makeBoundsInCenter then shifts whichever
            // of the two rectangle objects is smaller across the layout direction.
            legendGlyph.changeLegendBounds(legendBounds, mode);
            makeBoundsInCenter(controlBarBounds, legendBounds, position);

            // 测出来以后的操作
            int barPosition = position == 8 ? 4 : position;
            // Position 8 starts at the top in getLegendStartY, but the bar and the bounds refresh
            // treat it as position 4.
            glyph.setMapControlBar(new HeatMapControlBar(controlBarBounds, barPosition, areaColors, mode));

            // The chart bounds lose the larger of the bar's and the legend's extents on the side
            // the pair occupies.
            refreshChartBoundsWithControlBar(barPosition, bounds, controlBarBounds, legendBounds);
        } else {
            // Without room for both, the legend is laid out the ordinary way and no control bar is
            // created here.
            legendGlyph.layoutLegendAndRefreshChartBounds(bounds, WIDTH_GAP, HEIGHT_GAP, mode);
        }
    }

    /**
     * 图例和控制条居中
     *
     * @param listBounds 控制条或者图例
     * @param otherBounds 图例或者控制条
     * @param position 图例位置
     */
    private static void makeBoundsInCenter(Rectangle2D listBounds, Rectangle2D otherBounds, int position) {
        // 左右放置: 水平居中
        if (position != 1 && position != 3) {
            // In a column, the narrower rectangle is moved right by half the width difference so
            // both share a centre line; widths 100 and 60 move the 60-wide one to the wider one's
            // x plus 20.
            double listWidth = listBounds.getWidth();
            double otherWidth = otherBounds.getWidth();
            if (listWidth > otherWidth) {
                otherBounds.setRect(listBounds.getX() + (listWidth - otherWidth) / 2,
                        otherBounds.getY(), otherBounds.getWidth(), otherBounds.getHeight());
            } else {
                listBounds.setRect(otherBounds.getX() + (otherWidth - listWidth) / 2,
                        listBounds.getY(), listBounds.getWidth(), listBounds.getHeight());
            }
        } else {
            // 上下放置: 竖直居中
            double listHeight = listBounds.getHeight();
            // In a row, the shorter rectangle is moved down by half the height difference so both
            // share a vertical centre.
            double otherHeight = otherBounds.getHeight();
            if (listHeight > otherHeight) {
                otherBounds.setRect(otherBounds.getX(),
                        listBounds.getY() + (listHeight - otherHeight) / 2, otherBounds.getWidth(),
                        otherBounds.getHeight());
            } else {
                listBounds.setRect(listBounds.getX(), otherBounds.getY() + (otherHeight - listHeight) / 2,
                        listBounds.getWidth(), listBounds.getHeight());
            }
        }
    }

    private static Dimension2D getControlBarDimension(int position, MapHotAreaColor areaColors, Rectangle2D bounds,
                                                      TextAttr attr, int mode) {
        // Positions 1 and 3 use a horizontal bar; all others use a vertical one.
        if (position == 1 || position == 3) {
            return getControlBarDimensionTopAndBottom(areaColors, bounds, attr, mode);
        } else {
            return getControlBarDimensionLeftAndRight(areaColors, bounds, attr, mode);
        }
    }

    /**
     * 获得控制条的Size
     */
    private static Dimension2D getControlBarDimensionTopAndBottom(MapHotAreaColor areaColors, Rectangle2D bounds,
                                                                  TextAttr attr, int mode) {
        int areaSize = 26; // 每一块大小
        int barHeight = 13; // 颜色条的高度
        int areaGap = 1; // 每个间隔距离
        int areaNumber = areaColors.getAreaNumber(); // 间隔个数

        String maxLabel = areaColors.getMaxLabelWithIndex(0);
        String minLabel = areaColors.getMinLabelWithIndex(areaNumber - 1);
        // The widths of the label at index 0 and the label at the last index are averaged, then
        // blocks and one-pixel gaps are added. Example: 5 areas with label widths 40 and 20 give
        // 30 + 5 * 26 + 4 = 164.
        double width = (GlyphUtils.calculateTextDimensionWithNoRotation(String.valueOf(maxLabel), attr,
                mode).getWidth() + GlyphUtils.calculateTextDimensionWithNoRotation(String.valueOf(minLabel), attr,
                mode).getWidth()) / 2 + areaNumber * areaSize + areaGap * (areaNumber - 1);
        // Two rows of FONT_HEIGHT text, a gap and the colour bar: 24 + 10 + 13 = 47.
        double height = 2 * FONT_HEIGHT + SHORT_HEIGHT_GAP + barHeight;
        return new DoubleDimension2D(width, height);
    }

    private static Dimension2D getControlBarDimensionLeftAndRight(MapHotAreaColor areaColors, Rectangle2D bounds,
                                                                  TextAttr attr, int mode) {
        int areaSize = 26; // 每一块大小
        int barWidth = 13; // 颜色条的Width
        int areaGap = 1; // 每个间隔距离
        int areaNumber = areaColors.getAreaNumber(); // 间隔个数
        // One block per area, gaps between them and one text row; 5 areas give 130 + 4 + 12 = 146.
        double height = areaSize * areaNumber + areaGap * (areaNumber - 1) + FONT_HEIGHT;
        double width = 0;
        String[] numberLabels = areaColors.getNumberLabels();
        // Width starts from the widest of all number labels, measured in the fixed font.
        for (int i = 0; i < numberLabels.length; i++) {
            width = Math.max(GlyphUtils.calculateTextDimensionWithNoRotation(String.valueOf(numberLabels[i]),
                    attr, mode).getWidth(), width);
        }
        width += SHORT_WIDTH_GAP + barWidth;
        // 地图大小
        double recommendWidth = 0.28 * bounds.getWidth();
        // Capped at 28 percent of the bounds width, so a 68-wide bar in 200-wide bounds is cut
        // down to 56.
        width = Math.min(recommendWidth, width);
        return new DoubleDimension2D(width, height);
    }

    private static double getLegendStartX(int position, Dimension2D controlBarDimension, Dimension2D legendSize,
                                          Rectangle2D bounds) {
        // In a row, the pair plus COMBINE_GAP is centred horizontally; position 2 starts at the
        // left edge; any other position aligns the wider of the two with the right edge.
        if (position == 1 || position == 3) {
            return bounds.getX() + (bounds.getWidth() - controlBarDimension.getWidth() - legendSize.getWidth()
                            - COMBINE_GAP)
                    / 2;
        } else if (position == 2) {
            return bounds.getX();
        } else {
            return bounds.getX() + bounds.getWidth() - Math.max(controlBarDimension.getWidth(), legendSize.getWidth());
        }
    }

    private static double getLegendStartY(int position, Dimension2D controlBarDimension, Dimension2D legendSize,
                                          Rectangle2D bounds) {
        // For positions 2 and 4, the stacked pair plus COMBINE_GAP is centred vertically; 8 and 1
        // start at the top; any other position aligns the taller of the two with the bottom edge.
        if (position == 2 || position == 4) {
            return bounds.getY() + (bounds.getHeight() - controlBarDimension.getHeight() - legendSize.getHeight()
                            - COMBINE_GAP)
                    / 2;
        } else if (position == 8 || position == 1) {
            return bounds.getY();
        } else {
            return bounds.getY() + bounds.getHeight()
                    - Math.max(controlBarDimension.getHeight(), legendSize.getHeight());
        }
    }

    private static void refreshChartBoundsWithControlBar(int position, Rectangle2D bounds, Rectangle2D controlBarBounds,
                                                         Rectangle2D legendBounds) {
        // Same split as the measuring step: 1 and 3 take height from the chart, all others take
        // width.
        if (position == 1 || position == 3) {
            refreshChartBoundsWithControlBarTopAndBottom(position, bounds, controlBarBounds, legendBounds);
        } else {
            refreshChartBoundsWithControlBarLeftAndRight(position, bounds, controlBarBounds, legendBounds);
        }
    }

    private static void refreshChartBoundsWithControlBarTopAndBottom(int position, Rectangle2D bounds,
                                                                     Rectangle2D controlBarBounds, Rectangle2D legendBounds) {
        double maxHeight = Math.max(controlBarBounds.getHeight(), legendBounds.getHeight());
        // Only position 1 moves the top edge down; position 3 keeps it and just shortens the
        // height, freeing the bottom.
        bounds.setRect(bounds.getX(), bounds.getY() + (position == 1 ? maxHeight : 0), bounds.getWidth(),
                bounds.getHeight() - maxHeight);
    }

    private static void refreshChartBoundsWithControlBarLeftAndRight(int position, Rectangle2D bounds,
                                                                     Rectangle2D controlBarBounds, Rectangle2D legendBounds) {
        double maxWidth = Math.max(controlBarBounds.getWidth(), legendBounds.getWidth());
        // Only position 2 moves the left edge right; other positions keep x and shorten the width,
        // freeing the right side.
        bounds.setRect(bounds.getX() + (position == 2 ? maxWidth : 0), bounds.getY(),
                bounds.getWidth() - maxWidth, bounds.getHeight());
    }

    /**
     * 计算DataSheet的CateLen
     *
     * @param bounds bounds
     * @param glyph  glyph
     */
    private static void _calculatorDataSheetCateUnitLength(Rectangle2D bounds, ChartGlyph glyph, int mode) {
        // The trial layout below only serves the sheet, so charts without one skip it.
        if (glyph.getDataSheetGlyph() == null) {
            return;
        }

        PlotGlyph plotGlyph = glyph.getPlotGlyph();
        // A copy, so the trial legend and axis layout leave the real bounds unchanged; doLayout
        // lays the legend and plot out again later on the real bounds.
        Rectangle2D.Double plotArea = new Rectangle2D.Double(bounds.getX(), bounds.getY(),
                bounds.getWidth(), bounds.getHeight());

        legendDoLayoutWithLeftBounds(plotArea, glyph, mode);
        _justAxisDoLayout(plotArea, glyph, mode);

        DataSheetGlyph dataSheetGlyph = glyph.getDataSheetGlyph();
        // This holds the sheet's bounds as they stand now; makeSureDataSheetBounds assigns this
        // layout's bounds only later in doLayout. It is read only in the vertical-axis branch.
        Rectangle2D dataSheetBounds = dataSheetGlyph.getBounds();

        // Without categories there is no column width to share out.
        if (plotGlyph != null && dataSheetGlyph != null && plotGlyph.getCategoryCount() > 0) {
            int unitLength = 0;
            if (plotGlyph instanceof CategoryPlotGlyph) {
                int position = ((CategoryPlotGlyph) plotGlyph).getxAxisGlyph().getPosition();
                // With a horizontal x axis, the axis width is shared equally; the cast applies
                // before the integer division, so a width of 503.7 over 4 categories gives 503 / 4
                // = 125.
                if (position == 1 || position == 3) {
                    unitLength = (int) ((CategoryPlotGlyph) plotGlyph).getxAxisGlyph().getBounds().getWidth()
                            / plotGlyph.getCategoryCount();
                } else {
                    // Otherwise the span runs from the y axis bounds x plus the plot's x to the
                    // sheet's right edge, split per category with integer division.
                    int x = (int) ((CategoryPlotGlyph) plotGlyph).getyAxisGlyph().getBounds().getX()
                            + (int) plotGlyph.getBounds().getX();
                    unitLength = (int) (dataSheetBounds.getX() + dataSheetBounds.getWidth() - x)
                            / plotGlyph.getCategoryCount();
                }
            } else if (plotGlyph instanceof StockPlotGlyph) {
                // 设置unitLength
                unitLength = (int) ((StockPlotGlyph) plotGlyph).getxAxisGlyph().getUnitLen();
            }

            // Plot types other than category and stock plots leave the unit length at 0.
            dataSheetGlyph.setUnitLength(unitLength);
        }
    }

    public static void plotDoLayout(Rectangle2D bounds, ChartGlyph glyph, int mode) {
        PlotGlyph plotGlyph = glyph.getPlotGlyph();
        if (plotGlyph == null) {
            return;
        }

        // This sets the plot bounds and lays out the axes, so the series layout on the next line
        // runs against them.
        _justAxisDoLayout(bounds, glyph, mode);

        plotGlyph.layoutDataSeriesGlyph(mode);

        // A positive round radius takes precedence; otherwise the rounded-border flag decides the
        // shape that replaces the rectangular bounds.
        if (plotGlyph.getRoundRadius() > 0) {
            plotGlyph.setBounds(ChartBaseUtils.rectangle2RoundRectangle(plotGlyph.getBounds(),
                    plotGlyph.getRoundRadius()));
        } else {
            plotGlyph.setBounds(ChartBaseUtils.rectangle2RoundRectangle(plotGlyph.getBounds(),
                    plotGlyph.isRoundBorder()));
        }
    }

    private static void _justAxisDoLayout(Rectangle2D bounds, ChartGlyph glyph, int mode) {
        PlotGlyph plotGlyph = glyph.getPlotGlyph();
        if (plotGlyph == null) {
            return;
        }
        // Space the plot reports for axis units at the right and top is kept out of its bounds.
        double preGap4AxisRightUnit = plotGlyph.getPreGap4AxisRightUnit();
        double preGap4AxisTopUnit = plotGlyph.getPreGap4AxisTopUnit();

        double preLeft4DataSheet = plotGlyph.getPreLeft4DataSheet(mode);
        DataSheetGlyph dataSheetGlyph = glyph.getDataSheetGlyph();
        double preLeft = 0;
        if (dataSheetGlyph != null) {
            double width = dataSheetGlyph.getPrefferedSize(glyph, mode).getWidth();
            // The plot's left edge moves only by the part of the sheet's preferred width that the
            // plot's own left reserve does not cover: width 80 with a reserve of 50 gives 30, and
            // a reserve of 90 gives 0.
            preLeft = (preLeft4DataSheet > width ? 0 : width - preLeft4DataSheet);
        }

        double arrowWidth = 0;
        double arrowHeight = 0;
        // Only rectangle plots keep arrow room: an x-axis arrow costs ARROW_WIDTH at the right, a
        // y-axis arrow ARROW_HEIGHT at the top.
        if (plotGlyph instanceof RectanglePlotGlyph) {
            RectanglePlotGlyph rectanglePlotGlyph = (RectanglePlotGlyph) plotGlyph;
            if (rectanglePlotGlyph.getxAxisGlyph() != null && rectanglePlotGlyph.getxAxisGlyph().isArrowShow()) {
                arrowWidth = ARROW_WIDTH;
            }
            if (rectanglePlotGlyph.getyAxisGlyph() != null && rectanglePlotGlyph.getyAxisGlyph().isArrowShow()) {
                arrowHeight = ARROW_HEIGHT;
            }
        }

        // serie的长度通过bounds的长度确定
        plotGlyph.setBounds(new Rectangle2D.Double(bounds.getX() + preLeft, bounds.getY() + preGap4AxisTopUnit
                + arrowHeight, bounds.getWidth() - preLeft - preGap4AxisRightUnit - arrowWidth, bounds.getHeight()
                - preGap4AxisTopUnit - arrowHeight));

        // The axes are laid out against the plot bounds set just above.
        plotGlyph.layoutAxisGlyph(mode);
    }

    private static void dataSheetDoLayoutWithPlotGlyph(ChartGlyph glyph) {
        DataSheetGlyph dataSheetGlyph = glyph.getDataSheetGlyph();
        // Gets the plot glyph as plotDoLayout left it, since this runs after the plot step.
        if (dataSheetGlyph != null) {
            dataSheetGlyph.doLayout(glyph.getPlotGlyph());
        }
    }
}
