package com.bumptech.glide.load.p.h;

import c.b.a.s.a_2;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.n.u;
import com.bumptech.glide.load.p.d.b_2;
import com.bumptech.glide.load.p.g.c_2;

import java.nio.ByteBuffer;

/**
 * Builds the byte result from the ByteBuffer taken from the c_2, passed through a_2.b.
 */
public class GifDrawableBytesTranscoder implements ResourceTranscoder<c_2, byte[]> {
    @Override
    public u<byte[]> transcode(u<c_2> resource, Options options) {
        ByteBuffer buffer = resource.get().b();
        return new b_2(a_2.b(buffer));
    }
}
