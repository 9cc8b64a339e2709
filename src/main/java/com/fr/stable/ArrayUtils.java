package com.fr.stable;

import java.lang.reflect.Array;

/**
 * Null-safe helpers for arrays.
 */
public class ArrayUtils {

    /** An empty String array. */
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    private ArrayUtils() {
    }

    /**
     * Whether the array is null or has no elements.
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Whether the array has at least one element.
     */
    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    /**
     * The length of any array (object or primitive); 0 for null.
     *
     * @throws IllegalArgumentException if the argument is not an array
     */
    public static int getLength(Object array) {
        // Array.getLength works for primitive arrays too, which is why the parameter is Object and
        // not Object[].
        return array == null ? 0 : Array.getLength(array);
    }

    /**
     * Joins two arrays into a new one whose component type is that of the first array
     * (or of the second if the first is null), so the result can be cast to the caller's type.
     * A null array counts as empty; if either array is null a copy of the other is returned.
     *
     * @throws IllegalArgumentException if the second array's elements cannot be stored in the result
     */
    public static Object[] addAll(Object[] array1, Object[] array2) {
        if (array1 == null) {
            // Even when one side is null, a clone is returned, so the caller never shares the
            // array it passed in.
            return array2 == null ? null : array2.clone();
        }
        if (array2 == null) {
            return array1.clone();
        }
        // The first array's component type is kept. Joining String[] with Object[] therefore gives
        // a String[], and every element of the second array must be a String.
        Class<?> type = array1.getClass().getComponentType();
        Object[] joined = (Object[]) Array.newInstance(type, array1.length + array2.length);
        System.arraycopy(array1, 0, joined, 0, array1.length);
        try {
            System.arraycopy(array2, 0, joined, array1.length, array2.length);
        } catch (ArrayStoreException e) {
            // ArrayStoreException is raised by arraycopy when an element of the second array does
            // not fit the first array's type. It is rethrown here with both type names.
            throw new IllegalArgumentException("Cannot store " + array2.getClass().getComponentType().getName()
                    + " in an array of " + type.getName(), e);
        }
        return joined;
    }

    /**
     * Joins two int arrays into a new one; a null array counts as empty.
     */
    public static int[] addAll(int[] array1, int[] array2) {
        if (array1 == null) {
            return array2 == null ? null : array2.clone();
        }
        if (array2 == null) {
            return array1.clone();
        }
        int[] joined = new int[array1.length + array2.length];
        System.arraycopy(array1, 0, joined, 0, array1.length);
        System.arraycopy(array2, 0, joined, array1.length, array2.length);
        return joined;
    }

    /**
     * Gives a new array with the element appended. Its component type is that of the array,
     * or of the element if the array is null (Object if both are null).
     */
    public static Object[] add(Object[] array, Object element) {
        // With a null array the result takes the element's exact class. For example, add(null,
        // "x") gives a String[] of length 1, and adding an Integer to it later fails.
        Class<?> type = array != null ? array.getClass().getComponentType()
                : element != null ? element.getClass() : Object.class;
        int length = getLength(array);
        Object[] result = (Object[]) Array.newInstance(type, length + 1);
        if (array != null) {
            System.arraycopy(array, 0, result, 0, length);
        }
        result[length] = element;
        return result;
    }

    /**
     * The index of the last element equal to the value, or -1 if there is none or the array is null.
     */
    public static int lastIndexOf(int[] array, int value) {
        if (array == null) {
            return -1;
        }
        // The search runs from the end, so the last match is found first.
        for (int i = array.length - 1; i >= 0; i--) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
