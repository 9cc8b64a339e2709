package com.fr.base;

import java.text.DecimalFormat;

/**
 * A number format that keeps the pattern as it was written. DecimalFormat rewrites its pattern
 * ("#.##" comes back as "#0.##"); the web page and saved files get the pattern as written.
 */
public class CoreDecimalFormat extends DecimalFormat {
    private static final long serialVersionUID = 1L;

    private final String pattern;

    /**
     * @param base    the format whose symbols (decimal separator, grouping ...) are used
     * @param pattern the pattern
     */
    public CoreDecimalFormat(DecimalFormat base, String pattern) {
        // The pattern is parsed by DecimalFormat itself, so an invalid one throws here; only the
        // symbols are taken from base, none of its other settings.
        super(pattern, base.getDecimalFormatSymbols());
        this.pattern = pattern;
    }

    /**
     * @return the pattern as it was written
     */
    public String toPattern() {
        return pattern;
    }

    public boolean equals(Object obj) {
        return obj instanceof CoreDecimalFormat && pattern.equals(((CoreDecimalFormat) obj).pattern) && super.equals(obj);
    }

    public int hashCode() {
        // Hashing the pattern alone agrees with equals, which requires equal patterns.
        return pattern.hashCode();
    }
}
