/*
 * Holds one named folder of media and its items. Both constructors start mediaFiles as an empty
 * list, so code reading a new folder can iterate it without a null check.
 */
package com.torvizo.wkremote.client.pushscreen;

import java.util.ArrayList;
import java.util.List;

public final class MediaFolder {
    public String folderName;
    public List<MediaItem> mediaFiles;

    public MediaFolder() {
        this.mediaFiles = new ArrayList<MediaItem>();
    }

    public MediaFolder(String folderName) {
        this.folderName = folderName;
        this.mediaFiles = new ArrayList<MediaItem>();
    }

    public static final class MediaItem {
        public String bucketName;
        public String mediaId;
        public String mimeType;
        public String path;
        public int dateModified;
        public String displayName;
        public String previewPath;
    }
}
