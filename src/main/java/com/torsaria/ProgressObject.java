package com.torsaria;

/**
 * Total and downloaded byte counts of a background download, read by the native side. The total
 * may be -1 while the size is not yet known.
 */
public class ProgressObject {
    /**
     * The counts are final, so they stay as they were when the object was made.
     */
    public final long totalSize;
    public final long downloaded;

    public ProgressObject(long totalSize, long downloaded) {
        this.totalSize = totalSize;
        this.downloaded = downloaded;
    }
}
