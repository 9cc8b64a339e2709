package com.fr.stable;

/**
 * An object that can be copied with {@link #clone()}: the copy is independent of the original
 * as far as the object's state is mutable.
 */
public interface FCloneable extends Cloneable {

    /**
     * Gives a copy of this object.
     *
     * @return the copy
     * @throws CloneNotSupportedException if the copy cannot be made
     */
    Object clone() throws CloneNotSupportedException;
}
