/*
 * Pass-through converter: d returns the resource it is given, and since it holds no state, one
 * shared instance, cast by bT to any type, serves every type.
 */
package com.bumptech.glide.load.resource.e;

import com.bumptech.glide.load.b.k;

public class e_2<Z> implements c_2<Z, Z> {
	private static final e_2<?> hB = new e_2<Object>();

  @SuppressWarnings("unchecked")
  public static <Z> c_2<Z,Z> bT() {
		return (c_2<Z, Z>) hB;
	}

	@Override
	public k<Z> d(k<Z> toTranscode) {
		return toTranscode;
	}

	@Override
	public String getId() {
		return "";
	}
}
