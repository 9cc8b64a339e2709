package com.fr.stable.bridge;

/**
 * A script bundle: the ordered files it is made of and, optionally, the {@link Transmitter}
 * that turns them into the answered text. Without a transmitter the files are simply joined.
 */
public class Aggregate {

    private final String[] files;
    private final Transmitter transmitter;

    /**
     * @param files       the files of the bundle, in order (null means none)
     * @param transmitter the transmitter, or null to join the files as they are
     */
    public Aggregate(String[] files, Transmitter transmitter) {
        // Copied in, and copied again by getFiles, so callers cannot change the bundle's files or
        // order after creation; null becomes an empty array, so getFiles never returns null.
        this.files = files == null ? new String[0] : files.clone();
        this.transmitter = transmitter;
    }

    /**
     * @return a copy of the bundle's files, in order
     */
    public String[] getFiles() {
        return files.clone();
    }

    /**
     * @return the transmitter, or null when the files are joined as they are
     */
    public Transmitter getTransmitter() {
        return transmitter;
    }
}
