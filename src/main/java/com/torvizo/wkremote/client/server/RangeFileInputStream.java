/*
 * A file stream whose available() reports the fixed length of the requested range, which serveFile
 * sets before skipping to the range start.
 */
package com.torvizo.wkremote.client.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

final class RangeFileInputStream extends FileInputStream {
    final long length;
    final CastController server;

    RangeFileInputStream(CastController server, File file, long length)
            throws FileNotFoundException {
        super(file);
        this.server = server;
        this.length = length;
    }

    @Override
    public final int available() throws IOException {
        // Always returns the length given at construction, however much has already been read.
        return (int) length;
    }
}
