/*
 * Loads an SVG map with Batik and turns each rect, circle, ellipse, path and polygon element into
 * a Java2D GeneralPath, stored under an ID that the code generates. Region names come from each
 * element's "name" and "nameTo" attributes. readSvgMap must succeed before most methods work,
 * because they read svgDocument; it fills layersTo from a root attribute, then mapSize, then the
 * shape maps. Lookups go from a name through shapeValues to a list of IDs, and from there through
 * shapePaths to shapes; hit-testing walks shapePaths directly. Edits update both the DOM
 * attributes and the in-memory maps, writeBack hands the whole object to the current environment
 * for saving, and getMapImage renders the file on disk to a cached bitmap.
 */
package com.fr.chart.base;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import org.apache.batik.parser.ParseException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.Nameable;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.SvgProvider;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.apache.batik.dom.AbstractElement;
import org.apache.batik.dom.svg.AbstractSVGPathSegList;
import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.dom.svg.SVGGraphicsElement;
import org.apache.batik.dom.svg.SVGOMCircleElement;
import org.apache.batik.dom.svg.SVGOMEllipseElement;
import org.apache.batik.dom.svg.SVGOMPathElement;
import org.apache.batik.dom.svg.SVGOMPolygonElement;
import org.apache.batik.dom.svg.SVGOMRectElement;
import org.apache.batik.parser.DefaultPointsHandler;
import org.apache.batik.parser.PointsParser;
import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGPathSeg;
import org.w3c.dom.svg.SVGPathSegList;
import org.w3c.dom.svg.SVGSVGElement;

/**
 * Satisfies Nameable through getName and setName, and setName simply forwards to renameMap.
 */
public class MapSvgAttr implements Nameable, SvgProvider {
    /**
     * Default 800x600 size, kept when the root has neither width and height nor a four-part
     * viewBox.
     */
    private static final int WIDTH = 800;
    private static final int HEIGHT = 600;
    private static final int FOUR = 4;
    /**
     * Name of the root attribute that stores the layer map as a flat "id,name," list.
     */
    private static final String LAYERSTO = "layersTo";

    /**
     * Bitmap cache filled by getMapImage; once set it is returned without re-rendering, so later
     * DOM edits do not show in it.
     */
    private Image mapImage;
    private Dimension mapSize = new Dimension(WIDTH, HEIGHT);
    // 每个值对应一个数组，一个值可能对应多个不同的path，所以使用一对多的映射。
    private HashMap<String, ArrayList<String>> shapeValues = new HashMap<String, ArrayList<String>>();
    // 记录layerID到layer名字的映射
    private HashMap<String, String> layersTo = new HashMap<String, String>();
    // 记录每一个node的name与nameTo的映射
    private HashMap<String, String> nameTo = new HashMap<String, String>();
    // 记录地图内所有path，其key是每个element的ID
    private HashMap<String, GeneralPath> shapePaths = new HashMap<String, GeneralPath>();
    // 记录每个value到pathID的映射
    private HashMap<String, String> nameToID = new HashMap<String, String>();
    // 所有SVG文件路径
    private String filePath;
    // 图标版本ID
    private int versionID;
    /**
     * Null until readSvgMap parses the file; getMapType, setNodeName, setNameTo and
     * clearExistShape use it unguarded, so they need a loaded map.
     */
    private SVGDocument svgDocument;
    // 未读取svg文档时使用的临时名字
    private String tmpName = "";

    /**
     * 通过所有svg文件路径读取svg图
     *
     * @param filePath
     */
    public MapSvgAttr(String filePath) {
        // filePath must be set first because readSvgMap builds the document URI from it.
        this.filePath = filePath;
        readSvgMap();
        // After a successful load this copies the root "mapName" attribute; if loading failed, it
        // falls back to the file name taken from filePath.
        this.tmpName = getName();
    }

    /**
     * Leaves every map empty and svgDocument null, so getName answers from filePath or tmpName
     * until a document is read.
     */
    public MapSvgAttr() {

    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
        // The name is recomputed from the new path only while no document is loaded and no
        // temporary name is set yet (getName keeps a set tmpName).
        this.tmpName = getName();
    }

    /**
     * 读取文件
     */
    public void readSvgMap() {
        // Batik's configured XML parser class is handed to the SVG document factory, which parses
        // the file into a DOM with SVG element classes.
        String parser = XMLResourceDescriptor.getXMLParserClassName();
        SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(parser);
        try {
            // Layers and size are read before shapes; an IOException is only logged, and
            // svgDocument then keeps its earlier value (null on first load), while parse errors in
            // numeric attributes propagate out.
            svgDocument = (SVGDocument) f.createDocument(new File(filePath).toURI().toString());
            readLayersTo();
            readMapSize();
            // 建立所有element与path和pathID的映射
            readAllNodeToPath();
        } catch (IOException e) {
            // Only the message is logged, so callers get no signal and must check getSvgDocument
            // for null.
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * 删除SVG文件
     *
     * @return
     */
    public boolean removeSvgFile() {
        // Keeps the part of filePath from "chartmapsvg" onward and deletes it under "resources"
        // through the current environment; filePath must contain that segment.
        String relativePath = filePath.substring(filePath.indexOf("chartmapsvg"));
        return FRContext.getCurrentEnv().deleteFile(StableUtils.pathJoin("resources", relativePath));
    }

    /**
     * 用户保存地图时记录地图的类型和名字
     *
     * @param mapType
     * @param mapName
     */
    public void setMapTypeAndName(String mapType, String mapName){
        // Without a document there are no root attributes to write, so the call does nothing.
        if(svgDocument == null){
            return;
        }
        // These attributes travel with the document when it is saved; tmpName is not updated here.
        svgDocument.getRootElement().setAttribute("mapType",mapType);
        svgDocument.getRootElement().setAttribute("mapName",mapName);
    }

    /**
     * 返回地图类型
     *
     * @return
     */
    public String getMapType() {
        // Needs a loaded document; an unset attribute yields the DOM's empty string.
        return svgDocument.getRootElement().getAttribute("mapType");
    }

    /**
     * Sets mapSize from the root width and height, falling back to the viewBox; it drives the PNG
     * size in getMapImage.
     */
    private void readMapSize() {
        SVGSVGElement documentElement = svgDocument.getRootElement();
        String w = documentElement.getAttribute("width");
        String h = documentElement.getAttribute("height");
        // Both attributes must be non-blank, otherwise the viewBox is used even if one of them is
        // present.
        if (StringUtils.isNotBlank(w) && StringUtils.isNotBlank(h)) {
            w = w.indexOf("px") != -1 ? w.substring(0, w.indexOf("px")) : w;
            h = h.indexOf("px") != -1 ? h.substring(0, h.indexOf("px")) : h;
            // Only the "px" suffix is stripped, from each side that carries it. Any other unit
            // makes parsing throw NumberFormatException. For example "800px" by "600px" gives
            // 800x600.
            mapSize = new Dimension((int) Math.round(Double.parseDouble(w)), (int) Math.round(Double.parseDouble(h)));
        } else {
            // 没有宽高时从viewBox计算尺寸
            String viewBox = documentElement.getAttribute("viewBox");
            // The viewBox is split on single spaces only, so "0,0,800,600" or doubled spaces do
            // not give four parts and leave the default size.
            String[] split = viewBox.split(" ");
            if (split.length == 4) {
                // The parts are min-x, min-y, width and height: "10 20 800 600" gives 800x600. If
                // there is no four-part viewBox, mapSize keeps its 800x600 default.
                int width = (int) Math.round(Double.parseDouble(split[2]));
                int height = (int) Math.round(Double.parseDouble(split[3]));
                mapSize = new Dimension(width, height);
            }
        }

    }

    /**
     * 遍历整个svg文档，将element转成path
     */
    private void readAllNodeToPath() {
        // The order fixes which element wins in nameToID when several share a name: a later type
        // overwrites an earlier one, and within a type the later index wins.
        readRect();
        readCircle();
        readEllipse();
        readPath();
        readPolygon();
    }

    /**
     * 将矩形或者圆角矩形从SVG文件中读出来，并转换成Path，并记录相应映射
     */
    private void readRect() {
        // The shape readers share one pattern: parse the attributes, build a GeneralPath, and
        // register it through setElementPath with the element's index within its own tag list.
        NodeList rectList = svgDocument.getElementsByTagName("rect");
        if (rectList != null) {
            int num = rectList.getLength();
            for (int i = 0; i < num; i++) {
                SVGOMRectElement rectNode = (SVGOMRectElement) rectList.item(i);
                double x = parseOrZero(rectNode.getAttribute("x"));
                double y = parseOrZero(rectNode.getAttribute("y"));
                // width and height are required; a blank value makes parseDouble throw, unlike x
                // and y, which default to 0.
                double width = Double.parseDouble(rectNode.getAttribute("width"));
                double height = Double.parseDouble(rectNode.getAttribute("height"));
                //构建两个圆角半径，为0即为直角; the radii are doubled into the arc widths Java takes
                String rx = rectNode.getAttribute("rx");
                String ry = rectNode.getAttribute("ry");
                // A missing radius borrows the other one, so rx="5" alone gives both arc sizes 10,
                // and neither present gives square corners.
                double xCor = parseOrZero(StringUtils.isBlank(rx) ? ry : rx);
                double yCor = parseOrZero(StringUtils.isBlank(ry) ? rx : ry);
                RoundRectangle2D.Double rr = new RoundRectangle2D.Double(x, y, width, height, xCor * 2, yCor * 2);
                setElementPath(rectNode, i, new GeneralPath(rr));
            }
        }
    }

    /**
     * 将圆从SVG文件中读出来，并转换成Path，并记录相应映射
     */
    private void readCircle() {
        // Circles become a closed 360-degree arc of type 1 (chord) inside the bounding square.
        NodeList circleList = svgDocument.getElementsByTagName("circle");
        if (circleList != null) {
            int num = circleList.getLength();
            for (int i = 0; i < num; i++) {
                SVGOMCircleElement circleNode = (SVGOMCircleElement) circleList.item(i);
                double centerX = parseOrZero(circleNode.getAttribute("cx"));
                double centerY = parseOrZero(circleNode.getAttribute("cy"));
                // The radius is required, so a blank r throws; cx=50, cy=50, r=10 gives the box
                // 40,40,20,20.
                double r = Double.parseDouble(circleNode.getAttribute("r"));
                //java的图形中并没有对应的圆，这里通过圆弧替代
                Arc2D.Double arc = new Arc2D.Double(centerX - r, centerY - r, r * 2, r * 2, 0, 360.0, 1);
                GeneralPath circlePath = new GeneralPath(arc);
                setElementPath(circleNode, i, circlePath);
            }
        }
    }

    /**
     * Blank or missing attributes count as 0; any other text must be a valid double or
     * NumberFormatException escapes.
     */
    private static double parseOrZero(String value) {
        return StringUtils.isBlank(value) ? 0 : Double.parseDouble(value);
    }

    /**
     * 将椭圆从SVG文件中读出来，并转换成Path，并记录相应映射
     */
    private void readEllipse() {
        // Ellipses use the same arc approach as circles, with separate horizontal and vertical
        // radii.
        NodeList rectList = svgDocument.getElementsByTagName("ellipse");
        if (rectList != null) {
            int num = rectList.getLength();
            for (int i = 0; i < num; i++) {
                SVGOMEllipseElement ellipseNode = (SVGOMEllipseElement) rectList.item(i);
                double centerX = parseOrZero(ellipseNode.getAttribute("cx"));
                double centerY = parseOrZero(ellipseNode.getAttribute("cy"));
                // Both radii are required; cx=100, cy=50, rx=30, ry=20 gives the frame
                // 70,30,60,40.
                double rx = Double.parseDouble(ellipseNode.getAttribute("rx"));
                double ry = Double.parseDouble(ellipseNode.getAttribute("ry"));
                //java的图形中并没有对应的椭圆，这里通过圆弧替代
                Arc2D.Double arc = new Arc2D.Double(centerX - rx, centerY - ry, rx * 2, ry * 2, 0, 360.0, 1);
                GeneralPath circlePath = new GeneralPath(arc);
                setElementPath(ellipseNode, i, circlePath);
            }
        }
    }

    /**
     * 将路径从SVG文件中读出来，并转换成Path，并记录相应映射
     */
    private void readPath() {
        // Unlike the other readers, this one matches by the SVG namespace, so a "path" element
        // outside that namespace is not picked up.
        NodeList rectList = svgDocument.getElementsByTagNameNS("http://www.w3.org/2000/svg", "path");
        if (rectList != null) {
            int num = rectList.getLength();
            for (int i = 0; i < num; i++) {
                SVGOMPathElement pathNode = (SVGOMPathElement) rectList.item(i);
                //每一个图形的绘图实例。
                GeneralPath pathPath = new GeneralPath();
                // The normalized list yields absolute segments (M, L, C, Q), and closepath as 'z'.
                // Segment letters without a case here add nothing to the path.
                SVGPathSegList d = pathNode.getNormalizedPathSegList();
                // Segments are replayed in order onto one GeneralPath, so a path with several
                // moveto segments becomes several subpaths of one shape.
                int len = d.getNumberOfItems();
                for (int j = 0; j < len; j++) {
                    SVGPathSeg segItem = d.getItem(j);
                    // Only the first letter of the segment type selects the case.
                    char decimal = segItem.getPathSegTypeAsLetter().charAt(0);
                    switch (decimal) {
                        case 'M':
                            // Moveto and lineto segments share one Batik item class, which exposes
                            // just the end point.
                            AbstractSVGPathSegList.SVGPathSegMovetoLinetoItem moveItem = (AbstractSVGPathSegList.SVGPathSegMovetoLinetoItem) segItem;
                            pathPath.moveTo(moveItem.getX(), moveItem.getY());
                            break;
                        case 'C':
                            AbstractSVGPathSegList.SVGPathSegCurvetoCubicItem cubicItem = (AbstractSVGPathSegList.SVGPathSegCurvetoCubicItem) segItem;
                            pathPath.curveTo(cubicItem.getX1(), cubicItem.getY1(), cubicItem.getX2(), cubicItem.getY2(), cubicItem.getX(), cubicItem.getY());
                            break;
                        // Both letter cases close the current subpath back to its last moveTo
                        // point.
                        case 'z':
                        case 'Z':
                            pathPath.closePath();
                            break;
                        case 'L':
                            AbstractSVGPathSegList.SVGPathSegMovetoLinetoItem lineItem = (AbstractSVGPathSegList.SVGPathSegMovetoLinetoItem) segItem;
                            pathPath.lineTo(lineItem.getX(), lineItem.getY());
                            break;
                        case 'Q':
                            AbstractSVGPathSegList.SVGPathSegCurvetoQuadraticItem qItem = (AbstractSVGPathSegList.SVGPathSegCurvetoQuadraticItem) segItem;
                            pathPath.quadTo(qItem.getX1(), qItem.getY1(), qItem.getX(), qItem.getY());
                            break;
                    }
                }
                // The path is registered even when no segment was recognised, leaving an empty
                // shape under its ID.
                setElementPath(pathNode, i, pathPath);
            }
        }
    }

    /**
     * 将多边形从SVG文件中读出来，并转换成Path，并记录相应映射
     */
    private void readPolygon() {
        // A polygon whose points fail to parse is logged and skipped, so it gets no ID or path,
        // but its index is still used, leaving a gap such as polygon0, polygon2.
        NodeList polygonList = svgDocument.getElementsByTagName("polygon");
        if (polygonList != null) {
            int num = polygonList.getLength();
            for (int i = 0; i < num; i++) {
                SVGOMPolygonElement polygonNode = (SVGOMPolygonElement) polygonList.item(i);
                try {
                    // For example "0,0 10,0 10,10" gives three points, which become moveTo(0,0),
                    // lineTo(10,0), lineTo(10,10) and then a close.
                    LinkedList<Point2D> points = extractPoints(polygonNode.getAttribute("points"));
                    //每一个图形的绘图实例。
                    GeneralPath polygonPath = new GeneralPath();
                    // Two points give a single closed line, one point only a moveTo, and an empty
                    // list an empty path.
                    int len = points.size();
                    for (int j = 0; j < len; j++) {
                        //到最后一个点时闭合多边形
                        Point2D point = points.get(j);
                        // The first point starts the path and the others become line segments.
                        // After the line to the last point the path is closed back to the first
                        // point. One point gives only a moveTo, and no points give an empty path.
                        if (j == 0) {
                            polygonPath.moveTo(point.getX(), point.getY());
                        } else if (j == len - 1) {
                            polygonPath.lineTo(point.getX(), point.getY());
                            polygonPath.closePath();
                        } else {
                            polygonPath.lineTo(point.getX(), point.getY());
                        }
                    }
                    setElementPath(polygonNode, i, polygonPath);
                } catch (ParseException e) {
                    // Only this polygon is skipped; the remaining polygons are still read.
                    FRContext.getLogger().error(e.getMessage());
                }
            }
        }
    }

    /**
     * 构建期间，所有node对应path期间的一些共同的构建方式
     *
     * @param pathNode
     * @param i
     * @param polygonPath
     */
    private void setElementPath(SVGGraphicsElement pathNode, int i, GeneralPath polygonPath) {
        // The ID is the tag name plus the index within that tag's list, so the third polygon
        // becomes "polygon2"; writing it onto the element lets getElementById find it later and
        // replaces any ID the file had.
        String pathID = pathNode.getTagName() + String.valueOf(i);
        pathNode.setId(pathID);
        shapePaths.put(pathID, polygonPath);
        // Every element is stored in shapePaths, but only one with a non-empty "name" joins the
        // name maps.
        String nodeValue = pathNode.getAttribute("name");
        if (!StringUtils.isEmpty(nodeValue)) {
            // shapeValues keeps each name's IDs in reading order, so a region made of several
            // elements is later drawn as one combined shape.
            if (shapeValues.keySet().contains(nodeValue)) {
                shapeValues.get(nodeValue).add(pathID);
            } else {
                ArrayList<String> array = new ArrayList<String>();
                shapeValues.put(nodeValue, array);
                array.add(pathID);
            }
            // nameTo is keyed by the name, so when several elements share a name, the last one
            // with a non-empty "nameTo" sets the value.
            String nodeValueTo = pathNode.getAttribute("nameTo");
            if (!StringUtils.isEmpty(nodeValueTo)) {
                nameTo.put(nodeValue, nodeValueTo);
            }
            // Only the latest ID per name is kept here, while shapeValues holds them all.
            nameToID.put(nodeValue, pathID);
        }
    }

    /**
     * 将字符串解析成临界点
     *
     * @param v
     * @return
     * @throws ParseException
     */
    private LinkedList<Point2D> extractPoints(String v) throws ParseException {

        // Final so the anonymous handler can fill it; points arrive in document order.
        final LinkedList<Point2D> points = new LinkedList<Point2D>();

        PointsParser pp = new PointsParser();
        // The handler's point callback receives each parsed coordinate pair and stores it in the
        // list.
        pp.setPointsHandler(new DefaultPointsHandler() {
            @Override
            public void point(float x, float y) {
                Point2D.Float p = new Point2D.Float(x, y);
                points.add(p);
            }
        });

        // Malformed input throws ParseException to readPolygon, and the points gathered so far are
        // discarded.
        pp.parse(v);

        return points;
    }

    /**
     * 获取位图
     *
     * @return
     */
    public Image getMapImage() {
        // Renders only once a document is loaded and no image is cached; a failed attempt leaves
        // mapImage null, so the next call tries again.
        if (svgDocument != null && mapImage == null) {
            try {
                // 下面是把一个SVG矢量图转换一个PNG图象.
                PNGTranscoder t = new PNGTranscoder();
                // 设置转码设置值.
                // 设置图象宽.
                t.addTranscodingHint(
                        SVGAbstractTranscoder.KEY_WIDTH,
                        new Float(mapSize.getWidth()));
                // 设置图象高.
                t.addTranscodingHint(
                        SVGAbstractTranscoder.KEY_HEIGHT,
                        new Float(mapSize.getHeight()));
                // 把svg文件转换为PNG图象.
                String url = new File(filePath).toURI().toString();
                // The transcoder reads the file at filePath, not the in-memory svgDocument, so
                // attribute edits made since loading are not rendered.
                TranscoderInput input_svg_image = new TranscoderInput(url);
                // 构造拟输出的流.
                ByteArrayOutputStream output_png_image = new ByteArrayOutputStream();
                TranscoderOutput output_png = new TranscoderOutput(output_png_image);

                // 转码并把输出的PNG数据解码成图像.
                try {
                    // The PNG bytes are gathered in memory and decoded straight back into an
                    // Image.
                    t.transcode(input_svg_image, output_png);
                    mapImage = GeneralXMLTools.imageDecode(output_png_image.toByteArray());
                    output_png_image.flush();
                    output_png_image.close();
                } catch (TranscoderException e) {
                    FRContext.getLogger().error(e.getMessage());
                }
            } catch (IOException e) {
                FRContext.getLogger().error(e.getMessage());
            }
        }
        // May be null when no document is loaded or rendering failed.
        return mapImage;
    }

    /**
     * 通过ID获得相关图形
     *
     * @param pathID
     * @return
     */
    public GeneralPath getPath4PathID(String pathID) {
        // An empty ID, or one that is unknown, yields a new empty path, so callers never get null.
        if (ComparatorUtils.equals(pathID, "")) {
            return new GeneralPath();
        }
        // A known ID returns the stored GeneralPath itself, so changing it changes the map's
        // shape.
        return shapePaths.get(pathID) == null ? new GeneralPath() : shapePaths.get(pathID);
    }

    /**
     * 通过值对应名字获得对应图形
     *
     * @param shapeValue
     * @return
     */
    public GeneralPath getShapeValue(String shapeValue) {
        // Returns null for an unknown name, otherwise a new path holding every shape under that
        // name.
        GeneralPath path = null;
        if (shapeValues.containsKey(shapeValue)) {
            path = new GeneralPath();
            ArrayList<String> arrayList = shapeValues.get(shapeValue);
            for (int i = 0; i < arrayList.size(); i++) {
                GeneralPath tmpPath = shapePaths.get(arrayList.get(i));
                // Passing false keeps each element as its own subpath instead of joining it to the
                // previous one by a line.
                path.append(tmpPath, false);
            }
        }
        return path;
    }

    /**
     * 通过点击来获得响应的pathID
     *
     * @param point
     * @return
     */
    public GeneralPath getSelectPath(Point point) {
        // A miss gives "" from getSelectedPathName, which becomes null here.
        String pathID = getSelectedPathName(point);
        if (pathID == null || pathID.isEmpty()) {
            return null;
        }
        return shapePaths.get(pathID) == null ? new GeneralPath() : shapePaths.get(pathID);
    }

    /**
     * 通过点击来获得对应的名字
     *
     * @param point
     * @return
     */
    public String getSelectedPathName(Point point) {
        // Iteration order of the HashMap is unspecified, so where shapes overlap, which ID is
        // returned is not fixed.
        Set<Map.Entry<String, GeneralPath>> set = shapePaths.entrySet();
        for (Map.Entry<String, GeneralPath> entry : set) {
            // GeneralPath.contains uses the path's winding rule, so a point inside a hole may not
            // count as a hit.
            if (entry.getValue().contains(point)) {
                return entry.getKey();
            }
        }
        // Returns an empty string rather than null when no shape contains the point.
        return "";
    }

    /**
     * 通过现有的ID得到对应的地图layerTo；
     */
    public String getLayerTo(String layerID) {
        // Unknown layer IDs give an empty string.
        if (layersTo.containsKey(layerID)) {
            return Utils.objectToString(layersTo.get(layerID));
        }
        return "";
    }

    /**
     * 给现有的region赋名字
     *
     * @param pathID
     * @param name
     */
    public void setNodeName(String pathID, String name) {
        // Blank IDs or names are ignored, so a name cannot be cleared through this method.
        if (StringUtils.isBlank(pathID) || StringUtils.isBlank(name)) {
            return;
        }
        // Works only for IDs assigned during loading, such as "rect0", because setElementPath
        // wrote them onto the elements.
        AbstractElement node = (AbstractElement) svgDocument.getElementById(pathID);
        if (node != null) {
            // 给node赋值
            node.setAttribute("name", name);
            // 记录名字对应的pathID
            if (shapeValues.containsKey(name)) {
                // Prevents the same ID from being listed twice under one name when a name is
                // re-applied.
                if (!checkPathsExistInShape(name, pathID)) {
                    shapeValues.get(name).add(pathID);
                }
            } else {
                ArrayList<String> array = new ArrayList<String>();
                shapeValues.put(name, array);
                array.add(pathID);
            }
            // The ID is not removed from any list it holds under an earlier name, and nameToID now
            // points at this ID.
            nameToID.put(name, pathID);
        }
    }

    /**
     * Linear search of the name's ID list; a name that is not present counts as absent.
     */
    private boolean checkPathsExistInShape(String name, String ID) {
        if (!shapeValues.containsKey(name)) {
            return false;
        }
        ArrayList<String> array = shapeValues.get(name);
        for (String s : array) {
            if (ComparatorUtils.equals(s, ID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 清除原有的regionName
     *
     * @param name
     */
    public void removeNodeName(String name) {
        // Drops the name from shapeValues and nameToID only; nameTo and the elements' attributes
        // stay.
        if (shapeValues.containsKey(name)) {
            shapeValues.remove(name);
        }
        if (nameToID.containsKey(name)) {
            // 只删除记录，不删除node里的属性
            nameToID.remove(name);
        }
    }

    /**
     * Iterates the live key set of region names, raw-typed.
     */
    public Iterator shapeValuesIterator() {
        return shapeValues.keySet().iterator();
    }

    /**
     * Returns the map's own list for a known name, so edits to it change shapeValues; an unknown
     * name gets a new empty list.
     */
    public ArrayList<String> getExistedShapePathID(String shapeName) {
        if (shapeValues.containsKey(shapeName)) {
            return shapeValues.get(shapeName);
        }
        return new ArrayList<String>();
    }

    /**
     * 图标ID值自增
     */
    public void addVersionID() {
        // Bumps the version counter by one; nothing else in this class reads versionID.
        versionID = versionID + 1;
    }

    /**
     * Counts distinct region names, not elements.
     */
    public int shapeValueSize() {
        return shapeValues.size();
    }

    /**
     * Falls back to the name itself when no "nameTo" value is recorded.
     */
    public String getNameToValue(String shapeName) {
        return nameTo.keySet().contains(shapeName) ? nameTo.get(shapeName) : shapeName;
    }

    /**
     * Sets the "nameTo" attribute on every loaded element whose "name" matches, and records the
     * pair only if at least one element matched.
     */
    public void setNameTo(String shapeName, String nameToValue) {
        Iterator iterator = shapePaths.keySet().iterator();
        while (iterator.hasNext()) {
            // IDs come from shapePaths, so only shapes created during loading are checked.
            AbstractElement node = (AbstractElement) svgDocument.getElementById((String) iterator.next());
            if (ComparatorUtils.equals(shapeName, node.getAttribute("name"))) {
                node.setAttribute("nameTo", nameToValue);
                // Removing before put has the same result as put alone; the entry ends up holding
                // nameToValue.
                if (nameTo.containsKey(shapeName)) {
                    nameTo.remove(shapeName);
                }
                nameTo.put(shapeName, nameToValue);
            }
        }

    }

    public String getFilePath() {
        return filePath;
    }

    public SVGDocument getSvgDocument() {
        return svgDocument;
    }

    /**
     * 重命名地图
     *
     * @param newName
     */
    public void renameMap(String newName) {
        // With a document loaded, the helper's registry is updated from the old "mapName" before
        // the root attribute takes the new name.
        if (svgDocument == null) {
            // Without a loaded document, the rename is forwarded to the registered map under the
            // current temporary name (unless that is this map), and then the temporary name follows.
            if (MapSvgXMLHelper.getInstance().getMapAttr(tmpName) != null && MapSvgXMLHelper.getInstance().getMapAttr(tmpName) != this) {
                MapSvgXMLHelper.getInstance().getMapAttr(tmpName).renameMap(newName);
            }
            tmpName = newName;
            return;
        }
        // tmpName tracks the name as well, so it remains valid if the document is later absent.
        tmpName = newName;
        String oldName = svgDocument.getRootElement().getAttribute("mapName");
        MapSvgXMLHelper.getInstance().refreshMapName(oldName, newName);
        svgDocument.getRootElement().setAttribute("mapName", newName);
    }

    /**
     * 通过现有的ID和地图layerTo创建映射；
     */
    public void putLayerTo(String layerID, String layerName) {
        // Keeps the layer map and the root attribute in sync; without a document only the map
        // changes.
        layersTo.put(layerID, layerName);
        writeLayersTo();
    }

    /**
     * 存地图时整理layer信息
     */
    private void writeLayersTo() {
        // The in-memory map is the source, and the attribute is rewritten in full on every call.
        if (svgDocument == null || svgDocument.getRootElement() == null) {
            return;
        }
        SVGSVGElement documentElement = svgDocument.getRootElement();
        // An empty map writes an empty attribute, which readLayersTo turns back into no pairs.
        if (layersTo == null || layersTo.isEmpty()) {
            documentElement.setAttribute(LAYERSTO, "");
            return;
        }
        String result = "";
        // Order follows the HashMap, and every value ends with a comma, for example {a=North}
        // gives "a,North,"; IDs and names must not contain commas for this to read back.
        for (String layerID : layersTo.keySet()) {
            String layerName = layersTo.get(layerID);
            result += layerID + ",";
            result += layerName + ",";
        }
        documentElement.setAttribute(LAYERSTO, result);
    }

    /**
     * 读地图时整理layer信息
     */
    private void readLayersTo() {
        // Parses the flat list written by writeLayersTo back into pairs.
        if (svgDocument == null || svgDocument.getRootElement() == null) {
            return;
        }
        SVGSVGElement documentElement = svgDocument.getRootElement();
        String layerToString = documentElement.getAttribute(LAYERSTO);
        // split drops trailing empty strings, so the final comma adds no element;
        // "a,North,b,South," gives four parts.
        String[] layerToStrings = layerToString.split(",");
        int length = layerToStrings.length;
        // Steps two at a time and needs both parts of a pair, so an odd leftover item is ignored.
        for (int i = 0; i + 1 < length; i += 2) {
            String layerID = layerToStrings[i];
            String layerName = layerToStrings[i + 1];
            layersTo.put(layerID, layerName);
        }
    }

    /**
     * A map counts as default when its path lies under the default map directory and does not
     * contain "user-defined".
     */
    private boolean isDefaultMap() {
        return filePath != null && filePath.indexOf("user-defined") == -1 &&
                filePath.indexOf(MapSvgXMLHelper.defaultMapPath()) != -1;
    }

    /**
     * 地图保存回调
     *
     * @param fileName
     */
    public void writeBack(String fileName) {
        // The target is the custom directory plus fileName and ".svg"; default maps are written
        // back under the default directory instead.
        String relativePath = MapSvgXMLHelper.customMapPath() + "/" + fileName + ".svg";
        // isDefaultMap tests the current filePath, so this must run before filePath is replaced
        // below.
        if (isDefaultMap()) {
            relativePath = MapSvgXMLHelper.defaultMapPath() + "/" + fileName + ".svg";
        }
        // With an empty fileName the old filePath is kept and the file is written back to it.
        if (StringUtils.isNotEmpty(fileName)) {
            filePath = relativePath;
        }
        try {
            // The environment does the actual saving with this object; any failure is only logged.
            FRContext.getCurrentEnv().writeSvgFile(this);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * 返回地图的名字
     *
     * @return
     */
    public String getName() {
        // Without a document, a set tmpName wins; otherwise the name is the text between the last
        // "/" and ".svg", so "maps/china.svg" gives "china".
        if (svgDocument == null) {
            // The computed name needs filePath to contain ".svg" after its last slash, or
            // substring throws.
            if (ComparatorUtils.equals(tmpName, "") && filePath != null) {
                return filePath.substring(filePath.lastIndexOf("/") + 1, filePath.indexOf(".svg"));
            }
            if (!ComparatorUtils.equals(tmpName, "")) {
                return tmpName;
            }
            return "";
        }
        // A loaded document is named by its root "mapName" attribute, not by tmpName.
        return svgDocument.getRootElement().getAttribute("mapName");
    }


    /**
     * 换个地图设置名字
     *
     * @param name
     */
    public void setName(String name) {
        // Naming goes through renameMap, so the helper's registry is updated as well.
        renameMap(name);
    }

    /**
     * 清除现有的地图分块表示内容
     */
    public void clearExistShape() {
        // Clears every name list, then strips "name" from each loaded element; nameToID and nameTo
        // keep their entries.
        shapeValues.clear();
        // Elements whose ID no longer resolves are skipped.
        Iterator iterator = shapePaths.keySet().iterator();
        while (iterator.hasNext()) {
            String pathID = (String) iterator.next();
            AbstractElement abstractElement = (AbstractElement) svgDocument.getElementById(pathID);
            if (abstractElement != null) {
                abstractElement.removeAttribute("name");
            }
        }
    }
}
