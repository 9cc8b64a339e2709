package com.fr.data;

import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class SingleRowNameSpaceTest {

    @Test
    public void answersColumnsOfTheCurrentRowOnly() throws Exception {
        EmbeddedTableData data = new EmbeddedTableData();
        // The second row's Price element holds no value. It is read back as Primitive.NULL below.
        XMLableReader.createXMLableReader("<TableData><ColumnNames><C name=\"Name\"/><C name=\"Price\"/></ColumnNames>"
                + "<Row><V t=\"java.lang.String\">pen</V><V t=\"java.lang.Integer\">3</V></Row>"
                + "<Row><V t=\"java.lang.String\">ink</V><V/></Row></TableData>").readXMLObject(data);
        DataModel model = data.createDataModel(null);
        // Row index -1 means there is no current row yet, so every lookup returns null.
        SingleRowNameSpace ns = new SingleRowNameSpace(model, -1, null);
        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(ns);

        // no row yet: the name is left to other name spaces
        assertNull(ns.getVariable("Price", c));

        // a formula over the current row; column names in any case
        ns.setRowIndex(0);
        // The lowercase "price" still finds the Price column: 3 * 2 = 6.
        assertEquals(6, ((Number) c.evalValue("price * 2")).intValue());
        assertEquals("pen", ns.getVariable("NAME", c));

        // the row moves; an empty value is NULL, an unknown name is not answered
        ns.setRowIndex(1);
        assertEquals("ink", c.evalValue("Name"));
        assertSame(Primitive.NULL, ns.getVariable("Price", c));
        assertNull(ns.getVariable("Weight", c));

        // a row the model lacks reads as an error value
        ns.setRowIndex(5);
        // Row 5 is past the two rows in the model, so lookups give ERROR_VALUE rather than null.
        assertSame(Primitive.ERROR_VALUE, ns.getVariable("Price", c));
    }
}
