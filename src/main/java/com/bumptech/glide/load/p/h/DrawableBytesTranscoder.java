package com.bumptech.glide.load.p.h;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.n.u;
import com.bumptech.glide.load.n.z.e;
import com.bumptech.glide.load.p.c.d;
import com.bumptech.glide.load.p.g.c_2;

/**
 * Chooses a byte transcoder by the drawable's runtime type: BitmapDrawable goes to the bitmap
 * transcoder, c_2 to the gif transcoder.
 */
public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    private final e bitmapPool;
    private final ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder;
    private final ResourceTranscoder<c_2, byte[]> gifBytesTranscoder;

    public DrawableBytesTranscoder(e bitmapPool, ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder, ResourceTranscoder<c_2, byte[]> gifBytesTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapBytesTranscoder = bitmapBytesTranscoder;
        this.gifBytesTranscoder = gifBytesTranscoder;
    }

    private static u<c_2> toGifResource(u<Drawable> resource) {
        return (u<c_2>) (u) resource;
    }

    @Override
    public u<byte[]> transcode(u<Drawable> resource, Options options) {
        Drawable drawable = resource.get();
        if (drawable instanceof BitmapDrawable) {
            // Only the bitmap inside the drawable is passed on, together with bitmapPool.
            return this.bitmapBytesTranscoder.transcode(d.a(((BitmapDrawable) drawable).getBitmap(), this.bitmapPool), options);
        }
        if (drawable instanceof c_2) {
            ResourceTranscoder<c_2, byte[]> resourceTranscoder = this.gifBytesTranscoder;
            toGifResource(resource);
            // This cast is unchecked; it is only valid because of the instanceof c_2 check above.
            return resourceTranscoder.transcode((u<c_2>) (u) resource, options);
        }
        // Any other drawable type yields null, so callers must handle a null result.
        return null;
    }
}
