/*
 * Checks the JSON configuration and the XML round trip of three widgets: the Export toolbar
 * button, the AppendRowButton and the TreeNodeToggleButton. The write helper wraps a widget's XML
 * in a Widget tag, and the read helper parses it back into a fresh instance, so equals can compare
 * before and after. The export test first builds a local environment whose
 * WEB-INF/resources/report.xml names two ExportBtnProvider classes, which gives the menu a plug-in
 * folder. The environment is cleared after each test.
 */
package com.fr.report.web.button;

import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.form.ui.Button;
import com.fr.form.ui.Widget;
import org.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.web.button.form.TreeNodeToggleButton;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Device;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.Browser;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.servlet.http.HttpServletRequest;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The toolbar and cell buttons give the page their configuration: the export menu with the
 * plug-ins' folders from report.xml, the fill-in row buttons' scripts, the tree node button.
 */
public class ButtonConfigTest {

    /**
     * Holds the WEB-INF tree built for the export test; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A request's page data: the buttons' scripts need none of it. */
    private static final Repository REPO = new Repository() {
        public HttpServletRequest getHttpServletRequest() {
            return null;
        }

        public String getSessionID() {
            return "1";
        }

        public Device getDevice() {
            return Device.PC;
        }

        public Browser getBrowser() {
            return null;
        }

        public int getResolution() {
            return 96;
        }

        public CalculatorProvider getCalculator() {
            return null;
        }

        public String checkoutObject(Object object, String type) {
            return null;
        }
    };

    @After
    public void dropEnv() {
        // Drops the environment set by the export test, so its report.xml does not reach later
        // tests.
        FRContext.setCurrentEnv(null);
    }

    @Test
    public void exportMenuWithPluginFolder() throws Exception {
        // Creates WEB-INF/resources inside the temporary folder; the environment is rooted at
        // WEB-INF, the parent.
        File resources = tmp.newFolder("WEB-INF", "resources");
        // Registers both plug-in classes as export providers: CsvFolder as the folder, CsvOption
        // as the option inside it.
        Files.write(new File(resources, "report.xml").toPath(), ("<ExtraReportClassManager>"
                + "<ExportBtnProvider class=\"" + CsvFolder.class.getName() + "\"/>"
                + "<ExportBtnProvider class=\"" + CsvOption.class.getName() + "\"/>"
                + "</ExtraReportClassManager>").getBytes(StandardCharsets.UTF_8));
        FRContext.setCurrentEnv(LocalEnv.createEnv(resources.getParent()));

        // Two of the default entries are switched off by attribute, and the rest of the menu is
        // built from what is left.
        Export export = read(new Export(), "<Widget><Buttons pdf=\"false\" excelS=\"false\"/></Widget>");
        JSONObject jo = export.createJSONConfig(REPO, null, null);
        assertEquals("menubutton", jo.getString("type"));
        assertEquals("export", jo.getString("iconCls"));
        JSONArray menu = jo.getJSONArray("menu");
        // no PDF; Excel, Word, Image, then the plug-in's folder
        assertEquals(4, menu.length());
        JSONArray excel = menu.getJSONObject(0).getJSONArray("menu");
        // The Excel submenu keeps two entries; the second one runs the 'simple' Excel export.
        assertEquals(2, excel.length());
        assertTrue(excel.getJSONObject(1).toString().contains("exportReportToExcel('simple')"));
        assertTrue(menu.getJSONObject(1).toString().contains("contentPane.exportReportToWord()"));
        // The entry at index 3 is the plug-in folder, and its text "CSV" comes from CsvButton's
        // constructor.
        assertEquals("CSV", menu.getJSONObject(3).getString("text"));

        // the flags and the plug-in option's own setting go back into the XML
        String xml = write(export);
        assertTrue(xml, xml.contains("pdf=\"false\"") && xml.contains("excelS=\"false\"") && xml.contains("<CsvOption"));
        // Reading the written XML into a new Export gives an equal object, so the flags and the
        // plug-in's own setting both survive.
        assertEquals(export, read(new Export(), xml));
    }

    @Test
    public void appendRowButtonRoundTripAndScript() throws Exception {
        AppendRowButton button = new AppendRowButton();
        // Column 4, row 0, with three rows appended per click.
        button.setFixCell(ColumnRow.valueOf(4, 0));
        button.setCount(3);
        AppendRowButton back = read(new AppendRowButton(), write(button));
        assertEquals(button, back);
        assertEquals(ColumnRow.valueOf(4, 0), back.getFixCell());

        JSONObject jo = back.createJSONConfig(REPO, null, null);
        org.json.JSONObject click = jo.getJSONArray("listeners").getJSONObject(0);
        assertEquals("click", click.getString("eventName"));
        // The count of 3 appears as the last argument of the click script.
        assertTrue(click.getString("action").contains(
                "contentPane.appendReportRow(this.options.location, this.options.reportIndex,3)"));
        // the default count is not written
        back.setCount(1);
        assertFalse(write(back).contains("count"));
    }

    @Test
    public void treeNodeButtonInitListener() throws Exception {
        TreeNodeToggleButton button = new TreeNodeToggleButton();
        JSONObject jo = button.createJSONConfig(REPO, null, null);
        assertEquals("treenode", jo.getString("type"));
        // Until initExpanded is set, the config has no expand key at all.
        assertFalse(jo.has("expand"));
        assertEquals("afterinit", jo.getJSONArray("listeners").getJSONObject(0).getString("eventName"));
        // The afterinit listener in the config is the button's only listener.
        assertEquals(1, button.getListenerSize());

        button.setInitExpanded(true);
        TreeNodeToggleButton back = read(new TreeNodeToggleButton(), write(button));
        // After the round trip, the expanded flag reaches the config as expand = true.
        assertTrue(back.createJSONConfig(REPO, null, null).getBoolean("expand"));
        assertEquals(button, back);
    }

    /**
     * The Widget start tag gives the reader a root element, end closes it, and flush pushes any
     * buffered text into the StringWriter before it is read.
     */
    private static String write(Widget widget) {
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("Widget");
        widget.writeXML(writer);
        writer.end();
        writer.flush();
        return out.toString();
    }

    /**
     * Fills the given instance from the XML and returns it with its own type, so callers get an
     * AppendRowButton or an Export back.
     */
    private static <T extends Widget> T read(T widget, String xml) throws Exception {
        return XMLableReader.createXMLableReader(xml).readXMLObject(widget);
    }

    /** A plug-in's folder of the export menu. */
    public static class CsvFolder extends CsvOption {
        /**
         * The type "csv" matches CsvOption's parent directory, which is what places that option
         * inside this folder.
         */
        public String getType() {
            return "csv";
        }

        /**
         * No parent directory, so the folder sits at the top level of the export menu.
         */
        public String getParentDrectory() {
            return null;
        }

        public Class<?> classForDerectoryButton() {
            return CsvButton.class;
        }
    }

    /** A plug-in's option in the folder "csv", chosen, with a setting of its own in the XML. */
    public static class CsvOption implements ExportBtnProvider {
        /**
         * Read from and written to the CsvOption tag's separator attribute, with ";" kept when the
         * attribute is absent.
         */
        private String separator = ";";

        public String getType() {
            return "csv-plain";
        }

        public String getParentDrectory() {
            return "csv";
        }

        public boolean isSelected() {
            return true;
        }

        public Class<?> classForDerectoryButton() {
            return null;
        }

        public void readXML(XMLableReader reader) {
            // Only its own child tag is read; other tags leave the separator unchanged.
            if (reader.isChildNode() && "CsvOption".equals(reader.getTagName())) {
                separator = reader.getAttrAsString("separator", separator);
            }
        }

        public void writeXML(XMLPrintWriter writer) {
            writer.startTAG("CsvOption").attr("separator", separator).end();
        }
    }

    /** The menu entry of the folder. */
    public static class CsvButton extends Button {
        public CsvButton() {
            super("CSV");
        }
    }
}
