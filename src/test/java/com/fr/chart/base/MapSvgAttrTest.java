/*
 * Loads SVG maps through MapSvgXMLHelper over a proxy environment and checks names, areas, drawing
 * and saving. Each test builds a WEB-INF folder holding a copy of the webapp's sample.svg,
 * installs the proxy with FRContext.setCurrentEnv, and only then asks the helper for maps, since
 * the helper reads its files through the current environment. The proxy handles just getPath,
 * readPathSvgFiles, writeSvgFile and deleteFile; any other call throws, so the test fails if the
 * helper needs more of the environment. The @After hook clears the environment.
 */
package com.fr.chart.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.stable.SvgProvider;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MapSvgAttrTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An environment over a WEB-INF folder: lists, writes and deletes its SVG map files. */
    private static Env folderEnv(final File dir) {
        // The proxy picks its answer by method name alone, so overloads of one name share a
        // branch.
        return (Env) Proxy.newProxyInstance(Env.class.getClassLoader(), new Class<?>[]{Env.class},
                (proxy, m, args) -> {
                    switch (m.getName()) {
                        case "getPath":
                            return dir.getPath();
                        case "readPathSvgFiles": {
                            // The argument is a folder under resources; creating it first means
                            // listFiles gets a directory and returns an array rather than null.
                            File svgDir = new File(new File(dir, "resources"), (String) args[0]);
                            svgDir.mkdirs();
                            // Keeps names ending in "svg"; the broken file in the second test
                            // passes this filter and must be skipped by the reader.
                            return svgDir.listFiles((FilenameFilter) (d, n) -> n.endsWith("svg"));
                        }
                        case "writeSvgFile": {
                            SvgProvider svg = (SvgProvider) args[0];
                            // An identity Transformer serialises the map's DOM document to the
                            // file path the map reports, which is how saveEditedMaps writes in
                            // place.
                            try (OutputStream out = new FileOutputStream(svg.getFilePath())) {
                                TransformerFactory.newInstance().newTransformer().transform(
                                        new DOMSource(svg.getSvgDocument()), new StreamResult(out));
                            }
                            return true;
                        }
                        case "deleteFile":
                            // The path is taken relative to the WEB-INF folder.
                            return new File(dir, (String) args[0]).delete();
                        default:
                            throw new UnsupportedOperationException(m.getName());
                    }
                });
    }

    /** A WEB-INF folder holding the shipped sample map. */
    private File webInf() throws Exception {
        File root = tmp.newFolder("WEB-INF");
        File maps = new File(root, "resources/chartmapsvg");
        maps.mkdirs();
        // The path is relative to the working directory, so the test must run from the project
        // root where src/main/webapp lies.
        Files.copy(new File("src/main/webapp/WEB-INF/resources/chartmapsvg/sample.svg").toPath(),
                new File(maps, "sample.svg").toPath(), StandardCopyOption.REPLACE_EXISTING);
        return root;
    }

    /**
     * Walks the whole path and returns the type of its last segment, or -1 for an empty path;
     * currentSegment needs room for six coordinates.
     */
    private static int lastSegment(GeneralPath path) {
        int type = -1;
        for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
            type = it.currentSegment(new double[6]);
        }
        return type;
    }

    @After
    public void tearDown() {
        FRContext.setCurrentEnv(null);
    }

    /** The sample map is read, its named areas are found and drawn, and an edit is written back. */
    @Test
    public void readNameDrawAndWriteBack() throws Exception {
        File root = webInf();
        FRContext.setCurrentEnv(folderEnv(root));
        MapSvgXMLHelper helper = MapSvgXMLHelper.getInstance();

        // Two names with "sample" second; adding one custom map raises the count to three in the
        // other test.
        assertEquals(2, helper.mapAllNames().length);
        assertEquals("sample", helper.mapAllNames()[1]);
        assertEquals("[sample]", helper.getNamesListWithCateName("sample").toString());
        MapSvgAttr map = helper.getMapAttr("sample");
        List<String> areas = new ArrayList<String>();
        // The iterator is raw, so each area name is cast to String.
        for (Iterator it = map.shapeValuesIterator(); it.hasNext(); ) {
            areas.add((String) it.next());
        }
        assertEquals(3, areas.size());
        assertTrue(areas.containsAll(Arrays.asList("North", "Centre", "South")));
        assertEquals(new Rectangle(0, 100, 400, 100), map.getShapeValue("Centre").getBounds());
        // The last segment being SEG_CLOSE shows path0 was read as a closed outline.
        assertEquals(PathIterator.SEG_CLOSE, lastSegment(map.getPath4PathID("path0")));
        // (50, 250) lies in the south area; a point beyond the 400 by 300 map gives an empty
        // string, not null.
        assertEquals("path2", map.getSelectedPathName(new Point(50, 250)));
        assertEquals("", map.getSelectedPathName(new Point(500, 50)));
        Image image = map.getMapImage();
        assertNotNull(image);
        // The image takes its 400 by 300 size from the map's SVG.
        assertEquals(400, image.getWidth(null));
        assertEquals(300, image.getHeight(null));

        // name the south area anew, point it at a data name, and save the map in place
        map.setNodeName("path2", "Coast");
        map.setNameTo("Coast", "Region 3");
        helper.saveEditedMaps(new String[]{"sample"});
        File saved = new File(root, "resources/chartmapsvg/sample.svg");
        assertEquals(saved.getPath(), map.getFilePath());
        // Reading the saved file directly, without the helper, shows the edits are in the file
        // itself.
        MapSvgAttr reread = new MapSvgAttr(saved.getPath());
        assertEquals("sample", reread.getName());
        assertEquals("Region 3", reread.getNameToValue("Coast"));
        // The new name leads back to the single path id it was given.
        assertArrayEquals(new Object[]{"path2"}, reread.getExistedShapePathID("Coast").toArray());
    }

    /**
     * A map without type or name goes to the custom category under a made-up name; a bad polygon
     * is skipped while the rest of the map loads; an unreadable file is skipped; unknown names give
     * nothing.
     */
    @Test
    public void customMapsAndBadInput() throws Exception {
        File root = webInf();
        // Maps under user-defined belong to the custom category.
        File custom = new File(root, "resources/chartmapsvg/user-defined");
        custom.mkdirs();
        // The map has no mapType or mapName; its polygon B has the bad point "5,x", while path A
        // is valid.
        Files.write(new File(custom, "plain.svg").toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\">"
                + "<path name=\"A\" d=\"M 0 0 L 10 0 L 10 10 Z\"/><polygon name=\"B\" points=\"0,0 5,x\"/></svg>")
                .getBytes(StandardCharsets.UTF_8));
        // A truncated file that cannot be parsed.
        Files.write(new File(custom, "broken.svg").toPath(), "<svg".getBytes(StandardCharsets.UTF_8));
        FRContext.setCurrentEnv(folderEnv(root));
        MapSvgXMLHelper helper = MapSvgXMLHelper.getInstance();

        // One custom name: plain.svg loads, broken.svg is skipped.
        List names = helper.getNamesListWithCateName(MapSvgXMLHelper.MAP_CATEGORY_CUSTOMER);
        assertEquals(1, names.size());
        String name = (String) names.get(0);
        // The made-up name starts with the custom category's name.
        assertTrue(name.startsWith(MapSvgXMLHelper.MAP_CATEGORY_CUSTOMER));
        MapSvgAttr plain = helper.getMapAttr(name);
        assertEquals(name, plain.getName());
        // Only A is kept; the bad polygon B is dropped without stopping the load.
        assertEquals(1, plain.shapeValueSize());
        assertNotNull(plain.getShapeValue("A"));
        assertNull(plain.getShapeValue("B"));
        // Sample's two names plus the one custom map.
        assertEquals(3, helper.mapAllNames().length);

        // An unknown map gives null and an unknown category an empty array.
        assertNull(helper.getMapAttr("nowhere"));
        assertEquals(0, helper.getAllMapObjects4Cate("nowhere").length);
    }
}
