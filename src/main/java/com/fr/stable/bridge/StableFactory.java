package com.fr.stable.bridge;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The bridge between the modules: a module registers objects, classes, XML descriptions and
 * web files under a key when it starts, and code that must not depend on that module reads
 * them back by the same key.
 * <ul>
 * <li>marked objects: one shared object per key ({@link #registerMarkedObject});</li>
 * <li>marked classes: a class per key, instantiated on each request, with constructor
 * arguments if given ({@link #getMarkedInstanceObjectFromClass});</li>
 * <li>collections of marked objects: several objects per key, in registration order;</li>
 * <li>XML descriptions: a prototype per XML tag, from which a fresh object is made for
 * reading ({@link #createXmlObject});</li>
 * <li>script, style and locale files: ordered lists without repeats. Modules register the same
 * files again whenever they are started again, so a file keeps the place of its first
 * registration and is never listed twice.</li>
 * </ul>
 * All registries are shared by the whole server and safe to use from several threads.
 */
public class StableFactory {

    /**
     * One lock guards every registry below. They are plain HashMaps and LinkedHashSets, so every
     * read and write must hold it. Reflection and construction run outside it.
     */
    private static final Object LOCK = new Object();

    private static final Map<String, Object> markedObjects = new HashMap<String, Object>();
    private static final Map<String, Class<?>> markedClasses = new HashMap<String, Class<?>>();
    private static final Map<String, List<Object>> markedCollections = new HashMap<String, List<Object>>();
    private static final Map<String, Object> xmlDescriptions = new HashMap<String, Object>();
    private static final Map<String, Set<String>> javaScriptFiles = new HashMap<String, Set<String>>();
    private static final Map<String, Set<String>> styleFiles = new HashMap<String, Set<String>>();
    /**
     * Locale names are not split by key: the whole server shares one ordered set.
     */
    private static final Set<String> localeFiles = new LinkedHashSet<String>();

    private StableFactory() {
    }

    // ---------------------------------------------------------------- marked objects

    /**
     * Marks an object under a key; a later registration under the same key replaces it.
     *
     * @param key the key
     * @param obj the object; null removes the mark
     */
    public static void registerMarkedObject(String key, Object obj) {
        synchronized (LOCK) {
            if (obj == null) {
                markedObjects.remove(key);
            } else {
                markedObjects.put(key, obj);
            }
        }
    }

    /**
     * @param key  the key
     * @param type the type the caller expects
     * @return the object marked under the key, or null when there is none or it is not of that type
     */
    public static <T> T getMarkedObject(String key, Class<T> type) {
        Object obj;
        synchronized (LOCK) {
            obj = markedObjects.get(key);
        }
        // isInstance(null) is false, so a missing key and an object of the wrong type both give
        // null, never an exception.
        return type.isInstance(obj) ? type.cast(obj) : null;
    }

    /**
     * Adds an object to the collection marked by the key. The same object (by equals) is kept
     * once, at the place of its first registration.
     *
     * @param key the key of the collection
     * @param obj the object; null is ignored
     */
    public static void registerMarkedObjectToCollection(String key, Object obj) {
        // Null is dropped before the key's list is created, so a null-only registration leaves no
        // empty entry.
        if (obj == null) {
            return;
        }
        synchronized (LOCK) {
            List<Object> list = markedCollections.get(key);
            if (list == null) {
                list = new ArrayList<Object>();
                markedCollections.put(key, list);
            }
            // This is a linear search by equals. A module started again registers the same
            // objects, and they must not appear twice. The cost grows with the list.
            if (!list.contains(obj)) {
                list.add(obj);
            }
        }
    }

    /**
     * @param key  the key of the collection
     * @param type the component type of the answer
     * @return the objects of the collection that are of the type, in registration order (empty, never null)
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] getMarkedObjectsFromCollection(String key, Class<T> type) {
        // The list is filled under the lock and turned into an array after it, so callers never
        // hold the live list.
        List<T> result = new ArrayList<T>();
        synchronized (LOCK) {
            List<Object> list = markedCollections.get(key);
            if (list != null) {
                for (Object obj : list) {
                    if (type.isInstance(obj)) {
                        result.add(type.cast(obj));
                    }
                }
            }
        }
        // Array.newInstance gives an array whose runtime type really is T[]; a cast Object[] would
        // fail at the caller. Example: String.class with two matches gives a String[2].
        return result.toArray((T[]) Array.newInstance(type, result.size()));
    }

    // ---------------------------------------------------------------- marked classes

    /**
     * Marks a class under a key; a later registration under the same key replaces it.
     *
     * @param key   the key
     * @param clazz the class; null removes the mark
     */
    public static void registerMarkedClass(String key, Class<?> clazz) {
        synchronized (LOCK) {
            if (clazz == null) {
                markedClasses.remove(key);
            } else {
                markedClasses.put(key, clazz);
            }
        }
    }

    /**
     * Gives an object of the class marked under the key. When the class declares a static
     * no-argument getInstance() returning its own kind, that shared instance is given (managers
     * are singletons); otherwise a new object is made with the no-argument constructor.
     *
     * @param key  the key
     * @param type the type the caller expects
     * @return the object, or null when no class is marked under the key
     * @throws IllegalStateException when the object cannot be made or is not of the type
     */
    public static <T> T getMarkedInstanceObjectFromClass(String key, Class<T> type) {
        // The lock is held only for the lookup. getInstance() or the constructor runs without it,
        // so a slow one does not hold up other threads.
        Class<?> clazz = getMarkedClass(key);
        if (clazz == null) {
            return null;
        }
        // A getInstance() that returns null also falls through to the constructor.
        Object obj = singletonOf(clazz);
        if (obj == null) {
            // An empty array fits only a no-argument constructor: it scores 0, and every other
            // constructor scores -1.
            obj = construct(clazz, new Object[0], null);
        }
        return cast(key, obj, type);
    }

    /**
     * Makes a new object of the class marked under the key, with the constructor that takes the
     * arguments (each parameter's type is the class of the argument; Integer, Boolean and the
     * other wrappers also match their primitive types).
     *
     * @param key  the key
     * @param args the constructor arguments
     * @param type the type the caller expects
     * @return the new object, or null when no class is marked under the key
     * @throws IllegalStateException when no constructor fits or the constructor fails
     */
    public static <T> T getMarkedInstanceObjectFromClass(String key, Object[] args, Class<T> type) {
        return getMarkedInstanceObjectFromClass(key, args, null, type);
    }

    /**
     * Makes a new object of the class marked under the key, as the three-argument form does, where
     * the map gives the declared type of some parameters by their index ("0", "1", ...), for
     * arguments whose own class is a subclass or an implementation of the parameter type.
     *
     * @param key           the key
     * @param args          the constructor arguments
     * @param declaredTypes index (as a string) to the declared parameter type; may be null
     * @param type          the type the caller expects
     * @return the new object, or null when no class is marked under the key
     * @throws IllegalStateException when no constructor fits or the constructor fails
     */
    public static <T> T getMarkedInstanceObjectFromClass(String key, Object[] args, Map<String, ?> declaredTypes, Class<T> type) {
        Class<?> clazz = getMarkedClass(key);
        if (clazz == null) {
            return null;
        }
        // Null args are treated as no arguments.
        return cast(key, construct(clazz, args == null ? new Object[0] : args, declaredTypes), type);
    }

    private static Class<?> getMarkedClass(String key) {
        synchronized (LOCK) {
            return markedClasses.get(key);
        }
    }

    private static <T> T cast(String key, Object obj, Class<T> type) {
        // A class of the wrong type throws rather than giving null, so it can be told apart from a
        // missing key, which gives null.
        if (obj != null && !type.isInstance(obj)) {
            throw new IllegalStateException("The class marked as " + key + " is not a " + type.getName());
        }
        return type.cast(obj);
    }

    private static Object singletonOf(Class<?> clazz) {
        try {
            // getDeclaredMethod sees only methods declared on the class itself. An inherited
            // getInstance() is not used, and the constructor path is taken.
            Method m = clazz.getDeclaredMethod("getInstance");
            // A getInstance() that is non-static, non-public or returns another type also reaches
            // the final return null, so the class is constructed.
            if (Modifier.isStatic(m.getModifiers()) && Modifier.isPublic(m.getModifiers())
                    && clazz.isAssignableFrom(m.getReturnType())) {
                // A public method of a non-public class still needs setAccessible before it can be
                // invoked from here.
                if (!Modifier.isPublic(clazz.getModifiers())) {
                    m.setAccessible(true);
                }
                return m.invoke(null);
            }
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            // getInstance() itself threw; its own exception becomes the cause instead of the
            // reflective wrapper.
            throw new IllegalStateException("Cannot get the instance of " + clazz.getName(), e.getCause());
        }
        return null;
    }

    /**
     * Finds the constructor whose parameters accept the arguments (declared types first, then the
     * argument classes) and calls it. A constructor with exactly those types wins over one that
     * merely accepts them.
     */
    private static Object construct(Class<?> clazz, Object[] args, Map<String, ?> declaredTypes) {
        Class<?>[] wanted = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            // Declared types are looked up by the index as a string, so "0" is the first argument.
            // A map value that is not a Class is ignored.
            Object declared = declaredTypes == null ? null : declaredTypes.get(String.valueOf(i));
            if (declared instanceof Class) {
                wanted[i] = (Class<?>) declared;
            } else {
                // A null argument without a declared type leaves null here. That matches any
                // reference parameter but no primitive one.
                wanted[i] = args[i] == null ? null : args[i].getClass();
            }
        }
        Constructor<?> best = null;
        // Starting at -1 lets a constructor that accepts the arguments without one exact type
        // (score 0) still win. Ties go to the constructor met first, and getDeclaredConstructors
        // gives them in no particular order.
        int bestScore = -1;
        for (Constructor<?> c : clazz.getDeclaredConstructors()) {
            int score = score(c.getParameterTypes(), wanted, args);
            if (score > bestScore) {
                best = c;
                bestScore = score;
            }
        }
        if (best == null) {
            throw new IllegalStateException("No constructor of " + clazz.getName() + " takes " + describe(wanted));
        }
        try {
            // Private and package-private constructors, and the constructors of non-public
            // classes, are made accessible so they can be called.
            if (!Modifier.isPublic(best.getModifiers()) || !Modifier.isPublic(clazz.getModifiers())) {
                best.setAccessible(true);
            }
            return best.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("The constructor of " + clazz.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make a " + clazz.getName(), e);
        } catch (RuntimeException e) {
            throw new IllegalStateException("Cannot make a " + clazz.getName(), e);
        }
    }

    /**
     * @return -1 when the parameters cannot take the arguments, otherwise the number of
     *         parameters whose type is exactly the wanted one
     */
    private static int score(Class<?>[] params, Class<?>[] wanted, Object[] args) {
        // The arity must match exactly, so a varargs constructor needs its array passed as one
        // argument.
        if (params.length != wanted.length) {
            return -1;
        }
        int exact = 0;
        for (int i = 0; i < params.length; i++) {
            Class<?> p = params[i];
            Class<?> w = wanted[i];
            if (w == null) {
                if (p.isPrimitive()) {
                    return -1;
                }
                continue;
            }
            // Example: an Integer argument is exact for an int or Integer parameter but only fits
            // a Number parameter, so (int) beats (Number).
            if (p == w || (p.isPrimitive() && wrapperOf(p) == w)) {
                exact++;
            } else if (!(p.isPrimitive() ? wrapperOf(p).isInstance(args[i]) : p.isAssignableFrom(w))) {
                return -1;
            }
            // A declared type only names the parameter. The argument must still be an instance of
            // it, or newInstance would throw.
            if (args[i] != null && !(p.isPrimitive() ? wrapperOf(p).isInstance(args[i]) : p.isInstance(args[i]))) {
                return -1;
            }
        }
        return exact;
    }

    private static Class<?> wrapperOf(Class<?> primitive) {
        if (primitive == int.class) {
            return Integer.class;
        } else if (primitive == boolean.class) {
            return Boolean.class;
        } else if (primitive == long.class) {
            return Long.class;
        } else if (primitive == double.class) {
            return Double.class;
        } else if (primitive == float.class) {
            return Float.class;
        } else if (primitive == short.class) {
            return Short.class;
        } else if (primitive == byte.class) {
            return Byte.class;
        } else if (primitive == char.class) {
            return Character.class;
        }
        // Only void.class is left here, and Void.class matches no argument.
        return Void.class;
    }

    private static String describe(Class<?>[] types) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < types.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(types[i] == null ? "null" : types[i].getName());
        }
        return sb.append(')').toString();
    }

    // ---------------------------------------------------------------- XML descriptions

    /**
     * Registers the prototype of the objects read from the XML tag.
     *
     * @param tag       the XML tag
     * @param prototype an object of the class to make for the tag
     */
    public static void registerXMLDescription(String tag, Object prototype) {
        synchronized (LOCK) {
            if (prototype == null) {
                xmlDescriptions.remove(tag);
            } else {
                xmlDescriptions.put(tag, prototype);
            }
        }
    }

    /**
     * Makes a fresh object for reading the XML tag: a new object of the prototype's class (with
     * its no-argument constructor), or a clone of the prototype when the class has none.
     *
     * @param tag the XML tag
     * @return the new object, or null when nothing is registered for the tag
     * @throws IllegalStateException when the object cannot be made
     */
    public static Object createXmlObject(String tag) {
        Object prototype;
        synchronized (LOCK) {
            prototype = xmlDescriptions.get(tag);
        }
        if (prototype == null) {
            return null;
        }
        // The object is made from the registered object's own runtime class.
        Class<?> clazz = prototype.getClass();
        try {
            // getDeclaredConstructor also finds a private no-argument constructor, and
            // setAccessible lets it be called. The new object starts from its constructor, not
            // from the prototype's state.
            Constructor<?> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (NoSuchMethodException e) {
            try {
                // getMethod finds only a public clone(); Object's protected clone does not count.
                // This path copies the prototype's state.
                Method clone = clazz.getMethod("clone");
                return clone.invoke(prototype);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Cannot make a " + clazz.getName() + " for " + tag, ex);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make a " + clazz.getName() + " for " + tag, e);
        }
    }

    // ---------------------------------------------------------------- web files

    /**
     * Appends script files to the bundle named by the key; files already in it keep their place.
     *
     * @param key   the bundle
     * @param files the class-path paths; null and null entries are ignored
     */
    public static void registerJavaScriptFiles(String key, String[] files) {
        addFiles(javaScriptFiles, key, files);
    }

    /**
     * @param key the bundle
     * @return the bundle's script files in first-registration order (empty, never null)
     */
    public static String[] getJavaScriptFiles(String key) {
        return getFiles(javaScriptFiles, key);
    }

    /**
     * @param key the bundle
     * @return the bundle's script files as an aggregate that joins them as they are
     */
    public static Aggregate getJavaScriptAggregate(String key) {
        return new Aggregate(getJavaScriptFiles(key), null);
    }

    /**
     * Appends style files to the bundle named by the key; files already in it keep their place.
     *
     * @param key   the bundle
     * @param files the class-path paths; null and null entries are ignored
     */
    public static void registerStyleFiles(String key, String[] files) {
        addFiles(styleFiles, key, files);
    }

    /**
     * @param key the bundle
     * @return the bundle's style files in first-registration order (empty, never null)
     */
    public static String[] getStyleFiles(String key) {
        return getFiles(styleFiles, key);
    }

    /**
     * Appends locale bundle base names (e.g. "com/fr/general/locale/fr"); names already
     * registered keep their place.
     *
     * @param files the base names; null and null entries are ignored
     */
    public static void registerLocaleFile(String[] files) {
        if (files == null) {
            return;
        }
        synchronized (LOCK) {
            for (String f : files) {
                if (f != null) {
                    // LinkedHashSet.add leaves an existing name where it is, so registering it
                    // again keeps the first order.
                    localeFiles.add(f);
                }
            }
        }
    }

    /**
     * @return the locale bundle base names in first-registration order (empty, never null)
     */
    public static String[] getLocaleFiles() {
        synchronized (LOCK) {
            // A copy is taken under the lock, so the caller's array does not change with later
            // registrations.
            return localeFiles.toArray(new String[0]);
        }
    }

    private static void addFiles(Map<String, Set<String>> registry, String key, String[] files) {
        if (files == null) {
            return;
        }
        synchronized (LOCK) {
            Set<String> set = registry.get(key);
            if (set == null) {
                // The set is created even when every entry is null, so the key then has an empty
                // bundle.
                set = new LinkedHashSet<String>();
                registry.put(key, set);
            }
            for (String f : files) {
                if (f != null) {
                    set.add(f);
                }
            }
        }
    }

    private static String[] getFiles(Map<String, Set<String>> registry, String key) {
        synchronized (LOCK) {
            Set<String> set = registry.get(key);
            return set == null ? new String[0] : set.toArray(new String[0]);
        }
    }
}
