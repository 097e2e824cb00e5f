/*
 * Overrides the image loader's network download so that, when an ImageExtra is passed, a HEAD
 * request first reads the Content-Length. Images larger than the threshold are then fetched from
 * the URI with the suffix appended. Any other case falls through to the base download of the
 * original URI.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class ContentLengthImageDownloader extends BaseImageDownloader {
  public ContentLengthImageDownloader(Context context) {
    super(context);
  }

  public static final class ImageExtra {
    /**
     * Threshold in bytes: 200 * 1024 = 204800, so a 204801-byte image switches to the suffixed
     * URL.
     */
    int sizeThreshold = 200 * 1024;
    String urlSuffix;

    public ImageExtra(String suffix) {
      this.urlSuffix = suffix;
    }
  }

  @Override
  protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
    if (extra != null && extra instanceof ImageExtra) {
      ImageExtra ie = (ImageExtra) extra;
      // Probe the image size with a HEAD request; large images are loaded via the suffixed URL
      HttpURLConnection conn = createConnection(imageUri, extra);

      conn.setRequestMethod("HEAD");
      conn.setRequestProperty("Accept-Encoding", "");

      int responseCode = conn.getResponseCode();

      // Only 2xx answers are used; for example, 404 / 100 = 4 skips the size check.
      if(responseCode / 100 == 2) {
        String hf = conn.getHeaderField("Content-Length");
        int size = 0;
        try {
          // A missing or non-numeric header throws here and leaves size at 0, which never exceeds
          // the threshold.
          size = Integer.valueOf(hf);
        } catch (Exception e) {
          // Ignore
        }

        if (size > ie.sizeThreshold) {
          // The suffixed download goes to the base class with no extra, so it is not probed again.
          return super.getStreamFromNetwork(imageUri + ie.urlSuffix, null);
        }
      }
    }
    return super.getStreamFromNetwork(imageUri, extra);
  }

}
