/*
 * Static helpers that turn chart data and drawing into forms the browser and mobile clients use:
 * label wrapping, formula results to numbers, Java2D paths to JSON or delimited strings, images
 * and number or date formats to JSON fields. A second group builds colour arrays for series, from
 * an AttrFillStyle, a preset style or the built-in palette, or by stepping alpha, saturation or
 * brightness from one base colour. Dates are turned into whole counts of seconds, minutes, hours
 * or days since a fixed 1970 base date and back, with the same granularity codes on both sides.
 */
package com.fr.chart.base;

import com.fr.base.Base64;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.TextFormat;
import com.fr.base.Utils;
import com.fr.base.background.ImageBackground;
import com.fr.base.background.PatternBackground;
import com.fr.base.background.TextureBackground;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.Background;
import com.fr.general.DateUtils;
import com.fr.general.IOUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.UUID;
import com.fr.stable.web.Repository;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图表相关的工具类
 */
public class ChartBaseUtils {

	/**
	 * 以秒为单位的时间粒度
	 */
	private static final int COINT = 6;
	/**
	 * 降低饱和度时的比例
	 */
	private static final double BAOHE		= 0.3;
	
	/**
	 * GAP  --  计算透明度和亮度梯度的跨度
	 */
	private static final double GAP			= 0.8;
	
	/**
	 * MORE_BAO -- 计算饱和度的依据
	 */
	private static final double MORE_BAO 	= 0.9;
	
	/**
	 * 圆角矩形的圆角大小
	 */
	private static final double CHART_BOUNDER = 10;
	
	/**
	 * Grows the current line one character at a time and measures it with a trailing space; once
	 * it is wider than width, the line, including the character that overflowed, is closed with a
	 * newline and a new line starts. A backslash never closes a line, and whatever is left after
	 * the loop becomes the last line.
	 */
	public static String dealLabelStringAutoWrap(String labelStr, TextAttr textAttr, int index, double width) {
		StringBuffer strBuf = new StringBuffer();
		StringBuffer perStrBuf = new StringBuffer();
		int strL = labelStr.length();
		for (int i = 0; i < strL; i++) {
			char perChar = labelStr.charAt(i);
			perStrBuf.append(perChar);
			double perW = GlyphUtils.calculateTextDimensionWithNoRotation(perStrBuf + " ", textAttr, index).getWidth();
			if(perW > width && perChar != '\\'){
				strBuf.append(perStrBuf + "\n");
				perStrBuf.delete(0, perStrBuf.length());
			}
		}
		strBuf.append(perStrBuf);
		return Utils.objectToString(strBuf);
	}

	/**
	 * 把公式类型和图表相关的一些点的数据联系起来
	 * @param c		公式
	 * @return		返回公式计算完成之后的Number
	 */
	public static Number formula2Number(Formula c){
		// A set result is used first: parsed as a number, or else as a date turned into seconds
		// since the base date; without a result the content is parsed with any leading '='
		// removed, and text that fits neither gives null.
		if (c == null) { //c 可能为空
			return null;
		}
		if(c.getResult()!=null){
			String s = Utils.objectToString(c.getResult());
			Number number = Utils.string2Number(s);
			if (number == null) {
				Date date = DateUtils.string2Date(s, true);
				if (date != null) {
					return new Double(date2Int(date, COINT));
				}
			}
			return number;
		}else{
			String content = c.getContent();
			if (content.startsWith("=")) {
				content = content.substring(1);
			}
			return Utils.string2Number(content);
		}
	}
	
	/**
	 * 把图形的路线从JAVA转到js中（直接画的形状的信息）
	 * @param gp		图形的路线
	 * @return			返回的js对象
	 */
	public static JSONObject generalPath2JS(GeneralPath gp) throws JSONException{
		JSONObject jo = new JSONObject();
		JSONArray x = new JSONArray();
		JSONArray y = new JSONArray();
		JSONArray t = new JSONArray();
		JSONArray c = new JSONArray();
		double[] d = new double[6];		
		int index = -1;
		// Emits one entry per segment into four parallel arrays x, y, type and ctrl, using
		// PathIterator codes: 0 move and 1 line store the end point with an empty ctrl, 4 close
		// stores 0,0, 2 quad stores its end point plus one control point, 3 cubic stores its end
		// point plus two control points.
		PathIterator pi = gp.getPathIterator(new AffineTransform());
		while(!pi.isDone()){
			int segement = pi.currentSegment(d);
			if(segement == 0 || segement == 1){				
				x.put(d[0]);
				y.put(d[1]);
				t.put(segement);
				c.put("");
			} else if(segement == 4){
				x.put(0);
				y.put(0);
				t.put(segement);
				c.put("");
			} else if(segement == 2){
				x.put(d[2]);
				y.put(d[3]);
				t.put(segement);
				JSONObject ctrlXY = new JSONObject();
				ctrlXY.put("x", d[0]) ;
				ctrlXY.put("y", d[1]);
				c.put(ctrlXY);
			} else if(segement == 3){
				x.put(d[4]);
				y.put(d[5]);
				t.put(segement);
				JSONObject ctrlXY = new JSONObject();
				ctrlXY.put("x0", d[0]) ;
				ctrlXY.put("y0", d[1]);
				ctrlXY.put("x1", d[2]);
				ctrlXY.put("y1", d[3]);
				c.put(ctrlXY);
			}
			pi.next();
		}
		jo.put("x", x);
		jo.put("y", y);
		jo.put("type", t);
		jo.put("ctrl", c);
		return jo;
	}
	
	/**
	 * 把图形的路线从JAVA转到android中（直接画的形状的信息）
	 * @param gp		图形的线路
	 * @return			返回的字符串形式
	 */
	public static String generalPath2Android(GeneralPath gp){
		String x = "";
		String y = "";
		String t = "";
		String c = "";
		String spliter = "_";
		double[] d = new double[6];		
		int index = -1;
		// Same segment handling as generalPath2JS, but each value is followed by "_" and the four
		// groups are joined with "_pt_"; a move to (0,0) then a line to (10,5) gives x
		// "0.0_10.0_", y "0.0_5.0_", t "0_1_", c " _ _". Quad control points are joined with "qt",
		// cubic ones with "ct".
		PathIterator pi = gp.getPathIterator(new AffineTransform());
		while(!pi.isDone()){
			int segement = pi.currentSegment(d);
			if(segement == 0 || segement == 1){				
				x += d[0] + spliter;
				y += d[1] + spliter;
				t += segement + spliter;
				c += " " + spliter;
			} else if(segement == 4){
				x += 0 + spliter;
				y += 0 + spliter;
				t += segement + spliter;
				c += "" + spliter;
			} else if(segement == 2){
				x += d[2] + spliter;
				y += d[3] + spliter;
				t += segement + spliter;
				c += d[0] + "qt"+ d[1] + spliter;
			} else if(segement == 3){
				x += d[4] + spliter;
				y += d[5] + spliter;
				t += segement + spliter;
				String spilterTemp = "ct";
				c += d[0] + spilterTemp + d[1] + spilterTemp + d[2] + spilterTemp + d[3] + spliter;
			}
			pi.next();
		}
		String spiTemp = "_pt_";
		return x + spiTemp + y + spiTemp + t + spiTemp + c;
	}
    
	/**
	 * 降低颜色饱和度
	 * @param color		饱和度调整前的颜色
	 * @return			饱和度调整后的颜色
	 */
    public static Color saturationDown(Color color) {
    	// Hue and brightness stay, saturation is multiplied by 0.3; getHSBColor returns an opaque
    	// colour, so any alpha of the input is lost.
    	float[] colorValue = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), new float[3]);
    	colorValue[1] = (float) (colorValue[1] * BAOHE);
    	return Color.getHSBColor(colorValue[0], colorValue[1], colorValue[2]);
    }
	
    /**
     * 根据颜色组设置以及对应的颜色个数，创建颜色数组
     * @param fs		颜色设置
     * @param len		颜色组的长度
     * @return			返回创建的颜色数组
     */
	public static Color[] createFillColorArray(AttrFillStyle fs, int len){
		Color[] retColors = new Color[len];
		// Style 1 cycles the list, so 2 colours and len 3 give c0, c1, c0, and an empty list
		// throws in getColorIndex; style 2 interpolates only when there are exactly 2 colours, and
		// any other non-zero case leaves the array full of nulls.
		if(fs != null && fs.getColorStyle() != 0){
			if(fs.getColorStyle() == 1){
				for (int i = 0; i < len; i++) {
					retColors[i] = fs.getColorIndex(i);
				}
			}else if(fs.getColorStyle() == 2 && fs.getColorSize() == 2){
				Color fromColor = fs.getColorIndex(0);
				Color toColor = fs.getColorIndex(1);
				for (int i = 0; i < len; i++) {
					retColors[i] = getSeriesColor(fromColor, toColor, i, len);
				}
			}
		}else{//Auto状态
		    // The recursion ends because it is taken only for a preset with a non-zero style,
		    // which goes to the first branch; otherwise the built-in palette is cycled.
		    AttrFillStyle style = ChartUtils.getColorFillStyleInPre();
		    if(style != null && style.getColorStyle() != 0){
		        return createFillColorArray(style, len);
		    } else {
			    for(int i = 0; i < len; i++){
			        retColors[i] = ChartConstants.CHART_COLOR_ARRAY[i % ChartConstants.CHART_COLOR_ARRAY.length];
			    }
		    }
		}
		return retColors;
	}
	
	/**
	 * 根据色块个数和基准颜色得到不透明度依次降低的多个颜色
	 * @param fillColor  基准颜色
	 * @param serNum	 系列数
	 * @return			 颜色列表，第一个为基准颜色，之后的颜色不透明度依次降低
	 */
	public static Color[] createColorsWithAlpha(Color fillColor, int serNum) {
		Color[] fillColors = new Color[serNum];
		int red = fillColor.getRed();
		int green = fillColor.getGreen();
		int blue = fillColor.getBlue();
		
		if (serNum == 1) {
			fillColors[0] = fillColor;
			return fillColors;
		}
		
		// Opacity falls linearly from 255 by a total of 80%: with 3 colours step is 0.4, giving
		// 255, 153 and about 51, since the cast truncates.
		double step = GAP / (serNum - 1);
		for (int i = 0; i < serNum; i++) {
			int alpha = (int) (255 * (1 - i * step));
			if (alpha < 0) {
				alpha = 0;
			} else if (alpha > 255) {
				alpha = 255;
			}
			fillColors[i] = new Color(red, green, blue, alpha);
		}
		
		return fillColors;
	}
	
	/**
	 * 生成色阶颜色
	 * @param color  基准颜色（色阶第一个颜色）
	 * @param num  颜色个数
	 * @return  生成得颜色
	 */
	public static Color[] createColorsWithHSB(Color color, int num) {
		// num 0 returns an empty array; num 1 returns the colour unchanged without any HSB work.
		Color[] colors = new Color[num];
		
		if (num <= 0) {
			return colors;
		}
		if (num == 1) {// 只有一个颜色也不需要初始化
	        colors[0] = color;
	        return colors;
	      }
		
		float[] hsb = new float[3];
		Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
		float fh = hsb[0];
		float fs = hsb[1];
		float fb = hsb[2];
		
		for (int i = 0; i < num; i++) {
			// 饱和度逐渐降低，亮度逐渐升高
			colors[i] = Color.getHSBColor(fh, fs * (1 - i / (num + 0.0f)), fb + i * (1 - fb) / (num + 0.0f));
		}

		return colors;
	}
	
	/**
	 * 设置颜色梯度
	 * @param baseColor		基本颜色
	 * @param i				梯度中的第 i 个
	 * @param serNum		梯度长度
	 * @return				进行梯度设置后的颜色
	 */
	private static Color getSaturationSeriesColor(Color baseColor, 
			int i, int serNum) {
		if (serNum <= 1) {// 1个还需要计算什么,直接返回
			return baseColor;
		}
		float [] hsbVals = Color.RGBtoHSB(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), new float[3]);
		// Grey input (equal red, green and blue) has no saturation to vary, so brightness runs
		// from 0.9 down to 0.1 instead (3 colours: 0.9, 0.5, 0.1); other colours get saturation
		// from 1 down to 0.1.
		if (baseColor.getRed() == baseColor.getBlue() && baseColor.getBlue() == baseColor.getGreen()) {
			// 亮度
			hsbVals[2] = (float) (MORE_BAO - GAP / (serNum - 1) * i);
		} else {
			// 饱和度
			hsbVals[1] = (float) (1 - MORE_BAO / (serNum - 1) * i);
		}
		return Color.getHSBColor(hsbVals[0], hsbVals[1], hsbVals[2]);
	}
	
	/**
	 * 根据传入的两种颜色参数此种颜色的个数，来设计填充颜色组
	 * @param fromColor		两种颜色参数 从这个颜色
	 * @param toColor		到这个颜色
	 * @param i				设置的第 i 个颜色
	 * @param serNum		设置的总的颜色个数
	 */
	private static Color getSeriesColor(Color fromColor, Color toColor, int i, int serNum) {
		if (serNum <= 1) {// 1个还需要计算什么,直接返回
			return fromColor;
		}
		float[] from = Color.RGBtoHSB(fromColor.getRed(), fromColor.getGreen(), fromColor.getBlue(), new float[3]);
		float[] to = Color.RGBtoHSB(toColor.getRed(), toColor.getGreen(), toColor.getBlue(), new float[3]);
		float[] dName = new float[3];
		
		for(int j = 0; j < 3; j++){
			// Each HSB channel moves linearly from from to to, with i = 0 giving from and i =
			// serNum - 1 giving to; hue moves directly between the two values, not around the
			// colour wheel, so hue 0 to 0.5 over 3 colours gives 0, 0.25, 0.5.
			dName[j] = from[j] - (from[j] - to[j]) / (serNum - 1) * i;
		}
		
		return Color.getHSBColor(dName[0] - (int)dName[0], dName[1], dName[2]);
	}

	public static String generalFormat(double num) {

		String x = "";

		// Whole numbers print without ".0" (3.0 gives "3", 2.5 stays "2.5"); values outside int
		// range fail this test and print in double form, such as "1.0E10".
		if (num == (int) num) {

			x = x + (int) num;

		} else {
			x = x + num;
		}

		return x;
	}

	/**
	 * 把时间转换成距1970年1月1日的指定粒度的整数个数
	 * 
	 * @param date
	 *            ：时间，为空时取当前时间
	 * @param coint
	 *            粒度
	 * @return 距1970年1月1日的粒度个数
	 */
	public static double date2Int(Date date, int coint) {
		if (date == null) {
			date = new Date();
		}
		// Counts whole units from the base date, so dates before it give negative values.
		return getTwoDateLength(date, DateUtils.createDate(1970, 1, 1), coint);
	}

	/**
	 * 两个日期按指定粒度计算的差（取整数）
	 * 
	 * @param date1
	 *            时间1
	 * @param date2
	 *            时间2
	 * @param count
	 *            粒度
	 * @return 时间差 t1 - t2
	 */
	private static double getTwoDateLength(Date date1, Date date2, int count) {
		long month = 60;
		if (count == COINT) {// 以秒为单位
			month = 1000;
		} else if (count == 5) {// 以分钟为单位
			month = 60 * 1000;
		} else if (count == 4) {// 以小时为单位
			month = 3600 * 1000;
		} else {// 以天为单位
			month = 3600 * 24 * 1000;
		}
		// Long division truncates toward zero before widening to double: 90 seconds at granularity
		// 5 (minutes) gives 1. Codes: 6 seconds, 5 minutes, 4 hours, anything else days.
		return (date1.getTime() - date2.getTime()) / month;
	}

	/**
	 *根据整数值desc 转换成指定粒度的日期date 1970年1月1日
	 * 
	 * @param desc
	 *            时间表示
	 * @param count
	 *            粒度
	 * @return date 日期
	 */
	public static Date long2Date(long desc, int count) {
		Date date = DateUtils.createDate(1970, 1, 1);
		long month = 60;
		if (count == COINT) {// 以秒为单位
			month = 1000;
		} else if (count == 5) {// 以分钟为单位
			month = 60 * 1000;
		} else if (count == 4) {// 以小时为单位
			month = 3600 * 1000;
		} else {// 以天为单位
			month = 3600 * 24 * 1000;
		}
		// Inverse of date2Int for the same granularity codes; desc units are added to the same
		// base date.
		long times = month * desc + date.getTime();
		return new Date(times);
	}

	/**
	 * 安全从数组获取值
	 * @param i			获得第 i 个位置的
	 * @param array		数组
	 * @return 
	 */
	public static Object getObject(int i, Object[] array){
		if(array != null && array.length > 0){
			// The index wraps by modulo, so i must be non-negative; a null or empty array gives
			// null.
			return array[i % array.length];
		}
		return null;
	}
	
	public static RectangularShape rectangle2RoundRectangle(Rectangle2D box, boolean round){
		RoundRectangle2D.Double roundRect = new RoundRectangle2D.Double(box.getX(), box.getY(), 
				box.getWidth(), box.getHeight(), CHART_BOUNDER, CHART_BOUNDER);
		// Corner arcs are 10 wide and high; with round false the original box is returned, not a
		// copy.
		return round ? roundRect : box;
	}
	
	public static RectangularShape rectangle2RoundRectangle(Rectangle2D box, double round){
		return new RoundRectangle2D.Double(box.getX(), box.getY(), 
				box.getWidth(), box.getHeight(), round, round);
	}


	public static JSONObject background2JS(Repository ob, Background background) {
		JSONObject jo = null;
		try {
			// Image-based backgrounds also get their picture added; a JSONException is logged and
			// the JSON built so far, or null if toJSONObject threw, is returned.
			jo = background.toJSONObject();
			if (background instanceof ImageBackground) {
				ImageBackground b = (ImageBackground)background;
				image2JS(ob, jo, b.getImage());
			} else if (background instanceof PatternBackground) {
				PatternBackground pb = (PatternBackground)background;
				image2JS(ob, jo, pb.getImage());
			} else if (background instanceof TextureBackground) {
				TextureBackground tb = (TextureBackground)background;
				image2JS(ob, jo, tb.getImage());
			}
		} catch (JSONException e) {
    		FRContext.getLogger().error(e.getMessage(), e);
		}
		return jo;
	}
	
	/**
	 * 转换image,移动端用base64,ie用附件方式,其他用dataURI
	 * @param ob		仓库，用于判断设备和浏览器
	 * @param jo		json对象
	 * @param img		图片
	 * @throws JSONException
	 */
	public static void image2JS(Repository ob, JSONObject jo, Image img) throws JSONException {
		if (img == null) {
			return;
		}
		// Mobile devices get bare Base64 PNG in "src", IE gets an attachment id in "iesrc", and
		// any other client, including a null repository, gets a data URI.
		if (ob != null && ob.getDevice().isMobile()) {
			jo.put("src", Base64.encode(img, "png"));
		} else if (ob != null && ob.getBrowser().isIE()) {
			jo.put("iesrc", addImageAsEmb(img));			
		} else {
			jo.put("src", "data:image/png;base64," + Base64.encode(img, "png"));
		}
	}
	
	public static String addImageAsEmb(Image image) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		IOUtils.writeImage(image, "png", bos);

		// A random UUID keys the PNG bytes in the attachment store, and the returned id is what
		// the client uses to fetch the image.
		String imageId = UUID.randomUUID().toString();
		AttachmentSource.putAttachment(imageId, new Attachment(imageId, "image", "attach.png", bos.toByteArray()));
		return imageId;
	}	

	public static String format2JS(Format format, Repository ob) {
		if (format == null) {
			return null;
		}
		String r = "";
		// Date patterns are prefixed with "D", decimal patterns pass through, text formats become
		// "T" and any other format gives an empty string.
		if (format instanceof SimpleDateFormat) {
			r = "D" + ((SimpleDateFormat)format).toPattern().trim();
		} else if (format instanceof DecimalFormat) {
			r = ((DecimalFormat)format).toPattern().trim();
		} else if (format instanceof TextFormat) {
			r = "T";
		}
		
		if (ob == null) {
			return r;
		}
		// For mobile clients the pattern is Base64-encoded from its bytes in the platform default
		// charset.
		return ob.getDevice().isMobile() ? Base64.encode(r.getBytes()) : r;
	}
	
	public static String format2JS(Format format) {
		return format2JS(format, null);
	}
	
	public static BufferedImage shapeToImage(Shape shape, int borderSize) {
		// The image matches the shape's bounds plus borderSize on every side, in black on a
		// transparent background.
		BufferedImage img = new BufferedImage((int)shape.getBounds().getWidth() + 2 * borderSize, 
				(int)shape.getBounds().getHeight() + 2 * borderSize, BufferedImage.TYPE_INT_ARGB);
		Graphics2D gc = img.createGraphics();
		gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		gc.setColor(Color.BLACK);
		// Moves the shape's top-left corner to the image origin; when outlining, a further shift
		// of borderSize keeps the stroke inside the image, and both shifts are undone before
		// disposing.
		gc.translate(-shape.getBounds().getX(), -shape.getBounds().getY());
		if (borderSize <= 0) {
			gc.fill(shape);
		} else {
			gc.translate(borderSize, borderSize);
			gc.setStroke(new BasicStroke(borderSize));
			gc.draw(shape);
			gc.translate(-borderSize, -borderSize);
		}
		gc.translate(shape.getBounds().getX(), shape.getBounds().getY());

		img.flush();
		
		gc.dispose();
		return img;
	}
	
	public static Object cloneObject(Object ob) throws CloneNotSupportedException {
		// Only formulas are copied; every other input, including null, gives null.
		if (ob instanceof Formula) {
			return ((Formula)ob).clone();
		} else {
			return null;
		}
	}
	
	
}
