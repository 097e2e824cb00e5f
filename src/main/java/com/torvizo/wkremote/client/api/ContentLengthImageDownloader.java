package com.torvizo.wkremote.client.api;

import android.content.Context;

import com.c.a.b.d.a_2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class ContentLengthImageDownloader extends a_2 {
  public ContentLengthImageDownloader(Context context) {
    super(context);
  }

  public static final class ImageExtra {
    int sizeThreshold = 200 * 1024;
    String urlSuffix;

    public ImageExtra(String suffix) {
      this.urlSuffix = suffix;
    }
  }

  @Override
  protected InputStream b(String imageUri, Object extra) throws IOException {
    if (extra != null && extra instanceof ImageExtra) {
      ImageExtra ie = (ImageExtra) extra;
      // Probe the image size with a HEAD request; large images are loaded via the suffixed URL
      HttpURLConnection conn = a(imageUri);

      conn.setRequestMethod("HEAD");
      conn.setRequestProperty("Accept-Encoding", "");

      int responseCode = conn.getResponseCode();

      if(responseCode / 100 == 2) {
        String hf = conn.getHeaderField("Content-Length");
        int size = 0;
        try {
          size = Integer.valueOf(hf);
        } catch (Exception e) {
          // Ignore
        }

        if (size > ie.sizeThreshold) {
          return super.b(imageUri + ie.urlSuffix, null);
        }
      }
    }
    return super.b(imageUri, extra);
  }

}
