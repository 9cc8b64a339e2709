/*
 * Builds small SVG files and checks how they are read: sizes with units or decimals, rounded rect
 * corners, filled polygons, sizes taken from a viewBox, and attributes SVG defaults to 0. The
 * first test builds each MapSvgAttr directly from a file path; the second installs a proxy
 * environment and goes through MapSvgXMLHelper, where two files repeat one map name. That proxy
 * has no writeSvgFile branch, so any attempt to save a map throws and fails the test.
 */
package com.fr.chart.base;

import com.fr.base.Env;
import com.fr.base.FRContext;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.Rectangle;
import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The slips mended in reading SVG maps.
 */
public class MapSvgSlipsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        FRContext.setCurrentEnv(null);
    }

    /**
     * The body must finish the opening svg tag with its closing ">" before any shapes; only the
     * closing tag is added here.
     */
    private File svg(File dir, String name, String body) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" " + body + "</svg>").getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void sizesCornersAndPolygonsFollowSvg() throws Exception {
        File dir = tmp.newFolder();
        // only the width carries "px"; a rect with corner radii 10; a triangle
        MapSvgAttr shapes = new MapSvgAttr(svg(dir, "shapes.svg", "width=\"300px\" height=\"200\">"
                + "<rect name=\"R\" x=\"0\" y=\"0\" width=\"100\" height=\"100\" rx=\"10\" ry=\"10\"/>"
                + "<polygon name=\"T\" points=\"0,0 10,0 0,10\"/>").getPath());
        // "300px" counts as 300 pixels.
        assertEquals(300, shapes.getMapImage().getWidth(null));
        // The corner arc is centred at (10, 10); (2, 2) lies about 11.3 from it, more than the
        // radius 10, so it falls outside.
        assertFalse("a corner of radius 10 leaves (2,2) outside", shapes.getShapeValue("R").contains(2, 2));
        // (2, 2) has 2 + 2 = 4, under 10, so it lies inside the triangle with corners (0,0),
        // (10,0) and (0,10).
        assertTrue("the triangle is filled", shapes.getShapeValue("T").contains(2, 2));

        // without width and height the viewBox gives width and height in its last two parts
        MapSvgAttr boxed = new MapSvgAttr(svg(dir, "boxed.svg", "viewBox=\"10 20 80 60\">"
                + "<path name=\"P\" d=\"M 10 20 L 90 20 L 90 80 Z\"/>").getPath());
        // In "10 20 80 60" the last two numbers, 80 and 60, give the image size.
        assertEquals(80, boxed.getMapImage().getWidth(null));
        assertEquals(60, boxed.getMapImage().getHeight(null));

        // a decimal size; a plain rect and a circle leave out what SVG sets to 0
        MapSvgAttr plain = new MapSvgAttr(svg(dir, "plain.svg", "width=\"10.5\" height=\"10\">"
                + "<rect name=\"A\" width=\"4\" height=\"4\"/><circle name=\"B\" r=\"1\"/>").getPath());
        // The rect without x and y starts at (0, 0); the circle without cx and cy is centred on
        // (0, 0), so radius 1 gives bounds from -1 to 1.
        assertEquals(new Rectangle(0, 0, 4, 4), plain.getShapeValue("A").getBounds());
        assertEquals(new Rectangle(-1, -1, 2, 2), plain.getShapeValue("B").getBounds());
    }

    @Test
    public void aMapRepeatingANameLeavesTheEarlierFile() throws Exception {
        final File root = tmp.newFolder("WEB-INF");
        File maps = new File(root, "resources/chartmapsvg");
        File custom = new File(maps, "user-defined");
        custom.mkdirs();
        File first = svg(maps, "first.svg", "width=\"10\" height=\"10\" mapType=\"t\" mapName=\"same\"><path name=\"A\" d=\"M 0 0 L 10 0 L 10 10 Z\"/>");
        svg(custom, "second.svg", "width=\"10\" height=\"10\" mapType=\"t\" mapName=\"same\"><path name=\"B\" d=\"M 0 0 L 10 0 L 10 10 Z\"/>");
        // Both map folders already exist, so readPathSvgFiles lists them without creating them.
        FRContext.setCurrentEnv((Env) Proxy.newProxyInstance(Env.class.getClassLoader(), new Class<?>[]{Env.class},
                (proxy, m, args) -> {
                    switch (m.getName()) {
                        case "getPath":
                            return root.getPath();
                        case "readPathSvgFiles":
                            return new File(new File(root, "resources"), (String) args[0])
                                    .listFiles((FilenameFilter) (d, n) -> n.endsWith("svg"));
                        case "deleteFile":
                            return new File(root, (String) args[0]).delete();
                        default:
                            throw new UnsupportedOperationException(m.getName());
                    }
                }));

        // Both files declare mapName "same", so one name covers two files.
        MapSvgAttr loaded = MapSvgXMLHelper.getInstance().getMapAttr("same");
        // The custom-folder file wins the name.
        assertTrue("the custom map replaces the default entry", loaded.getFilePath().endsWith("second.svg"));
        // Loading the later map does not delete the earlier file through deleteFile.
        assertTrue("the default map's file is kept", first.exists());
    }
}
