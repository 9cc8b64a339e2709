package com.fr.report.write;

import com.fr.data.SimpleVerifier;
import com.fr.data.Verifier;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A check made by a user's class on the class path, itself a {@link Verifier}: each check makes a
 * new instance of the class and runs it with the calculator, where it finds the sheet and the
 * result list.
 */
public class WClassVerifier extends SimpleVerifier {

    private String className;

    /**
     * @throws Exception when no class is named, it cannot be made, it is not a Verifier, or it fails
     */
    public void execute(Calculator calculator) throws Exception {
        // A blank class name is an error, not a passed check.
        if (className == null || className.trim().length() == 0) {
            throw new IllegalStateException("No verifier class is set.");
        }
        // The trimmed name must give a class with a callable no-argument constructor. A new
        // instance is made for each check, so nothing carries over between checks.
        Object verifier = GeneralUtils.classForName(className.trim()).getDeclaredConstructor().newInstance();
        if (!(verifier instanceof Verifier)) {
            // The message shows the name untrimmed.
            throw new ClassCastException("Class " + className + " is not a " + Verifier.class.getName() + ".");
        }
        ((Verifier) verifier).execute(calculator);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "ClassAttr".equals(reader.getTagName())) {
            className = reader.getAttrAsString("className", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // ClassAttr is written even when no class name is set.
        writer.startTAG("ClassAttr").attr("className", className).end();
    }
}
