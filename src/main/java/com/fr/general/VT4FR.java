package com.fr.general;

/**
 * Stands in for the licence service. The features below are those that a licence unlocks;
 * the check stays in force, and no licence is granted here: {@link #isLicAvailable(byte[])}
 * is false for any licence content and no feature is supported. Code behind a check takes
 * its refusal branch (most throw {@link RegistEditionException}).
 */
public enum VT4FR {

    /** Formulas addressing cells relative to other cells' expansion (A1[B1:2]). */
    ADVANCED_FORMULA("Advanced formula"),

    /** More than one submitter in a fill-in report. */
    ADVANCED_ONLINE_WRITE("Advanced online write"),

    /** Map charts. */
    CHART_MAP("Map chart"),

    /** Interactive charts in the browser. */
    INTERACTIVE_CHART("Interactive chart"),

    /** The parameter panel of a report. */
    PARAMETER_INTERFACE("Parameter interface"),

    /** Cells naming data-set columns directly in formulas. */
    SOURCE_RELATION("Source relation");

    /**
     * Used only as the text in messages; code tells features apart by the constant.
     */
    private final String description;

    VT4FR(String description) {
        this.description = description;
    }

    /**
     * Whether the licence supports this feature. No licence is granted here, so never.
     *
     * @return false
     */
    public boolean support() {
        // Every constant answers false, so no check through here takes its supported branch.
        return false;
    }

    /**
     * The name of the feature, for messages.
     *
     * @return the name
     */
    public String getDescription() {
        return description;
    }

    /**
     * Whether the given licence content makes a valid licence. No licence is granted here,
     * so no content passes.
     *
     * @param licence the licence content
     * @return false
     */
    public static boolean isLicAvailable(byte[] licence) {
        // The content is not read, so null and an empty array also give false.
        return false;
    }
}
