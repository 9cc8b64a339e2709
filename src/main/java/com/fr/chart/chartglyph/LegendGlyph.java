/*
 * Lays out and paints a chart legend, which is a box of legend items placed on one side of the
 * chart bounds. Layout runs through layoutLegendAndRefreshChartBounds. It measures the preferred
 * legend size from each item's preferred size and places the box by position. It then gives each
 * item a rectangle relative to the box, and shrinks the chart rectangle in place so the plot
 * leaves room for the legend. Top and bottom legends flow items in at most two rows, while every
 * other position stacks one item per row. Measuring also caches a maximum width and a cut flag
 * that item placement later copies into items, so measuring has to run before placement.
 */
package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.base.GraphHelper;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ChartDefaultConfig;
import com.fr.chart.base.ChartUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CoreConstants;
import com.fr.stable.web.Repository;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 图例.
 * 
 */
@SuppressWarnings("serial")
public class LegendGlyph extends RectangleGlyph {
	
	private static final long serialVersionUID = 8315404889874481890L;

	/**
	 * 图例是一个小矩形,其坐标不是(0,0),因为需要画小矩阵的边,所以内部其实是start=3,这里加个预设的gap，到时直接都+这个gap就可以了
	 */
	private static final int PADDING_GAP = 4;
	/**
	 * Gap between neighbouring items; it is also added after an item in every fit test.
	 */
	private static final int ROW_COL_GAP = 5;
	/**
	 * 图例在外面的时候，图例的最大宽度，占整个图表的百分比
	 */
	public static final double MAX_LEFT_WIDTH = 0.28;
	/**
	 * 放不下时显示的字符
	 */
	private static final String TWO_FONT_AND_MORE = Inter.getLocText("Chart-Chart_Name") + "...";
	/**
	 * Starting offsets of the item cursor; placement subtracts PADDING_GAP and adds ROW_COL_GAP,
	 * so the first item lands at 3-4+5 = 4 on each axis.
	 */
	private static final double START_WIDTH = 3;
	private static final double START_HEIGHT = 3;
	
	/**
	 * Measuring and placement treat null or empty as no items, and drawing skips null.
	 */
	private LegendItem[] items;
	/**
	 * May be null; the cut-flag measurement then falls back to the default FRFont, while items
	 * receive the null as is.
	 */
	private FRFont   font;
	//图例的位置: 1上, 2左, 3下, 4右, 8右上
	private int    position = 4;
	/** 缓存了只有图例在边上的情况下的图例最大宽度，默认为0 **/
	private transient double maxLabelWidth = 0.0;
    /** 缓存了图例条目是否需要截断绘制 **/
    private transient boolean drawInCutOrNot = false;
	
	/**
	 * 构造图例图元.
	 */
	public LegendGlyph() {

	}
	
	/**
	 * 构造图例图元.
	 * @param items 图例条目数组
	 */
	public LegendGlyph(LegendItem[] items) {
		setItems(items);
	}

	public void setItems(LegendItem[] items) {
		this.items = items;
	}

	public LegendItem[] getItems() {
		return this.items;
	}
	
	public void setFont(FRFont font) {
		this.font = font;
		
	}
	
	public FRFont getFont(){
		return this.font;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getPosition() {
		return this.position;
	}
	
	/**
     * 得到可选的子节点列表
     * <br>Return      Iterator　迭代器
     */
    public Iterator selectableChildren() {
        // Returns an empty iterator, so the legend offers none of its items as separately
        // selectable children.
        return Collections.EMPTY_LIST.iterator();
    }

	/**
	 * 绘制图元
	 * <br>Params:
	 *      g 绘制的容器graphics
	 *      resolution 分辨率
	 */
	@Override
	public void draw(Graphics g, int resolution) {
		// An invisible legend paints nothing, not even its own box from the superclass.
		if(!visible) {
			return;
		}
		super.draw(g, resolution);
		Graphics2D g2d = (Graphics2D)g;
        // The previous clip is saved and restored at the end; meanwhile items that overflow the
        // legend box are clipped to it.
        Shape clip = g2d.getClip();
        g2d.clip(getBounds());
		
        // Item bounds are relative to the legend box, so the origin is moved to the box corner for
        // painting and moved back afterwards.
        g2d.translate(bounds.getX(), bounds.getY());
        if(getItems() != null){
        	for(int i = 0; i < getItems().length; i++){
            	getItems()[i].draw(g2d, this.font, resolution);
            }
        }
        g2d.translate(-bounds.getX(), -bounds.getY());
       
        g2d.setClip(clip);
	}
	
	/**
	 * 给定覆盖容器所有可用空间的boxsize,布局图例bounds信息，并据此更新图表的bounds。
	 * @param cb  绘制图表的bounds
	 * @param xGap 水平间隔
	 * @param yGap 垂直间隔
	 * @param resolution 分辨率
	 */
	public void layoutLegendAndRefreshChartBounds(Rectangle2D 	cb, double xGap, double yGap, int resolution) {
		//根据图例在chart或是plot中的位置，计算其bounds
		Rectangle2D l = layoutLegendBounds(cb, resolution);
		//根据已有的图例项bounds和总bounds，排列lgd中ligendItem的bounds
		refreshItemBoundsWithLegendBounds(l, resolution);
		//综合分析，返回已知lgd预设bounds下，ChartGlyph的宽高
		refreshChartBoundsWithLegendBounds(cb, l, xGap, yGap);
		//如此，便排出了图例的大小和图例条目的大小及摆放位置。
		setLegendBounds(l);
	}
	
	/**
	 * 经排列运算后，再把legendBounds增加到大Legend中去.
	 * @param l bounds
	 */
	protected void setLegendBounds(Rectangle2D l){
		// Stores the laid-out rectangle as the legend bounds, converted by ChartBaseUtils
		// according to the round-border setting.
		setBounds(ChartBaseUtils.rectangle2RoundRectangle(l, this.isRoundBorder()));
	}
	
	/**
	 * Each getter recomputes the preferred size from cb, so the size is measured several times
	 * here; every pass also resets the cached maximum width and cut flag that item placement reads
	 * afterwards.
	 */
	private Rectangle2D layoutLegendBounds(Rectangle2D cb, int resolution){
		double x = getLegendX(cb, resolution);
		double y = getLegendY(cb, resolution);
		double w = getLegendWidth(cb, resolution);
		double h = getLegendHeight(cb, resolution);
		
		return new Rectangle2D.Double(x, y, w, h);
	}
	
	/**
	 * 根据预设的图例bounds，排列图例条目bounds大小
	 * @param resolution 分辨率
	 */
	public void changeLegendBounds(Rectangle2D l, int resolution){
		// Re-places items inside a given box without touching any chart bounds, and uses the cut
		// flag cached by the most recent size measurement.
		refreshItemBoundsWithLegendBounds(l, resolution);
		bounds = ChartBaseUtils.rectangle2RoundRectangle(l, this.isRoundBorder());
	}
	protected void refreshChartBoundsWithLegendBounds(Rectangle2D	cb, Rectangle2D	l, double xGap, double yGap){
		// Mutates cb in place. Example: cb (0,0,400,300), legend width 80, xGap 10 gives
		// (0,0,310,300) for position 4 and (90,0,310,300) for position 2.
		cb.setFrame(
			refreshChartBoundsXWithLegendBounds(cb, l, xGap),
			refreshChartBoundsYWithLegendBounds(cb, l, yGap),
			refreshChartBoundsWidthWithLegendBounds(cb, l, xGap),
			refreshChartBoundsHeightWithLegendBounds(cb, l, yGap)
		);
		
	}
	private double refreshChartBoundsXWithLegendBounds(Rectangle2D	cb, Rectangle2D	l, double xGap){
		// Only a left legend pushes the chart to the right.
		if(getPosition() == 2)
			return cb.getX() + l.getWidth() + xGap;
		return cb.getX();
	}
	private double refreshChartBoundsYWithLegendBounds(Rectangle2D	cb, Rectangle2D	l, double yGap){
		// Only a top legend pushes the chart down; a bottom legend just shortens it.
		if(getPosition() == 1)
			return cb.getY() + yGap + l.getHeight();
		return cb.getY();
	}
	private double refreshChartBoundsWidthWithLegendBounds(Rectangle2D	cb, Rectangle2D	l, double xGap){
		// Top and bottom keep the full width; every other code, including 8, gives up the legend
		// width plus the gap.
		if(getPosition() == 3 || getPosition() == 1)
			return cb.getWidth();
		return cb.getWidth() - xGap - l.getWidth();
	}
	private double refreshChartBoundsHeightWithLegendBounds(Rectangle2D	cb, Rectangle2D	l, double yGap){
		// Height shrinks only for top and bottom legends.
		if(getPosition() == 1 || getPosition() == 3)
			return cb.getHeight() - yGap - l.getHeight() ;
		return cb.getHeight();
	}
	protected double getLegendX(Rectangle2D cb, int resolution){
		if(getPosition() == 2){//左边的话,x=cb.x
			return cb.getX();
		}
		
		if(getPosition() == 4 || getPosition() == 8){//右边的话,x等于放所有组件的box size的X+放所有组件的box size的宽-legend预设宽
			return cb.getX() + cb.getWidth() - getLegendWidth(cb, resolution);
		}
		// Top, bottom and any unknown code centre the box horizontally.
		return cb.getX() + (cb.getWidth() - getLegendWidth(cb, resolution)) / 2;
	}
	protected double getLegendY(Rectangle2D cb, int resolution){
		if(getPosition() == 1){//上面的话,y=cb.y
			return cb.getY();
		}
		
		if(getPosition() == 3){//下面的话,y等于放所有组件的box size的Y+放所有组件的box size的高-legend预设高
			return cb.getY() + cb.getHeight() - getLegendHeight(cb, resolution);
		}
		// Position 8 pins the box to the top of the right edge.
		if(getPosition() == 8){
			return cb.getY();
		}
		
		// Left, right and any unknown code centre the box vertically.
		return cb.getY() + (cb.getHeight() - getLegendHeight(cb, resolution)) / 2;
	}
	
	protected double getLegendWidth(Rectangle2D cb, int resolution){
		return prefferedLegendSizeWithChartBounds(cb, resolution).getWidth();
	}
	protected double getLegendHeight(Rectangle2D cb, int resolution){
		return prefferedLegendSizeWithChartBounds(cb, resolution).getHeight();
	}

	/**
	 * 计算这个legend的首选大小
	 * @param resolution 分辨率
	 * @return Legend的首选大小
	 */
	public Dimension2D prefferedLegendSizeWithChartBounds(Rectangle2D cb, int resolution) {
		// No items yields a 0 by 0 size, so the chart loses only the gap.
		if(ArrayUtils.isEmpty(getItems())){
			return new Dimension();
		}
		
		if(isInTopAndBottom()){
			return preLegendDim4TopAndBottom(cb, resolution);
		
		}
		return preLegendDim4LeftAndRight(cb, resolution);
	
	}
	
	//item头尾加些空白	  
	private boolean isNotEnough4ItemInTopAndBottom(double startX, Dimension2D itemDim, Rectangle2D cb){
		// Example: width 100, startX 93, item 40 wide: 93+40+5 = 138 > 100, so the item does not
		// fit the row.
		return startX + itemDim.getWidth() + ROW_COL_GAP > cb.getWidth();
	}
	private boolean isNoEnough4ItemInLeftAndRight(double y, Dimension2D itemDim, Rectangle2D cb){
		 // Example: startY 48, item 10 high, height 50: 48+10+5 = 63 > 50, so the item does not
		 // fit.
		 return y + itemDim.getHeight() + ROW_COL_GAP > cb.getHeight();
	}
	
	//根据预设的图例大小，重设图例条目bounds大小
	private void refreshItemBoundsWithLegendBounds(Rectangle2D	lb, int resolution){
		if(ArrayUtils.isEmpty(getItems())){
			return;
		}
		
		if(isInTopAndBottom()){
			refreshItem4TopAndBottom(lb, resolution);
		
		}else{
			refreshItem4LeftAndRight(lb, resolution);
		
		}
	}
	
	private void refreshItem4TopAndBottom(Rectangle2D lb, int resolution) {
		double startX = START_WIDTH, startY = START_HEIGHT;
        for (int i = 0; i < getItems().length; i++) {
        	Dimension2D idim = getItems()[i].prefferedSize(font, resolution);
        	// 如果当前行放不下图例了，则换行
            if (isNotEnough4ItemInTopAndBottom(startX, idim, lb)) {
        		// 如果水平图例放不进legendbox换行并且没有进过一次换行，则继续换行
                if(startX == START_WIDTH) {
                	// A row-start item too wide on its own is stretched to the box width less the
                	// padding on both sides.
                	Dimension2D dim = new DoubleDimension2D(lb.getWidth() - 2 * PADDING_GAP, idim.getHeight());
            		// Already on the second row, so this item is placed one row down and placement
            		// stops; later items keep their previous bounds.
            		if(startY != START_HEIGHT){
            			refresItemBounds(i, startX - PADDING_GAP + ROW_COL_GAP, PADDING_GAP + ROW_COL_GAP + dim.getHeight(), dim);
		        		return;
            		}
            		refresItemBounds(i, startX - PADDING_GAP + ROW_COL_GAP, startY - PADDING_GAP + ROW_COL_GAP, dim);
        			// Moves the cursor to a second row while startX stays at the row start, so the
        			// next item is tested against a fresh row.
        			startY = 2 * PADDING_GAP + idim.getHeight();
                } else {
                	// 已经换过行还放不下的话就不画该图例条目了
                	if(startY != START_HEIGHT){
		            	// A second overflow hides this item by clearing its bounds, and later
		            	// items are left as they were.
		            	setItemBoundsNull(i);
		        		return;
                	}
            		// First wrap: with 10-high items startY becomes 4+10+5 = 19, and the item is
            		// placed at (4,19).
            		startY = PADDING_GAP + idim.getHeight();
            		startY += ROW_COL_GAP;
            		startX = START_WIDTH;
                	// Even alone on the new row the item is too wide, so it is stretched to the
                	// box width and placement ends.
                	if(isNotEnough4ItemInTopAndBottom(startX, idim, lb)){
                		refresItemBounds(i, startX - PADDING_GAP + ROW_COL_GAP, startY, new DoubleDimension2D(lb.getWidth() - 2 * PADDING_GAP, idim.getHeight()));
                    	return;
                	}
                	refresItemBounds(i, startX - PADDING_GAP + ROW_COL_GAP, startY, idim);
            		startX += idim.getWidth() + ROW_COL_GAP;
                }
            } else {
            	refresItemBounds(i, startX - PADDING_GAP + ROW_COL_GAP, startY - PADDING_GAP + ROW_COL_GAP, idim);
            	startX += idim.getWidth() + ROW_COL_GAP;
            }
        }
	}
	
	private Dimension2D preLegendDim4TopAndBottom(Rectangle2D cb, int resolution){
		initMaxLegendWidth4DrawisCut(cb, resolution);
        double startX = START_WIDTH, startY = START_HEIGHT;
        double traceHeight = 0;
        // Turns true after the single allowed wrap; a further overflow then ends measuring.
        boolean nextLowerGear = false;
        double maxWidth2NextLowerGear = 0;

        for (int i = 0; i < getItems().length; i++) {
            Dimension2D idim = getItems()[i].prefferedSize(font, resolution);
            // 如果当前行放不下图例了，则换行
            if (isNotEnough4ItemInTopAndBottom(startX, idim, cb)) {
                if(nextLowerGear){
                	break;
                }
            	// 行首的图例就放不下，则图例占满整个宽度
            	if(startX == START_WIDTH) {
            		// A first item wider than the row makes the legend as wide as cb and two rows
            		// high, and measuring stops.
            		startX = cb.getWidth();	// 这样Legend的总长度等于cb的长度
            		startY = 2 * PADDING_GAP + ROW_COL_GAP + idim.getHeight() * 2;
            		break;
            	}
            	// 水平图例框换行，只换一次
            	nextLowerGear = true;
            	// The first row's extent is kept so that the result width is the wider of the two
            	// rows.
            	maxWidth2NextLowerGear = startX;
            	startX = START_WIDTH;
            	// 换行后仍放不下就立即结束返回
            	if(isNotEnough4ItemInTopAndBottom(startX, idim, cb)){
            		startX = cb.getWidth();	// 这样Legend的总长度等于cb的长度
            		startY = 2 * PADDING_GAP + ROW_COL_GAP + idim.getHeight() * 2;
            		break;
            	}
            	startX += idim.getWidth() + ROW_COL_GAP;
            	startY = 2 * PADDING_GAP + ROW_COL_GAP + idim.getHeight() * 2;
            } else {
            	traceHeight = Math.max(traceHeight, idim.getHeight());
            	if(nextLowerGear){
            		startY = 2 * PADDING_GAP + ROW_COL_GAP + traceHeight * 2;
            	} else {
            		startY = 2 * PADDING_GAP + traceHeight;
            	}
            	startX += idim.getWidth() + ROW_COL_GAP;
            }
        }
        
        // Example with cb width 100 and 40 by 10 items: two items give startX 93 and height 18;
        // the third wraps, so the result is 93 by 8+5+20 = 33.
        return new DoubleDimension2D(Math.max(maxWidth2NextLowerGear, startX), startY);
	}
	
	private Dimension2D preLegendDim4LeftAndRight(Rectangle2D cbnd, int resolution){
		initMaxLegendWidth4DrawisCut(cbnd, resolution);
		double startX = START_WIDTH, startY = START_HEIGHT;
        double traceWidth = 0;
        // Items stack one per row until the next would pass the height, and the width follows the
        // widest item seen so far.
        for (int i = 0; i < getItems().length; i++) {
            Dimension2D idim = getItems()[i].prefferedSize(font, resolution);
            if (isNoEnough4ItemInLeftAndRight(startY, idim, cbnd)) {
                break;
            }
            traceWidth = Math.max(traceWidth, idim.getWidth());
            startX = 2 * PADDING_GAP + traceWidth;
            startY += idim.getHeight() + ROW_COL_GAP;
        }
        // Example: cb 100 by 50 and 30 by 10 items fit three rows, giving 38 by 48; the cap of
        // 100*0.28 = 28 then narrows the width to 28.
        return new DoubleDimension2D(Math.min(maxLabelWidth, startX), startY);
	}
	
	/**
	 * 确定图例总占有量.
	 */
	private void initMaxLegendWidth4DrawisCut(Rectangle2D cbnd, int resolution) {
		// Without chart bounds the previously cached values are kept.
		if (cbnd == null) {
			return;
		}
		if (isInTopAndBottom()) {
			maxLabelWidth = cbnd.getWidth();
		} else {
			// Side legends may use at most 28 percent of the chart width; top and bottom legends
			// may use all of it.
			maxLabelWidth = cbnd.getWidth() * MAX_LEFT_WIDTH;
		}

		// 初始化计算字体
		Font f = font == null ? FRFont.getInstance().applyResolutionNP(resolution) : font.applyResolutionNP(resolution);
		// The cut flag is set when the localized text plus "..." is wider than the width left
		// after both paddings, half the font size and one gap; e.g. 28 with a 12-point font leaves
		// 28-8-6-5 = 9.
		double width = GraphHelper.stringWidth(TWO_FONT_AND_MORE, f, CoreConstants.DEFAULT_FRC);
		drawInCutOrNot = width > (maxLabelWidth - PADDING_GAP * 2 - f.getSize() / 2 - ROW_COL_GAP);
	}
	
	//left and right的排列
	private void refreshItem4LeftAndRight(Rectangle2D lb, int resolution){
		//每行画一个图例条目
		double startX = START_WIDTH, startY = START_HEIGHT;
		// Items narrower than the box less both paddings keep their size; wider ones are trimmed
		// to that width.
		double itemAvaiableWidth = lb.getWidth() - 2 * PADDING_GAP;
		for (int i = 0; i < getItems().length; i++) {
        	Dimension2D idim = getItems()[i].prefferedSize(font, resolution);
        	// 如果放不下图例了，则结束
        	if (isNoEnough4ItemInLeftAndRight(startY, idim, lb)) {
        		// Items that do not fit below are not touched, so they keep whatever bounds they
        		// already had.
        		break;
        	}
        	if(idim.getWidth() <= itemAvaiableWidth){
        		refresItemBounds(i, startX - PADDING_GAP + ROW_COL_GAP, startY - PADDING_GAP + ROW_COL_GAP, idim);
        	}else{
        		refresItemBounds(i, startX - PADDING_GAP + ROW_COL_GAP, startY - PADDING_GAP + ROW_COL_GAP, new DoubleDimension2D(itemAvaiableWidth, idim.getHeight()));
        	}
        	// The cursor advances by the untrimmed item height plus one gap.
        	startY += idim.getHeight() + ROW_COL_GAP;
        }
	}
	
	private void refresItemBounds(int index, double x, double y, Dimension2D size){
		// A null entry gets no bounds (the size loops above would already have failed on one).
		if(getItems()[index] == null) return;
    	// Each placed item also takes the cut flag cached by the most recent size measurement.
    	getItems()[index].setBounds(new Rectangle2D.Double(x, y, size.getWidth(), size.getHeight()));
    	getItems()[index].setDrawInCut(drawInCutOrNot);
	}
	
	private void setItemBoundsNull(int index){
		if(getItems()[index] == null) return;
    	getItems()[index].setBounds(null);
	}
	
	private boolean isInTopAndBottom(){
		// Only codes 1 and 3 use the row layout; all other codes, including 8, use the stacked
		// layout.
		return getPosition() == 1 || getPosition() == 3;
	}
	
    /**
     * 判断两个对象是否相等
     * <br>Params:
     *       object 需要判断的对象
     *<br>Return:
     *        如果相等返回true,否则返回false.
     */
    public boolean equals(Object object) {
        // Besides the superclass state, compares position, font and items; the cached width and
        // cut flag are not compared.
        return object instanceof LegendGlyph &&
            super.equals(object) &&
            ((LegendGlyph)object).position == this.position &&
            ComparatorUtils.equals(((LegendGlyph)object).font, this.font) &&
            ComparatorUtils.equals(((LegendGlyph)object).items, this.items);
    }
    
    /**
     * 序列化
     * 
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        // Position is always written, the font only when set, and items only when non-empty, each
        // serialised with the same repository.
        jo.put("position", this.position);
        if(this.font != null) {
        	jo.put("font", this.font.toJSONObject());
        }
        if(this.items != null && this.items.length > 0) {
        	JSONArray ja = new JSONArray();
        	for(int i=0; i<this.items.length; i++) {
        		ja.put(this.items[i].toJSONObject(repo));
        	}
        	jo.put("items", ja);
        }
        return jo;
    }
    
    /**
     * 序列化与默认值相比有变化的值，用在js的配置项中
     */
    public JSONObject changedAttrToJSONObject() throws JSONException {
        JSONObject jo = super.changedAttrToJSONObject();
        HashMap chartLegend = ChartDefaultConfig.LEGEND_DEFAULT;
        //有差异则说明用户修改了。
        if (!ComparatorUtils.equals(chartLegend.get("position"), Integer.valueOf(this.position))) {
            jo.put("position", ChartUtils.getPositionString(this.position));
        }
        // A null font is never written, even when it differs from the default.
        if (this.font != null && !ComparatorUtils.equals(chartLegend.get("font"), this.font)) {
            jo.put("font", this.font.changedAttrToJSONObject());
        }
        return jo;
    }
}
