package com.fr.report.cell.cellattr.core;

import com.fr.base.Formula;
import com.fr.base.core.KV;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A cell value that shows another template (by its path under the reportlets) with parameters:
 * each parameter is a value or a formula worked out in the cell's context, and the sub-report may
 * also take over the parameters of the report that holds it.
 */
public class SubReport implements XMLable {
    private String packee;
    /**
     * The array starts empty, not null, so readXML can append and writeXML and clone can loop
     * without a check.
     */
    private KV[] parameterKVS = new KV[0];
    private boolean extendOwnerParameters;

    public SubReport() {
    }

    /**
     * The parameters given to the template: a key and a value or Formula each.
     */
    public KV[] getParameterKVS() {
        return parameterKVS;
    }

    /**
     * Whether the parameters of the holding report are passed on too (those not given here).
     */
    public boolean isExtendOwnerParameters() {
        return extendOwnerParameters;
    }

    /**
     * The sub-report of one result cell: the template with the parameter values worked out for
     * that cell. The template itself runs when the result is shown, as a report of its own.
     *
     * @param parameters the worked-out parameter values by name
     */
    public ResultSubReport execute(Map parameters) {
        // The map is copied, so later changes to the caller's map do not reach the result. A null
        // map gives an empty one.
        return new ResultSubReport(packee, parameters == null ? new HashMap() : new HashMap(parameters));
    }

    /**
     * Reads attributes path and extend, and KV children (key, value; a value starting with '=' is
     * a formula).
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            packee = reader.getAttrAsString("path", null);
            extendOwnerParameters = reader.getAttrAsBoolean("extend", false);
        } else if ("KV".equals(reader.getTagName())) {
            String v = reader.getAttrAsString("value", null);
            // A value beginning with "=" becomes a Formula of the whole text. Other values stay
            // Strings, and a missing value stays null.
            KV kv = new KV(reader.getAttrAsString("key", null), v != null && v.startsWith("=") ? (Object) new Formula(v) : v);
            // Each KV child grows the array by one, in file order. A repeated key is kept as a
            // second entry.
            KV[] n = (KV[]) Arrays.copyOf(parameterKVS, parameterKVS.length + 1);
            n[parameterKVS.length] = kv;
            parameterKVS = n;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Attributes go onto the tag the caller opened. extend is written only when true, matching
        // the false default in readXML.
        writer.attr("path", packee);
        if (extendOwnerParameters) {
            writer.attr("extend", true);
        }
        for (int i = 0; i < parameterKVS.length; i++) {
            Object v = parameterKVS[i].getValue();
            // A Formula is written as its content and other values as their toString text. readXML
            // turns only texts beginning with "=" into a Formula.
            writer.startTAG("KV").attr("key", parameterKVS[i].getKey())
                    .attr("value", v instanceof Formula ? ((Formula) v).getContent() : v == null ? null : v.toString())
                    .end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        SubReport s = (SubReport) super.clone();
        // The clone gets a new array with each KV cloned, so changes to the clone's array leave
        // this one's array unchanged.
        s.parameterKVS = new KV[parameterKVS.length];
        for (int i = 0; i < parameterKVS.length; i++) {
            s.parameterKVS[i] = (KV) parameterKVS[i].clone();
        }
        return s;
    }

    public boolean equals(Object o) {
        return o instanceof SubReport && ComparatorUtils.equals(packee, ((SubReport) o).packee)
                && extendOwnerParameters == ((SubReport) o).extendOwnerParameters
                && Arrays.equals(parameterKVS, ((SubReport) o).parameterKVS);
    }

    public int hashCode() {
        // Only the path is hashed, which equal objects share.
        return packee == null ? 0 : packee.hashCode();
    }

    public String toString() {
        return "SubReport[" + packee + "]";
    }
}
