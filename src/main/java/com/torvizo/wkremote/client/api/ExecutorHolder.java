/*
 * Lazily creates one cached thread pool on the first request and returns that same pool to every
 * later caller.
 */
package com.torvizo.wkremote.client.api;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {
  private static ExecutorService executor = null;

  public static ExecutorService getExecutor() {
    if (executor == null) {
      synchronized (ExecutorHolder.class) {
        if (executor == null) {
          executor = Executors.newCachedThreadPool();
        }
      }
    }
    return executor;
  }
}
