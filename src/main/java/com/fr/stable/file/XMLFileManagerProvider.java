package com.fr.stable.file;

import com.fr.stable.xml.XMLable;

/**
 * A settings object that lives in an XML file among the environment's resources: it is read from
 * and written back to the file named by {@link #fileName()}.
 */
public interface XMLFileManagerProvider extends XMLable {

    /**
     * The name of the file under the environment's resources folder, such as "extra.xml".
     *
     * @return the file name
     */
    String fileName();
}
