/*
 * Reply bean pairing a fingerprint string with a size; eigenvalue can be set but not read back
 * through this class.
 */
package com.zenrivio.protocol.response.common;

/**
 * A file's fingerprint (CalculateEigenvalue) and size.
 */
public class EigenvalueResponseData {
    private String eigenvalue;
    private long size;

    public void setEigenvalue(String eigenvalue) {
        this.eigenvalue = eigenvalue;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
