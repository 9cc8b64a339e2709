package com.fr.js;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.ParameterProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * A script that a page runs on an event (a hyperlink click, a widget event): its parameters
 * and the script text it gives for a page.
 */
public interface JavaScript extends XMLable, Serializable {

    /**
     * @return the parameters the script passes on, never null
     */
    ParameterProvider[] getParameters();

    /**
     * @param parameters the parameters the script passes on
     */
    void setParameters(ParameterProvider[] parameters);

    /**
     * The script text for the page of a request.
     *
     * @param repo the request's page data
     * @return the script
     */
    String createJS(Repository repo);

    /**
     * Makes the parameters' formulas follow an insert or delete of rows or columns.
     *
     * @param mod the change
     */
    void modFormulaString(MOD_COLUMN_ROW mod);

    /**
     * Public, so callers can copy through the interface; AbstractJavaScript also copies the
     * parameters and their formulas.
     */
    Object clone() throws CloneNotSupportedException;
}
