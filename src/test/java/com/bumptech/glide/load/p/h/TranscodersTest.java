/*
 * Checks the transcoders of this package under Robolectric, using one-pixel red bitmaps and a tiny
 * GIF. BitmapBytesTranscoder must compress to JPEG at quality 100 by default and follow a format
 * and quality that it is given. BitmapDrawableTranscoder must wrap the very same bitmap.
 * DrawableBytesTranscoder must choose the bitmap path or the GIF path by the kind of drawable, and
 * give null for any other kind.
 */
package com.bumptech.glide.load.p.h;

import static android.graphics.Bitmap.CompressFormat.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TranscodersTest {
    /**
     * GIF data that gif() feeds to the decoder, and that the GIF transcoders must hand back byte
     * for byte.
     */
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
            0, 0, 0, -1, -1, -1, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B};
    private final Context context = RuntimeEnvironment.getApplication();
    private final Options options = new Options();

    @Test
    public void bitmapBytesAreJpeg100OrTheGivenFormat() {
        // The no-argument transcoder must match an explicit JPEG at quality 100 and differ from
        // one at quality 10, which pins both the default format and the default quality.
        byte[] jpeg = new BitmapBytesTranscoder().transcode(red(), options).get();
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertArrayEquals(bytes(JPEG, 100), jpeg);
        assertFalse(Arrays.equals(bytes(JPEG, 10), jpeg));
        // Decoding the PNG must give back the same red pixel, since PNG is lossless; the JPEG
        // output is compared only as bytes.
        byte[] png = bytes(PNG, 100);
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        assertEquals(Color.RED, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0));
    }

    @Test
    public void bitmapDrawableWrapsTheBitmap() {
        Resource<Bitmap> bitmap = red();
        assertSame(bitmap.get(), new BitmapDrawableTranscoder(context.getResources()).transcode(bitmap, options).get().getBitmap());
    }

    @Test
    public void drawableBytesGoByKind() {
        DrawableBytesTranscoder byKind = new DrawableBytesTranscoder(new BitmapPoolAdapter(),
                new BitmapBytesTranscoder(PNG, 100), new GifDrawableBytesTranscoder());
        Drawable bitmap = new BitmapDrawable(context.getResources(), red().get());
        assertArrayEquals(bytes(PNG, 100), byKind.transcode(of(bitmap), options).get());
        assertArrayEquals(GIF, byKind.transcode(of(gif()), options).get());
        // A ColorDrawable is neither a bitmap nor a GIF drawable, and for it the transcoder must
        // return null, not a resource.
        assertNull(byKind.transcode(of(new ColorDrawable()), options));
    }

    @Test
    public void gifBytesAreTheGifData() {
        assertArrayEquals(GIF, new GifDrawableBytesTranscoder().transcode(new SimpleResource<>(gif()), options).get());
    }

    private byte[] bytes(Bitmap.CompressFormat format, int quality) {
        return new BitmapBytesTranscoder(format, quality).transcode(red(), options).get();
    }

    /**
     * Builds a new bitmap on each call, so every comparison compresses an equal but separate
     * image.
     */
    private static Resource<Bitmap> red() {
        Bitmap bitmap = Bitmap.createBitmap(new int[]{Color.RED}, 1, 1, Bitmap.Config.ARGB_8888);
        return BitmapResource.obtain(bitmap, new BitmapPoolAdapter());
    }

    private static Resource<Drawable> of(Drawable drawable) {
        return new SimpleResource<>(drawable);
    }

    private GifDrawable gif() {
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        decoder.read(GIF);
        // The drawable gets the red bitmap as its first frame and a 1 by 1 size; the byte checks
        // read only the GIF data behind its decoder.
        return new GifDrawable(context, decoder, UnitTransformation.get(), 1, 1, red().get());
    }
}
