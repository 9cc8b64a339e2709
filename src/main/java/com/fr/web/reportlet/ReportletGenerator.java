package com.fr.web.reportlet;

import com.fr.web.core.Reportlet;

/**
 * Makes the reportlet of a template path; the engine module registers its generators in the
 * StableFactory's collection "ReportletGenerator", and the first that knows a path makes it.
 */
public interface ReportletGenerator {

    /**
     * @param reportPath the template's path under reportlets/
     * @return the reportlet, null when this generator does not know the path
     */
    Reportlet generate(String reportPath);
}
