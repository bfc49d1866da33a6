/*
 * Holds bitmaps in an ArrayDeque used as a stack whose head is the newest entry and whose tail is
 * the oldest.
 */
package com.norvavik.slate.slate;

import android.graphics.Bitmap;

import java.util.ArrayDeque;

/**
 * A bounded stack of bitmaps: push drops the oldest one past the capacity, pop returns the
 * newest, or null when empty.
 */
public class BitmapHistory {
    private final int capacity;
    private final ArrayDeque<Bitmap> bitmaps = new ArrayDeque<>();

    public BitmapHistory(int capacity) {
        this.capacity = capacity;
    }

    /**
     * The new bitmap goes on the head, so removeLast drops the oldest; with capacity 2, pushing a,
     * b and c leaves c and b.
     */
    public void push(Bitmap bitmap) {
        bitmaps.push(bitmap);
        if (bitmaps.size() > capacity) {
            bitmaps.removeLast();
        }
    }

    /**
     * poll takes from the same head that push fills, and gives null instead of throwing when the
     * history is empty.
     */
    public Bitmap pop() {
        return bitmaps.poll();
    }

    public void clear() {
        bitmaps.clear();
    }
}
