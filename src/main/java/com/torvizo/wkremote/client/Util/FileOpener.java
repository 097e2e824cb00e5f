/*
 * Opens a FileOutputStream for a file name in a target directory, sending writes through
 * Context.openFileOutput in private mode when that directory is the app's files directory.
 */
package com.torvizo.wkremote.client.Util;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileOpener {

    public boolean externalAvailable = false;
    public boolean useCustomDir = false;
    public Context context;


    public FileOpener(Context context) {
        this.context = context;
    }

    public final FileOutputStream openOutput(File dstDir, String filename) throws FileNotFoundException {
        FileOutputStream fout;
        if (useCustomDir) {
            fout = new FileOutputStream(new File(dstDir, filename));
        } else {
            try {
                // Canonical paths are compared so that symbolic links or ".." segments still
                // resolve to the files directory. If resolving them throws, the plain stream below
                // is used. This check is skipped when useCustomDir is true.
                if (dstDir.getCanonicalPath().equals(context.getFilesDir().getCanonicalPath())) {
                    return context.openFileOutput(filename, Context.MODE_PRIVATE);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            fout = new FileOutputStream(new File(dstDir, filename));
        }
        return fout;
    }

}
