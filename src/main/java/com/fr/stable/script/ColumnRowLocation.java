package com.fr.stable.script;

/**
 * The left or the up location of a cell reference: the parent cells and the copies of them that
 * the reference looks under. {@link #ALL} (written !0) takes the copies under every parent.
 */
public class ColumnRowLocation {

    /** Every copy; compared by identity. */
    public static final ColumnRowLocation ALL = new ColumnRowLocation(new LocationDim[0]);

    /**
     * Never null: a null array becomes an empty one.
     */
    private final LocationDim[] dims;

    public ColumnRowLocation(LocationDim[] dims) {
        this.dims = dims == null ? new LocationDim[0] : dims;
    }

    /**
     * The internal array is returned as it is.
     */
    public LocationDim[] getDims() {
        return dims;
    }

    public String toString() {
        // Only the ALL instance prints "!0". Another location without dims prints as an empty
        // string.
        if (this == ALL) {
            return "!0";
        }
        StringBuilder sb = new StringBuilder();
        // Dims are joined by commas, as in "B1:2,C1:+1".
        for (int i = 0; i < dims.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(dims[i]);
        }
        return sb.toString();
    }
}
