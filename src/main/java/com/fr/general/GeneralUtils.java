package com.fr.general;

import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.plugin.PluginLoader;
import com.fr.script.Calculator;
import com.fr.stable.script.Expression;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

/**
 * Helpers used all over the server: loading classes named in settings and plug-in files,
 * values as text, the machine's network address, the blocks a formula needs.
 */
public final class GeneralUtils {

    private GeneralUtils() {
    }

    /**
     * Loads a class by its name: through the current thread's class loader first (that of the
     * web application or of a plug-in), then through the one that loaded this class, then
     * through the installed plug-ins' jars ({@link com.fr.plugin.PluginLoader}).
     *
     * @param className the fully qualified name
     * @return the class
     * @throws ClassNotFoundException when no loader knows the name
     */
    public static Class classForName(String className) throws ClassNotFoundException {
        if (className == null) {
            // A null name gives ClassNotFoundException, as an unknown name does, rather than a
            // NullPointerException from trim.
            throw new ClassNotFoundException("null");
        }
        String name = className.trim();
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        if (context != null) {
            try {
                // true runs static initializers. A LinkageError here, like a missing class, moves
                // on to the next loader.
                return Class.forName(name, true, context);
            } catch (ClassNotFoundException | LinkageError e) {
                // fall through to this class's own loader
            }
        }
        try {
            return Class.forName(name, true, GeneralUtils.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            // last, the jars of the installed plug-ins
            ClassLoader plugins = PluginLoader.getPluginClassLoader();
            if (plugins == null) {
                // With no plug-in loader, this class loader's own exception is passed on.
                throw e;
            }
            return Class.forName(name, true, plugins);
        }
    }

    /**
     * A value as text: the empty string for null, an integral float or double without ".0",
     * anything else by its toString.
     *
     * @param obj the value
     * @return the text
     */
    public static String objectToString(Object obj) {
        if (obj == null) {
            return "";
        }
        if (obj instanceof Double || obj instanceof Float) {
            double d = ((Number) obj).doubleValue();
            // NaN fails d == rint(d) and infinity is excluded, so both keep their toString. The
            // 1e15 bound keeps the value exactly representable as a long. Examples: 3.0 gives "3",
            // -0.0 gives "0", 2.5 gives "2.5", and 1e15 gives "1.0E15".
            if (!Double.isInfinite(d) && d == Math.rint(d) && Math.abs(d) < 1e15) {
                return Long.toString((long) d);
            }
        }
        return obj.toString();
    }

    /**
     * Reads a number from text, as {@link Utils#string2Number(String)} does: an Integer, Long
     * or BigInteger for a whole number, a Double otherwise.
     *
     * @param text the text
     * @return the number, or null when the text is null, blank or no number
     */
    public static Number string2Number(String text) {
        return Utils.string2Number(text);
    }

    /**
     * The hardware address of this machine's first network interface that is up, not a
     * loopback and has one, as hexadecimal bytes joined by '-' (e.g. "00-1A-2B-3C-4D-5E");
     * empty when there is none.
     *
     * @return the address
     */
    public static String getMacAddress() {
        try {
            // "First" follows the order the system lists interfaces in.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isLoopback() || !ni.isUp() || ni.isVirtual()) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mac.length; i++) {
                    if (i > 0) {
                        sb.append('-');
                    }
                    // The mask keeps each byte in 0..255, so -1 prints "FF" and not "FFFFFFFF".
                    sb.append(String.format("%02X", mac[i] & 0xFF));
                }
                return sb.toString();
            }
        } catch (SocketException | RuntimeException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return "";
    }

    /**
     * Adds to the list the blocks (of a poly report) that the formula refers to, so that they
     * are calculated before the element holding the formula. A formula that does not parse
     * adds nothing and is logged.
     *
     * @param formula    the formula
     * @param list       the list the block names go to
     * @param calculator the calculator that parses the formula
     */
    public static void dealBuidExecuteSequence(Formula formula, List list, Calculator calculator) {
        // A missing formula or content adds nothing.
        if (formula == null || formula.getContent() == null) {
            return;
        }
        try {
            // A parse failure is logged below and not thrown, so the caller carries on with the
            // list as it is.
            Expression exp = calculator.parse(formula.getContent());
            exp.trav4HuntBIL(list);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }
}
