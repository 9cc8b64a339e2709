/*
 * Serves the "map_getsvg" command by turning a map name from the request into an .svg file and
 * parsing it into a MapSvgAttr. The file is looked up first under the default map folder, then
 * under the custom map folder. Desktop clients get the parsed SVG document written back as XML.
 * Mobile clients get a JSON object holding the map image as a base64 PNG, its size and the shape
 * paths. When no file is accepted or parsing yields null, nothing is written to the response.
 */
package com.fr.chart.web;

import com.fr.base.Base64;
import com.fr.base.FRContext;
import com.fr.chart.base.ColorSelect4Shape;
import com.fr.chart.base.MapSvgAttr;
import com.fr.chart.base.MapSvgXMLHelper;
import com.fr.chart.chartglyph.MapPlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Device;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.JPanel;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class ChartGetSvgAction implements ActionCMD {


    public ChartGetSvgAction() {

    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String mapName = WebUtils.getHTTPRequestParameter(req, "mapName");

        // The name is cjk-decoded before it is joined into a file path; ".svg" is appended below,
        // so callers pass the bare map name.
        mapName = CodeUtils.cjkDecode(mapName);
        File defaultDir = new File(StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), MapSvgXMLHelper.relativeDefaultMapPath()));
        String mapPath = StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), MapSvgXMLHelper.relativeDefaultMapPath(), mapName + ".svg");
        File file = new File(mapPath);
        // The default folder wins. The custom folder is tried only when the default file is
        // missing or its canonical path lies outside the default folder; a mapName of "../x", for
        // example, resolves outside and falls through.
        if (!file.exists() || !isInsideDir(defaultDir, file)) {
            File customDir = new File(StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), MapSvgXMLHelper.relativeCustomMapPath()));
            mapPath = StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), MapSvgXMLHelper.relativeCustomMapPath(), mapName + ".svg");
            file = new File(mapPath);

            if (!file.exists() || !isInsideDir(customDir, file)) {
                return; //默认设置包括自定义路径也没有找到
            }
        }

        MapSvgAttr mapSvgAttr = MapSvgXMLHelper.getInstance().readSvgMapAttr(file);
        // A null result from readSvgMapAttr ends the request with an empty response.
        if (null == mapSvgAttr) {
            return;
        }



        Device device = WebUtils.getDevice(req);

        if (device.isMobile()) {

            dealMobile(req, res, mapName, mapSvgAttr, device);

        } else {
            // The DOM goes through a Transformer built with no stylesheet, so the output is the
            // parsed document serialized again. Transform and configuration errors are only
            // logged, and the writer is still flushed and closed, which can leave a partial or
            // empty body.
            PrintWriter writer = WebUtils.createPrintWriter(res);
            DOMSource dom = new DOMSource(mapSvgAttr.getSvgDocument());
            StreamResult result = new StreamResult(writer);
            Transformer xform;
            try {
                xform = TransformerFactory.newInstance().newTransformer();
                try {
                    xform.transform(dom, result);
                } catch (TransformerException e) {
                    FRContext.getLogger().error(e.getMessage());
                }
            } catch (TransformerConfigurationException e) {
                FRContext.getLogger().error(e.getMessage());
            }

            writer.flush();
            writer.close();
        }
    }


    /**
     * Compares canonical paths, so ".." segments are resolved before the prefix test. Appending
     * the separator stops a sibling such as /maps2/a.svg from passing against /maps, and a path
     * equal to the folder itself also fails.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return filePath.startsWith(dirPath);
    }

    /**
     * Builds the mobile JSON reply; it writes nothing when the map has no raster image.
     */
    private void dealMobile(HttpServletRequest req, HttpServletResponse res, String mapName, MapSvgAttr chartAttr, Device device) throws Exception {
        JSONObject jo = new JSONObject();

        String storedID = WebUtils.getHTTPRequestParameter(req, "storedID");
        storedID = CodeUtils.cjkDecode(storedID);

        Image img = chartAttr.getMapImage();
        if (img == null) {
            return;
        }

        // A storedID of "-1" ends the request with no body.
        if (storedID != null && ComparatorUtils.equals(storedID, "-1")) {
            return;
        }

        // Image.getWidth and getHeight take an ImageObserver, here a new JPanel; for an image
        // whose size is not yet known they return -1.
        int mapWidth = img.getWidth(new JPanel());
        int mapHeight = img.getHeight(new JPanel());
        ColorSelect4Shape cs = new ColorSelect4Shape();
        cs.makesureImage(img);


        // imageBounds is an array with a single entry holding the name, size and base64 PNG, and
        // versionid is fixed at 1.
        JSONArray imgsJSON = new JSONArray();
        JSONObject imgJSON = new JSONObject();
        imgJSON.put("mapName", mapName);
        imgJSON.put("mapWidth", mapWidth);
        imgJSON.put("mapHeight", mapHeight);
        imgJSON.put("img", Base64.encode(img, "png"));
        imgsJSON.put(imgJSON);
        jo.put("mapName", mapName);
        jo.put("imageBounds", imgsJSON);
        jo.put("versionid", 1);

        HashMap shapePaths = dealShapePaths(chartAttr, cs);
        // putPathMap2Json adds the collected shape paths to jo, given the requesting device.
        MapPlotGlyph.putPathMap2Json(device, chartAttr, shapePaths, jo);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo);
        writer.flush();
        writer.close();
    }


    /**
     * Maps each shape name from the attribute's iterator to its shape value, giving one entry per
     * distinct name.
     */
    private HashMap dealShapePaths(MapSvgAttr chartAttr, ColorSelect4Shape cs) {
        HashMap shapePaths = new HashMap();
        Iterator shapeIterator = chartAttr.shapeValuesIterator();
        while (shapeIterator.hasNext()) {
            String name = (String) shapeIterator.next();

            shapePaths.put(name, chartAttr.getShapeValue(name));
        }
        return shapePaths;
    }

    /**
     * Command key under which this action sits among ChartRelateService's actions.
     */
    public String getCMD() {
        return "map_getsvg";
    }
}
