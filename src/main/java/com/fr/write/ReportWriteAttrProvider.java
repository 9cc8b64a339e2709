package com.fr.write;

import com.fr.data.Verifier;
import com.fr.report.write.Submiter;
import com.fr.stable.xml.XMLable;

/**
 * The fill-in settings of a template sheet: the submitters that write its data and the verifiers
 * that check it first. The sheet reads and writes them as XML.
 */
public interface ReportWriteAttrProvider extends XMLable {

    /**
     * Submitters are numbered from 0 to getSubmiterCount() - 1.
     */
    int getSubmiterCount();

    Submiter getSubmiter(int i);

    /**
     * Verifiers are numbered from 0 to getVerifierCount() - 1, like the submitters.
     */
    int getVerifierCount();

    Verifier getVerifier(int i);

    /**
     * A copy with its own submitters and verifiers.
     */
    Object clone() throws CloneNotSupportedException;
}
