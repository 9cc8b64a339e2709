package com.fr.stable.script;

/**
 * Holds the value converter that calculators use for resolved references. The engine module sets
 * the report engine's converter when it starts; until then values are taken as they are.
 */
public final class CalculatorProviderContext {

    /**
     * The identity converter, so getValueConverter never returns null.
     */
    private static final ValueConverter PLAIN = new ValueConverter() {
        public Object result2Value(Object result) {
            return result;
        }
    };

    /**
     * Volatile, so a converter set by one thread is seen by calculators on other threads without
     * locking.
     */
    private static volatile ValueConverter converter = PLAIN;

    private CalculatorProviderContext() {
    }

    public static ValueConverter getValueConverter() {
        return converter;
    }

    /**
     * Sets the converter; null restores the plain one, which returns results unchanged.
     */
    public static void setValueConverter(ValueConverter valueConverter) {
        converter = valueConverter == null ? PLAIN : valueConverter;
    }
}
