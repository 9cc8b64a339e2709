/*
 * Lays out and paints a heat-map colour legend of equal-sized blocks, one per area of
 * MapHotAreaColor, with number labels. The constructor fixes the block rectangles once, from
 * bounds, position and a measured label width. draw then fills each block with its area's colour
 * and writes the labels, shortening any that do not fit. Positions 1 and 3 give a horizontal strip
 * with labels on two alternating rows; any other position gives a vertical strip.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.FRFont;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * 涉及的色块大小一致
 */
public class HeatMapControlBar {
    /**
     * Blocks step by BAR_LONG + BAR_GAP = 27 along the strip, and both draw paths use the same 27
     * as their label step.
     */
    public static final int BAR_LONG = 26;// 色块长
    public static final int BAR_SHORT = 13;// 色块宽
    public static final int BAR_GAP = 1;// 色块间隙

    private Rectangle2D bounds;//区域颜色条
    private int position;//位置
    private MapHotAreaColor mapHotAreaColor;
    private int startItemIndex;//区域颜色条的开始item的下标
    private int endItemIndex;//区域颜色条的结束item的下标
    private List areaColorBlock;//每块颜色条的区域
    private String jsType;

    private TextAttr textAttr;
    private boolean clickable;
    private int resolution;
    /**
     * Space between the blocks and their labels; it is also used to offset the lower label row.
     */
    private int gap = 5;// 色块与标签之间的间隙

    public HeatMapControlBar(Rectangle2D bounds, int position, MapHotAreaColor mapHotAreaColor, int resolution) {
        this.bounds = bounds;
        this.position = position;
        this.mapHotAreaColor = mapHotAreaColor;
        this.startItemIndex = 0;
        this.endItemIndex = mapHotAreaColor.getAreaNumber() - 1;
        this.areaColorBlock = new ArrayList();
        this.jsType = "controlBar";
        textAttr = new TextAttr();
        textAttr.setFRFont(FRFont.getInstance("Microsoft YaHei", Font.PLAIN, 12.0F, Color.black));
        this.clickable = true;
        this.resolution = resolution;
        // Block rectangles are computed once here, using the constructor's resolution rather than
        // the one later passed to draw.
        this.layoutAreaColorBlock();
    }

    /**
     * 获取区域颜色条每一块颜色的范围
     */
    private void layoutAreaColorBlock() {
        double startX = 0;// 色块绘制的X开始位置
        double startY = 0;// 色块绘制的Y开始位置

        double areaNumber = mapHotAreaColor.getAreaNumber();// 每个区域范围的段数
        int colorBarWidth = BAR_LONG;//色块长度
        int colorBarHeight = BAR_SHORT;//色块宽度
        // The width of the label with index 0, measured at the stored resolution, reserves room
        // beside the blocks for position 2 and places half of it before the first block otherwise.
        double maxLabelWidth = GlyphUtils.calculateTextDimensionWithNoRotation(mapHotAreaColor.getMaxLabelWithIndex(0), textAttr, this.resolution).getWidth();//最长数字文本的长度
        // Always 0 here, so startY reduces to top for positions 2 and 4 and to top + gap
        // otherwise.
        int keyWordsHeight = 0;//key的高度
        double left = bounds.getX();
        double top = bounds.getY();

        switch (position) {
            case 2:
                // 标签在左，色块在右
                startX = left + maxLabelWidth + gap;//色块起点x坐标
                startY = top + keyWordsHeight / 2;//色块起点y坐标
                break;
            case 4:
                // 色块在左，标签在右
                startX = left;
                startY = top + keyWordsHeight / 2;
                break;
            default:
                startX = left + maxLabelWidth / 2;
                startY = top + keyWordsHeight + gap;
                break;
        }
        if (this.isInTopOrBottom()) {
            for (int i = 0; i < areaNumber; i++) {
                // Horizontal: block i starts at startX + 27 * i and is 26 wide and 13 high; block
                // 2, for example, starts at startX + 54.
                areaColorBlock.add(new Rectangle2D.Double(startX + colorBarWidth * i + i * BAR_GAP, startY, colorBarWidth, colorBarHeight));
            }

        } else {
            for (int i = 0; i < areaNumber; i++) {
                // Vertical: width and height swap to 13 by 26, and the blocks step down by 27.
                areaColorBlock.add(new Rectangle2D.Double(startX, startY + colorBarWidth * i + i * BAR_GAP, colorBarHeight, colorBarWidth));
            }
        }
    }

    /**
     * 绘制
     * @param g2d       Graphics2D
     * @param resolution resolution
     */
    public void draw(Graphics2D g2d, int resolution) {
        if (this.isInTopOrBottom()) {
            this.drawTopOrBottom(g2d, resolution);
        } else {
            this.drawLeftOrRight(g2d, resolution);
        }
    }

    // 绘制上下位置
    private void drawTopOrBottom(Graphics2D g2d, int resolution) {
        // 色块
        this.drawColorBlocks(g2d, resolution);

        // 设置label
        double labelWidth = 53;
        String[] titles = mapHotAreaColor.getNumberLabels();

        int maxWordsHeight = 12;
        double labelGap = 27;
        double startX = bounds.getX();
        double startY = bounds.getY();
        // Odd-indexed labels go below the blocks at top + 12 + 5 + 13 + 5 = top + 35, while even
        // ones stay on the top row. Labels on the same row are therefore 54 apart, just over the
        // 53 width limit.
        double startY_Draw = bounds.getY() + maxWordsHeight + gap + BAR_SHORT + gap;
        for (int i = 0; i < titles.length; i++) {
            String finalLabel = this.getFinalDrawLabel(titles[i], labelWidth, resolution);
            this.drawLabel(g2d, finalLabel, startX, i % 2 == 0 ? startY : startY_Draw);
            startX += labelGap;
        }
    }

    // 绘制左右位置
    private void drawLeftOrRight(Graphics2D g2d, int resolution) {
        // 色块
        this.drawColorBlocks(g2d, resolution);

        // 设置label
        double labelWidth = bounds.getWidth() - BAR_SHORT - gap;
        double startY = bounds.getY();
        // Position 4 labels start past the 13-wide blocks and the gap; other vertical positions
        // draw them at the left edge of bounds.
        double startX = this.position == 4 ? bounds.getX() + BAR_SHORT + gap : bounds.getX();
        String[] titles = mapHotAreaColor.getNumberLabels();

        // Labels step down by 27, matching the block step.
        double labelGap = 27;
        for (int i = 0; i < titles.length; i++) {
            String finalLabel = this.getFinalDrawLabel(titles[i], labelWidth, resolution);
            this.drawLabel(g2d, finalLabel, startX, startY);
            startY += labelGap;
        }
    }

    /**
     * 绘制每块色块
     * @param g2d       Graphics2D
     * @param resolution resolution
     */
    private void drawColorBlocks(Graphics2D g2d, int resolution) {
        for (int i = 0; i < this.areaColorBlock.size(); i++) {
            g2d.setColor(mapHotAreaColor.getColorByIndex(i));
            Rectangle2D area = (Rectangle2D) this.areaColorBlock.get(i);
            // The int casts truncate fractional coordinates and sizes before filling.
            g2d.fillRect((int) area.getX(), (int) area.getY(), (int) area.getWidth(), (int) area.getHeight());
        }

        // The colour is reset to black, so the labels drawn next with the same Graphics2D are
        // black.
        g2d.setColor(Color.black);
    }

    private String getFinalDrawLabel(String label, double labelWidth, int resolution) {
        double textWidth = GlyphUtils.calculateTextDimensionWithNoRotation(label, textAttr, resolution).getWidth();
        // Only labels wider than labelWidth at this resolution are shortened through LegendItem;
        // others are drawn unchanged.
        if (textWidth > labelWidth) {
            label = LegendItem.getTextWhenNotEnoughWidth(label, textAttr.getFRFont(), labelWidth);
        }
        return label;
    }

    /**
     * 绘制每块label
     * @param g2d       Graphics2D
     * @param label     显示的label
     * @param startX    起点x
     * @param startY    起点y
     */
    private void drawLabel(Graphics2D g2d, String label, double startX, double startY) {
        GraphHelper.drawString(g2d, label, startX, startY);
    }

    // 位置1、3为上下
    private boolean isInTopOrBottom() {
        return position == 1 || position == 3;
    }
}
