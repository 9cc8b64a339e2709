package com.fr.file;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.xml.XMLTools;

import java.io.InputStream;

/**
 * A settings object kept as an XML file in the resources folder of the current environment, under
 * the name that {@link #fileName()} gives (such as "extra.xml"). Subclasses read their elements in
 * readXML and are filled by {@link #readXMLFile()}; the environment writes them back through
 * {@link Env#writeResource(XMLFileManagerProvider)}.
 */
public abstract class XMLFileManager implements XMLFileManagerProvider {

    /**
     * Reads this object's file from the resources folder of the current environment. Without an
     * environment or without the file nothing happens; a file that cannot be read is logged and
     * what was read of it stays.
     *
     * @return true when a file was read
     */
    public boolean readXMLFile() {
        // Without an environment, there is no resources folder to read from.
        Env env = FRContext.getCurrentEnv();
        if (env == null) {
            return false;
        }
        InputStream in = null;
        try {
            in = env.readResource(fileName());
            // A null stream means the file does not exist, which is not an error.
            if (in == null) {
                return false;
            }
            // If parsing fails partway, what readXML had already taken in stays in this object.
            XMLTools.readInputStreamXML(this, in);
            return true;
        } catch (Exception e) {
            FRContext.getLogger().error("Cannot read " + fileName() + ": " + e.getMessage(), e);
            return false;
        } finally {
            // The stream is closed whether or not the read succeeded. A close failure is ignored,
            // because the result is already decided.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {
                    // nothing left to do with the stream
                }
            }
        }
    }
}
