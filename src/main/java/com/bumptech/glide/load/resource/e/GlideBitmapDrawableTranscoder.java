/*
 * Converts a bitmap resource into a resource of j. The bitmap is taken out of the incoming
 * resource and wrapped in a new j together with the stored Resources. That j is then placed in a
 * bitmap.k built with the pool ah given to the constructor.
 */
package com.bumptech.glide.load.resource.e;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.load.b.k;
import com.bumptech.glide.load.resource.bitmap.j;

public class GlideBitmapDrawableTranscoder implements c_2<Bitmap, j>  {
	private final Resources resources;
	private final com.bumptech.glide.load.b.a.c_2 ah;

	public GlideBitmapDrawableTranscoder(Resources resources, com.bumptech.glide.load.b.a.c_2 bitmapPool) {
		this.resources = resources;
		this.ah = bitmapPool;
	}

	@Override
	public k<j> d(k<Bitmap> toTranscode) {
		j drawable = new j(resources, toTranscode.get());
		return new com.bumptech.glide.load.resource.bitmap.k(drawable, ah);
	}

	@Override
	public String getId() {
		return "GlideBitmapDrawableTranscoder" + ".com.bumptech.glide.load.resource.transcode";
	}
}
