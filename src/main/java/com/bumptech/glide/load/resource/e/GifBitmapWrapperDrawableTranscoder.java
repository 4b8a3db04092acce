/*
 * Turns a resource holding an a_2 into one typed as b_2. If the wrapped value yields a bitmap
 * resource through bQ, that resource goes through the converter passed to the constructor;
 * otherwise the value's bR result is returned as it is.
 */
package com.bumptech.glide.load.resource.e;

import android.graphics.Bitmap;

import com.bumptech.glide.load.b.k;
import com.bumptech.glide.load.resource.a.b_2;
import com.bumptech.glide.load.resource.bitmap.j;
import com.bumptech.glide.load.resource.d.a_2;

public class GifBitmapWrapperDrawableTranscoder implements c_2<a_2, b_2> {
	private final c_2<Bitmap, j> hy;

	public GifBitmapWrapperDrawableTranscoder(c_2<Bitmap, j> bitmapTranscoder) {
		this.hy = bitmapTranscoder;
	}

  @SuppressWarnings("unchecked")
	@Override
	public k<b_2> d(k<a_2> toTranscode) {
		a_2 gifBitmap = toTranscode.get();
		k<Bitmap> bitmapResource = gifBitmap.bQ();
		final k<?> result;
		// A non-null bitmap resource wins, and bR is consulted only when bQ returns null.
		if (bitmapResource != null) {
			result = hy.d(bitmapResource);
		} else {
			result = gifBitmap.bR();
		}
		// Either branch is handed back as the transcoded resource type.
		return (k<b_2>) result;
	}

	@Override
	public String getId() {
		return "GifBitmapWrapperDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
	}
}
