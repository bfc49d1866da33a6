/*
 * Converts a Drawable resource to bytes by checking its runtime type and delegating to one of two
 * injected byte transcoders. A BitmapDrawable's bitmap is rewrapped as a new BitmapResource with
 * the shared pool before delegation. A GifDrawable resource is passed on as-is through a generic
 * recast. Any other drawable yields null.
 */
package com.bumptech.glide.load.p.h;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * Chooses a byte transcoder by the drawable's runtime type: BitmapDrawable goes to the bitmap
 * transcoder, GifDrawable to the gif transcoder.
 */
public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    /**
     * Pool given to BitmapResource.obtain each time a drawable's bitmap is rewrapped.
     */
    private final BitmapPool bitmapPool;
    private final ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder;
    private final ResourceTranscoder<GifDrawable, byte[]> gifBytesTranscoder;

    public DrawableBytesTranscoder(BitmapPool bitmapPool, ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder, ResourceTranscoder<GifDrawable, byte[]> gifBytesTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapBytesTranscoder = bitmapBytesTranscoder;
        this.gifBytesTranscoder = gifBytesTranscoder;
    }

    /**
     * Only changes the static generic type through a raw Resource, with no runtime check, so the
     * caller must already know that the held drawable is a GifDrawable.
     */
    private static Resource<GifDrawable> toGifResource(Resource<Drawable> resource) {
        return (Resource<GifDrawable>) (Resource) resource;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Drawable> resource, Options options) {
        Drawable drawable = resource.get();
        if (drawable instanceof BitmapDrawable) {
            // Only the new wrapper reaches the delegate, and the original Drawable resource is
            // left alone; if the delegate is a BitmapBytesTranscoder, it recycles that wrapper
            // after compressing.
            return this.bitmapBytesTranscoder.transcode(BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), this.bitmapPool), options);
        }
        if (drawable instanceof GifDrawable) {
            // This cast is unchecked; it is only valid because of the instanceof GifDrawable check above.
            return this.gifBytesTranscoder.transcode(toGifResource(resource), options);
        }
        // Any other Drawable subclass gives null instead of a resource, so callers must handle a
        // null result.
        return null;
    }
}
