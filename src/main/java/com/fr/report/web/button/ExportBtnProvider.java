package com.fr.report.web.button;

import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;

/**
 * A plug-in's entry in the menu of the export button, named in report.xml by the tag
 * ExportBtnProvider. An entry without parent directory is a folder of the menu; the others are
 * options inside the folder whose type they name. An option reads and writes its own setting in
 * the export button's XML.
 */
public interface ExportBtnProvider extends XMLReadable, XMLWriter {

    /**
     * @return the type of this entry, by which options name their folder
     */
    String getType();

    /**
     * @return the type of the folder this option belongs to, null when the entry is a folder
     */
    String getParentDrectory();

    /**
     * @return whether the option is chosen for the menu
     */
    boolean isSelected();

    /**
     * @return the class of the button that shows the folder in the menu (a no-argument
     *         constructor is needed)
     */
    Class<?> classForDerectoryButton();
}
