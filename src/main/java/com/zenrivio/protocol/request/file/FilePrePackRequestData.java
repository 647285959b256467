/*
 * One list of path strings, all meant for a single zip, exposed through a getter only.
 */
package com.zenrivio.protocol.request.file;

import java.util.List;

/**
 * The paths to put in one zip.
 */
public class FilePrePackRequestData {
    private List<String> packFileData;

    public List<String> getPackFileData() {
        return packFileData;
    }
}
