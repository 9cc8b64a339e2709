package com.fr.general;

/**
 * Thrown where a feature is used that the licence does not support ({@link VT4FR}); part of
 * the licence check, which stays in force.
 */
public class RegistEditionException extends RuntimeException {

    /**
     * The feature is not supported.
     *
     * @param feature the feature
     */
    public RegistEditionException(VT4FR feature) {
        this(feature, true, null);
    }

    /**
     * The feature is not supported, with a detail of where.
     *
     * @param feature         the feature
     * @param showFeatureName whether the message starts by naming the unsupported feature
     * @param detail          the detail, may be null
     */
    public RegistEditionException(VT4FR feature, boolean showFeatureName, String detail) {
        super(message(feature, showFeatureName, detail));
    }

    private static String message(VT4FR feature, boolean showFeatureName, String detail) {
        StringBuilder sb = new StringBuilder();
        // The feature is named when asked for or when there is no detail, so the message is never
        // empty. For example (CHART_MAP, false, "x") gives "x", and (CHART_MAP, true, "x") gives
        // "The licence does not support: Map chart. x".
        if (showFeatureName || detail == null) {
            // A null feature prints as "null".
            sb.append("The licence does not support: ").append(feature == null ? null : feature.getDescription());
        }
        if (detail != null) {
            if (sb.length() > 0) {
                sb.append(". ");
            }
            sb.append(detail);
        }
        return sb.toString();
    }
}
