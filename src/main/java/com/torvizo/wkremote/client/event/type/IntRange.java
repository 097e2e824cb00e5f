/*
 * Holds a mutable min and max, with no ordering enforced between them.
 */
package com.torvizo.wkremote.client.event.type;

public final class IntRange {
    public int min;
    public int max;

    public IntRange(int min, int max) {
        this.min = min;
        this.max = max;
    }
}
