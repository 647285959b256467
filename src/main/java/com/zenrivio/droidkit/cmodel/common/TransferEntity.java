package com.zenrivio.droidkit.cmodel.common;

import java.util.List;

/**
 * Files to send to a peer.
 */
public class TransferEntity {
    private List<String> paths;

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }
}
