package com.bumptech.glide.load.p.h;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import c.b.a.s.i;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.n.u;
import com.bumptech.glide.load.p.c.q;

/**
 * Wraps a bitmap in a BitmapDrawable using the Resources passed at construction.
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    private final Resources resources;

    public BitmapDrawableTranscoder(Resources resources) {
        i.a(resources);
        this.resources = resources;
    }

    @Override
    public u<BitmapDrawable> transcode(u<Bitmap> resource, Options options) {
        // Every call uses the same Resources instance.
        return q.a(this.resources, resource);
    }
}
