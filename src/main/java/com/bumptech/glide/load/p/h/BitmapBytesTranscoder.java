/*
 * Turns a decoded Bitmap resource into a byte-array resource by compressing the bitmap with a
 * fixed format and quality. It then recycles the input resource.
 */
package com.bumptech.glide.load.p.h;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.io.ByteArrayOutputStream;

public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;

    /**
     * Defaults to JPEG at quality 100, the top of the 0 to 100 range that Bitmap.compress accepts.
     */
    public BitmapBytesTranscoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapBytesTranscoder(Bitmap.CompressFormat compressFormat, int quality) {
        this.compressFormat = compressFormat;
        this.quality = quality;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Bitmap> resource, Options options) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The whole encoded image is buffered in memory, and toByteArray then copies it out into
        // the result array.
        resource.get().compress(this.compressFormat, this.quality, byteArrayOutputStream);
        // The bitmap is fully compressed into the stream before resource.recycle() is called.
        resource.recycle();
        return new BytesResource(byteArrayOutputStream.toByteArray());
    }
}
