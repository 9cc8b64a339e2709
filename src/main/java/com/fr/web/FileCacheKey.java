package com.fr.web;

import java.util.Locale;

/**
 * The key of a cached web resource: the path of the resource (or the URL of the request that it
 * was built for) together with the locale it was built in, since the same file reads differently
 * in another language. Two keys are equal when both parts are.
 */
public final class FileCacheKey {

    private final String path;
    private final Locale locale;

    /**
     * @param path   the resource's path or the request's URL
     * @param locale the locale the content is built in, may be null
     */
    public FileCacheKey(String path, Locale locale) {
        this.path = path;
        this.locale = locale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileCacheKey)) {
            return false;
        }
        FileCacheKey other = (FileCacheKey) o;
        return same(path, other.path) && same(locale, other.locale);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null part hashes as 0. The same path in two locales gives two
        // keys, so two cache entries.
        return 31 * (path == null ? 0 : path.hashCode()) + (locale == null ? 0 : locale.hashCode());
    }

    private static boolean same(Object a, Object b) {
        // Null-safe: two null parts count as equal.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        // For logs; a null part prints as "null".
        return path + "@" + locale;
    }
}
