/*
 * Handler that holds its target only through a WeakReference, so ref.get() returns null once the
 * target has been collected.
 */
package com.torvizo.wkremote.client.Util;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {
    public WeakReference<T> ref;

    public WeakHandler(T r) {
        this.ref = new WeakReference<>(r);
    }
}
